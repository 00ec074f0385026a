// Stand-in for RecyclerViewHeader 1.x of Bartosz Lipinski
// (com.bartoszlipinski.recyclerviewheader:library, not on Maven Central): a RelativeLayout that
// sits over the top of a RecyclerView; attachTo makes the list's first row leave room for it and
// moves it up as the list scrolls, so that it scrolls with the list.
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView mRecycler;
    private boolean mAlreadyAligned;
    private int mHeaderHeight = 0;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param headerAlreadyAligned true when the layout already places this header at the top of
     *                             the RecyclerView (same parent, over it); otherwise the header is
     *                             moved into the RecyclerView's parent at its position.
     */
    public void attachTo(final RecyclerView recycler, boolean headerAlreadyAligned) {
        mRecycler = recycler;
        mAlreadyAligned = headerAlreadyAligned;
        if (!mAlreadyAligned && getParent() != recycler.getParent()) {
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
            ViewGroup parent = (ViewGroup) recycler.getParent();
            parent.addView(this, parent.indexOfChild(recycler) + 1);
        }
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0)
                    outRect.top = mHeaderHeight;
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onScrollChanged();
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != mHeaderHeight) {
                    mHeaderHeight = bottom - top;
                    mRecycler.invalidateItemDecorations();
                }
            }
        });
    }

    private void onScrollChanged() {
        setTranslationY(-mRecycler.computeVerticalScrollOffset());
    }
}
