/*
 * Declares what an adapter delegates to: item count and lookup by position, a view type per
 * position, creating a view holder for a type, and binding a holder to a position.
 */
package com.quarivel.android.headerfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A callback for the {@link RecyclerViewHeaderFooterAdapter}
 */
public interface IRecyclerViewIntermediary {

    int getItemCount();

    Object getItem(int position);

    int getItemViewType(int position);

    RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    void populateViewHolder(RecyclerView.ViewHolder holder, int position);
}
