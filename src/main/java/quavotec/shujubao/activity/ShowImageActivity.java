/*
 * Shows up to three bill images in a window sized to 70% of the screen. The intent's "type"
 * chooses the request: "pj" calls getBillImage with type "0", handled by MyStringCallBack;
 * anything else calls getBillPager with type "1", handled by BillPagerCallBack. Both post to the
 * same endpoint, with the cached sid and code in the path and id and type as form fields. Each
 * callback spins the loading image from onBefore until onAfter. Tapping an image hides the other
 * two, and the confirm text closes the screen.
 */
package quavotec.shujubao.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import quavotec.shujubao.R;
import quavotec.shujubao.entry.LookImageResponse;
import quavotec.shujubao.entry.MoreImageResponse;
import quavotec.shujubao.utils.ACache;

import okhttp3.Call;
import okhttp3.Request;

public class ShowImageActivity extends Activity {
    private List<String> mImgUrlList = new ArrayList<>();
    private ImageView mImg1, mImg2, mImg3, mLoading;
    private TextView sure;
    /**
     * Created in startLoading and ended in stopLoading; because onAfter always follows onBefore,
     * stopLoading finds it already set.
     */
    private ValueAnimator animator;
    private ACache mAcache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: on a 1080×1920 display the window becomes 756 wide by 1344 high. The zero dim
        // amount leaves the screen behind it undimmed.
        p.height = (int) (d.getHeight() * 0.7);   //高度设置为屏幕的0.7
        p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
        p.alpha = 1.0f;      //设置本身透明度
        p.dimAmount = 0.0f;      //设置黑暗度
        getWindow().setAttributes(p);     //设置生效

        setContentView(R.layout.activity_show_image);
        initView();
        initEvent();
    }

    private void initView() {
        mAcache=ACache.get(this);
        sure = (TextView) findViewById(R.id.txt_sure);
        mImg1 = (ImageView) findViewById(R.id.img1);
        mImg2 = (ImageView) findViewById(R.id.img2);
        mImg3 = (ImageView) findViewById(R.id.img3);

        mLoading = (ImageView) findViewById(R.id.loading);
        // Only the exact value "pj" picks the image request; every other value picks the pager
        // request. Both pass the intent's "id" along unchanged.
        if(getIntent().getStringExtra("type").equals("pj")){
            getBillImage(getIntent().getStringExtra("id"), "0");
        }else{
            getBillPager(getIntent().getStringExtra("id"), "1");
        }

    }


    private void startLoading() {
        mLoading.setVisibility(View.VISIBLE);
        // Rotates from the current angle to 359 degrees further, linearly over 2000 ms. A repeat
        // count of -1 means it repeats forever, giving a steady spin of about one turn every two
        // seconds.
        animator = ValueAnimator.ofFloat(mLoading.getRotation(), mLoading.getRotation() + 359);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLoading.setRotation((float) animation.getAnimatedValue());

            }
        });
        animator.start();
    }

    private void stopLoading() {
        mLoading.setVisibility(View.GONE);
        // end() stops the endless repeat at its final value, and hiding the view first keeps that
        // last frame out of sight.
        animator.end();
        mLoading.clearAnimation();
    }

    private void initEvent(){
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each image hides the other two when tapped and leaves itself visible. Nothing here shows
        // them again, so the choice lasts until the screen closes.
        mImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImg2.setVisibility(View.GONE);
                mImg3.setVisibility(View.GONE);
            }
        });
        mImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImg1.setVisibility(View.GONE);
                mImg3.setVisibility(View.GONE);
            }
        });
        mImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImg2.setVisibility(View.GONE);
                mImg1.setVisibility(View.GONE);
            }
        });
    }

    private void getBillImage(String id, String type) {
        // The cached sid and code go into the URL path, while type and id are sent as form
        // parameters; getBillPager builds the same request but uses a different callback.
        String url = "http://img-c.example/Index/ajaxGetBillImg/source/APP/sid/" + mAcache.getAsString("sid") + "/code/" + mAcache.getAsString("code");
        OkHttpUtils
                .post()
                .url(url)
                .addParams("type", type)
                .addParams("id", id)
                .build()
                .execute(new MyStringCallBack());
    }

    private void getBillPager(String id, String type) {
        String url = "http://img-c.example/Index/ajaxGetBillImg/source/APP/sid/" + mAcache.getAsString("sid") + "/code/" + mAcache.getAsString("code");
        OkHttpUtils
                .post()
                .url(url)
                .addParams("type", type)
                .addParams("id", id)
                .build()
                .execute(new BillPagerCallBack());
    }

    /**
     * Expects a list response, loads its first entry behind a fixed host prefix into the first
     * image, and hides the other two. A status other than 1 leaves the views as they are.
     */
    private class BillPagerCallBack extends StringCallback{
        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            startLoading();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(ShowImageActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(final String response, int id) {
            // Parsing and view updates are posted to the UI thread because they touch the image
            // views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LookImageResponse pager = new Gson().fromJson(response, LookImageResponse.class);
                    if (pager.getStatus() == 1) {
                        Glide.with(ShowImageActivity.this).load("http://shop-a.example" + pager.getMsg().get(0))
                                .placeholder(R.mipmap.icon_loading)
                                .into(mImg1);
                        mImg2.setVisibility(View.GONE);
                        mImg3.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            stopLoading();
        }
    }

    /**
     * Handles two response shapes, told apart by whether the raw body contains "[": a list of full
     * image URLs, or an object whose msg carries numbered fields.
     */
    private class MyStringCallBack extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            startLoading();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(ShowImageActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            // A list response carries the image urls as an array, otherwise as numbered fields
            if (response.contains("[")) {

                LookImageResponse images = new Gson().fromJson(response, LookImageResponse.class);
                // Status 1 with one, two or three URLs fills that many views in order and hides
                // the rest. Example: two URLs fill the first and second images and hide the third.
                // Any other count leaves the views untouched.
                if (images.getStatus() == 1) {
                    List<String> img = images.getMsg();
                    if (img.size() == 1) {
                        Glide.with(ShowImageActivity.this).load(img.get(0)).placeholder(R.mipmap.icon_loading).into(mImg1);
                        mImg2.setVisibility(View.GONE);
                        mImg3.setVisibility(View.GONE);
                    } else if (img.size() == 2) {
                        Glide.with(ShowImageActivity.this).load(img.get(0)).placeholder(R.mipmap.icon_loading).into(mImg1);
                        Glide.with(ShowImageActivity.this).load(img.get(1)).placeholder(R.mipmap.icon_loading).into(mImg2);
                        mImg3.setVisibility(View.GONE);

                    } else if (img.size() == 3) {
                        Glide.with(ShowImageActivity.this).load(img.get(0)).placeholder(R.mipmap.icon_loading).into(mImg1);
                        Glide.with(ShowImageActivity.this).load(img.get(1)).placeholder(R.mipmap.icon_loading).into(mImg2);
                        Glide.with(ShowImageActivity.this).load(img.get(2)).placeholder(R.mipmap.icon_loading).into(mImg3);
                    }
                } else {
                    Toast.makeText(ShowImageActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Parsed before the null check, but the check looks at the raw text. Any "null"
                // anywhere in the body shows the empty icon as the first image's background and
                // hides the other two, even if some fields hold URLs.
                MoreImageResponse info = new Gson().fromJson(response, MoreImageResponse.class);
                if (response.contains("null")) {
                    mImg1.setBackgroundResource(R.mipmap.icon_null);
                    mImg2.setVisibility(View.GONE);
                    mImg3.setVisibility(View.GONE);
                } else {
                    // Field 1 loads into the first image when present. Field 3 is looked at only
                    // when field 2 is present, so a missing field 2 hides both later images. Field
                    // 2 is loaded as a bitmap.
                    if (info.getMsg().get_$1() != null) {
                        Glide.with(ShowImageActivity.this).load(info.getMsg().get_$1()).placeholder(R.mipmap.icon_loading).into(mImg1);
                    }
                    if (info.getMsg().get_$2() != null) {
                        Glide.with(ShowImageActivity.this).load(info.getMsg().get_$2()).asBitmap().placeholder(R.mipmap.icon_loading).into(mImg2);
                        if (info.getMsg().get_$3() != null) {
                            Glide.with(ShowImageActivity.this).load(info.getMsg().get_$3()).placeholder(R.mipmap.icon_loading).into(mImg3);
                        } else {
                            mImg3.setVisibility(View.GONE);
                        }
                    } else {
                        mImg2.setVisibility(View.GONE);
                        mImg3.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            stopLoading();
        }
    }
}
