/*
 * Builds its view in code, with no layout: the privacy policy string goes in a TextView inside a
 * ScrollView, so that long text can scroll.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

/**
 * Shows the privacy policy text.
 */
public final class PrivacyPolicyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final TextView textView = new TextView(getActivity());
        textView.setText(R.string.privacy_policy_text);
        final ScrollView scrollView = new ScrollView(getActivity());
        // The TextView is the ScrollView's only child, since a ScrollView takes a single direct
        // child.
        scrollView.addView(textView);
        return scrollView;
    }
}
