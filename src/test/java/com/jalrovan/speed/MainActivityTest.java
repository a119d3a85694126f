package com.jalrovan.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.jalrovan.speed.models.AppUtils;
import com.jalrovan.speed.models.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/** Each job of the app, driven through MainActivity; the shadows play the phone's radio. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built fresh in setUp, so no test sees another test's connection or activity.
     */
    private Context app;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // Quoted, as WifiConfiguration stores SSIDs. The id returned by addNetwork is given to
        // wifiInfo so the configured-network lookup finds "\"Home\"".
        home.SSID = "\"Home\"";
        wifiInfo = ShadowWifiInfo.newInstance();
        ShadowWifiInfo info = shadowOf(wifiInfo);
        info.setNetworkId(wifiManager.addNetwork(home));
        // Differs from the configured SSID, so a test can tell which of the two sources the screen
        // showed.
        info.setSSID("Raw");
        // Works out to channel (5200 - 5000) / 5 = 40, which the tests expect as "CH40".
        info.setFrequency(5200);
        info.setLinkSpeed(433);
        info.setRssi(-55);
        // Puts the scanned /24 network on 127.0.0.x; the device tests expect all 254 of these
        // hosts to answer.
        info.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        setWifiConnected(true);
        // Connection info and connectivity are set before the activity is created, so onCreate and
        // the first screen already see them.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void setWifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument is the connected flag; toolsShowNothingWithoutWifi clears it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private ScanResult scanResult(String ssid, String bssid, String capabilities, int frequency) {
        // The level is fixed at -60, which the neighbor test reads back as "-60dBm".
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, -60, frequency);
    }

    private static long timerThreads() {
        // java.util.Timer names its thread "Timer-" plus a number, so this count shows whether a
        // timer is still alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private void finishScan(ScanResult... results) {
        // The results are set before the broadcast because the receiver reads them from
        // WifiManager when it runs.
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Delivers the broadcast, so activity.results is filled when finishScan returns.
        idle();
    }

    private void idle() {
        // Runs pending main-looper work: UI posts from background threads, fragment commits and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 300 × 50 ms = 15 s, idling each round so background posts land. The
        // final assert fails the test on a timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // The click listener runs at once; idling lets the fragment transaction it scheduled take
        // effect.
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Binds one adapter position into a new row, as the list does when it shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 serves every position; the content of a row depends only on the bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnToolsAndTabsSwitchScreens() {
        // The launch screen is the one titled "Tools".
        assertEquals("Tools", activity.titleLbl.getText().toString());
        // Robolectric records a permission request as a started activity, which shows that
        // onCreate asked for location access.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        tap(R.id.devicesTab);
        assertEquals("Device", activity.titleLbl.getText().toString());
        tap(R.id.settingsTab);
        assertEquals("Settings", activity.titleLbl.getText().toString());
        tap(R.id.speedTab);
        assertEquals("Tools", activity.titleLbl.getText().toString());
    }

    @Test
    public void toolsShowLiveWifiFiguresUntilStopped() throws Exception {
        // One result matches the connected "Home" network at 5200 MHz, and the other sits on
        // another band.
        finishScan(scanResult("Other", "00:11:22:33:44:01", "[ESS]", 2412), scanResult("Home", "00:11:22:33:44:02", "[ESS]", 5200));
        tap(R.id.startBtn);
        assertEquals(View.GONE, activity.findViewById(R.id.startBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopBtn).getVisibility());
        // The figures are filled in by a timer tick, so the test waits for the signal label.
        waitUntil(() -> !text(R.id.signalLbl).isEmpty());
        assertEquals("\"Home\"", text(R.id.ssidLbl));
        assertEquals("CH40 / 5200MHz", text(R.id.frequencyLbl));
        assertEquals("433Mbps", text(R.id.speedLbl));
        assertEquals("-55dBm", text(R.id.signalLbl));

        // With no configured network that matches, the next tick shows WifiInfo's own SSID, and
        // with no scan result for it, the channel of the link's frequency.
        shadowOf(wifiInfo).setNetworkId(7);
        // The test waits for a later tick to pick up the new network id.
        waitUntil(() -> text(R.id.ssidLbl).equals(wifiInfo.getSSID()));
        assertEquals("CH40 / 5200MHz", text(R.id.frequencyLbl));

        tap(R.id.stopBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startBtn).getVisibility());
        // After Stop, a changed RSSI must not reach the label even after 1.5 s, which shows the
        // ticks have stopped.
        shadowOf(wifiInfo).setRssi(-70);
        Thread.sleep(1500);
        idle();
        assertEquals("-55dBm", text(R.id.signalLbl));
    }

    @Test
    public void toolsShowNothingWithoutWifi() throws Exception {
        setWifiConnected(false);
        // Taken as a baseline, so only the timer that Start creates is counted.
        long timers = timerThreads();
        tap(R.id.startBtn);
        Thread.sleep(300);
        idle();
        // The joined text is empty only when all four labels are empty.
        assertEquals("", text(R.id.ssidLbl) + text(R.id.frequencyLbl) + text(R.id.speedLbl) + text(R.id.signalLbl));

        // Leaving the screen without Stop ends the timer.
        assertEquals(timers + 1, timerThreads());
        tap(R.id.settingsTab);
        // Switching tabs replaces the Tools fragment; the count falling back to the baseline shows
        // its timer ended.
        waitUntil(() -> timerThreads() == timers);
    }

    @Test
    public void speedTestLoadsThePageWithTheFigures() {
        tap(R.id.speedBtn);
        WebView webView = activity.findViewById(R.id.speedWebView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The web page covers the hidden main layout, with the back and logo images in the header.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.backImg.getVisibility());
        assertEquals(View.VISIBLE, activity.logoImg.getVisibility());
        // The URL carries the SSID exactly as found (quotes encoded as %22), the device model,
        // link speed, frequency and RSSI. An empty area becomes "NotSpecified".
        String page = "https://" + AppUtils.server_url + "/index_dev.php?ssid=%22Home%22&device=" + Build.MODEL
                + "&wlan=433&Freq=5200&signal=-55&area=";
        assertEquals(page + "NotSpecified", shadowOf(webView).getLastLoadedUrl());

        activity.backImg.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        // After going back, the typed area is sent as written.
        activity.areaTxt.setText("Lab");
        tap(R.id.speedBtn);
        assertEquals(page + "Lab", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void devicesCoverOpensTheTabs() {
        tap(R.id.devicesTab);
        // The cover's local button opens the pager on page 0.
        tap(R.id.localTab);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fakeLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Local Devices", tabs.getTabAt(0).getText().toString());
        assertEquals("Neighbor Aps", tabs.getTabAt(1).getText().toString());
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());

        tap(R.id.devicesTab);
        // The Devices screen is opened again, and its neighbor button starts the pager on page 1.
        tap(R.id.neighborTab);
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        // The pages of the screen left behind went with it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void localDevicesScanTheNetworkAndRefresh() throws Exception {
        tap(R.id.devicesTab);
        tap(R.id.localTab);
        RecyclerView list = activity.findViewById(R.id.devicesView);
        // 255 rows are one header plus the 254 hosts of 127.0.0.x.
        waitUntil(() -> list.getAdapter().getItemCount() == 255);
        View header = row(list, 0);
        assertEquals("\"Home\"", text(header, R.id.ssidLbl));
        assertEquals("254", text(header, R.id.countsLbl));
        int position = 1;
        // Devices appear in arrival order, shifted by one for the header, so adapter position =
        // list index + 1.
        while (!activity.deviceList.get(position - 1).localIp.equals("127.0.0.1"))
            position++;
        View localhost = row(list, position);
        assertEquals("127.0.0.1", text(localhost, R.id.ipLbl));
        assertEquals("localhost", text(localhost, R.id.nameLbl));
        // Loopback has no ARP entry, so the MAC label is "".
        assertEquals("", text(localhost, R.id.macAddressLbl));

        activity.refreshImg.performClick();
        assertEquals("Scanning Device ...", ShadowToast.getTextOfLatestToast());
        // Refresh clears the list at once, leaving only the header row.
        assertEquals(1, list.getAdapter().getItemCount());
        waitUntil(() -> list.getAdapter().getItemCount() == 255);
        HashSet<String> hosts = new HashSet<>();
        for (WifiDevice device : activity.deviceList)
            hosts.add(device.localIp);
        // 254 distinct addresses in 254 entries means every host appears exactly once, and nothing
        // from the first scan is left over.
        assertEquals(254, hosts.size());
    }

    @Test
    public void neighborApsListTheScanAndRefresh() {
        // One secured network and one with only [ESS], to cover both security labels.
        finishScan(scanResult("Home", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", 5200), scanResult("Cafe", "00:11:22:33:44:03", "[ESS]", 2412));
        tap(R.id.devicesTab);
        tap(R.id.neighborTab);
        RecyclerView list = activity.findViewById(R.id.wifiView);
        // Two rows for two results, with no header row in this list.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Home", text(first, R.id.ssidLbl));
        assertEquals("00:11:22:33:44:02", text(first, R.id.macAddressLbl));
        assertEquals("5200MHz", text(first, R.id.frequencyLbl));
        assertEquals("-60dBm", text(first, R.id.signalLbl));
        assertEquals("CH40", text(first, R.id.chLbl));
        assertEquals("WPA2", text(first, R.id.capLbl));
        assertEquals("OPEN", text(row(list, 1), R.id.capLbl));

        activity.refreshImg.performClick();
        assertEquals("Scanning Wifi ...", ShadowToast.getTextOfLatestToast());
        // Refresh empties the list until the next broadcast arrives.
        assertEquals(0, list.getAdapter().getItemCount());
        finishScan(scanResult("Cafe", "00:11:22:33:44:03", "[ESS]", 2412));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void settingsShowVersionAndOpenLinks() {
        // Drops the permission request left over from onCreate, so the next started activity comes
        // from the links.
        shadowOf(activity).clearNextStartedActivities();
        tap(R.id.settingsTab);
        assertEquals("Version 1.0", text(R.id.versionLbl));
        tap(R.id.privacyLbl);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AppUtils.privacy_url, privacy.getDataString());
        tap(R.id.websiteLbl);
        assertEquals(AppUtils.support_url, shadowOf(activity).getNextStartedActivity().getDataString());
        tap(R.id.termsLbl);
        // The terms label starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
