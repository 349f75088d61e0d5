/*
 * Shows a password-recovery web page inside a WebView and closes itself either from the back arrow
 * or when the page navigates to a URL containing the login index path. init configures the WebView
 * and starts loading, initEvent wires the back arrow, and onDestroy releases the WebView.
 */
package quavotec.shujubao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import quavotec.shujubao.R;

//忘记密码web类
public class ForgetPasswordActivity extends BaseActivity{
	private WebView mWeb;
	private ImageView mBack;
	private TextView mTxtTitle;
	private static final String FORGET_PASSWORD = "http://portal.example/Login/back/sid/MTM0.html";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frogetps);
		init();
		initEvent();
	}
	private void init(){
		mTxtTitle=(TextView)findViewById(R.id.txt_title);
		mTxtTitle.setText("忘记密码");
		mBack=(ImageView)findViewById(R.id.img_back);
		mBack.setVisibility(View.VISIBLE);
		mWeb=(WebView)findViewById(R.id.web_forget);
		WebSettings webSettings = mWeb.getSettings();
		//设置WebView属性，能够执行Javascript脚本
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);
		mWeb.requestFocusFromTouch();
		mWeb.loadUrl(FORGET_PASSWORD);
		// Every link is handled in-app by returning true after reloading it in the same view; a
		// URL containing the login index path also finishes the activity.
		mWeb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//跳回登录页时关闭本页面
				if(url.contains("http://portal.example/Login/index/")){
					finish();
				}
				view.loadUrl(url);
				return true;
			}
		});
	}
	private void initEvent(){
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the WebView is released only once the activity is being
		// torn down.
		mWeb.destroy();
	}
}
