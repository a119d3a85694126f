/*
 * Lists the devices found on the connected Wi-Fi network under a header that shows the network
 * name. The adapter shares MainActivity's deviceList, and MainActivity reports each found device
 * through a listener. That listener posts to the RecyclerView before touching the adapter. A scan
 * starts on first display only if the list is empty, and the title bar's refresh icon clears the
 * view and scans again.
 */
package com.jalrovan.speed.fragments;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import com.jalrovan.speed.adapters.DeviceRecycleAdapter;
import com.jalrovan.speed.models.AppUtils;
import com.jalrovan.speed.models.WifiDevice;

import java.util.ArrayList;

public class LocalDevicesFragment extends Fragment {
    private MainActivity mainActivity;
    private RecyclerView devicesView;
    private DeviceRecycleAdapter adapter;

    /**
     * The network name is looked up once per view creation; an empty value leaves the adapter with
     * zero rows.
     */
    private String mSsid = "";

    public LocalDevicesFragment() {
        // Required empty public constructor
    }

    public static LocalDevicesFragment newInstance(String param1, String param2) {
        LocalDevicesFragment fragment = new LocalDevicesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_devices, container, false);

        devicesView = view.findViewById(R.id.devicesView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        devicesView.setLayoutManager(layoutManager);

        WifiManager wifiManager = (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The name is given to the adapter before setAdapter, so the header appears on the first
        // layout pass.
        mSsid = AppUtils.findSSIDForWifiInfo(wifiManager, wifiInfo);
        adapter = new DeviceRecycleAdapter(this);
        adapter.ssid = mSsid;
        // Shares the activity's list object, so devices found before this view existed show at
        // once.
        adapter.scanResults = mainActivity.deviceList;

        devicesView.setAdapter(adapter);

        mainActivity.setOnDeviceFoundListener(new MainActivity.OnDeviceFoundListener() {
            @Override
            public void onDeviceFounded(WifiDevice device) {
                // Posting queues the update on the main thread, whichever thread the callback
                // comes from; RecyclerView adapters must be changed there.
                devicesView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinding the shared list redraws all rows. addDeviceItem then appends
                        // the device only if the list does not already hold it.
                        adapter.updateDeviceView(mainActivity.deviceList, mSsid);
                        if(!mainActivity.deviceList.contains(device))adapter.addDeviceItem(device);
                    }
                });
            }
        });

        // Scans automatically only when nothing has been found yet, so returning to this page
        // keeps the earlier results.
        if(mainActivity.deviceList.size() == 0){
            mainActivity.scanDevices();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the refresh icon acts on whichever page is showing, since the
        // neighbour page sets its own action when it resumes. Example: swipe to neighbours and the
        // icon rescans Wi-Fi; swipe back and it rescans devices.
        mainActivity.refreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "Scanning Device ...", Toast.LENGTH_LONG).show();
                // The view is pointed at a fresh empty list before the scan, so the header shows a
                // count of 0 until devices arrive; the activity's own list is not cleared here.
                adapter.updateDeviceView(new ArrayList<>(), mSsid);
                mainActivity.scanDevices();
            }
        });

    }
}
