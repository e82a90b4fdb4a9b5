/*
 * Lists radar map types as menu rows and highlights the row whose type matches selectedType. A tap
 * only forwards the chosen RadarType to the listener. The highlight changes only when the caller
 * passes the new type to setSelectedType, which then rebinds every row.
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
import com.weather.forecast.daily.activity.radar.RadarTypeListener;
import com.weather.forecast.daily.model.radar.RadarType;

import java.util.List;

public class RadarMenuAdapter extends RecyclerView.Adapter<RadarMenuAdapter.RadarMenuViewHolder> {

    private List<RadarType> radarTypes;
    private Context context;
    private RadarTypeListener itemListener;
    /**
     * Compared case-insensitively with each RadarType.type; if it is null, no row matches and none
     * is highlighted.
     */
    private String selectedType;

    public RadarMenuAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener itemListener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.itemListener = itemListener;
        this.selectedType = selectedType;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Every visible row is rebound, because both the old and the new selection need new
        // styling.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is one view type.
        return 0;
    }

    @Override
    public RadarMenuAdapter.RadarMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radar_menu_item, parent, false);
        return new RadarMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarMenuAdapter.RadarMenuViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);

        holder.titleText.setText(radarType.title);

        // Both branches set icon, background and text colour, because recycled holders may still
        // carry the other state.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_menu_radar_selected);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.common_black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_menu_radar);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.common_white));
        }

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so the adapter needs a non-null
                // one.
                itemListener.onRadarTypeSelected(radarType);
            }
        });
    }

    public class RadarMenuViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconView;
        ViewGroup itemContainer;

        public RadarMenuViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_type_map_radar);
            iconView = view.findViewById(R.id.iv_type_map_radar);
            itemContainer = view.findViewById(R.id.ll_radar_item);
        }
    }


}
