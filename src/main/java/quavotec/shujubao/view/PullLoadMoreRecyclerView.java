/*
 * A vertical LinearLayout that wraps a RecyclerView in a SwipeRefreshLayout. A pull-down becomes
 * onRefresh, and a downward scroll that reaches the last item becomes onLoadMore, both on one
 * listener. isLoadingMore latches a load-more so further scrolling does not fire it again. The
 * caller must call setPullLoadMoreCompleted when its load ends, which stops the spinner and
 * re-arms load-more. A layout manager must be set through setLinearLayout or setGridLayout before
 * the list scrolls.
 */
package quavotec.shujubao.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PullLoadMoreRecyclerView extends LinearLayout {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PullLoadMoreListener mPullLoadMoreListener;
    /**
     * When false, reaching the end never triggers onLoadMore; pull-down refresh is switched
     * separately through setPullRefreshEnable.
     */
    private boolean pushRefreshEnable = true;
    /**
     * Set when onLoadMore fires and cleared only by setPullLoadMoreCompleted, so exactly one
     * load-more runs at a time.
     */
    private boolean isLoadingMore;

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPullLoadMoreListener != null) {
                    mPullLoadMoreListener.onRefresh();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast holds for both setters because GridLayoutManager extends
                // LinearLayoutManager; it needs a layout manager to be set already.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // dy > 0 limits this to downward scrolls. The end test holds when the last visible
                // position is the final index, e.g. position 9 of 10 items, since 9 >= 10 - 1.
                if (dy > 0 && pushRefreshEnable && !isLoadingMore && mPullLoadMoreListener != null
                        && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    isLoadingMore = true;
                    mPullLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Switches only the pull-down gesture; load-more on scroll is unaffected.
     */
    public void setPullRefreshEnable(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setLinearLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setGridLayout(int spanCount) {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    public void setPullLoadMoreCompleted() {
        // Both kinds of load end through this one call, which stops the spinner and lets the next
        // scroll to the end load again.
        mSwipeRefreshLayout.setRefreshing(false);
        isLoadingMore = false;
    }
}
