/*
 * Lists the second-level bill categories under one first-level category and passes the chosen pair
 * to the next upload step. onCreate registers the screen with ActivityManager. initView then reads
 * the first-level id and name from the launching Intent and posts that id to the billCate service.
 * The reply is appended to mList, the list given to StepTypeOneAdapter, and the adapter is
 * notified. A grid-item click opens UpLoadAgStepThreeActivity with both levels' ids and names,
 * while the cancel and back icons just close the screen.
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import quavotec.shujubao.R;
import quavotec.shujubao.adapter.StepTypeOneAdapter;
import quavotec.shujubao.entry.BillTypeParmas;
import quavotec.shujubao.entry.BillTypeResponse;
import quavotec.shujubao.utils.ActivityManager;
import quavotec.shujubao.view.PullLoadMoreRecyclerView;

import okhttp3.Call;
import okhttp3.MediaType;

public class UpLoadAgStepTwoActivity extends BaseActivity {

    private LinearLayout mLinType;
    private RelativeLayout mRelaType;
    private TextView mTxtType, mTxtTypeTwo;
    private ImageView mImgCancel, mBack;
    private TextView mTitle;
    private RecyclerView mStepOneRecyclerView;//列表
    /**
     * Holds the grid's data; the adapter is built on this list, so onResponse appends here and
     * then calls notifyDataSetChanged.
     */
    private List<BillTypeResponse.DataBean> mList = new ArrayList<>();
    private StepTypeOneAdapter mAdapter;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    /**
     * Copied from the Intent extras in initView and read by the item click, which forwards them as
     * firstId and firstName.
     */
    private String typeId, typeName;//入参,一级分类id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_stepone);
        // Registering here is what lets UpLoadStepFiveActivity close this screen with
        // finishAllActivity once the upload succeeds.
        ActivityManager.getInstance().addActivity(this);

        initView();
        initEvent();

    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.img_back);
        mBack.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mTitle.setText("票据上传");

        mLinType = (LinearLayout) findViewById(R.id.linearType);
        // The layout is the step-one one, so this swaps its header: linearType is hidden and
        // relativeOne is shown with the already chosen first-level name, which is written to both
        // txtTypeOne and txtType below.
        mLinType.setVisibility(View.GONE);
        mRelaType = (RelativeLayout) findViewById(R.id.relativeOne);
        mRelaType.setVisibility(View.VISIBLE);
        mTxtType = (TextView) findViewById(R.id.txtTypeOne);

        mTxtTypeTwo = (TextView) findViewById(R.id.txtType);
        mImgCancel = (ImageView) findViewById(R.id.imgCancel);

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pulloadmore);
        mStepOneRecyclerView = mPullLoadMoreRecyclerView.getRecyclerView();
        mPullLoadMoreRecyclerView.setRefreshing(false); //不下拉刷新
        mPullLoadMoreRecyclerView.setPullRefreshEnable(false);//不下拉刷新
        // With both pull directions off, the single request below is the only source of items.
        mPullLoadMoreRecyclerView.setPushRefreshEnable(false);
        mPullLoadMoreRecyclerView.setGridLayout(2);//设置格子数
        mAdapter = new StepTypeOneAdapter(UpLoadAgStepTwoActivity.this, mList);
        mStepOneRecyclerView.setAdapter(mAdapter);

        // The request reads the extra directly, so it does not depend on typeId being assigned on
        // the next line.
        getBillType(getIntent().getStringExtra("typeId"));
        typeId = getIntent().getStringExtra("typeId");
        typeName = getIntent().getStringExtra("typeName");
        mTxtType.setText(getIntent().getStringExtra("typeName"));
        mTxtTypeTwo.setText(getIntent().getStringExtra("typeName"));

    }

    private void initEvent() {
        mAdapter.setOnItemClickLitener(new StepTypeOneAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                Intent intent = new Intent(UpLoadAgStepTwoActivity.this, UpLoadAgStepThreeActivity.class);
                intent.putExtra("firstId", typeId);
                intent.putExtra("firstName", typeName);
                // position indexes mList in adapter order; e.g. tapping the third cell sends
                // mList.get(2)'s id and name as secondId and secondName.
                intent.putExtra("secondId", mList.get(position).getId());
                intent.putExtra("secondName", mList.get(position).getName());
                startActivity(intent);
            }
        });

        mImgCancel.setOnClickListener(new View.OnClickListener() { //关闭
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends BillTypeParmas(id), serialised by Gson, as the JSON body; the callbacks run later,
     * after onCreate has returned.
     */
    private void getBillType(String id) {
        OkHttpUtils
                .postString()
                .url("http://service-a.example/AppApi/billCate")
                .content(new Gson().toJson(new BillTypeParmas(id)))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure mList stays empty, so the grid shows nothing beyond the
                        // toast.
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        showToast("请检查网络连接");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BillTypeResponse billType = new Gson().fromJson(response, BillTypeResponse.class);
                        // A reply without data leaves mList unchanged, but the adapter is still
                        // notified and loading ended. Items are appended rather than replacing old
                        // ones, so a second call would list them twice.
                        if (billType != null && billType.getData() != null) {
                            for (int i = 0; i < billType.getData().size(); i++) {
                                mList.add(billType.getData().get(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
    }
}
