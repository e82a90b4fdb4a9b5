/*
 * Drives a looping ViewPager whose adapter places extra pages at both ends. After each selection
 * it waits 300 ms, then moves without animation from an end page to the matching inner page and
 * asks the adapter to refresh the selected position. Scroll and selection events are also passed
 * on to the listener field whenever it is set.
 */
package com.weather.forecast.daily.customview;

import android.os.Handler;
import android.os.Message;

import androidx.viewpager.widget.ViewPager;

import com.weather.forecast.daily.adapter.WeatherPagerAdapter;
import com.weather.forecast.daily.model.loc.Address;

import java.util.ArrayList;

public class LoopPageChangeListener implements ViewPager.OnPageChangeListener, Handler.Callback {

  private ViewPager viewPager;
  private ViewPager.OnPageChangeListener listener;
  private WeatherPagerAdapter pagerAdapter;



  public LoopPageChangeListener(ViewPager viewPager, WeatherPagerAdapter pagerAdapter, ArrayList<Address> listAddress) {
    this.viewPager = viewPager;
    this.pagerAdapter = pagerAdapter;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Returning false leaves the message to the Handler's own handling.
    return false;
  }

  private void postPageJump(final int position) {
    viewPager.postDelayed(new Runnable() {
      @Override
      public void run() {
        jumpIfAtEdge(position);
      }
    }, 300);
  }

  private void dispatchScrollState(int state) {
    if (listener != null) {
      listener.onPageScrollStateChanged(state);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    dispatchScrollState(state);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    dispatchPageScrolled(position, positionOffset, positionOffsetPixels);

  }

  private void dispatchPageSelected(int position) {
    if (listener != null) {
      // Shifted by one so the first inner page, at pager index 1, is reported as 0.
      listener.onPageSelected(position -1);
    }
  }

  @Override
  public void onPageSelected(int position) {
    postPageJump(position);
    dispatchPageSelected(position);
  }

  // wraps around: the first and last pages are copies, so jump to the real page
  private void jumpIfAtEdge(int position) {
    // With 5 pages (lastIndex 4), index 0 goes to 3 and index 4 goes to 1; with fewer than two
    // pages nothing moves.
    int lastIndex = viewPager.getAdapter().getCount() - 1;
    if (lastIndex > 0) {
      if (position == 0) {
        viewPager.setCurrentItem(lastIndex - 1, false);
      } else if (position == lastIndex) {
        viewPager.setCurrentItem(1, false);
      }
    }
    pagerAdapter.refreshFragment(position);
  }

  private void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (listener != null)
      listener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
  }
}
