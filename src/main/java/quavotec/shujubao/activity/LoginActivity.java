/*
 * Validates an account and password typed by the user, posts them as JSON to the login endpoint,
 * and on success caches the returned session fields in ACache before opening MainActivity.
 * initView prefills the account from the cache, onClick dispatches the button, links and
 * password-visibility icons, userLogin checks lengths before sending, and MyStringCallback shows a
 * loading dialog from onBefore to onAfter around the request.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import quavotec.shujubao.entry.LoginData;
import quavotec.shujubao.utils.ACache;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/*登录类*/
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private ACache mAcache;
	private EditText mEdtAccount;
	private EditText mEdtPassword;
	private TextView mTxtForgetPS;
	private TextView mTxtTitle;
	private Button mBtnLogin;
	private TextView mTxtSMSLogin;
	private ImageView mImgHidePs,mImgShowPs;
	private String needUpdate="0";
	private int mCurrentCode;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initEvent();
	}
	private void initView(){
		mTxtTitle=(TextView)findViewById(R.id.txt_title);
		mTxtTitle.setText("登录");
		mAcache=ACache.get(this);
		mEdtAccount=(EditText)findViewById(R.id.edt_acctout);
		mEdtPassword=(EditText)findViewById(R.id.edt_password);
		mTxtForgetPS=(TextView)findViewById(R.id.txt_froget_ps);
		mTxtSMSLogin=(TextView)findViewById(R.id.sms_code);
		mBtnLogin=(Button)findViewById(R.id.btn_login);
		mImgHidePs=(ImageView)findViewById(R.id.imgHidePs);
		mImgShowPs=(ImageView)findViewById(R.id.imgShowPs);
		// The account cached by a previous successful login is shown again so the user only types
		// the password.
		if(!TextUtils.isEmpty(mAcache.getAsString("account"))){
			mEdtAccount.setText(mAcache.getAsString("account"));
		}
	}
	private void initEvent(){
		mBtnLogin.setOnClickListener(this);
		mTxtForgetPS.setOnClickListener(this);
		mTxtSMSLogin.setOnClickListener(this);
		mImgHidePs.setOnClickListener(this);
		mImgShowPs.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		Intent intent=new Intent();
		switch (view.getId()){
			// The two eye icons swap visibility so exactly one shows at a time, and the cursor is
			// put back at the end of the text after the transformation changes.
			case R.id.imgShowPs:
				mImgShowPs.setVisibility(View.GONE);
				mImgHidePs.setVisibility(View.VISIBLE);
				mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
				mEdtPassword.setSelection(mEdtPassword.length()); //设置光标
				break;
			case R.id.imgHidePs:
				mImgHidePs.setVisibility(View.GONE);
				mImgShowPs.setVisibility(View.VISIBLE);
				mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
				mEdtPassword.setSelection(mEdtPassword.length());
				break;
			case R.id.btn_login:
				userLogin();
				break;
			case R.id.txt_froget_ps:
				intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.sms_code:
				intent.setClass(LoginActivity.this,SMSLoginActivity.class);
				startActivity(intent);
				break;
		}
	}
	/*判断登录内容,进行登录操作*/
	private void userLogin() {
		String account=mEdtAccount.getText().toString();
		String password=mEdtPassword.getText().toString();
		// Accounts need at least 3 characters and passwords 6 to 16 inclusive; e.g. a 16-character
		// password is sent while a 17-character one only shows the format toast and no request is
		// made.
		if(account.length()<3){
			showToast("用户名格式不对");
		}else{
			if(password.length()<6||password.length()>16){
				showToast("密码格式不对");
			}else{
				OkHttpUtils
						.postString()
						.url("https://service.example/AppApi/userLogin")
						.content(new Gson().toJson(new LoginData(account,password)))
						.mediaType(MediaType.parse("application/json; charset=utf-8"))
						.build()
						.execute(new MyStringCallback());
			}
		}
	}
	//登录的回调方法
	private class MyStringCallback extends StringCallback {
		@Override
		public void onBefore(Request request, int id) {
			super.onBefore(request, id);
			showLoadingDialog();
		}
		@Override
		public void onError(Call call, Exception e, int id) {
			Log.e("tag", "错误信息"+e.toString());
			showToast("请检查网络连接");
		}
		/*json数据的解析,将解析的数据存进缓存*/
		@Override
		public void onResponse(String response, int id) {
			try {
				JSONObject jsonObject=new JSONObject(response);
				// Only status 1 counts as success; any other status shows the server's msg text.
				if(jsonObject.getInt("status")==1){
					JSONObject info=jsonObject.getJSONObject("data");
					// The typed account is cached for prefill, any cached password is removed, and
					// grade, code, shopname (as company), radio, sid and url are stored; the bill
					// screen builds its request URL from the cached sid and code.
					mAcache.put("account",mEdtAccount.getText().toString());
					mAcache.remove("password");
					mAcache.put("grade",info.getString("grade"));
					mAcache.put("code",info.getString("code"));
					mAcache.put("company",info.getString("shopname"));
					mAcache.put("radio",info.getString("radio"));
					mAcache.put("sid",info.getString("sid"));
					mAcache.put("url",info.getString("url"));
					Intent intent=new Intent(LoginActivity.this,MainActivity.class);
					intent.putExtra("url",info.getString("url"));
					startActivity(intent);
					// Finishing removes the login screen, so pressing back from MainActivity does
					// not return here.
					finish();
				}else{
					showToast(jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				// A missing key or malformed body lands here; the cache writes run one by one, so
				// fields stored before the failing key stay cached.
				e.printStackTrace();
				showToast("登录失败");
			}
		}

		@Override
		public void onAfter(int id) {
			super.onAfter(id);
			// Paired with onBefore; it runs after both onResponse and onError, so the dialog is
			// closed either way.
			dismissLoadingDialog();
		}
	}
}
