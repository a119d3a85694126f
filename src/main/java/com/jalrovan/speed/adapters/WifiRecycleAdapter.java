/*
 * Renders Wi-Fi scan results as a list with one row per ScanResult, showing name, BSSID,
 * frequency, signal, channel and a security label. The channel comes from
 * AppUtils.channelForFrequency, and the security label comes from security, which reduces the
 * capabilities string to one word. updateWifiView swaps in a new list and redraws every row, and
 * the row count is simply the list size.
 */
package com.jalrovan.speed.adapters;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovan.speed.R;
import com.jalrovan.speed.models.AppUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class WifiRecycleAdapter extends RecyclerView.Adapter<WifiRecycleAdapter.ViewHolder> {
    private Fragment mFragment;
    private int selectedIndex = 0;
    /**
     * Public, so a caller can hand in its own list object; the adapter reads that list as given.
     */
    public List<ScanResult> scanResults = new ArrayList<>();

    public WifiRecycleAdapter(Fragment fragment){
        this.mFragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WifiRecycleAdapter.ViewHolder holder, int position) {
        ScanResult result = scanResults.get(position);
        holder.ssidLbl.setText(result.SSID);
        holder.macAddressLbl.setText(result.BSSID);
        // Example: frequency 2437 shows "2437MHz", and level -55 shows "-55dBm".
        holder.frequencyLbl.setText(String.format("%dMHz", result.frequency));
        holder.signalLbl.setText(String.format("%ddBm", result.level));
        holder.chLbl.setText(String.format("CH%d", AppUtils.channelForFrequency(result.frequency)));
        holder.capLbl.setText(security(result.capabilities));
    }

    public String security(String cap){
        // Order matters because "wpa2" contains "wpa": WPA2 must be tested before WPA, or every
        // WPA2 network would show as WPA. Example: "[WPA2-PSK-CCMP][ESS]" matches wpa2 and yields
        // "WPA2", while "[ESS]" matches nothing and yields "OPEN". A string holding both WEP and
        // WPA text yields WEP.
        if(cap.toLowerCase().contains("wep"))return "WEP";
        if(cap.toLowerCase().contains("wpa2"))return "WPA2";
        if(cap.toLowerCase().contains("wpa"))return "WPA";
        return "OPEN";
    }
    public void updateWifiView(List<ScanResult> results) {
        scanResults = results;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView ssidLbl, capLbl, chLbl, macAddressLbl, signalLbl, frequencyLbl;

        public ViewHolder(View v) {
            super(v);
            ssidLbl = v.findViewById(R.id.ssidLbl);
            capLbl = v.findViewById(R.id.capLbl);
            chLbl = v.findViewById(R.id.chLbl);
            macAddressLbl = v.findViewById(R.id.macAddressLbl);
            signalLbl = v.findViewById(R.id.signalLbl);
            frequencyLbl = v.findViewById(R.id.frequencyLbl);
        }
    }
}
