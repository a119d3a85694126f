/*
 * Shows the devices on the local network below one header row for the connected network. Position
 * 0 always renders the header, with the network name and the device count. Every later position p
 * renders the device at index p-1 in scanResults, so the list has one more row than there are
 * devices. Callers replace the list and name through updateDeviceView or setSsid, or append
 * through addDeviceItem, and each of these redraws every row. While ssid is empty the list shows
 * no rows at all.
 */
package com.jalrovan.speed.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovan.speed.R;
import com.jalrovan.speed.models.WifiDevice;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class DeviceRecycleAdapter extends RecyclerView.Adapter<DeviceRecycleAdapter.ViewHolder> {
    private Fragment mFragment;
    private int selectedIndex = 0;
    /**
     * Public, so a caller can assign its own list object directly; the adapter then reads from and
     * appends to that same list.
     */
    public List<WifiDevice> scanResults = new ArrayList<>();
    /**
     * Starts empty, which keeps getItemCount at 0 until a network name is set.
     */
    public String ssid = "";

    public DeviceRecycleAdapter(Fragment fragment){
        this.mFragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // One item layout holds both a header part and a device part. Each bind shows one part and
        // hides the other, because a recycled holder may still carry the opposite state. Example:
        // with 3 devices, position 3 reads scanResults.get(2).
        if(position == 0){
            holder.wifiLayout.setVisibility(View.VISIBLE);
            holder.deviceLayout.setVisibility(View.GONE);
            holder.ssidLbl.setText(ssid);
            holder.countsLbl.setText(String.format("%d", scanResults.size()));
        }else{
            WifiDevice result = scanResults.get(position - 1);
            holder.wifiLayout.setVisibility(View.GONE);
            holder.deviceLayout.setVisibility(View.VISIBLE);
            holder.nameLbl.setText(result.hostName);
            holder.macAddressLbl.setText(result.macAddress);
            holder.ipLbl.setText(result.localIp);
        }
    }

    public void updateDeviceView(List<WifiDevice> results, String wifiname) {
        scanResults = results;
        ssid = wifiname;
        notifyDataSetChanged();
    }

    public void setSsid(String wifiname){
        ssid = wifiname;
        notifyDataSetChanged();
    }

    public void addDeviceItem(WifiDevice device) {
        // The check uses WifiDevice equality; a device already in the list is skipped without a
        // redraw.
        if(!scanResults.contains(device)) {
            scanResults.add(device);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: ssid "Home" with 2 devices gives 3 rows, while an empty ssid gives 0 rows even
        // when devices are present.
        if(!ssid.isEmpty()){
            return scanResults.size()+1;
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout wifiLayout, deviceLayout;
        private TextView ssidLbl, countsLbl, nameLbl, macAddressLbl, ipLbl;

        public ViewHolder(View v) {
            super(v);
            wifiLayout = v.findViewById(R.id.wifiLayout);
            deviceLayout = v.findViewById(R.id.deviceLayout);

            ssidLbl = v.findViewById(R.id.ssidLbl);
            countsLbl = v.findViewById(R.id.countsLbl);

            nameLbl = v.findViewById(R.id.nameLbl);
            macAddressLbl = v.findViewById(R.id.macAddressLbl);
            ipLbl = v.findViewById(R.id.ipLbl);
        }
    }
}
