// Stand-in for XRecyclerView of jianghejie (com.jcodecraeer:xrecyclerview, not on Maven Central):
// a RecyclerView that wraps its adapter with a refresh header row (position 0) and a load-more
// footer row (last position). Pulling the list down past the header's height and letting go calls
// LoadingListener.onRefresh; scrolling to the end calls onLoadMore. refreshComplete and
// loadMoreComplete end the two states. The progress styles only choose the library's animations
// and are kept without effect.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final float DRAG_RATE = 3;

    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    private TextView mRefreshHeader;
    private TextView mFootView;
    private boolean isRefreshing = false;
    private boolean isLoadingData = false;
    private int mRefreshProgressStyle;
    private int mLoadingMoreProgressStyle;
    private float mLastY = -1;
    private int mRefreshHeight;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mRefreshHeader = new TextView(context);
        mRefreshHeader.setGravity(Gravity.CENTER);
        mRefreshHeader.setText("下拉刷新");
        mRefreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mFootView = new TextView(context);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setText("正在加载...");
        mFootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFootView.setVisibility(View.GONE);
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        mLoadingMoreProgressStyle = style;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Unlike the library, which shows a finished state and then animates the header back after a
     * short delay, this stub collapses the header to zero height at once.
     */
    public void refreshComplete() {
        isRefreshing = false;
        mRefreshHeader.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || isRefreshing)
            return;
        LayoutManager layoutManager = getLayoutManager();
        // In this stub a StaggeredGridLayoutManager returns here and never triggers onLoadMore,
        // while the library also reads the last visible positions of a staggered grid.
        if (!(layoutManager instanceof LinearLayoutManager))
            return;
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            isLoadingData = true;
            mFootView.setVisibility(View.VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1)
            mLastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (isOnTop() && !isRefreshing && mLoadingListener != null) {
                    int height = Math.max(mRefreshHeader.getLayoutParams().height + (int) (deltaY / DRAG_RATE), 0);
                    if (height > 0 || deltaY > 0) {
                        setHeaderHeight(height);
                        mRefreshHeader.setText(height > mRefreshHeight ? "释放立即刷新" : "下拉刷新");
                        if (height > 0)
                            return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (isOnTop() && !isRefreshing && mLoadingListener != null) {
                    if (mRefreshHeader.getLayoutParams().height > mRefreshHeight) {
                        isRefreshing = true;
                        mRefreshHeader.setText("正在刷新...");
                        setHeaderHeight(mRefreshHeight);
                        mLoadingListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mRefreshHeader.getLayoutParams();
        lp.height = height;
        mRefreshHeader.setLayoutParams(lp);
    }

    /** The app's adapter between the refresh header and the load-more footer. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return TYPE_REFRESH_HEADER;
            if (position == getItemCount() - 1)
                return TYPE_FOOTER;
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER)
                return new SimpleViewHolder(mRefreshHeader);
            if (viewType == TYPE_FOOTER)
                return new SimpleViewHolder(mFootView);
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position == 0 || position == getItemCount() - 1)
                return;
            adapter.onBindViewHolder(holder, position - 1);
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
