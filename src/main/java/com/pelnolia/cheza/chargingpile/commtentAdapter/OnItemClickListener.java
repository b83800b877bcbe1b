package com.pelnolia.cheza.chargingpile.commtentAdapter;

/**
 * Tap on a whole row of a CommonRecyclerAdapter.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
