package com.jalrovan.speed.models;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Addresses the app opens, a lookup of the connected network's SSID and the channel of a frequency.
 */
public class AppUtils {
    // Placeholders on the reserved example.com domain: the real addresses are not known.
    // server_url is a host only; SpeedFragment adds the scheme and the path.
    public static final String server_url = "speed.example.com";
    public static final String privacy_url = "https://speed.example.com/privacy";
    public static final String support_url = "https://speed.example.com/support";

    /**
     * Returns the SSID, quoted as stored, of the configured network that the WifiInfo is connected
     * to, or "" when no configured network matches.
     */
    public static String findSSIDForWifiInfo(WifiManager manager, WifiInfo wifiInfo) {
        // A null list is treated as no configured networks.
        List<WifiConfiguration> networks = manager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                // The first network with the same id wins.
                if (network.networkId == wifiInfo.getNetworkId())
                    return network.SSID;
            }
        }
        return "";
    }

    /**
     * Returns the channel number of a Wi-Fi frequency in MHz on the 2.4, 5 or 6 GHz band.
     */
    public static int channelForFrequency(int frequency) {
        // Channel 14 is off the 5 MHz grid: (2484 - 2407) / 5 would give 15.
        if (frequency == 2484)
            return 14;
        // E.g. 2412 gives (2412 - 2407) / 5 = 1.
        if (frequency < 2484)
            return (frequency - 2407) / 5;
        // 5 GHz band, e.g. 5200 gives 40.
        if (frequency < 5925)
            return (frequency - 5000) / 5;
        // 6 GHz channel 2 lies outside the 5950 grid used below.
        if (frequency == 5935)
            return 2;
        // 6 GHz band, e.g. 5955 gives 1; integer division truncates frequencies that are off the
        // grid.
        return (frequency - 5950) / 5;
    }
}
