/*
 * Shows collected-successfully and pending bills as two tabs that swap a fragment into the content
 * frame. Before building its views, onCreate asks the shared ActivityManager to finish its
 * activities when its count is non-zero. showDefaultFragment picks the first tab from the action
 * intent extra, and onClick swaps fragments and tab colours, each committing its own transaction.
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
import quavotec.shujubao.fragment.ProcessBillFragment;
import quavotec.shujubao.fragment.SuccessBillFragment;
import quavotec.shujubao.utils.ActivityManager;

//供应商查看单据类
public class LookDetailsBillActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTxtTitle,mTxtSuccess,mTxtProcess;
 	private ImageView mBack,mImgSuccess,mImgProcess;
	private SuccessBillFragment successBillFragment;
	private ProcessBillFragment processBillFragment;
	private LinearLayout mLinearSuccess,mLinearProcess;
	private FrameLayout mContent;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_bill);
		// The check runs before init, so the activities tracked by ActivityManager are asked to
		// finish as this screen opens; when the count is zero the call is skipped.
		if (ActivityManager.getInstance().counts()!=0){
			ActivityManager.getInstance().finishAllActivity();
		}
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
	 * Unlike the agency screen, the success tab here holds the success fragment. Action "1" opens
	 * the success fragment, any other non-empty value opens the process fragment, and a missing or
	 * empty extra falls back to success; e.g. action "0" shows 待处理 with the process tab
	 * highlighted.
	 */
	private void showDefaultFragment(){
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		successBillFragment=new SuccessBillFragment();
		processBillFragment=new ProcessBillFragment();
		if(!TextUtils.isEmpty(getIntent().getStringExtra("action"))){
			if(getIntent().getStringExtra("action").equals("1")){
				mTxtTitle.setText("采集成功");
				transaction.replace(R.id.content,successBillFragment);
				mImgSuccess.setBackgroundColor(0xFF0E6EB8);
				mTxtSuccess.setTextColor(0xFF0E6EB8);
			}else{
				mTxtTitle.setText("待处理");
				transaction.replace(R.id.content,processBillFragment);
				mImgProcess.setBackgroundColor(0xFF0E6EB8);
				mTxtProcess.setTextColor(0xFF0E6EB8);
			}
		}else{
			mTxtTitle.setText("采集成功");
			transaction.replace(R.id.content,successBillFragment);
			mImgSuccess.setBackgroundColor(0xFF0E6EB8);
			mTxtSuccess.setTextColor(0xFF0E6EB8);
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
			// Selecting a tab highlights its icon and label, resets the other tab to the
			// unselected colours, then replaces the content frame with its fragment.
			case R.id.linearSuccess:
				mTxtTitle.setText("采集成功");
				mImgSuccess.setBackgroundColor(0xFF0E6EB8);
				mTxtSuccess.setTextColor(0xFF0E6EB8);
				mImgProcess.setBackgroundColor(0xFFB1B0B0);
				mTxtProcess.setTextColor(0xFF1C1B20);
				if(successBillFragment==null){
					successBillFragment=new SuccessBillFragment();
				}
				transaction.replace(R.id.content,successBillFragment);
				break;
			case R.id.linearProcess:
				mTxtTitle.setText("待处理");
				mImgProcess.setBackgroundColor(0xFF0E6EB8);
				mTxtProcess.setTextColor(0xFF0E6EB8);
				mImgSuccess.setBackgroundColor(0xFFB1B0B0);
				mTxtSuccess.setTextColor(0xFF1C1B20);
				if(processBillFragment==null){
					processBillFragment=new ProcessBillFragment();
				}
				transaction.replace(R.id.content,processBillFragment);
				break;
			// Back finishes the activity; the empty transaction is still committed afterwards.
			case R.id.img_back:
				finish();
				break;
		}
		// Every click commits its own transaction without adding to the back stack, so switching
		// tabs repeatedly only replaces the frame each time.
		transaction.commit();
	}
}
