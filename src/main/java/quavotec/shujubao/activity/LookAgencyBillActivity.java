/*
 * Shows audited and awaiting-audit bills as two tabs that swap a fragment into the content frame.
 * showDefaultFragment picks the first tab from the action intent extra, and onClick swaps
 * fragments and tab colours; both build and commit their own transaction, so each call replaces
 * whatever the frame held.
 */
package quavotec.shujubao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quavotec.shujubao.R;
import quavotec.shujubao.fragment.AlreadyAuditFragment;
import quavotec.shujubao.fragment.WaitAuditFragment;

//代理人查看单据类
public class LookAgencyBillActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTxtTitle,mTxtSuccess,mTxtProcess;
	private ImageView mBack,mImgSuccess,mImgProcess;
	private AlreadyAuditFragment mAlready;
	private WaitAuditFragment mWait;
	private LinearLayout mLinearSuccess,mLinearProcess;
	private FrameLayout mContent;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_agency);
		init();
		initEvent();
	}
	private void init(){
		mTxtTitle=(TextView)findViewById(R.id.txt_title);
		mBack=(ImageView)findViewById(R.id.img_back);
		mBack.setVisibility(View.VISIBLE);
		mImgSuccess=(ImageView)findViewById(R.id.img_success);
		mImgProcess=(ImageView)findViewById(R.id.img_processed);
		mTxtSuccess=(TextView)findViewById(R.id.txt_success);
		mTxtProcess=(TextView)findViewById(R.id.txt_processed);
		mLinearSuccess=(LinearLayout)findViewById(R.id.linearSuccess);
		mLinearProcess=(LinearLayout)findViewById(R.id.linearProcess);
		showDefaultFragment();
	}
	/**
	 * Both fragments are created up front so onClick can reuse them. Action "1" opens the audited
	 * fragment, any other non-empty value opens the awaiting fragment, and a missing or empty
	 * extra falls back to audited; e.g. action "2" gives the 待审核 title.
	 */
	private void showDefaultFragment(){
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		mAlready=new AlreadyAuditFragment();
		mWait=new WaitAuditFragment();
		if(!TextUtils.isEmpty(getIntent().getStringExtra("action"))){
			if(getIntent().getStringExtra("action").equals("1")){
				mTxtTitle.setText("已审核");
				transaction.replace(R.id.content,mAlready);
				// Here the process tab carries the audited view, so its icon and label take the
				// highlight colour.
				mImgProcess.setBackgroundColor(0xFF0E6EB8);
				mTxtProcess.setTextColor(0xFF0E6EB8);
			}else{
				mTxtTitle.setText("待审核");
				transaction.replace(R.id.content,mWait);
				mImgSuccess.setBackgroundColor(0xFF0E6EB8);
				mTxtSuccess.setTextColor(0xFF0E6EB8);
			}
		}else{
			mTxtTitle.setText("已审核");
			transaction.replace(R.id.content,mAlready);
			mImgProcess.setBackgroundColor(0xFF0E6EB8);
			mTxtProcess.setTextColor(0xFF0E6EB8);
		}
		transaction.commit();
	}
	private void initEvent(){
		mBack.setOnClickListener(this);
		mLinearSuccess.setOnClickListener(this);
		mLinearProcess.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		switch (v.getId()){
			// The success tab shows the awaiting-audit fragment; its views take the highlight
			// colour and the other tab's icon and label are reset to the unselected colours.
			case R.id.linearSuccess:
				mTxtTitle.setText("待审核");
				mImgSuccess.setBackgroundColor(0xFF0E6EB8);
				mTxtSuccess.setTextColor(0xFF0E6EB8);
				mImgProcess.setBackgroundColor(0xFFB1B0B0);
				mTxtProcess.setTextColor(0xFF1C1B20);
				if(mWait==null){
					mWait=new WaitAuditFragment();
				}
				transaction.replace(R.id.content,mWait);
				break;
			// The process tab shows the audited fragment, mirroring the success branch.
			case R.id.linearProcess:
				mTxtTitle.setText("已审核");
				mImgProcess.setBackgroundColor(0xFF0E6EB8);
				mTxtProcess.setTextColor(0xFF0E6EB8);
				mImgSuccess.setBackgroundColor(0xFFB1B0B0);
				mTxtSuccess.setTextColor(0xFF1C1B20);
				if(mAlready==null){
					mAlready=new AlreadyAuditFragment();
				}
				transaction.replace(R.id.content,mAlready);
				break;
			// Back finishes the activity; the transaction below is still committed, with nothing
			// added to it.
			case R.id.img_back:
				finish();
				break;
		}
		transaction.commit();
	}
}
