/*
 * A FrameLayout base that, when built with a BaseActivity context, keeps that activity and calls
 * its onReady once per view; otherwise getBaseActivity returns null.
 */
package com.weather.forecast.daily.location;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements BaseView {

    private BaseActivity baseActivity;

    public BaseFrameLayout(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context){
        if(context instanceof BaseActivity){
            this.baseActivity = (BaseActivity) context;
            baseActivity.onReady();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
