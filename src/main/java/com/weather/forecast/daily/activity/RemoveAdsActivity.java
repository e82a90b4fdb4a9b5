/*
 * Screen offering two ways to remove ads, buying through purchaseRemoveAds or watching a rewarded
 * ad, both inherited from BillingActivity. ButterKnife.bind connects the two buttons to the
 * annotated methods, so it must run after setContentView; the toolbar's navigation arrow acts as
 * back.
 */
package com.weather.forecast.daily.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weather.forecast.daily.R;

import app.billing.ads.BillingActivity;

public class RemoveAdsActivity extends BillingActivity {

    @OnClick(R.id.bt_choice_pay)
    void onClickPay() {
        purchaseRemoveAds();
    }

    @OnClick(R.id.bt_choice_view_video)
    void onClickViewVideo() {
        showRewardedAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        ButterKnife.bind(this);
        applyStatusBarColor(R.color.temperature_color9);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
