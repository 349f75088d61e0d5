/*
 * Signs a user in with real name, phone number and an SMS code. The name and phone fields are
 * prefilled from the cache. The code button checks the input, starts a 60-second countdown,
 * records the name and phone as first entered, and asks the server to send a code. The login
 * button checks every field against those recorded values and against any code the server
 * returned, then posts the login. On success it stores the returned profile in the cache and opens
 * the main screen. The countdown state (UPDATE, canClick, mRun) is shared by the click handler,
 * the send-code error path and onDestroy, and each of them resets it.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import quavotec.shujubao.R;
import quavotec.shujubao.entry.SMSCodeParmas;
import quavotec.shujubao.entry.SMSLoginParmas;
import quavotec.shujubao.utils.ACache;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImgBack;
    private TextView mTxtTitle;
    private EditText mEdtName, mEdtPhone, mEdtCode;
    private Button mBtnCode, mBtnLogin;
    private TextView mAccountLogin;
    /**
     * Filled from the "verify" field of a successful send-code response, and null until then or
     * when that field is absent; loginServer compares the typed code with it only when it is
     * non-null.
     */
    private String code;
    private ACache mAcache;
    /**
     * Seconds left on the countdown. It is static, so every instance shares it, which is why
     * onDestroy and the send-code error path put it back to 60.
     */
    public static int UPDATE=60;
    /**
     * Captured when a code is requested. Before any request they are null, so the equality checks
     * in loginServer fail and login stops at the name-mismatch toast.
     */
    private String firstInputName,firstInputPhone;
    /**
     * False while the countdown runs; taps on the code button then do nothing, not even the format
     * toast.
     */
    private boolean canClick=true;
    /**
     * Both are static and shared by all instances; mRun holds only the most recent countdown
     * runnable, so removeCallbacks cancels just that one.
     */
    private static Handler mHandler=new Handler();
    private static Runnable mRun;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smslogin);
        initView();
        initEvent();
    }

    private void initView() {
        mAcache=ACache.get(this);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setVisibility(View.VISIBLE);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtTitle.setText("短信验证登录");

        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone);
        mEdtCode = (EditText) findViewById(R.id.edt_code);

        mBtnCode = (Button) findViewById(R.id.btn_code);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mAccountLogin = (TextView) findViewById(R.id.account_login);

        // The fields are prefilled only when both cached values are non-empty, so a half-stored
        // profile leaves both fields blank.
        if(!TextUtils.isEmpty(mAcache.getAsString("realname"))&&!TextUtils.isEmpty(mAcache.getAsString("phone"))){
            mEdtName.setText(mAcache.getAsString("realname"));
            mEdtPhone.setText(mAcache.getAsString("phone"));
        }

    }

    private void initEvent() {
        mImgBack.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and the account-login link both just finish, returning to whatever
            // screen started this one.
            case R.id.img_back:
                finish();
                break;
            case R.id.account_login:
                finish();
                break;
            case R.id.btn_code:
                if(TextUtils.isEmpty(mEdtName.getText().toString())){
                    showToast("请输入正确的真实姓名");
                    break;
                }
                // The phone must be exactly 11 characters and no countdown may be running. The
                // countdown starts before the request is sent, and the send-code error path undoes
                // it. Example: a 10-digit number while idle shows the format toast; any input
                // during the countdown is ignored.
                if ((mEdtPhone.getText().toString()).length() == 11&&canClick) {
                    startTime();
                    firstInputName=mEdtName.getText().toString();
                    firstInputPhone=mEdtPhone.getText().toString();
                    getSMSCode(firstInputName, firstInputPhone);
                } else if (canClick) {
                    showToast("手机号码格式不对");
                }
                break;
            case R.id.btn_login:
                loginServer();
                break;


        }
    }

    /**
     * Checks run in order, and the first one that fails shows its toast and sends nothing.
     */
    private void loginServer() {
        if (TextUtils.isEmpty(mEdtName.getText().toString())) {
            showToast("请输入真实姓名");
        } else if (TextUtils.isEmpty(mEdtPhone.getText().toString())) {
            showToast("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(mEdtCode.getText().toString())) {
            showToast("请输入验证码");
        } else if (code != null && !mEdtCode.getText().toString().equals(code)) {
            showToast("验证码不正确!");
        } else if (!mEdtName.getText().toString().equals(firstInputName)) {
            showToast("两次输入真实姓名不一致！");
        } else if (!mEdtPhone.getText().toString().equals(firstInputPhone)) {
            showToast("两次输入手机号码不一致！");
        } else {
            // The body is the Gson JSON of the three current field values; a loading dialog covers
            // the request from onBefore to onAfter.
            OkHttpUtils.postString()
                    .url("https://shop-a.example/AppApi/userMesLogin")
                    .content(new Gson().toJson(new SMSLoginParmas(mEdtName.getText().toString(), mEdtPhone.getText().toString(), mEdtCode.getText().toString())))
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoadingDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("tag", "错误信息" + e.toString());
                            showToast("请检查网络连接");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // Only status 1 counts as success; any other status shows the
                                // server's "msg". Data fields are copied into the cache one by
                                // one. If a later getString throws, the keys already written stay,
                                // no navigation happens and the exception is only printed.
                                if(jsonObject.getInt("status")==1){
                                    showToast("登陆成功!");
                                    JSONObject info=jsonObject.getJSONObject("data");
                                    mAcache.put("grade",info.getString("grade"));
                                    mAcache.put("code",info.getString("code"));
                                    mAcache.put("realname",mEdtName.getText().toString());
                                    mAcache.put("phone",mEdtPhone.getText().toString());
                                    mAcache.put("company",info.getString("shopname"));
                                    mAcache.put("radio",info.getString("radio"));
                                    mAcache.put("sid",info.getString("sid"));
                                    mAcache.put("url",info.getString("url"));
                                    // The returned url is stored in the cache and also passed to
                                    // MainActivity as an extra.
                                    Intent intent=new Intent(SMSLoginActivity.this,MainActivity.class);
                                    intent.putExtra("url",info.getString("url"));
                                    startActivity(intent);
                                    finish();
                                }else{
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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


    /**
     * Posts the name and phone as JSON; MyStringCallback handles the result and stores any
     * returned code in the code field.
     */
    public void getSMSCode(String name,String phone) {
        OkHttpUtils
                .postString()
                .url("https://mall-b.example/AppApi/sendMes")
                .content(new Gson().toJson(new SMSCodeParmas(name,phone)))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback());
    }

    /**
     * Wraps the send-code request in the loading dialog. On a network error it cancels the
     * countdown and restores the button so the user can ask again at once.
     */
    private class MyStringCallback extends StringCallback{
        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            showLoadingDialog();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            showToast("请检查网络连接");
            mHandler.removeCallbacks(mRun);
            UPDATE=60;
            canClick=true;
            mBtnCode.setText("获取验证码");
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.getInt("status")==1){
                    showToast(jsonObject.getString("msg"));
                    JSONObject info=jsonObject.getJSONObject("data");
                    // optString with a null default leaves code null when "verify" is missing,
                    // which turns off the local code check.
                    code=info.optString("verify", null);
                }else{
                    showToast(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissLoadingDialog();
        }
    }

    // Counts the code button down once per second, then re-enables it
    private void startTime(){
        // Blocks new code requests until the countdown ends.
        canClick=false;
        mRun=new Runnable() {
            @Override
            public void run() {
                // Post-decrement shows the value before lowering it, so the button reads 60, 59 …
                // 1. After showing 1, UPDATE reaches 0, the button text is restored, UPDATE
                // returns to 60 and taps are allowed again.
                mBtnCode.setText(""+UPDATE--);
                if(UPDATE==0){
                    mBtnCode.setClickable(true);
                    mBtnCode.setText("获取验证码");
                    UPDATE=60;
                    canClick=true;
                }else{
                    mHandler.postDelayed(this,1000);
                }
            }
        };
        // post runs the first tick at once; each later tick is posted 1000 ms after the one
        // before.
        mHandler.post(mRun);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so no more updates reach this instance's button. UPDATE is
        // reset because, being static, it would otherwise carry a partial count into the next
        // instance.
        mHandler.removeCallbacks(mRun);
        UPDATE=60;
    }
}
