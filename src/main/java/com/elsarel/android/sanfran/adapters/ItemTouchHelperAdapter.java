package com.elsarel.android.sanfran.adapters;

/**
 * Interface to notify an adapter of item moves and dismissals.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Positions are adapter positions. SimpleItemTouchHelperCallback ignores the return value.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Receives the adapter position of the row swiped away.
     */
    void onItemDismiss(int position);
}
