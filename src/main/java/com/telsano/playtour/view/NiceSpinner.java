/*
 * A clickable TextView that works as a drop-down list. setItems fills the list and shows its first
 * entry. A tap builds a modal ListPopupWindow anchored under the view. Picking a row sets the
 * text, closes the popup and then passes the same click to the listener set by
 * setOnItemClickListener. The items list is shared by the text, the popup's adapter and the pick
 * handler.
 */
package com.telsano.playtour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text that shows the chosen item of a list; a tap opens the list below it, and picking an item
 * shows it and reports it to the OnItemClickListener.
 */
public class NiceSpinner extends TextView {

    /**
     * Owned by this view: setItems copies the caller's elements into it, so later changes to the
     * caller's list do not show here.
     */
    private final List<String> items = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private ListPopupWindow popup;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // An empty list keeps the old text, and showDropDown then returns early, so no popup
        // opens.
        if (!items.isEmpty()) {
            setText(items.get(0));
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        // A new popup is built on each tap; the field holds the latest one so the pick handler can
        // dismiss it.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly because the adapter was built on this same
                // list.
                setText(items.get(position));
                popup.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        popup.show();
    }
}
