/*
 * Shows the Bills object passed in the intent, uploads its one to three local images to an OSS
 * bucket, then posts the bill to the server for a pay order and opens the next step. Creation
 * requests the upload folder asynchronously and builds the OSS client. The pay button starts one
 * asynchronous upload per image, and each adds its object key to imageNameList. Successful uploads
 * are counted in uploadCount, and the last one triggers commitData, which sends the keys as JSON
 * along with the bill fields. A returned order code is cached in ACache and passed by intent to
 * UpLoadAgStepFiveActivity.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import quavotec.shujubao.R;
import quavotec.shujubao.entry.Bills;
import quavotec.shujubao.entry.OneImageParmas;
import quavotec.shujubao.entry.ThreeImageParmas;
import quavotec.shujubao.entry.TwoImageParmas;
import quavotec.shujubao.utils.ACache;
import quavotec.shujubao.utils.ActivityManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadAgStepFourActivity extends BaseActivity implements View.OnClickListener{


    private TextView mTitle;
    private ImageView mBack;
    private TextView mTxtType;
    private TextView mTxtCompany;
    private TextView mTxtPageCode;
    private TextView mTxtCustom;
    private TextView mTxtMoney;
    private TextView mFee;


    private ImageView mLoadOne;
    private ImageView mLoadTwo;
    private ImageView mLoadThree;

    private Button mBtnPrevious;
    private Button mBtnPay;


    /**
     * Built once in initOSS and used for every asyncPutObject call.
     */
    private OSS oss;//声明阿里云OSS
    private Bills bills;//账单对象
    private String stsServer = "https://service.example/Aliyun/get_app_config";//获取阿里云文件上传的信息
    /**
     * Object-key prefix taken unchanged from the folder request; it stays null until that request
     * answers, and startUpLoad refuses to upload while it is null.
     */
    private String fileFolder;//阿里云文件夹名
    /**
     * Written both by md5 and by upLoadFile, so it only ever holds the name of the most recently
     * started upload.
     */
    private String imgName; // 上传图片时，阿里云上的图片名
    /**
     * Replaced in initData by the bill's list; its order decides which preview view and which key
     * index each file gets.
     */
    private List<String> filePath = new ArrayList<>();//账单图片的本地路径
    /**
     * Full object keys (folder plus name) in upload-start order; its size is the target
     * uploadCount must reach, and its entries become the imgurl JSON.
     */
    private List<String> imageNameList = new ArrayList<>();//上传到阿里云的图片名集合
    private ACache mAcache;
    private String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";

    private LinearLayout mLinearCustom;
    /**
     * Atomic because completion callbacks of concurrent uploads can run on different threads.
     */
    private AtomicInteger uploadCount = new AtomicInteger();//上传成功图片计数


    /**
     * Sent as out_trade_type in getPayOrder; nothing in this class changes it.
     */
    private String payType = "0";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_ag_four);
        ActivityManager.getInstance().addActivity(this);
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mAcache = ACache.get(UpLoadAgStepFourActivity.this);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mTitle.setText("票据上传");
        mTxtType = (TextView) findViewById(R.id.txtType);
        mTxtCompany = (TextView) findViewById(R.id.txtCompany);
        mTxtPageCode = (TextView) findViewById(R.id.txtCode);
        mTxtCustom = (TextView) findViewById(R.id.txtCustom);
        mTxtMoney = (TextView) findViewById(R.id.txtMoney);
        mBack = (ImageView) findViewById(R.id.img_back);
        mBack.setVisibility(View.VISIBLE);

        mLoadOne = (ImageView) findViewById(R.id.imgLoadOne);
        mLoadTwo = (ImageView) findViewById(R.id.imgLoadTwo);
        mLoadThree = (ImageView) findViewById(R.id.imgLoadThree);

        mBtnPrevious = (Button) findViewById(R.id.btnPrevious);
        mBtnPay = (Button) findViewById(R.id.btnPay);

        mFee = (TextView) findViewById(R.id.fee);

        initOSS();
        // The folder request is fired this early so fileFolder is usually set before the user taps
        // pay; "3" is sent as the state parameter.
        getFileType("3");

    }

    private void initData() {
        // Assumes the intent carries a Bills under "bill"; without one, the calls below throw.
        bills = (Bills) getIntent().getSerializableExtra("bill");
        mTxtType.setText(bills.getTypeOneName()+"/"+bills.getTypeTwoName());
        mTxtCompany.setText(bills.getCompany());
        mTxtPageCode.setText(bills.getBillCode());
        mTxtCustom.setText(bills.getAccount());
        mTxtMoney.setText(bills.getMoney());

        // The money text must parse as a number, or this throws NumberFormatException. The shown
        // value is money times 1.09, rounded half-up to two places: "100" gives 109.00.
        Double money = Double.parseDouble(bills.getMoney());
        BigDecimal bigDecimal = new BigDecimal(money * 1.09).setScale(2, BigDecimal.ROUND_HALF_UP);

        mFee.setText(bigDecimal + "流转积分");

        filePath = bills.getImgPath();

        // Up to three previews are shown, and unused views are cleared to white; a list of zero or
        // more than three paths matches no branch and loads nothing.
        if (filePath.size() == 1){
            //加载图片
            Glide.with(UpLoadAgStepFourActivity.this).load(filePath.get(0)).into(mLoadOne);
            mLoadTwo.setImageResource(R.color.white);
            mLoadThree.setImageResource(R.color.white);
        }else if(filePath.size() == 2){
            Glide.with(UpLoadAgStepFourActivity.this).load(filePath.get(0)).into(mLoadOne);
            Glide.with(UpLoadAgStepFourActivity.this).load(filePath.get(1)).into(mLoadTwo);
            mLoadThree.setImageResource(R.color.white);
        }else if(filePath.size() == 3){
            Glide.with(UpLoadAgStepFourActivity.this).load(filePath.get(0)).into(mLoadOne);
            Glide.with(UpLoadAgStepFourActivity.this).load(filePath.get(1)).into(mLoadTwo);
            Glide.with(UpLoadAgStepFourActivity.this).load(filePath.get(2)).into(mLoadThree);
        }

    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both previous and back only close this screen, returning to the earlier step.
        switch (v.getId()){
            case R.id.btnPrevious:
                finish();
                break;
            case R.id.btnPay:
                startUpLoad();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }


    //上传操作
    private void startUpLoad() {
        // A failed or still pending folder request leaves fileFolder null; this re-requests it,
        // and the user has to tap again once it has arrived.
        if (fileFolder == null) {//上传目录未取到，重新获取
            getFileType("3");
            return;
        }
        // Stays unclickable for the rest of this screen, so a second tap cannot start a second
        // batch of uploads.
        mBtnPay.setClickable(false);
        for (int i = 0; i < filePath.size(); i++) {
            // The suffix is the extension with its dot, taken from the last path segment:
            // "/sdcard/bill.jpg" gives ".jpg", "/sdcard/bill" gives "". With an empty list no
            // upload starts, so commitData never runs.
            String name = filePath.get(i).substring(filePath.get(i).lastIndexOf("/") + 1);
            upLoadFile(i, filePath.get(i), name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
        }
    }

    //上传文件
    private void upLoadFile(int i, String path, String suffix){

        // Hidden while uploading; onFailure and getPayOrder's onError show it again.
        mBtnPrevious.setVisibility(View.GONE);
        // The name is the MD5 hex of date text plus random letters, followed by the file index and
        // suffix, so index 1 with ".jpg" gives 32 hex characters and then "1.jpg".
        imgName = md5(fileName())+i+ suffix;
        // The key is recorded before its upload starts, so every attempted image counts toward the
        // total the success counter must reach.
        imageNameList.add(fileFolder + imgName);
        // Uploads the local file at path into bucket "sjb-img" under the folder-prefixed key.
        PutObjectRequest put = new PutObjectRequest("sjb-img", fileFolder + imgName, path);
                    put.setCallbackParam(new HashMap<String, String>() {
                        {
                            put("callbackUrl", "http://oss-demo.aliyuncs.com:23450");
                            put("callbackHost", "oss-cn-shenzhen.aliyuncs.com");
                            put("callbackBodyType", "application/json");
                            put("callbackBody", "filename=${object}");//定制参数
                        }
                    });
                    // Progress may be reported off the UI thread, so the button text is changed
                    // through runOnUiThread.
                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //计算进度
                                    float ratio = (((float) currentSize) / totalSize);
                                    //传回百分比
                                    BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(String.valueOf(100 * ratio)));
                                    // The percentage is currentSize over totalSize times 100,
                                    // rounded to two decimals: 512 of 2048 bytes shows "25.00%".
                                    // With several uploads running, the text follows whichever one
                                    // reported last.
                                    mBtnPay.setText("上传中，当前进度 " + bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP) + "%");
                                }
                            });
                        }
                    });

                    oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // An upload counts as done when the server callback body contains "OK"
                            // or the result carries a non-empty ETag.
                            if (result.getServerCallbackReturnBody().contains("OK") || !TextUtils.isEmpty(result.getETag())) {
                                // Only the success that brings the count up to the number of keys
                                // calls commitData. With three images that is the third success,
                                // whatever the order in which they finish.
                                if (uploadCount.incrementAndGet() == imageNameList.size()){
                                    commitData();
                                }
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            // 请求异常。
                            if (clientException != null) {
                                // 本地异常如网络异常等。
                                clientException.printStackTrace();
                            }
                            if (serviceException != null) {
                                // 服务异常。
                                Log.e("ErrorCode", serviceException.getErrorCode());
                                Log.e("RequestId", serviceException.getRequestId());
                                Log.e("HostId", serviceException.getHostId());
                                Log.e("RawMessage", serviceException.getRawMessage());
                            }
                            // UI changes from this callback go through runOnUiThread; the pay
                            // button stays unclickable, so the previous button is the only way
                            // left to act.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBtnPrevious.setVisibility(View.VISIBLE);
                                    mBtnPay.setText("上传失败");
                                }
                            });
                        }
                    });
    }

    //上传数据
    private void commitData() {
        getPayOrder();

    }

    private void initOSS(){

        // The SDK asks this provider for temporary credentials. It fetches JSON from stsServer
        // with a blocking execute call, which Android forbids on the main thread.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(stsServer)
                        .build();

                OSSFederationToken token = null;
                String stsJson = "";
                try {
                    Response response = client.newCall(request).execute();

                    // A non-success response is closed and turned into an IOException, so it takes
                    // the same null-return path as a network error.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    stsJson = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("GetSTSTokenFail", e.toString());
                    return null;
                }
                // Expects AccessKeyId, AccessKeySecret, SecurityToken and Expiration; if any is
                // missing, token stays null and null is returned.
                try {
                    JSONObject jsonObjs = new JSONObject(stsJson);
                    String ak = jsonObjs.getString("AccessKeyId");
                    String sk = jsonObjs.getString("AccessKeySecret");
                    String securityToken = jsonObjs.getString("SecurityToken");
                    String expiration = jsonObjs.getString("Expiration");
                    token = new OSSFederationToken(ak, sk, securityToken, expiration);
                } catch (JSONException e) {
                    Log.e("GetSTSTokenFail", e.toString());
                    e.printStackTrace();
                }
                return token;
            }
        };

        // These settings apply to every put: 15-second connect and socket timeouts, at most 5
        // requests in flight, and 2 retries after an error.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog();
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
    }

    //获取上传目录
    private void getFileType(String state){
        // The raw response body becomes fileFolder with no parsing; errors are ignored, leaving
        // fileFolder as it was.
        OkHttpUtils
                .get()
                .url("http://service.example/Aliyun/get_up_dir")
                .addParams("state", state)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        fileFolder = response;
                    }
                });
    }

    /**
     * Seed text for the object name: Date.toString() followed by five random lowercase letters.
     */
    private String fileName(){
        Date date = new Date();
        String strDateAndTime = date.toString();
        String strRandom = "";
        for (int i = 0; i < 5; i++) {
            // Math.random()*26 + 97 lies in [97, 123), so the cast yields 97 to 122, the codes of
            // 'a' to 'z'.
            int intRandom = (int) (Math.random() * 26 + 97);
            strRandom += (char) intRandom;
        }
        strDateAndTime += strRandom;
        return strDateAndTime;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. It returns "" for null or empty input, or if MD5 is unavailable.
     */
    public String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");

            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff maps negative bytes to 0–255, and a single digit gets a
                // leading zero so each byte is two characters: 10 becomes "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }

            // This side effect is overwritten at once, because upLoadFile assigns imgName the full
            // name built from this result.
            imgName = result;
            return result;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    //请求支付订单号
    private void getPayOrder(){
        String url = "https://service.example/Bill/bill_agent_pay/source/APP/sid/" + mAcache.getAsString("sid") + "/code/" + mAcache.getAsString("code");
        Map<String, String> parmas = new HashMap<>();//设置参数
        // Bill fields are read back from the text views filled in initData, so the server gets
        // what the user saw.
        parmas.put("shopname", mTxtCompany.getText().toString());
        //一级分类id
        parmas.put("one_cate_id", bills.getTypeOneId());
        //二级分类id
        parmas.put("two_cate_id", bills.getTypeTwoId());
        //账单编号
        parmas.put("bill_sn", mTxtPageCode.getText().toString());
        //金额
        parmas.put("money", mTxtMoney.getText().toString());
        //客户账号
        parmas.put("account", mTxtCustom.getText().toString());
        //支付渠道
        parmas.put("out_trade_type", payType);

        // The shape of the imgurl JSON depends on the key count, from one to three; any other
        // count sends no imgurl.
        if (imageNameList.size() == 1){
            //账单图片JSON
            OneImageParmas oneImage = new OneImageParmas(imageNameList.get(0));
            Gson gson = new Gson();
            String imgJson = gson.toJson(oneImage);
            parmas.put("imgurl", imgJson);
        }else if(imageNameList.size() == 2){
            TwoImageParmas twoImage = new TwoImageParmas(imageNameList.get(0), imageNameList.get(1));
            Gson gson = new Gson();
            String imgJson = gson.toJson(twoImage);
            parmas.put("imgurl", imgJson);
        }else if(imageNameList.size() == 3){
            ThreeImageParmas threeImage = new ThreeImageParmas(imageNameList.get(0), imageNameList.get(1), imageNameList.get(2));
            Gson gson = new Gson();
            String imgJson = gson.toJson(threeImage);
            parmas.put("imgurl", imgJson);
        }

        OkHttpUtils
                .post()
                .url(url)
                .params(parmas)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Shows the previous button again; the pay button stays unclickable.
                        mBtnPrevious.setVisibility(View.VISIBLE);
                        Toast.makeText(UpLoadAgStepFourActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status 1 means the order was created; any other status shows the
                            // server's msg. A response that is not valid JSON is only logged.
                            if (jsonObject.getInt("status") == 1){
                                String order;
                                String reurl = jsonObject.getString("reurl");
                                // The order code is the text after the last "/" of reurl, up to
                                // the first "." in the string: "pay/12345.html" gives "12345".
                                order = reurl.substring(reurl.lastIndexOf("/") + 1, reurl.indexOf("."));
                                // The code is cached under "order" and also passed in the intent;
                                // finish removes this step, so going back from step five skips it.
                                mAcache.put("order", order);
                                //下单成功，进入下一步
                                Intent intent = new Intent(UpLoadAgStepFourActivity.this, UpLoadAgStepFiveActivity.class);
                                intent.putExtra("order", order);
                                startActivity(intent);
                                finish();
                            }else {
                                //下单失败，提示信息
                                Toast.makeText(UpLoadAgStepFourActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
