package com.elsarel.android.sanfran.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {
    /**
     * Lets a view other than a long press start dragging this holder.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
