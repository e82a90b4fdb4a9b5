/*
 * Shows address search results as a list with one formatted address per row, and reports a tapped
 * row's position to the ItemStateListener with false as the third argument. Each row is inflated
 * once and then reused through a view holder stored as its tag.
 */
package com.weather.forecast.daily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.core.ui.ItemStateListener;
import com.weather.forecast.daily.model.loc.Address;

import java.util.ArrayList;

/**
 * List adapter for location search results.
 *
 * <p>Displays a formatted address string per row and invokes
 * {@link ItemStateListener} when a row is tapped.
 */
public class SearchLocationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;
    private ItemStateListener itemClickListener;

    /**
     * Keeps the caller's list itself, not a copy; getCount, getItem and getView read it on every
     * call.
     */
    public SearchLocationAdapter(Context context, ArrayList<Address> addresses, ItemStateListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.itemClickListener = listener;
    }

    public int getCount() {
        return this.addresses.size();
    }

    public Object getItem(int position) {
        return this.addresses.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The click listener is set on every call, so a reused row reports the position it now shows.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SearchViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the XML root are not
            // applied.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_search_location_item, null);
            viewHolder.addressText = convertView.findViewById(R.id.tv_info_location_search);
            viewHolder.container = convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }
        viewHolder.addressText.setText(this.addresses.get(position).getFormatted_address());
        viewHolder.container.setOnClickListener(v -> itemClickListener.onItemStateChanged(v, position, false));
        return convertView;
    }

    public class SearchViewHolder {
        LinearLayout container;
        TextView addressText;

        public SearchViewHolder() {
        }
    }
}
