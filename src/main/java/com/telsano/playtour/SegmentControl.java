/*
 * Segmented selector over at most six TextViews found by fixed ids under a root view, labelled
 * from string resource ids. A touch-down on an unselected item restyles all items through
 * selectSegment and then notifies the listener with the old and new index. Touch-down on the item
 * already selected changes nothing, and touch events are never consumed.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class SegmentControl implements OnTouchListener {
    public interface SegmentSelectListener {
        void onSegmentSelected(int oldIndex, int newIndex);
    }

    /**
     * Limits the control to six items: more than six labels makes the constructor read past this
     * array and throw ArrayIndexOutOfBoundsException.
     */
    private static final int SEGMENT_IDS[] =
    {
            R.id.tv_item0,
            R.id.tv_item1,
            R.id.tv_item2,
            R.id.tv_item3,
            R.id.tv_item4,
            R.id.tv_item5
    };

    private int itemCount = 0;
    /**
     * Starts at 0, but no item is styled as selected until selectSegment is called.
     */
    private int selectedIndex = 0;
    private TextView[] items = null;

    private View root = null;

    private SegmentSelectListener segmentListener = null;

    /**
     * root must contain a TextView for each id used; segLabels holds string resource ids passed to
     * setText.
     */
    public SegmentControl(View root, int segLabels[]) {
        this.root = root;

        this.itemCount = segLabels.length;

        this.items = new TextView[this.itemCount];

        for (int i = 0; i < this.itemCount; i++) {
            this.items[i] = (TextView) root.findViewById(SEGMENT_IDS[i]);
            this.items[i].setText(segLabels[i]);
            this.items[i].setOnTouchListener(this);
        }

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The first and last items get edge shapes and the rest middle shapes. With three items, index
     * 0 is left, 1 middle and 2 right, and a single item takes the left shape. An index outside
     * the range leaves every item in the common style but is still stored.
     */
    public void selectSegment(int index) {
        Resources resouce = root.getContext().getResources();
        int last = this.itemCount - 1;

        for (int i = 0; i < this.itemCount; i++) {
            TextView tv = this.items[i];

            if (i == index) {
                tv.setTextColor(resouce.getColor(R.color.white));

                if (i == 0) {
                    tv.setBackgroundDrawable(resouce.getDrawable(R.drawable.shape_segment_left_pressed));
                } else if (i == last) {
                    tv.setBackgroundDrawable(resouce.getDrawable(R.drawable.shape_segment_right_pressed));
                } else {
                    tv.setBackgroundDrawable(resouce.getDrawable(R.drawable.shape_segment_mid_pressed));
                }

            } else {
                tv.setTextColor(resouce.getColor(R.color.weakred));
                
                if (i == 0) {
                    tv.setBackgroundDrawable(resouce.getDrawable(R.drawable.shape_segment_left_common));
                } else if (i == last) {
                    tv.setBackgroundDrawable(resouce.getDrawable(R.drawable.shape_segment_right_common));
                } else {
                    tv.setBackgroundDrawable(resouce.getDrawable(R.drawable.shape_segment_mid_common));
                }
            }
            // Setting a background can replace the view's padding with the drawable's, so the
            // vertical padding is set again after each background change.
            tv.setPadding(0, (int)resouce.getDimension(R.dimen.segment_item_padding_top), 0, (int)resouce.getDimension(R.dimen.segment_item_padding_bottom));
        }
        selectedIndex = index;
    }

    public void setSegmentListener(SegmentSelectListener listener) {
        segmentListener = listener;
    }

    @Override
    public boolean onTouch(View selectedItem, MotionEvent event) {
        TextView tv = (TextView) selectedItem;

        // Only ACTION_DOWN triggers a selection; later events of the same gesture fall through to
        // return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int oldIndex = this.selectedIndex;
            boolean flag = false;
            int i;
            // The loop breaks only on a matching item that is not yet selected, so flag stays
            // false for a touch on the current item.
            for (i = 0; i < this.itemCount; i++) {
                if (this.items[i] == tv) {
                    if (this.selectedIndex != i) {
                        flag = true;
                        break;
                    }
                }
            }

            if (flag) {
                // Select a new one
                selectSegment(i);
                if (segmentListener != null) {
                    segmentListener.onSegmentSelected(oldIndex, i);
                }
            } else {
                return false;
            }

        }

        // Returning false leaves the event unconsumed, so the TextView's own touch handling still
        // runs.
        return false;
    }

}
