/*
 * Main screen that hosts fragments in R.id.fragment_area, starting with MainFragment, and wires in
 * ads and an in-app upgrade purchase. onCreate initializes IabUpgradeHelper with a listener that
 * reconfigures the ad view, and starts loading an interstitial ad. Other screens replace
 * MainFragment without back stack entries, so onBackPressed itself returns to MainFragment; Back
 * leaves the app only from MainFragment, showing the interstitial first when one has loaded. The
 * options menu is shown only while MainFragment is displayed.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.AdUtils;
import jp.gr.java_conf.myoshii.android.voicerecc.common.BaseActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.common.IabUpgradeHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PrefsFragment;

/**
 * アプリケーションのメインアクティビティです。
 */
public final class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Loaded once in onCreate and shown only on the exit path from MainFragment.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The MainFragment is added on a fresh start only; a recreated activity keeps the one
        // its fragment manager restored.
        if (savedInstanceState == null) {
            Fragment fragment = new MainFragment();
            String fragTag = MainFragment.class.getSimpleName();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction xact = fragmentManager.beginTransaction();
            xact.add(R.id.fragment_area, fragment, fragTag);
            xact.commit();
        }
        // Both events lead to configureAdView, so the ad view follows the current upgrade state.
        IabUpgradeHelper.IabEventListener listener = new IabUpgradeHelper.IabEventListener() {
            @Override
            public void onIabVerificationFinished() {
                configureAdView();
            }

            @Override
            public void onPurchaseStateChanged(boolean upgraded) {
                configureAdView();
            }
        };
        IabUpgradeHelper.INSTANCE.initialize(this, listener);
        mInterstitialAd = new InterstitialAd(this);
        String unitId = getString(R.string.ad_unit_id_interstiaial);
        mInterstitialAd.setAdUnitId(unitId);
        AdRequest adRequest = AdUtils.makeAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        if (isMainFragmentShown()) {
            if (mInterstitialAd.isLoaded()) {
                // finish() waits until the ad is closed; if no ad has loaded, the activity
                // finishes at once.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
                mInterstitialAd.show();
            } else {
                this.finish();
            }
        } else {
            // Any other fragment, such as the preferences, is swapped back for a fresh
            // MainFragment with no back stack entry.
            Fragment fragment = new MainFragment();
            Utils.replaceFragment(this, R.id.fragment_area, fragment, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returning false while another fragment is shown keeps the options menu from being
        // displayed.
        boolean prepared = false;
        if (isMainFragmentShown()) {
            MenuItem removeAds = menu.findItem(R.id.remove_ads);
            boolean purchased = IabUpgradeHelper.INSTANCE.isUpgraded(1);
            // The remove-ads entry is hidden once isUpgraded reports true; the consume entry is
            // always hidden here.
            if (purchased) {
                removeAds.setVisible(false);
            } else {
                removeAds.setVisible(true);
            }
            MenuItem consumeItem = menu.findItem(R.id.consume);
            consumeItem.setVisible(false);
            prepared = true;
        }
        return prepared;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        // Unknown ids return false so the framework can pass the item to other handlers.
        switch(item.getItemId()){
            case R.id.menu_settings:
                Fragment preferenceFragment = new PrefsFragment();
                // No back stack entry here; onBackPressed brings MainFragment back.
                Utils.replaceFragment(this, R.id.fragment_area, preferenceFragment, false);
                break;
            case R.id.go_to_googleplay:
                // market: URIs are opened with ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app handles them.
                Uri myUri = Uri.parse("market://details?id=com.example.voicerecc");
                Intent vrIntent = new Intent(Intent.ACTION_VIEW, myUri);
                startActivity(vrIntent);
                break;
            case R.id.go_to_soundreccfree:
                Uri srUri = Uri.parse("market://details?id=com.example.soundreccfree");
                Intent srIntent = new Intent(Intent.ACTION_VIEW, srUri);
                startActivity(srIntent);
                break;
            case R.id.remove_ads:
                purchaseUpgrade();
                break;
            case R.id.consume:
                consumeItem();
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to IabUpgradeHelper.
        IabUpgradeHelper.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 広告削除アイテムの購入を開始します。
     */
    private void purchaseUpgrade() {
        // A purchase starts only when isUpgraded reports false.
        boolean isUpgraded =
                IabUpgradeHelper.INSTANCE.isUpgraded(3);
        if (!isUpgraded) {
            IabUpgradeHelper.INSTANCE.purchaseUpgrade(this);
        }
    }

    /**
     * 購入済みのアイテムを消費します。
     */
    private static void consumeItem() {
        // consumeUpgradeItem runs only when the item is already upgraded; otherwise the method
        // only writes a debug log line.
        boolean isUpgraded =
                IabUpgradeHelper.INSTANCE.isUpgraded(4);
        if (isUpgraded) {
            IabUpgradeHelper.INSTANCE.consumeUpgradeItem();
        } else {
            Log.d(TAG, "Not upgraded !");
        }
    }

    /**
     * メインフラグメントが表示されているかどうか調べます。
     *
     * @return メインフラグメントが表示されているか
     */
    private boolean isMainFragmentShown() {
        FragmentManager mgr = getSupportFragmentManager();
        Fragment fragment = mgr.findFragmentById(R.id.fragment_area);
        // instanceof is false for null, so an empty container counts as not showing MainFragment.
        return fragment instanceof MainFragment;
    }
}
