/*
 * Tests the adapters and the SSID lookup directly, with no activity running. The security label
 * prefers WEP, then WPA2, then WPA, and falls back to OPEN. The device adapter puts a header row
 * first, keeps each device once, and shows no rows at all when the SSID is empty. The SSID lookup
 * matches by network id.
 */
package com.jalrovan.speed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrovan.speed.adapters.DeviceRecycleAdapter;
import com.jalrovan.speed.adapters.WifiRecycleAdapter;
import com.jalrovan.speed.models.AppUtils;
import com.jalrovan.speed.models.WifiDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules that the lists and the SSID lookup rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void securityPrefersWepThenWpa2ThenWpa() {
        // Built with a null argument; security is called directly on capability strings.
        WifiRecycleAdapter adapter = new WifiRecycleAdapter(null);
        // WEP wins even when WPA2 is listed before it.
        assertEquals("WEP", adapter.security("[WPA2-PSK-CCMP][WEP]"));
        // WPA2 is chosen even though the WPA entry comes first.
        assertEquals("WPA2", adapter.security("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"));
        assertEquals("WPA", adapter.security("[WPA-PSK-TKIP][ESS]"));
        assertEquals("OPEN", adapter.security("[ESS]"));
        // An empty capability string counts as OPEN.
        assertEquals("OPEN", adapter.security(""));
    }

    @Test
    public void deviceListHasHeaderThenShiftedDevicesEachOnce() {
        Context context = RuntimeEnvironment.getApplication();
        WifiDevice router = new WifiDevice("router", "192.0.2.1", "02:00:00:00:00:01");
        WifiDevice phone = new WifiDevice("phone", "192.0.2.2", "02:00:00:00:00:02");
        DeviceRecycleAdapter adapter = new DeviceRecycleAdapter(null);
        // Seeds the adapter with one device and the quoted SSID.
        adapter.updateDeviceView(new ArrayList<>(Arrays.asList(router)), "\"Home\"");
        adapter.addDeviceItem(phone);
        // phone is added twice but counted once: 1 header + router + phone = 3.
        adapter.addDeviceItem(phone);
        assertEquals(3, adapter.getItemCount());

        DeviceRecycleAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(holder, 0);
        // Position 0 is the header: the device part is hidden and the count shows the 2 devices.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.deviceLayout).getVisibility());
        assertEquals("2", ((TextView) holder.itemView.findViewById(R.id.countsLbl)).getText().toString());
        // Position 2 holds the second device, list index 1, because of the header shift.
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.wifiLayout).getVisibility());
        assertEquals("phone", ((TextView) holder.itemView.findViewById(R.id.nameLbl)).getText().toString());

        adapter.setSsid("");
        // With an empty SSID the adapter shows nothing, not even the header.
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void ssidComesFromTheMatchingConfiguredNetwork() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration other = new WifiConfiguration();
        other.SSID = "\"Other\"";
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        // "Other" is added first, so the lookup has to match by network id rather than take the
        // first network.
        wifiManager.addNetwork(other);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setNetworkId(wifiManager.addNetwork(home));
        assertEquals("\"Home\"", AppUtils.findSSIDForWifiInfo(wifiManager, wifiInfo));
        // No configured network has id 99, so the result is "".
        shadowOf(wifiInfo).setNetworkId(99);
        assertEquals("", AppUtils.findSSIDForWifiInfo(wifiManager, wifiInfo));
    }
}
