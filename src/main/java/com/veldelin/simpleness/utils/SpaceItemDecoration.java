/*
 * Adds a fixed top gap above every RecyclerView item except the one at adapter position 0.
 */
package com.veldelin.simpleness.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView条目间距：除第一项外，每项上方留出space
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

	private int space;

	public SpaceItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// getChildAdapterPosition returns -1 for a view that is being removed; that is not 0, so
		// such a view still gets the gap.
		if (parent.getChildAdapterPosition(view) != 0) {
			outRect.top = space;
		}
	}
}
