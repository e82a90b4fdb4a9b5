/*
 * Supplies weather pages for a looping pager. With two or more addresses the page count is the
 * address count plus two: page 0 repeats the last address and the final page repeats the first.
 * Fragments are built on demand and cached in a SparseArray keyed by pager position, which
 * resetFragments fills with empty slots. getRealPosition, refreshFragment and updateFragment map a
 * pager position back to an address index the same way; refreshFragment and resumeFragment skip
 * the two copy pages, while updateFragment also acts on them.
 */
package com.weather.forecast.daily.adapter;

import android.os.Parcelable;
import android.util.SparseArray;

import com.weather.forecast.daily.fragment.HomeWeatherFragment;
import com.weather.forecast.daily.model.loc.Address;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter that provides one {@link HomeWeatherFragment} per pager position.
 *
 * <p>When two or more locations exist the adapter inserts a clone of the last
 * page before the first and a clone of the first page after the last,
 * creating a circular navigation loop.
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList();
    /**
     * Page cache by pager position; a null value means that page has not been built since the last
     * reset.
     */
    SparseArray<Fragment> fragments;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.fragments = new SparseArray<>();
        this.addresses = addresses;
        if (addresses == null) {
            this.addresses = new ArrayList<>();
        }
        resetFragments();
    }

    /**
     * Uses the same count rule as getCount: 3 addresses give slots 0 to 4, one address gives slot
     * 0, and an empty list gives no slots.
     */
    private void resetFragments() {
        this.fragments.clear();
        int count = this.addresses.size();
        if (count > 1) {
            count += 2;
        }
        for (int i = 0; i < count; i++) {
            this.fragments.put(i, null);
        }
    }

    @Override
    public int getCount() {
        int count = this.addresses.size();
        if (count > 1) {
            return count + 2;
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        int addressPosition = getRealPosition(position);
        if (this.fragments.get(position) == null) {
            // Each pager position gets its own fragment, so a copy page and its real page are
            // separate instances; the second argument is false only for pager position 1.
            this.fragments.put(position, HomeWeatherFragment.newInstance(this.addresses.get(addressPosition), position != 1, addressPosition));
        }
        return this.fragments.get(position);
    }

    /**
     * With 3 addresses: position 0 maps to 2, position 4 to 0, and positions 1 to 3 map to 0 to 2.
     * With one address, position 0 gives 0.
     */
    public int getRealPosition(int position) {
        int count = this.addresses.size();
        if (position == 0) {
            return count - 1;
        }
        if (position == count + 1) {
            return 0;
        }
        return position - 1;
    }

    /**
     * Skips the copy pages, pages not yet built, and pages whose view flag is off; otherwise it
     * reassigns the address and refreshes ads. addressCount is reused as the address index, so
     * with 3 addresses pager position 2 gives index 1 and a first-address flag of false.
     */
    public void refreshFragment(int pagerPosition) {
        boolean isRealPage;
        Address address;
        boolean isFirstAddress = true;
        int addressCount = this.addresses.size();
        if (addressCount != 1) {
            if (pagerPosition == 0) {
                isRealPage = false;
                addressCount--;
            } else if (pagerPosition == addressCount + 1) {
                addressCount = 0;
                isRealPage = false;
            } else {
                isRealPage = true;
                addressCount = pagerPosition - 1;
            }
        } else {
            isRealPage = true;
            addressCount = 0;
        }
        if (this.fragments.get(pagerPosition) != null && isRealPage) {
            HomeWeatherFragment weatherFragment = (HomeWeatherFragment) this.fragments.get(pagerPosition);
            if (weatherFragment.isViewActiveFlag()) {
                address = this.addresses.get(addressCount);
                if (addressCount != 0) {
                    isFirstAddress = false;
                }
                weatherFragment.setAddress(address, isFirstAddress);
                weatherFragment.refreshAds();
            }
        }
    }

    /**
     * Unlike refreshFragment, this also updates copy pages and does not check the view flag: with
     * 3 addresses, pager position 4 gets address 0 with the first flag set to true.
     */
    public void updateFragment(int pagerPosition) {
        boolean isFirstPosition;
        Address address;
        int addressCount = this.addresses.size();
        if (pagerPosition == 0) {
            addressCount--;
        } else if (pagerPosition == addressCount + 1) {
            addressCount = 0;
        } else {
            addressCount = pagerPosition - 1;
        }
        if (this.fragments.get(pagerPosition) != null) {
            HomeWeatherFragment weatherFragment = (HomeWeatherFragment) this.fragments.get(pagerPosition);
            address = this.addresses.get(addressCount);
            if (addressCount == 0) {
                isFirstPosition = true;
            } else {
                isFirstPosition = false;
            }
            weatherFragment.setAddress(address, isFirstPosition);
        }
    }

    /**
     * Call after the address list changed: pages are made again for the new list.
     */
    public void onDataChanged() {
        resetFragments();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are keyed by position, so after a change every page is made again.
        return POSITION_NONE;
    }

    public Fragment getFragment(int position) {
        return this.fragments.get(position);
    }

    public int getAddressCount() {
        if (this.addresses == null) {
            return 0;
        }
        return this.addresses.size();
    }

    /**
     * Refreshes ads only on real pages: with 3 addresses pages 0 and 4 are skipped, and with one
     * address page 0 is refreshed.
     */
    public void resumeFragment(int pagerPosition) {
        int addressCount = this.addresses.size();
        boolean doResume = false;
        if (addressCount == 1 || !(pagerPosition == 0 || pagerPosition == addressCount + 1)) {
            doResume = true;
        }
        if (this.fragments.get(pagerPosition) != null && doResume) {
            HomeWeatherFragment weatherFragment = (HomeWeatherFragment) this.fragments.get(pagerPosition);
            weatherFragment.refreshAds();
        }
    }

    /**
     * Returning null writes no adapter state into the pager's saved state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
