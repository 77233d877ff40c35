/*
 * Settings screen that inflates the preference tree from R.xml.preferences. When the
 * privacy-policy entry is tapped, it swaps a PrivacyPolicyFragment into R.id.fragment_area.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

public final class PrefsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // The XML must hold a preference with this key; otherwise findPreference returns null and
        // the next call throws.
        final String keyPrivacyPolicy = getString(R.string.key_privacy_policy);
        final Preference privacyPolicyPref = findPreference(keyPrivacyPolicy);
        privacyPolicyPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        final Fragment policyFragment = new PrivacyPolicyFragment();
                        // The cast requires the hosting context to be a FragmentActivity.
                        Utils.replaceFragment(
                                (FragmentActivity) getContext(),
                                R.id.fragment_area,
                                policyFragment,
                                true
                        );
                        // Returning true marks the click as handled.
                        return true;
                    }
                }
        );
    }
}
