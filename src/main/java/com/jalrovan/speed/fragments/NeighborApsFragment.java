/*
 * Lists nearby Wi-Fi access points from MainActivity's latest scan results. The adapter starts on
 * the activity's results list, and the activity's wifi-found callback rebinds it to whatever
 * results holds at that moment. When this page resumes, it takes over the title bar's refresh icon
 * to clear the list and start a new Wi-Fi scan.
 */
package com.jalrovan.speed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovan.speed.MainActivity;
import com.jalrovan.speed.R;
import com.jalrovan.speed.adapters.WifiRecycleAdapter;

import java.util.ArrayList;

public class NeighborApsFragment extends Fragment {
    private MainActivity mainActivity;
    private RecyclerView wifiView;
    private WifiRecycleAdapter adapter;

    public NeighborApsFragment() {
        // Required empty public constructor
    }

    public static NeighborApsFragment newInstance(String param1, String param2) {
        NeighborApsFragment fragment = new NeighborApsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_neighbor_aps, container, false);
        wifiView = view.findViewById(R.id.wifiView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        wifiView.setLayoutManager(layoutManager);
        adapter = new WifiRecycleAdapter(this);
        // Shares the activity's list object, so results from an earlier scan show immediately.
        adapter.scanResults = mainActivity.results;
        wifiView.setAdapter(adapter);

        mainActivity.setOnWifiFoundListener(new MainActivity.OnWifiFoundListener() {
            @Override
            public void onWifiFounded() {
                // Reads mainActivity.results again on each call, so a list object assigned after
                // this view was built is still picked up.
                adapter.updateWifiView(mainActivity.results);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.refreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Scanning Wifi ...", Toast.LENGTH_SHORT).show();
                // Emptying the view first removes the old rows while the new scan runs.
                adapter.updateWifiView(new ArrayList<>());
                mainActivity.scanWifi();
            }
        });
    }
}
