/*
 * Shows the bill collected in earlier steps with up to three images and a computed fee. It uploads
 * each image to an OSS bucket under a server-supplied folder, and once every upload has reported
 * success it posts the bill to create an order, then pays for it through WeChat or Alipay. Control
 * runs from onCreate (pay-type query, OSS client setup, folder request) to a pay tap, then
 * startUpLoad, upLoadFile per image, getPayOrder, and either payActionByWX or getZHBOrderInfo with
 * startPayByZHB, ending in mHandler. fileFolder must arrive before uploads start, imageNameList
 * and uploadCount are shared by all upload callbacks, and payType picks the payment branch.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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
import quavotec.shujubao.entry.CommonResponse;
import quavotec.shujubao.entry.OneImageParmas;
import quavotec.shujubao.entry.OrderInfoParmas;
import quavotec.shujubao.entry.ThreeImageParmas;
import quavotec.shujubao.entry.TwoImageParmas;
import quavotec.shujubao.utils.ACache;
import quavotec.shujubao.utils.ActivityManager;
import quavotec.shujubao.utils.AliPayResults;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: every listener attached in initEvent points back at this instance's
 * onClick.
 */
public class UpLoadStepFourActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitle;
    private ImageView mBack,mLoadOne,mLoadTwo,mLoadThree;
    private TextView mTxtType, mTxtCompany, mTxtCustom,mTxtMoney, mTxtPageCode;
    private Bills bills;
    private Button mBtnPrevious,mBtnPay;
    /**
     * The credential provider in initOSS fetches this synchronously, and the response must be JSON
     * with AccessKeyId, AccessKeySecret, SecurityToken and Expiration fields.
     */
    private String sts_server = "https://sjb.example/Aliyun/get_app_config";
    private String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
    private OSS oss;
    /**
     * Replaced in initData with the bill's own list, which then drives both the previews and the
     * number of uploads.
     */
    private List<String> filePath = new ArrayList<>();
    /**
     * Object keys (folder plus generated name), appended once per upload started. Its size is what
     * uploadCount is compared against, and getPayOrder packs its entries into imgurl in this
     * order.
     */
    private List<String> imageNameList = new ArrayList<>();
    /**
     * Raw response body of the get_up_dir request. It stays null until that request succeeds,
     * startUpLoad refuses to run while it is null, and it prefixes every object key.
     */
    private String fileFolder;
    private LinearLayout wxPay,aliPay;
    private ImageView imgWxPay,imgAliPay;
    /**
     * "0" selects WeChat and "1" selects Alipay. It starts at "0" to match the WeChat icon
     * selected in initView, and is sent to the server as out_trade_type.
     */
    private String payType = "0";
    /**
     * The what value startPayByZHB uses to post the Alipay result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout mLinearCustom;
    private ACache mAcache;
    /**
     * Written by both md5 and upLoadFile, so it only ever holds the most recently generated name.
     */
    private String imgName;
    private static final String WX_APP_ID_ONE="YOUR_WX_APP_ID";
    private RelativeLayout relativeWx;
    private IWXAPI iwxapi;
    /**
     * Incremented from OSS completion callbacks, which can arrive on different threads. Atomic
     * increments mean exactly one callback sees the count equal to the number of keys.
     */
    private AtomicInteger uploadCount = new AtomicInteger();
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. That lets the Alipay result, produced on a background thread, show toasts and start
     * activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in startPayByZHB; the cast is
                    // unchecked.
                    AliPayResults payResult = new AliPayResults((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        // On success it moves on to step five, and this screen stays on the back
                        // stack.
                        Toast.makeText(UpLoadStepFourActivity.this,"\u652f\u4ed8\u6210\u529f",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(UpLoadStepFourActivity.this,UpLoadStepFiveActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(UpLoadStepFourActivity.this,"\u652f\u4ed8\u5931\u8d25",Toast.LENGTH_SHORT).show();
                        // Any other status closes every activity registered with ActivityManager,
                        // this one included, then opens bill details with action "2".
                        ActivityManager.getInstance().finishAllActivity();
                        Intent intent = new Intent(UpLoadStepFourActivity.this,LookDetailsBillActivity.class);
                        intent.putExtra("action","2");
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_step_four);
        // Registering here lets finishAllActivity, after a failed Alipay payment, close this
        // screen together with the rest of the flow.
        ActivityManager.getInstance().addActivity(this);
        // Order matters: initView binds the views that initData fills with the bill, and initEvent
        // attaches listeners to those same bound views.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mAcache = ACache.get(this);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mTitle.setText("\u7968\u636e\u91c7\u96c6");

        mTxtType = (TextView) findViewById(R.id.txtType);
        mTxtCompany = (TextView) findViewById(R.id.txtCompany);
        mTxtPageCode = (TextView) findViewById(R.id.txtCode);
        mTxtCustom = (TextView) findViewById(R.id.txtCustom);
        mTxtMoney = (TextView) findViewById(R.id.txtMoney);
        mBack = (ImageView) findViewById(R.id.img_back);
        mLinearCustom = (LinearLayout) findViewById(R.id.linear_customcode);
        mBack.setVisibility(View.VISIBLE);
        mLoadOne = (ImageView) findViewById(R.id.imgLoadOne);
        mLoadTwo = (ImageView) findViewById(R.id.imgLoadTwo);
        mLoadThree = (ImageView) findViewById(R.id.imgLoadThree);
        mBtnPrevious = (Button) findViewById(R.id.btnPrevious);
        mBtnPay = (Button) findViewById(R.id.btnPay);
        wxPay = (LinearLayout) findViewById(R.id.linear_wx_pay);
        aliPay = (LinearLayout) findViewById(R.id.linear_zhb_pay);
        imgWxPay = (ImageView) findViewById(R.id.imgWxPay);
        imgWxPay.setBackgroundResource(R.mipmap.icon_cricle_select);
        imgAliPay = (ImageView) findViewById(R.id.imgZhbPay);
        relativeWx = (RelativeLayout) findViewById(R.id.relative_wx_pay);
        // Created and registered once; payActionByWX later sends its PayReq through this object.
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID_ONE, true); // 初始化微信api
        iwxapi.registerApp(WX_APP_ID_ONE); // 注册appid

        // A cached grade of "3" shows the custom-account row and "2" hides it. An empty value or
        // any other value leaves the layout default.
        if(!TextUtils.isEmpty(mAcache.getAsString("grade"))){
            if(mAcache.getAsString("grade").equals("3")){
                mLinearCustom.setVisibility(View.VISIBLE);
            }else if(mAcache.getAsString("grade").equals("2")){
                mLinearCustom.setVisibility(View.GONE);
            }
        }
        // These start in parallel and the folder arrives asynchronously, so fileFolder can still
        // be null when the user first taps pay.
        getPayType();
        initOSS();
        getFileType("3");
    }

    /**
     * Asks the version endpoint for a "wxpay" flag, caches it, and hides the WeChat option when
     * the flag is "0". A network error or a JSON error leaves the option visible.
     */
    public void getPayType(){
        String url = "http://sjb.example/AppApi/getVersion";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject object = new JSONObject(response);
                            String wxPay = object.getString("wxpay");
                            // Stored before the check, so the cache holds whatever string the
                            // server sent.
                            mAcache.put("wxpay",wxPay);
                            if(wxPay.equals("0")){
                                relativeWx.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initData() {
        // The bill must arrive as a Serializable extra named "bill". Without it, the next line
        // throws a NullPointerException.
        bills = (Bills) getIntent().getSerializableExtra("bill");
        mTxtType.setText(bills.getTypeOneName()+"/"+bills.getTypeTwoName());
        mTxtCompany.setText(bills.getCompany());//公司名称
        mTxtPageCode.setText(bills.getBillCode());//票据编码
        mTxtCustom.setText(bills.getAccount());//自定义账号
        mTxtMoney.setText(bills.getMoney());//金额

        // The fee is the money parsed as a double, times 0.09, rounded half-up to two places:
        // money "100" gives 9.00. Non-numeric money throws NumberFormatException. The fee is only
        // displayed; getPayOrder sends the raw money.
        Double b = Double.parseDouble(bills.getMoney());
        BigDecimal bigDecimal = new BigDecimal(b*0.09).setScale(2,BigDecimal.ROUND_HALF_UP);
        mBtnPay.setText("\u8d39\u7528\uff1a"+bigDecimal+" \u5143");
        filePath = bills.getImgPath();
        // The image count picks how many previews to load, and unused slots are painted white.
        // With zero or more than three paths no branch runs, and the previews keep their layout
        // images.
        if(filePath.size() == 1){
            Glide.with(this)
                    .load(filePath.get(0))
                    .into(mLoadOne);
            mLoadTwo.setImageResource(R.color.white);
            mLoadThree.setImageResource(R.color.white);
        }else if(filePath.size() == 2){
            Glide.with(this)
                    .load(filePath.get(0))
                    .into(mLoadOne);
            Glide.with(this)
                    .load(filePath.get(1))
                    .into(mLoadTwo);
            mLoadThree.setImageResource(R.color.white);
        } else if(filePath.size() == 3){
            Glide.with(this)
                    .load(filePath.get(0))
                    .into(mLoadOne);
            Glide.with(this)
                    .load(filePath.get(1))
                    .into(mLoadTwo);
            Glide.with(this)
                    .load(filePath.get(2))
                    .into(mLoadThree);
        }
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        wxPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two pay rows act as a radio pair: each tap sets payType and swaps the selected and
        // normal icons.
        switch (v.getId()){
            case R.id.linear_wx_pay:
                payType = "0";
                imgWxPay.setBackgroundResource(R.mipmap.icon_cricle_select);
                imgAliPay.setBackgroundResource(R.mipmap.icon_cricle_nirmal);
                break;
            case R.id.linear_zhb_pay:
                payType = "1";
                imgAliPay.setBackgroundResource(R.mipmap.icon_cricle_select);
                imgWxPay.setBackgroundResource(R.mipmap.icon_cricle_nirmal);
                break;
            case R.id.btnPrevious:
                finish();
                break;
            case R.id.btnPay:
                // Payment is requested only after every image has been stored, so the pay tap
                // starts with the upload chain.
                startUpLoad();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void startUpLoad(){
        // A tap while the folder is missing only re-requests it, so the user has to tap again once
        // the response has arrived.
        if(fileFolder == null){//上传目录未取到，重新获取
            getFileType("3");
            return;
        }
        // Hides the previous button and disables the pay options and pay button, so payType and
        // the bill can't change while uploads run.
        mBtnPrevious.setVisibility(View.GONE);
        wxPay.setClickable(false);
        aliPay.setClickable(false);
        mBtnPay.setClickable(false);
        for(int i=0;i<filePath.size();i++){
            // Takes the text after the last "/" and its extension: "/sdcard/a/photo.jpg" gives
            // name "photo.jpg" and extension ".jpg". A name with no dot gets "". A path with no
            // "/" gives lastIndexOf -1, so the whole path is used.
            String name = filePath.get(i).substring(filePath.get(i).lastIndexOf("/")+1);
            // All uploads start at once. The index i keeps keys distinct even when fileName
            // repeats within the same second.
            upLoadFile(i,filePath.get(i),name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
        }
    }

    private void upLoadFile(int i,String path,String imageType) {
        // Builds the name from the 32-char MD5 hex of fileName(), then the index and extension,
        // e.g. hex + "0" + ".jpg". No separator is added between folder and name, so fileFolder's
        // own trailing characters decide the key layout.
        imgName = md5(fileName())+i+imageType;
        // The key is recorded before the upload starts, so imageNameList follows filePath order
        // whatever order the uploads finish in.
        imageNameList.add(fileFolder+imgName);
        Log.e("tag","\u56fe\u7247\u540d\u79f0"+fileFolder+imgName);

        // Bucket "sjb-img", object key folder plus name, and the local file as the source.
        PutObjectRequest put = new PutObjectRequest("sjb-img", fileFolder+imgName, path);
        // Asks OSS to call back a server with the object name after the upload. That server's
        // reply comes back as getServerCallbackReturnBody in onSuccess.
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", "http://oss-demo.aliyuncs.com:23450");
                put("callbackHost", "oss-cn-shenzhen.aliyuncs.com");
                put("callbackBodyType", "application/json");
                put("callbackBody", "filename=${object}");
            }
        });

        //异步上传，设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                // Progress arrives on an SDK thread, so the button text is changed on the UI
                // thread.
                UpLoadStepFourActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is per file, and every file writes to the same button, so it
                        // shows whichever file reported last: 512 of 2048 bytes gives 25.00%.
                        float ratio = (float) currentSize / totalSize;
                        // Going through String.valueOf turns the float into its short decimal form
                        // before the BigDecimal is scaled.
                        BigDecimal progress = new BigDecimal(Double.parseDouble(String.valueOf(100f * ratio)));
                        mBtnPay.setText("\u4e0a\u4f20\u4e2d\uff0c\u5f53\u524d\u8fdb\u5ea6 "+progress.setScale(2,BigDecimal.ROUND_HALF_UP)+"%");
                    }
                });
            }
        });
        // Returns immediately, and the result callbacks run on SDK threads.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("tag", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.e("tag","\u8fd4\u56de\u7684\u6d88\u606f"+result.getServerCallbackReturnBody().toString());
                // A file counts as done if the callback body contains "OK" or an ETag is present.
                // A file that meets neither is never counted, and then the order is never created.
                if(result.getServerCallbackReturnBody().contains("OK") || !TextUtils.isEmpty(result.getETag())){
                    // When the count reaches the number of recorded keys, commitData runs once.
                    if(uploadCount.incrementAndGet() == imageNameList.size()){
                        commitData();
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Restores the previous button and shows the failure label; other uploads already
                // in progress carry on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnPrevious.setVisibility(View.VISIBLE);
                        mBtnPay.setText("\u4e0a\u4f20\u5931\u8d25");
                    }
                });
            }
        });
    }

    /**
     * The single step between finishing the uploads and creating the order.
     */
    private void commitData(){
        getPayOrder();
    }

    private void initOSS(){
        // The SDK calls getFederationToken whenever it needs credentials. It makes a blocking HTTP
        // call, so it relies on being called off the main thread.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(sts_server)
                        .build();
                String stsJson;
                try {
                    Response response = client.newCall(request).execute();
                    // A non-2xx response closes the body and is turned into an IOException.
                    // Returning null then gives the SDK no token.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    stsJson = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("GetSTSTokenFail", e.toString());
                    return  null;
                }

                String tempAk = null;
                String tempSk = null;
                String token = null;
                String expire = null;
                try {
                    // All four fields are required; getString throws on a missing key, which also
                    // returns null.
                    JSONObject jsonObjs = new JSONObject(stsJson);
                    tempAk = jsonObjs.getString("AccessKeyId");
                    tempSk = jsonObjs.getString("AccessKeySecret");
                    token = jsonObjs.getString("SecurityToken");
                    expire = jsonObjs.getString("Expiration");
                } catch (JSONException e) {
                    Log.e("GetSTSTokenFail", e.toString());
                    e.printStackTrace();
                    return  null;
                }
                return new OSSFederationToken(tempAk, tempSk, token, expire);
            }
        };

        // 15-second connect and socket timeouts, up to five concurrent requests so three images
        // upload together, and two retries per failure.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog();
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * Fetches the upload folder for the given state; both callers pass "3". The whole response
     * body is stored unchanged as the key prefix, and an error leaves fileFolder as it was.
     */
    private void getFileType(String state){
        String url = "http://sjb.example/Aliyun/get_up_dir";
        OkHttpUtils.get()
                .url(url)
                .addParams("state",state)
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
     * The current Date.toString plus five random lowercase letters. Math.random()*26 lies in
     * [0,26), so adding 'a' and casting gives 'a' through 'z'.
     */
    private String fileName(){
        String string = new Date().toString();
        String data = "";
        for(int i=0; i<5; i++) {
            data += (char)(Math.random() * 26 + 'a');
        }
        return string+data;
    }

    /**
     * md5加密
     */
    public String md5(String string) {
        String md5 = "";
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return md5;
        }
        try {
            MessageDigest md5Instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // text.
            byte[] bytes = md5Instance.digest(string.getBytes());
            for (byte b : bytes) {
                // b & 0xff turns a signed byte into 0..255, and single digits are padded: byte
                // 0x0A gives "a", then "0a". MD5's 16 bytes therefore always give 32 characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                md5 += temp;
            }
            // Also overwrites the imgName field as a side effect.
            imgName = md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            md5 = "";
        }
        return md5;
    }

    /**
     * 上传资料成功后，生成订单
     */
    private void getPayOrder(){
        // The cached sid and code are embedded in the URL path rather than sent as parameters.
        String url = "https://sjb.example/Bill/bill_pay/source/APP/sid/"+mAcache.getAsString("sid")+"/code/"+mAcache.getAsString("code");
        Map<String,String> parmas = new HashMap<>();
        // Fields are read back from the TextViews that initData filled, so they carry the bill's
        // values. "money" is the bill amount, not the displayed fee.
        parmas.put("shopname",mTxtCompany.getText().toString());
        parmas.put("one_cate_id",bills.getTypeOneId());
        parmas.put("two_cate_id",bills.getTypeTwoId());
        parmas.put("bill_sn",mTxtPageCode.getText().toString());
        parmas.put("money",mTxtMoney.getText().toString());
        // account is sent only when the custom-account text is non-empty.
        if(!TextUtils.isEmpty(mTxtCustom.getText().toString())){
            parmas.put("account",mTxtCustom.getText().toString());
        }
        parmas.put("out_trade_type",payType);
        // The imgurl JSON shape depends on how many keys were recorded, with a separate parameter
        // class for one, two or three. Any other count omits imgurl.
        if(imageNameList.size() == 1){
            OneImageParmas oneImage = new OneImageParmas(imageNameList.get(0));
            String imgUrl = new Gson().toJson(oneImage);
            parmas.put("imgurl",imgUrl);
        } else if(imageNameList.size() == 2){
            TwoImageParmas twoImage = new TwoImageParmas(imageNameList.get(0),imageNameList.get(1));
            String imgUrl = new Gson().toJson(twoImage);
            parmas.put("imgurl",imgUrl);
        } else if(imageNameList.size() == 3){
            ThreeImageParmas threeImage = new ThreeImageParmas(imageNameList.get(0),imageNameList.get(1),imageNameList.get(2));
            String imgUrl = new Gson().toJson(threeImage);
            parmas.put("imgurl",imgUrl);
        }

        OkHttpUtils.post()
                .url(url)
                .params(parmas)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        payFailed();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        CommonResponse info = new Gson().fromJson(response,CommonResponse.class);
                        // Status 1 means the order was created. The order code is everything after
                        // the first "=" in msg: "order=ABC123" gives "ABC123". With no "=",
                        // indexOf returns -1 and the whole msg is used.
                        if (info.getStatus() == 1){//生成订单成功，开启支付
                            String msg = info.getMsg();
                            String orderCode = msg.substring(msg.indexOf("=")+1,msg.length());
                            // The order code is cached under "order" before either payment path
                            // starts.
                            mAcache.put("order",orderCode);
                            if(payType.equals("0")){//只能支付宝和微信
                               //微信支付
                                payActionByWX("",orderCode);
                            }else {
                             //支付宝支付;
                                getZHBOrderInfo(orderCode);
                            }
                        }else {
                            payFailed();
                        }
                    }
                });
    }

    /**
     * 设置微信支付订单
     */
    private void payActionByWX(String money,String orderCode){
        // Uses the same setOrder endpoint as Alipay, with the order code as a JSON body. For
        // WeChat the response's msg is an object of signed payment fields.
        OkHttpUtils.postString()
                .url("https://sjb.example/maxApi.php?s=/AppPayApi/setOrder")
                .content(new Gson().toJson(new OrderInfoParmas(orderCode)))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        payFailed();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 1){
                                JSONObject orderInfo = jsonObject.getJSONObject("msg");
                                PayReq request = new PayReq();
                                request.appId = WX_APP_ID_ONE;
                                request.partnerId = orderInfo.getString("partnerid");
                                request.prepayId= orderInfo.getString("prepayid");
                                // A fixed package value that the WeChat SDK expects for app
                                // payments.
                                request.packageValue = "Sign=WXPay";
                                request.nonceStr= orderInfo.getString("noncestr");
                                // Read as an int and converted to a string, because PayReq fields
                                // are strings.
                                request.timeStamp= orderInfo.getInt("timestamp")+"";
                                request.sign= orderInfo.getString("sign");
                                // checkArgs validates the request locally before sendReq hands it
                                // to WeChat. The payment result is not handled in this class.
                                if(request.checkArgs()){
                                    iwxapi.sendReq(request);
                                }else {
                                    showToast("\u53c2\u6570\u9519\u8bef");
                                }
                            }else {
                                payFailed();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            payFailed();
                        }
                    }
                });
    }

    /**
     * 设置支付宝支付订单
     */
    private void getZHBOrderInfo(String orderCode){
        OkHttpUtils.postString()
                .url("https://sjb.example/maxApi.php?s=/AppPayApi/setOrder")
                .content(new Gson().toJson(new OrderInfoParmas(orderCode)))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        payFailed();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 1){
                                // For Alipay, msg is a string that is passed unchanged to payV2.
                                String info = jsonObject.getString("msg");
                                startPayByZHB(info);
                            }else {
                                payFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            payFailed();
                        }
                    }
                });
    }

    /**
     * 下单失败：可返回上一步
     */
    private void payFailed(){
        // Re-shows the previous button so the user can go back, and replaces the pay label with
        // the failure text.
        mBtnPrevious.setVisibility(View.VISIBLE);
        mBtnPay.setText("\u652f\u4ed8\u5931\u8d25");
    }

    /**
     * payV2 blocks until the user finishes in Alipay, so it runs on a new thread, and true asks
     * the SDK to show its loading indicator. The result map is posted to mHandler as SDK_PAY_FLAG.
     */
    private void startPayByZHB(final String info){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(UpLoadStepFourActivity.this);
                Map<String, String> result = alipay.payV2(info, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
