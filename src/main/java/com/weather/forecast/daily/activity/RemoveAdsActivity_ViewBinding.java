/*
 * ButterKnife binding for RemoveAdsActivity: the constructor finds both required buttons in the
 * source view and attaches debouncing click listeners that call onClickPay and onClickViewVideo.
 * unbind reverses this once, clearing the listeners and stored references; a second call throws
 * because the target is already null.
 */
package com.weather.forecast.daily.activity;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.forecast.daily.R;

public class RemoveAdsActivity_ViewBinding implements Unbinder {
    private RemoveAdsActivity target;

    private View choicePayView;

    private View choiceViewVideoView;

    public RemoveAdsActivity_ViewBinding(final RemoveAdsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is missing from the source view; the text names the
        // bound method for that error message.
        view = Utils.findRequiredView(source, R.id.bt_choice_pay, "method 'onClickPay'");
        this.choicePayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPay();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_choice_view_video, "method 'onClickViewVideo'");
        this.choiceViewVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickViewVideo();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoveAdsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeated unbind is caught by the null check above
        // before any view is touched.
        this.target = null;

        this.choicePayView.setOnClickListener(null);
        this.choicePayView = null;
        this.choiceViewVideoView.setOnClickListener(null);
        this.choiceViewVideoView = null;
    }
}
