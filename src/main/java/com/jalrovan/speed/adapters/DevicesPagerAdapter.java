/*
 * Supplies the two pages of a ViewPager2: the local device list at position 0 and the neighbouring
 * access point list at position 1.
 */
package com.jalrovan.speed.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalrovan.speed.fragments.LocalDevicesFragment;
import com.jalrovan.speed.fragments.NeighborApsFragment;

public class DevicesPagerAdapter extends FragmentStateAdapter {
    public DevicesPagerAdapter(Fragment fragment) {
        // The pages belong to the hosting fragment, so they go when its screen goes.
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // A position other than 0 or 1 falls back to a plain empty Fragment; getItemCount only
        // ever offers positions 0 and 1.
        Fragment fragment = new Fragment();
        switch (position){
            case 0:
                fragment = new LocalDevicesFragment();
                break;
            case 1:
                fragment = new NeighborApsFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
