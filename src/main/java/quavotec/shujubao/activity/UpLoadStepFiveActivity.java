/*
 * Shows the upload-success screen and routes the user onward. On creation it finishes the screens
 * that the earlier steps registered with ActivityManager. It then uses the cached code and order
 * values to fetch a link from get_xdw_url, kept in mXDUrl. Taps open the bill details, restart the
 * upload at step one, open a link in an outside viewer, or close the screen. The button's link
 * prefers the fetched URL and otherwise falls back to a portal URL built from the same cached
 * values.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import quavotec.shujubao.R;
import quavotec.shujubao.utils.ACache;
import quavotec.shujubao.utils.ActivityManager;

import okhttp3.Call;

public class UpLoadStepFiveActivity extends BaseActivity implements View.OnClickListener {

    private ACache mAcache;
    private TextView mTitle, mLookDetails, mContinue;
    private ImageView mBack;
    private Button mXiaoDao;
    private String mXDUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_stepfive);

        // This screen does not call addActivity, so the clear targets the earlier steps, such as
        // UpLoadAgStepTwoActivity, leaving this one open.
        if (ActivityManager.getInstance().counts() != 0) {
            ActivityManager.getInstance().finishAllActivity();
        }


        initView();
        initEvent();
    }

    private void initView() {
        mAcache = ACache.get(this);

        mTitle = (TextView) findViewById(R.id.txt_title);
        mTitle.setText("采集成功");
        mLookDetails = (TextView) findViewById(R.id.txtLookDetails);
        mContinue = (TextView) findViewById(R.id.txtContinue);
        mLookDetails.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mContinue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        mBack = (ImageView) findViewById(R.id.img_back);
        mBack.setVisibility(View.VISIBLE);
        mXiaoDao = (Button) findViewById(R.id.btnXiaoDao);

        getXDUrl();
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mLookDetails.setOnClickListener(this);
        mContinue.setOnClickListener(this);
        mXiaoDao.setOnClickListener(this);
    }

    /**
     * Both path segments come from the ACache keys code and order, and the raw reply body is kept
     * as the link. A failed request is ignored and leaves mXDUrl null.
     */
    private void getXDUrl() {
        String url = "http://service-b.example/AppApi/get_xdw_url/code/" + mAcache.getAsString("code")
                + "/order_sn/" + mAcache.getAsString("order");

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mXDUrl = response;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch. The details and continue branches finish this screen
        // after starting the next one, while the button keeps it open beneath the viewer.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.txtLookDetails:
                intent.setClass(UpLoadStepFiveActivity.this, LookDetailsBillActivity.class);
                intent.putExtra("action", "1");
                startActivity(intent);
                finish();
                break;
            case R.id.txtContinue:
                intent.setClass(UpLoadStepFiveActivity.this, UpLoadStepOneActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btnXiaoDao:
                startXiaoDao();
                break;

            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void startXiaoDao() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = "http://upload-portal.example/#/upload?code=" + mAcache.getAsString("code") + "&order=" + mAcache.getAsString("order");
        Uri content_url;
        // 此处有空处理
        if (TextUtils.isEmpty(mXDUrl)) {
            content_url = Uri.parse(url);
            intent.setData(content_url);
        } else {
            content_url = Uri.parse(mXDUrl);
            intent.setData(content_url);
        }
        startActivity(intent);
    }


    /**
     * The argument is looked up as a package name: if getPackageInfo returns, the result is true,
     * and NameNotFoundException gives false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
