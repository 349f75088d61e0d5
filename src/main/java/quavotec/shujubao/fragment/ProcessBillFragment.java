/*
 * Paged list of pending bills with delete and repay actions. A first fetch runs after a delay,
 * refresh goes through reload(), and load-more raises page. One callback replaces the list on page
 * 1 or appends later pages, and it rolls page back on errors and empty replies. Each new page-1
 * adapter gets its delete and repay listeners from setListeners(). A delete removes one row after
 * the server confirms it, and a repay whose result status is "9000" reloads from page 1.
 */
package quavotec.shujubao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quavotec.shujubao.R;
import quavotec.shujubao.adapter.ProcessAdapter;
import quavotec.shujubao.entry.CommonResponse;
import quavotec.shujubao.entry.ProcessBillResponse;
import quavotec.shujubao.utils.ACache;
import quavotec.shujubao.utils.AliPayResults;
import quavotec.shujubao.utils.NetWorkState;
import quavotec.shujubao.utils.PayUtils;
import quavotec.shujubao.view.PullLoadMoreRecyclerView;

import okhttp3.Call;

//待处理单据
public class ProcessBillFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerView mRecyclerView;
    private ACache mAcache;
    private String url;

    public View mView;
    private ProcessAdapter mAdapter;
    private List<ProcessBillResponse.MsgBean> mList = new ArrayList<>();
    /**
     * Page of the latest request; it is raised before load-more sends and lowered again on
     * failure.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and initialized only once per fragment instance; later calls reuse the
        // cached view.
        if (mView == null){
            mView = inflater.inflate(R.layout.common_fragment_two,container,false);
            init();
        }
        return mView;
    }

    private void init() {
        mAcache = ACache.get(getActivity());
        // sid and code are read from the cache once here, and the list URL keeps them for the
        // fragment's life.
        url = "http://api.example/Index/processlist/source/APP/sid/" + mAcache.getAsString("sid") + "/code" + "/" + mAcache.getAsString("code");
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)mView.findViewById(R.id.pulloadmore);
        mRecyclerView = mPullLoadMoreRecyclerView.getRecyclerView();
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);

        if (NetWorkState.isNetWorkAvailabe(getActivity())){
            // The first page is requested 2000 ms later through a Handler on the current looper,
            // and only if a network is reported.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBill(page);
                }
            },2000);
        }else
            Toast.makeText(getActivity(),"请检查网络连接",Toast.LENGTH_SHORT).show();
    }

    private void getBill(int page) {
        OkHttpUtils
                .post()
                .url(url)
                .addParams("p",String.valueOf(page))
                .build()
                .execute(new MyStringCallBack());
    }

    /**
     * Shared by pull-to-refresh and a successful repay: it empties the list, notifies the adapter
     * so the old rows disappear, and restarts from page 1.
     */
    private void reload() {
        mList.clear();
        if (mAdapter!=null)
            mAdapter.notifyDataSetChanged();
        page = 1;
        getBill(1);
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        },2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getBill(page);
            }
        },2000);
    }

    //删除单据
    private void deleteBill(String id, final int position) {
        // The delete URL reuses the cached sid and code read in init(); the id goes in the form
        // body.
        OkHttpUtils
                .post()
                .url("http://api.example/Bill/delBill/source/APP/sid/" + mAcache.getAsString("sid") + "/code/" + mAcache.getAsString("code"))
                .addParams("id",id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged; the row stays and no toast is shown.
                        Log.e("tag","错误信息"+e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        CommonResponse info = new Gson().fromJson(response,CommonResponse.class);
                        if (info.getStatus()==1){
                            // position was captured when the delete was tapped; the row is removed
                            // only after status 1.
                            mList.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The server's message is shown whatever the status.
                        Toast.makeText(getActivity(),info.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Needs mAdapter to be set; it is called right after each page-1 adapter is created, because a
     * new adapter has no listeners.
     */
    private void setListeners() {
        mAdapter.setDeleteBillListener(new ProcessAdapter.onDeleteBillListener() {
            @Override
            public void deleteBill(String id, int position, String payStatus) {
                // Calls the fragment's own deleteBill; the adapter's listener method has the same
                // name.
                ProcessBillFragment.this.deleteBill(id,position);
            }
        });
        mAdapter.setmRePayListener(new ProcessAdapter.OnRePayListener() {
            @Override
            public void rePay(String sn, String type) {
                // The callback receives a result map, which is wrapped in AliPayResults to read
                // its status.
                PayUtils.pay(getActivity(), sn, type, new PayUtils.OnAliPayListener() {
                    @Override
                    public void onResult(Map<String, String> result) {
                        AliPayResults payResult = new AliPayResults(result);
                        // Only a result status equal to "9000" reloads the list; any other status
                        // shows the other toast and keeps the rows.
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            Toast.makeText(getActivity(),"\u652f\u4ed8\u6210\u529f",Toast.LENGTH_SHORT).show();
                            reload();
                        } else {
                            Toast.makeText(getActivity(),"\u652f\u4ed8\u5931\u8d25",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private class MyStringCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("tag","错误信息"+e.toString());
            // Example: loading page 4 fails, page returns to 3, and the next load-more asks for 4
            // again.
            if (page > 1) page--;
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            Toast.makeText(getActivity(),"请检查网络连接",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            ProcessBillResponse info = new Gson().fromJson(response,ProcessBillResponse.class);
            if (info.getStatus()==1){
                if (page==1){
                    // Page 1 replaces mList with the reply's list and builds a fresh adapter;
                    // deleteBill later removes rows from this new list.
                    mList = info.getMsg();
                    mAdapter = new ProcessAdapter(getActivity(),mList);
                    setListeners();
                    mPullLoadMoreRecyclerView.setAdapter(mAdapter);
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }else {
                    for (int i=0;i<info.getMsg().size();i++){
                        mList.add(info.getMsg().get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }

            }else if (info.getStatus() == 0){
                // Status 0 is treated as no more data and rolled back as an error would be.
                if (page > 1) page--;
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                Toast.makeText(getActivity(),"无更多数据加载！",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
