package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdView;

import jp.gr.java_conf.myoshii.android.voicerecc.AnalyticsHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RotateMode;

/**
 * Base of the app's screens: orientation from the settings, the screen name to analytics and the
 * banner of the layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, so the orientation setting is applied again after each
        // recreation.
        final int orientation = RotateMode.getCurrent().getScreenOrientation();
        setRequestedOrientation(orientation);
        // This is the simple name of the concrete subclass, not of BaseActivity.
        final String screenName = getClass().getSimpleName();
        AnalyticsHelper.INSTANCE.sendScreenName(screenName);
    }

    /**
     * Shows and loads the banner unless the remove-ads item was bought; hides it when it was.
     */
    protected final void configureAdView() {
        // The layout must contain R.id.banner, so call this after the content view is set.
        final AdView adView = findViewById(R.id.banner);
        // The 2 tags this caller in the IAB error log. An unverified state counts as not upgraded,
        // so the banner shows and loads.
        if (IabUpgradeHelper.INSTANCE.isUpgraded(2)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(AdUtils.makeAdRequest());
        }
    }
}
