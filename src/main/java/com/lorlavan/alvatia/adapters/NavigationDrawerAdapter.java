/*
 * Feeds a RecyclerView drawer whose first item is a header, followed by rows built from parallel
 * title and icon arrays. getItemViewType marks position 0 as the header, and onCreateViewHolder
 * inflates the matching layout for each type. onBindViewHolder shifts the position down by one to
 * index the arrays. The click listener interface is declared here for callers to implement.
 */
package com.lorlavan.alvatia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavan.alvatia.R;

/**
 * Drawer list: a header at position 0, then one row per title and icon.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private final String[] titles;
    private final int[] icons;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // Header holders are never bound, so their icon and text fields are never read.
            icon = (ImageView) itemView.findViewById(R.id.rowIcon);
            text = (TextView) itemView.findViewById(R.id.rowText);
        }
    }

    public NavigationDrawerAdapter(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.drawer_header : R.layout.drawer_row;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is the header and gets no binding; the row at position 3 shows titles[2] and
        // icons[2].
        if (position > 0) {
            holder.text.setText(titles[position - 1]);
            holder.icon.setImageResource(icons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so 4 titles give 5 items. The icons array needs at least
        // as many entries as titles, or binding the last rows fails.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ROW;
    }
}
