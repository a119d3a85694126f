package com.jalrovan.speed.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.jalrovan.speed.MainActivity;
import com.jalrovan.speed.R;
import com.jalrovan.speed.adapters.DevicesPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Hosts the device screen: a two-page ViewPager2 of local devices and neighbouring access points
 * with linked tabs, behind a front layout that offers two buttons. Pressing either button hides
 * the front layout and shows the pager, and the neighbour button also moves the pager to its
 * second page. onCreateView also sets the shared title bar owned by MainActivity, so onCreate must
 * already have stored the activity.
 */
public class DevicesFragment extends Fragment {
    private MainActivity mainActivity;
    private Button localTab, neighborTab;
    private LinearLayout fakeLayout, mainLayout;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private DevicesPagerAdapter adapter;

    public DevicesFragment() {
        // Required empty public constructor
    }

    public static DevicesFragment newInstance(String param1, String param2) {
        DevicesFragment fragment = new DevicesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity; its title bar views are read later in
        // onCreateView.
        mainActivity = (MainActivity)getActivity();
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        fakeLayout = view.findViewById(R.id.fakeLayout);
        localTab = view.findViewById(R.id.localTab);
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads mainLayout only when clicked, and by then onCreateView has
                // assigned it further down.
                fakeLayout.setVisibility(View.INVISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
        neighborTab = view.findViewById(R.id.neighborTab);
        neighborTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fakeLayout.setVisibility(View.INVISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
            }
        });
        mainLayout = view.findViewById(R.id.mainLayout);
        tabLayout = view.findViewById(R.id.tabLayout);

        viewPager = view.findViewById(R.id.pager);

        // Passing this fragment makes the pages its child fragments, tied to its lifecycle.
        adapter = new DevicesPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // TabLayoutMediator links tab selection with pager swipes and asks for each tab's label.
        // attach must run after the pager has its adapter, because it reads the page count from
        // that adapter.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                String title = "Local Devices";
                // Titles follow DevicesPagerAdapter's order: position 0 is local devices and
                // position 1 is neighbours.
                if(position == 1)title = "Neighbor Aps";
                tab.setText(title);
            }
        }).attach();

        mainActivity.titleLbl.setText("Device");
        mainActivity.logoImg.setVisibility(View.VISIBLE);
        mainActivity.areaTxt.setVisibility(View.INVISIBLE);
        // The refresh icon stays visible here; whichever child page resumes installs its own click
        // action on it.
        mainActivity.refreshImg.setVisibility(View.VISIBLE);
        mainActivity.backImg.setVisibility(View.GONE);
        return view;
    }
}
