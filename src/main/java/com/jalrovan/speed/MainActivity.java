/*
 * Keeps the latest Wi-Fi scan results and the hosts found on the local network in two public
 * lists, and tells one registered listener of each kind when they change. A broadcast receiver
 * replaces the results whenever a Wi-Fi scan finishes. scanDevices probes the /24 network on a
 * thread pool and posts each answering host back to the UI thread, where it is appended.
 * wifiManager is set in onCreate, so scanWifi and scanDevices need onCreate to have run first. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.jalrovan.speed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalrovan.speed.fragments.DevicesFragment;
import com.jalrovan.speed.fragments.SettingsFragment;
import com.jalrovan.speed.fragments.SpeedFragment;
import com.jalrovan.speed.models.WifiDevice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hosts the three screens below a shared header, and runs the Wi-Fi and device scans that the
 * fragments show.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Public, so code outside the activity can reach the shared header; the tests read the title
     * and the back and logo images from here.
     */
    public TextView titleLbl;
    public ImageView logoImg, refreshImg, backImg;
    public EditText areaTxt;

    /**
     * Replaced as a whole on each scan broadcast, never appended to, and empty until the first
     * broadcast arrives.
     */
    public List<ScanResult> results = new ArrayList<>();
    /**
     * Cleared at the start of each device scan and only appended to on the UI thread, so the UI
     * thread always sees a consistent list.
     */
    public List<WifiDevice> deviceList = new ArrayList<>();

    private WifiManager wifiManager;
    /**
     * The pool of the newest device scan. The posting code compares against it to tell the current
     * scan from an older one.
     */
    private ExecutorService scanPool;
    /**
     * One listener of each kind: a setter replaces the previous one, and null means no callback.
     */
    private OnDeviceFoundListener deviceListener;
    private OnWifiFoundListener wifiListener;

    public interface OnDeviceFoundListener {
        void onDeviceFounded(WifiDevice device);
    }

    public interface OnWifiFoundListener {
        void onWifiFounded();
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The results are stored even with no listener, so a screen opened later can still
            // read them from the field.
            results = wifiManager.getScanResults();
            if (wifiListener != null)
                wifiListener.onWifiFounded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        titleLbl = findViewById(R.id.titleLbl);
        logoImg = findViewById(R.id.logoImg);
        refreshImg = findViewById(R.id.refreshImg);
        backImg = findViewById(R.id.backImg);
        areaTxt = findViewById(R.id.areaTxt);
        findViewById(R.id.speedTab).setOnClickListener(this);
        findViewById(R.id.devicesTab).setOnClickListener(this);
        findViewById(R.id.settingsTab).setOnClickListener(this);

        // Scan results and the SSID are only given with the location permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        // Must be set before the receiver can fire and before scanWifi runs a few lines below.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // After a recreation the fragment manager restores the last screen, and replacing it here
        // would throw that screen away.
        if (savedInstanceState == null)
            showFragment(new SpeedFragment());
        // Starts a scan at launch, so results may already be there when the Devices screen opens;
        // they arrive only through scanReceiver.
        scanWifi();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each tap builds a new fragment, so a screen's state is lost when the user switches tabs.
        int id = view.getId();
        if (id == R.id.speedTab) {
            showFragment(new SpeedFragment());
        } else if (id == R.id.devicesTab) {
            showFragment(new DevicesFragment());
        } else if (id == R.id.settingsTab) {
            showFragment(new SettingsFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops the fragment now in the container. commit only schedules the change, so it
        // takes effect on a later pass of the main looper.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void setOnDeviceFoundListener(OnDeviceFoundListener listener) {
        deviceListener = listener;
    }

    public void setOnWifiFoundListener(OnWifiFoundListener listener) {
        wifiListener = listener;
    }

    public void scanWifi() {
        // The return value of startScan is ignored; results come only through the broadcast.
        wifiManager.startScan();
    }

    /**
     * Probes every host of the Wi-Fi address's /24 network at once, off the UI thread, and adds
     * each one that answers to deviceList on the UI thread. A new scan drops what an older one
     * still finds.
     */
    public void scanDevices() {
        // Clearing here and the pool check on the UI thread together keep hosts from an older scan
        // out of the new list.
        deviceList.clear();
        // shutdownNow interrupts the old probes, but one that has already passed its reachability
        // check can still post a device; the pool check drops that device.
        if (scanPool != null)
            scanPool.shutdownNow();
        // With 64 threads, 254 probes of at most 1 s each run in about four rounds (254 / 64 ≈ 4),
        // so the worst case is roughly 4 s.
        final ExecutorService pool = scanPool = Executors.newFixedThreadPool(64);

        // The address is a little-endian int: its lowest byte is the first part.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // For example, ip 0x0164A8C0 gives 0xC0, 0xA8 and 0x64, which is "192.168.100.". The
        // fourth byte is dropped, so a /24 network is assumed.
        String network = String.format(Locale.US, "%d.%d.%d.", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff);
        // Hosts 1 to 254 skip .0 and .255, the network and broadcast addresses of a /24.
        for (int host = 1; host <= 254; host++) {
            final String address = network + host;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A numeric address string is parsed without a DNS lookup.
                        InetAddress inetAddress = InetAddress.getByName(address);
                        if (!inetAddress.isReachable(1000))
                            return;
                        // getCanonicalHostName does a reverse lookup and returns the address text
                        // when none is found. The MAC is "" when the ARP table has no row for the
                        // host.
                        final WifiDevice device = new WifiDevice(inetAddress.getCanonicalHostName(), address, findMacAddress(address));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread. If a newer scanDevices has replaced
                                // scanPool, this device belongs to an older scan and is dropped.
                                if (pool != scanPool)
                                    return;
                                deviceList.add(device);
                                if (deviceListener != null)
                                    deviceListener.onDeviceFounded(device);
                            }
                        });
                    } catch (IOException e) {
                        // An address that can't be probed is a host that didn't answer.
                    }
                }
            });
        }
        // shutdown lets the queued probes run but takes no new tasks, so the threads end once the
        // last probe finishes.
        pool.shutdown();
    }

    /**
     * Reads the MAC address of an IP from the ARP table, or "" when the table has none.
     */
    private static String findMacAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns are padded with runs of spaces. The IP address is column 0 and the
                // hardware address is column 3; the header row never matches, because its first
                // word is "IP".
                String[] parts = line.trim().split("\\s+");
                // The length check skips short or blank lines that would otherwise throw.
                if (parts.length > 3 && parts[0].equals(ip))
                    return parts[3];
            }
        } catch (IOException e) {
            // No ARP table to read.
        }
        return "";
    }
}
