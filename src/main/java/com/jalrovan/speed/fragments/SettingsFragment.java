/*
 * Shows a settings screen with a fixed version label and links that open web pages. Clicks on the
 * link labels all reach this fragment's single onClick, which branches on the view id and starts
 * an ACTION_VIEW intent for the matching AppUtils URL. onCreateView also sets MainActivity's title
 * bar for this screen and hides the refresh and back icons.
 */
package com.jalrovan.speed.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrovan.speed.MainActivity;
import com.jalrovan.speed.R;
import com.jalrovan.speed.models.AppUtils;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private MainActivity mainActivity;
    private TextView versionLbl, privacyLbl, termsLbl, websiteLbl;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        versionLbl = view.findViewById(R.id.versionLbl);
        // The version text is a fixed string; it is not read from the package.
        versionLbl.setText(String.format("Version %s", "1.0"));

        privacyLbl = view.findViewById(R.id.privacyLbl);
        // All three labels share this fragment as their listener, so onClick tells them apart by
        // view id.
        privacyLbl.setOnClickListener(this);

        termsLbl = view.findViewById(R.id.termsLbl);
        termsLbl.setOnClickListener(this);

        websiteLbl = view.findViewById(R.id.websiteLbl);
        websiteLbl.setOnClickListener(this);

        mainActivity.titleLbl.setText("Settings");
        mainActivity.logoImg.setVisibility(View.VISIBLE);
        mainActivity.areaTxt.setVisibility(View.INVISIBLE);
        mainActivity.refreshImg.setVisibility(View.GONE);
        mainActivity.backImg.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Ids that have no branch below fall through with no action.
        int id = view.getId();
        if (id == R.id.privacyLbl) {
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.privacy_url));
            // startActivity needs an installed app that handles ACTION_VIEW for the URL; if there
            // is none, the platform throws ActivityNotFoundException.
            startActivity(privacyIntent);
        } else if (id == R.id.websiteLbl) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.support_url));
            startActivity(browserIntent);
        }
    }
}
