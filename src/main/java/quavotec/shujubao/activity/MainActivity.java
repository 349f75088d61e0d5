/*
 * Home screen that loads the page whose address arrives in the "url" intent extra into a
 * JavaScript-enabled WebView, and sends five text entries to their screens. All entries share one
 * click handler, which picks the target activity by view id and starts it.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import quavotec.shujubao.R;

/*主页：显示登录返回的网页和各功能入口*/
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.txt_title)).setText("数据宝");
        WebView web = (WebView) findViewById(R.id.web_main);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());//链接在本页内打开
        // The address comes from whoever started this activity; without a "url" extra,
        // getStringExtra yields null here.
        web.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.txt_upload).setOnClickListener(this);
        findViewById(R.id.txt_ag_upload).setOnClickListener(this);
        findViewById(R.id.txt_look_bill).setOnClickListener(this);
        findViewById(R.id.txt_look_agency).setOnClickListener(this);
        findViewById(R.id.txt_integer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One bare Intent is filled in by the switch below; each case only sets the target class.
        Intent intent = new Intent();
        // Ids match the listeners registered in onCreate one to one, so a new entry needs both a
        // listener there and a case here.
        switch (v.getId()) {
            case R.id.txt_upload:
                intent.setClass(this, UpLoadStepOneActivity.class);
                break;
            case R.id.txt_ag_upload:
                intent.setClass(this, UpLoadAgStepOneActivity.class);
                break;
            case R.id.txt_look_bill:
                intent.setClass(this, LookDetailsBillActivity.class);
                break;
            case R.id.txt_look_agency:
                intent.setClass(this, LookAgencyBillActivity.class);
                break;
            case R.id.txt_integer:
                intent.setClass(this, IntegerUpLoadDetailActivity.class);
                break;
        }
        startActivity(intent);
    }
}
