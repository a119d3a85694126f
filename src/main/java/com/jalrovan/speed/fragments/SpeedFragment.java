/*
 * Shows live details of the current Wi-Fi link and opens a server-hosted speed page for it. Start
 * schedules a timer that reads the connection info every second off the main thread and posts the
 * SSID, channel and frequency, link speed and RSSI into the labels on the UI thread; Stop and view
 * teardown cancel that timer. The speed button hides the main layout, shows the web view and the
 * activity's back and logo images, then loads a page whose query carries the same link values plus
 * the device model and the activity's area text. The back image reverses those visibility changes.
 * The host must be MainActivity, whose shared views and scan results the fragment reads and
 * changes.
 */
package com.jalrovan.speed.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrovan.speed.MainActivity;
import com.jalrovan.speed.R;
import com.jalrovan.speed.models.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SpeedFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mainLayout;
    private WebView speedWebView;
    private TextView frequencyLbl, speedLbl, ssidLbl, signalLbl;
    private Button speedBtn, startBtn, stopBtn;

    /**
     * Created anew by each Start and null until the first one, so every cancel call checks it
     * first.
     */
    private Timer timer;

    private MainActivity mainActivity;

    public SpeedFragment() {
        // Required empty public constructor
    }

    /**
     * Both arguments are ignored; the fragment gets no arguments bundle.
     */
    public static SpeedFragment newInstance(String param1, String param2) {
        SpeedFragment fragment = new SpeedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the host, so attaching to any other activity throws ClassCastException here;
        // onCreateView and the click handlers then use its shared title, area, refresh, logo and
        // back views.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speed, container, false);

        mainLayout = view.findViewById(R.id.mainLayout);

        frequencyLbl = view.findViewById(R.id.frequencyLbl);
        ssidLbl = view.findViewById(R.id.ssidLbl);
        signalLbl = view.findViewById(R.id.signalLbl);
        speedLbl = view.findViewById(R.id.speedLbl);

        startBtn = view.findViewById(R.id.startBtn);
        startBtn.setOnClickListener(this);

        stopBtn = view.findViewById(R.id.stopBtn);
        stopBtn.setOnClickListener(this);

        speedBtn = view.findViewById(R.id.speedBtn);
        speedBtn.setOnClickListener(this);

        speedWebView = view.findViewById(R.id.speedWebView);

        // JavaScript is switched on for the page that goToSpeedPage loads.
        speedWebView.getSettings().setJavaScriptEnabled(true);
        speedWebView.getSettings().setAllowContentAccess(true);

        mainActivity.titleLbl.setText("Tools");
        mainActivity.areaTxt.setVisibility(View.VISIBLE);
        mainActivity.refreshImg.setVisibility(View.GONE);
        mainActivity.logoImg.setVisibility(View.GONE);
        mainActivity.backImg.setVisibility(View.GONE);
        // Sets the listener on the activity's shared back image, replacing any listener set there
        // before; it restores the layout that was visible before the speed page opened.
        mainActivity.backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.backImg.setVisibility(View.GONE);
                mainActivity.areaTxt.setVisibility(View.VISIBLE);
                mainActivity.logoImg.setVisibility(View.GONE);
                speedWebView.setVisibility(View.INVISIBLE);

                mainLayout.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views the timer updates are gone; stop polling, and the new view starts with Start.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onClick(View view) {

        // Start and Stop swap visibility so only one shows at a time, which keeps a second Start
        // from creating another timer while one is running.
        switch (view.getId()) {
            case R.id.startBtn:
                stopBtn.setVisibility(View.VISIBLE);
                startBtn.setVisibility(View.GONE);
                startTimer();
                break;
            case R.id.stopBtn:
                startBtn.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.GONE);

                // Cancel stops future runs, but a run already in progress still finishes and may
                // post one last update.
                if (timer != null)
                    timer.cancel();
                break;
            case R.id.speedBtn:
                mainActivity.backImg.setVisibility(View.VISIBLE);
                mainActivity.logoImg.setVisibility(View.VISIBLE);
                mainActivity.areaTxt.setVisibility(View.INVISIBLE);
                speedWebView.setVisibility(View.VISIBLE);

                mainLayout.setVisibility(View.INVISIBLE);
                goToSpeedPage();
                break;
        }
    }

    private void startTimer() {

        timer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                getWifiInfo();
            }
        };

        // Runs at once, then every 1000 ms on the Timer's own background thread, so getWifiInfo
        // must not touch views directly.
        timer.schedule(t, 0, 1000);
    }

    private void getWifiInfo() {

        Context context = getContext();
        // getContext is null once the fragment is detached; a tick that arrives then does nothing.
        if (context == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Labels change only while Wi-Fi is connected; otherwise they keep their last values.
        if (info.isConnected()) {

            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                // Views may only be changed on the UI thread, so the reading is posted there with
                // runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String ssid = AppUtils.findSSIDForWifiInfo(wifiManager, connectionInfo);
                        // Falls back to the system-reported SSID, which Android usually wraps in
                        // double quotes; that is why the scan match below adds quotes around each
                        // result's SSID.
                        if (ssid.isEmpty())
                            ssid = connectionInfo.getSSID();

                        ssidLbl.setText(ssid);
                        int frequency = connectionInfo.getFrequency();
                        // Starts from the channel of the link's own frequency; a matching scan
                        // result below gives its channel instead.
                        int channel = AppUtils.channelForFrequency(frequency);

                        for (ScanResult result : mainActivity.results) {
                            // Matches the quoted SSID exactly; if several match, the last one in
                            // the list wins.
                            if (ssid.equals("\"" + result.SSID + "\"")) {
                                channel = AppUtils.channelForFrequency(result.frequency);
                            }
                        }
                        // For a channel of 6 and a frequency of 2437 this shows "CH6 / 2437MHz";
                        // the frequency is always the link's own, even when the channel came from
                        // a scan result.
                        frequencyLbl.setText("CH" + String.valueOf(channel) + " / " + String.valueOf(frequency) + "MHz");

                        int speed = connectionInfo.getLinkSpeed();
                        speedLbl.setText(String.valueOf(speed) + "Mbps");

                        int signal = connectionInfo.getRssi();
                        // RSSI is normally negative, so a reading of -55 shows as "-55dBm".
                        signalLbl.setText(String.valueOf(signal) + "dBm");
                    }
                });
            }

        }
    }

    /**
     * Reads the same link values as getWifiInfo, but once and on the calling UI thread, so it
     * writes the labels directly; it skips the channel lookup.
     */
    private void goToSpeedPage() {

        Context context = getContext();
        if (context == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.isConnected()) {

            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {

                // Unlike getWifiInfo there is no fallback to getSSID, so both the label and the
                // ssid query value can be empty.
                String ssid = AppUtils.findSSIDForWifiInfo(wifiManager, connectionInfo);
                ssidLbl.setText(ssid);

                int frequency = connectionInfo.getFrequency();
                frequencyLbl.setText(String.valueOf(frequency) + "MHz");

                int speed = connectionInfo.getLinkSpeed();
                speedLbl.setText(String.valueOf(speed) + "Mbps");

                int signal = connectionInfo.getRssi();
                signalLbl.setText(String.valueOf(signal) + "dBm");

                String area = mainActivity.areaTxt.getText().toString();
                // An empty area field is sent as NotSpecified so the parameter never goes out
                // blank.
                if (area.isEmpty())
                    area = "NotSpecified";

                Uri.Builder builder = new Uri.Builder();
                // Uri.Builder percent-encodes each query value, so SSIDs or areas containing
                // spaces or '&' arrive intact; link speed goes out as wlan, frequency as Freq and
                // RSSI as signal.
                builder.scheme("https").authority(AppUtils.server_url).appendPath("index_dev.php")
                        .appendQueryParameter("ssid", ssid)
                        .appendQueryParameter("device", Build.MODEL)
                        .appendQueryParameter("wlan", String.valueOf(speed))
                        .appendQueryParameter("Freq", String.valueOf(frequency))
                        .appendQueryParameter("signal", String.valueOf(signal))
                        .appendQueryParameter("area", area);

                String myUrl = builder.build().toString();
                // When Wi-Fi is not connected nothing is loaded, yet onClick has already swapped
                // the main layout for the web view.
                speedWebView.loadUrl(myUrl);
            }

        }
    }
}
