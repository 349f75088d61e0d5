/*
 * Lists flow-integral recharge records page by page in a pull-to-refresh list. initView loads page
 * 1, onRefresh and onLoadMore post delayed requests through getBill, and MyStringCallBack either
 * replaces the list (page 1) or appends to it, sharing mList, mAdapter and page with those
 * triggers. The cached sid and code, stored by the login screen, are part of every request URL.
 */
package quavotec.shujubao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import quavotec.shujubao.R;
import quavotec.shujubao.adapter.CircuIntegerAdapter;
import quavotec.shujubao.entry.CirculationIntegerDetaResponse;
import quavotec.shujubao.utils.ACache;
import quavotec.shujubao.view.PullLoadMoreRecyclerView;

import okhttp3.Call;

//流转积分明细的类
public class IntegerUpLoadDetailActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener{
	private ACache mAcache;
	private CircuIntegerAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
	private ImageView mBack;
	private TextView mTitle;
	private List<CirculationIntegerDetaResponse.MsgBean> mList=new ArrayList<CirculationIntegerDetaResponse.MsgBean>();
	/**
	 * Last requested page number, starting at 1; it is advanced before a load-more request and
	 * stepped back when that request fails or returns status 0.
	 */
	private int page=1;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integer_uoload_deatils);
		initView();
	}
	private void initView(){
		mAcache=ACache.get(this);
		mBack=(ImageView)findViewById(R.id.img_back);
		mBack.setVisibility(View.VISIBLE);
		mTitle=(TextView)findViewById(R.id.txt_title);
		mTitle.setText("流转积分充值明细");
		mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pulloadmore);
		mRecyclerView = mPullLoadMoreRecyclerView.getRecyclerView();
		mRecyclerView.setVerticalScrollBarEnabled(true);
		mPullLoadMoreRecyclerView.setRefreshing(true);
		//设置RecyclerView的布局管理器
		mPullLoadMoreRecyclerView.setLinearLayout();
		mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
		getBill(1);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The page argument is sent as the form parameter p; the field page is not read here, so
	 * callers must keep it in step.
	 */
	private void getBill(int page){
		String url = "http://service.example/Bill/showFlowIntegral/source/APP/sid/" + mAcache.getAsString("sid") + "/code/" + mAcache.getAsString("code");
		OkHttpUtils.post()
				.url(url)
				.addParams("p", String.valueOf(page))
				.build()
				.execute(new MyStringCallBack());
	}
	//刷新时触发的方法(下拉时)
	@Override
	public void onRefresh() {
		// After a two-second delay the old rows are cleared and shown as empty, then page is reset
		// to 1 so the callback takes the replace branch.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				if (mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				page=1;
				getBill(1);
			}
		}, 2000);
	}
	//上拉的时候触发的方法
	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				getBill(page);
			}
		}, 2000);

	}
	private class MyStringCallBack extends StringCallback {
		@Override
		public void onError(Call call, Exception e, int id) {
			// Undoes the increment from onLoadMore so the next pull asks for the same page again,
			// e.g. page 3 fails, page drops to 2 and the next load-more retries 3; page 1 is never
			// decremented.
			if (page > 1) page--;
			mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
			Toast.makeText(IntegerUpLoadDetailActivity.this,"请检查网络连接",Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onResponse(String response, int id) {
			Gson gson=new Gson();
			CirculationIntegerDetaResponse info=gson.fromJson(response,CirculationIntegerDetaResponse.class);
			if(info.getStatus()==1){
				if (page==1){
					// Page 1 swaps in the response list itself and builds a new adapter on it, so
					// later appends through mList are what the adapter displays.
					mList=info.getMsg();
					mAdapter=new CircuIntegerAdapter(IntegerUpLoadDetailActivity.this, mList);
					mPullLoadMoreRecyclerView.setAdapter(mAdapter);
					//完成上拉加载的动作
					mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
				}else{
					for (int i=0;i<info.getMsg().size();i++){
						mList.add(info.getMsg().get(i));
					}
					mAdapter.notifyDataSetChanged();
					mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
				}
			}else if(info.getStatus()==0) {
				// Status 0 is reported as no more data; stepping page back keeps a further pull
				// from skipping a page number.
				if (page > 1) page--;
				mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
				Toast.makeText(IntegerUpLoadDetailActivity.this,"无更多数据加载！",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
