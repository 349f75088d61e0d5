/*
 * Shows a paged list of bills fetched from a server in a pull-to-refresh, load-more list. init
 * builds the request URL from the cached "sid" and "code" values, then requests page 1 after a 2
 * second delay. onRefresh and onLoadMore reset or advance the shared page field and call getBill.
 * MyStringCallBack reads that same field to decide whether to replace the list with a new adapter
 * or append to it. On an error or a status of 0 the counter steps back, so the next load-more asks
 * for the same page again.
 */
package quavotec.shujubao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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

import quavotec.shujubao.R;
import quavotec.shujubao.adapter.SuccessAdapter;
import quavotec.shujubao.entry.SuccessBillResponse;
import quavotec.shujubao.utils.ACache;
import quavotec.shujubao.utils.NetWorkState;
import quavotec.shujubao.view.PullLoadMoreRecyclerView;

import okhttp3.Call;

public class SuccessBillFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerView mRecyclerView;
    private ACache mAcache;
    private String url;

    public View mView;
    private SuccessAdapter mAdapter;
    private List<SuccessBillResponse.MsgBean> mList = new ArrayList<>();
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and initialised only once and then reused on later onCreateView
        // calls, so init runs once per fragment instance and the list keeps its state when the
        // view is recreated.
        if (mView == null){
            mView = inflater.inflate(R.layout.common_fragment_two,container,false);
            init();
        }
        return mView;
    }

    private void init() {
        mAcache = ACache.get(getActivity());
        // The sid and code are read from ACache once, here, so values cached later are not picked
        // up by this fragment instance.
        url = "http://api.example/Index/billlist/source/APP/sid/" + mAcache.getAsString("sid") + "/code/" + mAcache.getAsString("code");
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)mView.findViewById(R.id.pulloadmore);
        mRecyclerView = mPullLoadMoreRecyclerView.getRecyclerView();
        mRecyclerView.setVerticalScrollBarEnabled(true);
        // The refresh indicator shows until a callback calls setPullLoadMoreCompleted.
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);

        // Only this first load checks the network; onRefresh and onLoadMore send their requests
        // without checking.
        if (NetWorkState.isNetWorkAvailabe(getActivity())){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBill(page);
                }
            },2000);
        }else
            Toast.makeText(getActivity(),"请检查网络连接",Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameter shadows the page field and is sent as the "p" POST parameter; the reply is
     * handled asynchronously by MyStringCallBack.
     */
    private void getBill(int page) {
        OkHttpUtils
                .post()
                .url(url)
                .addParams("p",String.valueOf(page))
                .build()
                .execute(new MyStringCallBack());
    }


    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Old rows are cleared before the request so they vanish at once, and page is
                // reset to 1 so onResponse takes the replace branch.
                mList.clear();
                if (mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
                page = 1;
                getBill(1);
            }
        },2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field advances before the request, for example from 2 to 3; onError or a
                // status of 0 puts it back to 2.
                page++;
                getBill(page);
            }
        },2000);
    }

    /**
     * Handles replies for every getBill call, using the current page field to interpret them.
     */
    private class MyStringCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("tag","错误信息"+e.toString());
            // The guard keeps page at least 1, so a failed first load does not drop it to 0.
            if (page > 1) page--;
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            Toast.makeText(getActivity(),"请检查网络连接",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            SuccessBillResponse info = new Gson().fromJson(response,SuccessBillResponse.class);
            // Status 1 carries data and status 0 means nothing more to load; any other status
            // matches neither branch and leaves page and the indicator as they are.
            if (info.getStatus()==1){
                if (page==1){
                    // The adapter is built on the same list object as mList, so later appends to
                    // mList show up through notifyDataSetChanged.
                    mList = info.getMsg();
                    mAdapter = new SuccessAdapter(getActivity(),mList);
                    mPullLoadMoreRecyclerView.setAdapter(mAdapter);
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }else {
                    // Items from a later page are appended after the existing rows.
                    for (int i=0;i<info.getMsg().size();i++){
                        mList.add(info.getMsg().get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }

            }else if (info.getStatus() == 0){
                if (page > 1) page--;
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                Toast.makeText(getActivity(),"无更多数据加载！",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
