/*
 * Final screen of an upload flow, shown after a successful collection. On creation it finishes
 * every activity ActivityManager tracks, then offers three ways on: viewing the bill details,
 * starting again at step one, or opening a web page built from the cached code and order. The
 * detail and continue links both finish this screen after starting the next one.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import quavotec.shujubao.R;
import quavotec.shujubao.utils.ACache;
import quavotec.shujubao.utils.ActivityManager;

public class UpLoadAgStepFiveActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBack;
    private TextView mTitle;
    private TextView mLookDetails,mContinue;
    private Button mXiaoDao;
    private ACache mAcache;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_ag_five);
        // Clears the earlier activities only when ActivityManager reports a non-zero count; the
        // back arrow then just finishes this screen.
        if(ActivityManager.getInstance().counts()!=0){
            ActivityManager.getInstance().finishAllActivity();
        }

        initView();
        initEvent();
    }

    private void initView() {
        mAcache=ACache.get(this);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mTitle.setText("采集成功");
        mLookDetails= (TextView) findViewById(R.id.txtLookDetails);
        mContinue= (TextView) findViewById(R.id.txtContinue);
        // Paint.setFlags replaces every existing flag, so both links keep only underlining and
        // lose any other paint flags they had.
        mLookDetails.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mContinue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBack = (ImageView) findViewById(R.id.img_back);
        mBack.setVisibility(View.VISIBLE);
        mXiaoDao= (Button) findViewById(R.id.btnXiaoDao);
    }

    private void initEvent(){
        mBack.setOnClickListener(this);
        mLookDetails.setOnClickListener(this);
        mContinue.setOnClickListener(this);
        mXiaoDao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is shared; only the detail and continue cases fill and start it, with the
        // detail screen receiving action "1".
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.btnXiaoDao:
                startXiaoDao();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.txtLookDetails:
                intent.setClass(this,LookAgencyBillActivity.class);
                intent.putExtra("action","1");
                startActivity(intent);
                this.finish();
                break;
            case R.id.txtContinue:
                intent.setClass(this,UpLoadAgStepOneActivity.class);
                startActivity(intent);
                this.finish();
                break;

        }
    }

    private void startXiaoDao() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The cached code and order are appended as is. With ACTION_VIEW and an http URI, the
        // system picks an app that can show the page.
        Uri content_url = Uri.parse("http://site-d.example/#upload?code=" + mAcache.getAsString("code") + "&order=" + mAcache.getAsString("order"));
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Treats the argument as a package name. getPackageInfo throws NameNotFoundException when no
     * such package is installed, which gives false.
     */
    private boolean isAppInstalled(String uri){
        PackageManager pm = getPackageManager();
        boolean installed =false;
        try{
            pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
            installed =true;
        }catch(PackageManager.NameNotFoundException e){
            installed =false;
        }
        return installed;
    }

}
