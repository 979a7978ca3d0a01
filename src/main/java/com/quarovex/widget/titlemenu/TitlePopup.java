/*
 * A drop-down list, anchored to a view, that shows ActionItem entries and reports the tapped one.
 * addAction fills an ArrayAdapter, and show(anchor) sets the anchor and opens the list. A tap
 * first closes the popup and then passes the item and its position to the listener.
 */
package com.quarovex.widget.titlemenu;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

public class TitlePopup extends ListPopupWindow {
    private final ArrayAdapter<ActionItem.DataBean> adapter;
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        this.adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(this.adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            // setItemOnClickListener must be called before the first tap, because this line uses
            // the listener without a null check.
            this.mItemOnClickListener.onItemClick(this.adapter.getItem(position), position);
        });
    }

    public void addAction(List<ActionItem.DataBean> actions) {
        // Appends to the existing rows, so calling this twice lists every entry twice.
        this.adapter.addAll(actions);
    }

    public void show(View anchor) {
        setAnchorView(anchor);
        show();
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem.DataBean item, int position);
    }
}
