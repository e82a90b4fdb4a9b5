/*
 * Shows saved locations in a RecyclerView whose list may mix Address and NativeAd entries, and the
 * class of each entry picks its row type. Tapping a location row either reports its position to
 * the item listener or, in multi-select mode, toggles that address in a selection keyed by its
 * formatted address text. Deleting goes through a confirmation dialog: single mode removes one
 * entry from the list and from storage by index, while multi-select removes addresses from storage
 * by text. Both deletion paths end by calling OnDataChangedListener.
 */
package com.weather.forecast.daily.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.AdManager;
import com.weather.forecast.daily.core.ui.ItemStateListener;
import com.weather.forecast.daily.data.Preference;
import com.weather.forecast.daily.model.loc.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the saved location list.
 *
 * <p>Handles two view types: a normal location row (type 0) and a
 * native ad row (type 1).
 *
 * <p>Supports a multi-select mode, in which tapping a row toggles
 * its highlighted state rather than firing an item-click callback.
 */
public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private boolean multiSelect = false;
    /**
     * Holds formatted address strings rather than positions, so entries with equal text are
     * selected and highlighted together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    /**
     * Raw list of Address and NativeAd objects; binding casts every entry that is not a NativeAd
     * to Address.
     */
    private ArrayList addresses;
    private ItemStateListener itemClickListener;
    private OnDataChangedListener dataChangedListener;

    public LocationAdapter(Context context, ArrayList addresses, boolean multiSelect,
                           ItemStateListener itemClickListener, OnDataChangedListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.multiSelect = multiSelect;
        this.itemClickListener = itemClickListener;
        this.dataChangedListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View adView = inflater.inflate(R.layout.view_ads_native_location, parent, false);
            return new AdsViewHolder(adView);
        }
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rv_item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LocationViewHolder) {
            LocationViewHolder locationHolder = (LocationViewHolder) holder;
            final Address address = (Address) addresses.get(position);
            // The background is reset first because a reused holder may still carry the highlight
            // of another address.
            locationHolder.itemLayout.setBackgroundColor(Color.parseColor("#00000000"));
            if (multiSelect) {
                locationHolder.deleteButton.setVisibility(View.GONE);
                if (selectedAddresses.contains(address.getFormatted_address())) {
                    locationHolder.itemLayout.setBackgroundColor(Color.parseColor("#81BEF7"));
                }
            } else {
                locationHolder.deleteButton.setVisibility(View.VISIBLE);
            }
            locationHolder.addressText.setText(address.getFormatted_address());
            // position is captured at bind time; removeItem rebinds the rows after a removal so
            // these lambdas pick up the shifted positions.
            locationHolder.deleteButton.setOnClickListener(v -> showDeleteDialog(position));
            locationHolder.itemLayout.setOnClickListener(v -> {
                if (multiSelect)
                    toggleSelection(address.getFormatted_address());
                else
                    itemClickListener.onItemStateChanged(v, position, false);
            });
        } else {
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
            NativeAd nativeAd = (NativeAd) addresses.get(position);
            adsViewHolder.bind(nativeAd);
        }
    }

    /**
     * The inflated root must be a NativeAdView for the cast; its child views are wired once here,
     * and each bind only fills in the ad.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder {
        private NativeAdView adView;

        public AdsViewHolder(View view) {
            super(view);
            adView = (NativeAdView) view;
            AdManager.bindNativeAdViews(adView);
        }

        public void bind(NativeAd nativeAd) {
            AdManager.populateNativeAd(adView, nativeAd);
        }
    }

    /**
     * Deletes each selected address from storage by its text, empties the selection and notifies
     * the listener; the adapter's own list is not changed here.
     */
    private void clearSelection() {
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        dataChangedListener.onDataChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        if (addresses.get(position) instanceof NativeAd) return 1;
        else return 0;
    }

    /**
     * Removes one entry from the list and from storage at the same index, so the two must line up.
     * Removing index 2 of 5 leaves 4 entries and rebinds positions from 2 onward, whose click
     * lambdas then capture their new positions.
     */
    private void removeItem(int index) {
        addresses.remove(index);
        Preference.removeDataBase(context, index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, addresses.size());
        dataChangedListener.onDataChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect highlighting on the
     * next bind.
     */
    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list reference, so later toggles and clears act on the list passed in.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction drops the selection and rebinds every row to show or hide
     * its delete button.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds or removes one address text, then rebinds all rows, since every row with that text
     * shares the highlight.
     */
    private void toggleSelection(String item) {
        if (selectedAddresses.contains(item)) {
            selectedAddresses.remove(item);
        } else {
            selectedAddresses.add(item);
        }
        notifyDataSetChanged();
    }

    public void showDeleteDialog(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_confirm_del_loc_title);
        builder.setMessage(R.string.dlg_confirm_del_loc_content);
        builder.setPositiveButton(R.string.dlg_confirm_del_loc_button_delete, (dialog, which) -> {
            // In multi-select mode every selected address is deleted.
            if (multiSelect) {
                clearSelection();
            } else {
                removeItem(index);
            }
        });
        builder.setNegativeButton(R.string.dlg_confirm_del_loc_bt_cancel, (dialog, which) -> {
        });
        builder.show();
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout itemLayout;

        public LocationViewHolder(View view) {
            super(view);
            addressText = view.findViewById(R.id.tv_info_location);
            deleteButton = view.findViewById(R.id.iv_btn_delete);
            itemLayout = view.findViewById(R.id.ll_user_location);
        }
    }
}
