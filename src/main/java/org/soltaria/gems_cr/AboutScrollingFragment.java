package org.soltaria.gems_cr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * About dialog, opened by HauptActivity's About button: a scrolling text that tells what the app
 * does and its version.
 */
public class AboutScrollingFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_scrolling, container, false);
        TextView about_text = view.findViewById(R.id.about_text);
        about_text.setText(getString(R.string.about_text, BuildConfig.VERSION_NAME));
        return view;
    }
}
