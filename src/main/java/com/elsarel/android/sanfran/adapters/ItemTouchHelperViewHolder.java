package com.elsarel.android.sanfran.adapters;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link android.support.v7.widget.helper.ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when a drag or swipe starts on this holder.
     */
    void onItemSelected();

    /**
     * Called when the interaction ends, after alpha is reset to full.
     */
    void onItemClear();
}
