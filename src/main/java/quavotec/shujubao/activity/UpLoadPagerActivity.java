/*
 * Lets the user pick one remittance voucher image for a pending bill, uploads it to an OSS bucket,
 * then posts the object key with the bill id to the backend. Start-up runs two separate
 * preparations: it builds an OSS client whose credentials come from a token endpoint, and it
 * fetches the folder that prefixes every object key. upload() needs both the picked path and that
 * folder; it chains the OSS put and then commitVoucher, which closes the screen when the backend
 * reports status 1. The loading dialog stays up across the whole chain and closes when it ends.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.UUID;

import quavotec.shujubao.R;
import quavotec.shujubao.entry.CommonResponse;
import quavotec.shujubao.entry.ProcessBillResponse;
import quavotec.shujubao.utils.ACache;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/*上传汇款凭证：图片先传到OSS，再把对象名提交给后台*/
public class UpLoadPagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bill passed in the "bill" extra; its id is sent with the voucher and its shop name, number
     * and money are shown, so the extra must be present.
     */
    private ProcessBillResponse.MsgBean bill;
    private ImageView mImgVoucher;
    /**
     * path is the chosen image file and stays empty until a pick succeeds; fileFolder is the key
     * prefix from the server and stays null until its request answers.
     */
    private String path, fileFolder;
    private OSS oss;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_pager);
        bill = (ProcessBillResponse.MsgBean) getIntent().getSerializableExtra("bill");
        ((TextView) findViewById(R.id.txt_title)).setText("上传汇款凭证");
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_shopname)).setText("公司名称：" + bill.getShopname());
        ((TextView) findViewById(R.id.txt_bill_sn)).setText("票据编号：" + bill.getBill_sn());
        ((TextView) findViewById(R.id.txt_money)).setText("金额：" + bill.getMoney());
        mImgVoucher = (ImageView) findViewById(R.id.img_voucher);
        mImgVoucher.setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        initOSS();
        getFileType();
    }

    //获取上传目录
    private void getFileType() {
        // Asynchronous; on error the folder stays null, and upload() requests it again instead of
        // uploading.
        OkHttpUtils.get()
                .url("http://sjb.example/Aliyun/get_up_dir")
                .addParams("state", "4")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw body becomes the key prefix verbatim; nothing is trimmed or
                        // joined with a separator.
                        fileFolder = response;
                    }
                });
    }

    private void initOSS() {
        oss = new OSSClient(getApplicationContext(), "https://oss-cn-shenzhen.aliyuncs.com", new OSSFederationCredentialProvider() {
            // Called by the OSS client when it needs credentials; it makes a blocking HTTP
            // request, reads four fields from the JSON reply, and returns null if the call or the
            // parsing fails.
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    Request request = new Request.Builder().url("https://sjb.example/Aliyun/get_app_config").build();
                    JSONObject o = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
                    return new OSSFederationToken(o.getString("AccessKeyId"), o.getString("AccessKeySecret"),
                            o.getString("SecurityToken"), o.getString("Expiration"));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_voucher:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                break;
            case R.id.btn_upload:
                upload();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Fallback used when the media query gives no row: the URI's own path.
        path = data.getData().getPath();
        // Asks the content provider for the file-system path in the DATA column, which Glide and
        // the OSS put both take as a plain path.
        Cursor c = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) path = c.getString(0);
            c.close();
        }
        Glide.with(this).load(path).into(mImgVoucher);
    }

    private void upload() {
        if (TextUtils.isEmpty(path)) {
            showToast("请选择汇款凭证");
            return;
        }
        if (fileFolder == null) {//上传目录未取到，重新获取
            // Returns without a toast or dialog, so the user has to tap upload again once the
            // folder arrives.
            getFileType();
            return;
        }
        showLoadingDialog();
        // Example: path ".../DCIM/a.b.jpg" and folder "v/" give name "a.b.jpg" and a key of "v/"
        // plus 32 hex UUID characters plus ".jpg"; a name with no dot gets no extension.
        String name = path.substring(path.lastIndexOf("/") + 1);
        final String key = fileFolder + UUID.randomUUID().toString().replace("-", "") + (name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
        oss.asyncPutObject(new PutObjectRequest("sjb-img", key, path), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // An empty ETag is treated as a failed put and goes through the same failure path,
                // with both exceptions null.
                if (TextUtils.isEmpty(result.getETag())) {
                    onFailure(request, null, null);
                } else {
                    commitVoucher(key);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Posted to the UI thread because this code touches the dialog and shows a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        showToast("上传失败");
                    }
                });
            }
        });
    }

    /*OSS上传成功后，把凭证对象名提交给后台*/
    private void commitVoucher(String key) {
        ACache cache = ACache.get(this);
        // The path segments carry the cached sid and code; the form body sends the bill id and the
        // new object key.
        OkHttpUtils.post()
                .url("http://sjb.example/Bill/upVoucher/source/APP/sid/" + cache.getAsString("sid") + "/code/" + cache.getAsString("code"))
                .addParams("id", bill.getId())
                .addParams("voucher", key)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("上传失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        CommonResponse info = new Gson().fromJson(response, CommonResponse.class);
                        showToast(info.getMsg());
                        // The server's message is shown either way; only status 1 closes the
                        // screen.
                        if (info.getStatus() == 1) {
                            finish();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissLoadingDialog();
                    }
                });
    }
}
