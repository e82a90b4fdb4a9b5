/*
 * Shows a list of DetailItem entries as rows that each pair an icon with a description text, one
 * row per item, laid out with a single item layout.
 */
package com.weather.forecast.daily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.daily.R;

import java.util.ArrayList;

public class HourlyDetailAdapter extends RecyclerView.Adapter<HourlyDetailAdapter.HourlyDetailViewHolder> {

    private ArrayList<DetailItem> items;

    /**
     * The context argument is not kept; inflation uses the parent view's context instead.
     */
    public HourlyDetailAdapter(Context context, ArrayList<DetailItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(HourlyDetailViewHolder holder, int position) {
        // Each row takes its text from getDescription and its image from the resource id that
        // getIconRes returns.
        DetailItem item = items.get(position);
        holder.valueText.setText(item.getDescription());
        holder.iconView.setImageResource(item.getIconRes());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HourlyDetailAdapter.HourlyDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_dlg_more_detail, parent, false);
        return new HourlyDetailViewHolder(view);
    }

    public class HourlyDetailViewHolder extends RecyclerView.ViewHolder {

        public TextView valueText;
        public ImageView iconView;

        public HourlyDetailViewHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.tv_param_value);
            iconView = view.findViewById(R.id.iv_param_icon);
        }
    }
}
