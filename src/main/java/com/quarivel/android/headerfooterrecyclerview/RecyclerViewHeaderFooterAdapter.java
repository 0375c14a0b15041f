package com.quarivel.android.headerfooterrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views above the items of an {@link IRecyclerViewIntermediary}, which creates and
 * binds the item holders. In a grid a header spans the whole row, and an {@link IGridItem} spans
 * its own number of cells.
 */
public class RecyclerViewHeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types count up from here, one per header, below any type the intermediary uses.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private final List<View> headers = new ArrayList<>();
    private final IRecyclerViewIntermediary intermediary;

    public RecyclerViewHeaderFooterAdapter(RecyclerView.LayoutManager layoutManager, final IRecyclerViewIntermediary intermediary) {
        this.intermediary = intermediary;
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < headers.size()) {
                        return grid.getSpanCount();
                    }
                    Object item = intermediary.getItem(position - headers.size());
                    return item instanceof IGridItem ? ((IGridItem) item).getGridSpan() : 1;
                }
            });
        }
    }

    public void addHeader(View header) {
        headers.add(header);
    }

    public void removeHeader(View header) {
        headers.remove(header);
    }

    @Override
    public int getItemCount() {
        return headers.size() + intermediary.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        return intermediary.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < TYPE_HEADER + headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(viewType - TYPE_HEADER)) {
            };
        }
        return intermediary.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            intermediary.populateViewHolder(holder, position - headers.size());
        }
    }
}
