/*
 * Exercises the main screen's paid and unpaid handling against a billing service that owns no
 * item. It covers the ad banner, the remove-ads entries in the options menu and popup, the
 * purchase flow and which results it accepts, analytics events, back navigation and store links.
 * Each test calls start, which prepares the device with or without billing, clears logged
 * analytics and waits for the banner's first ad request. The package-private static helpers are
 * also used by RemoveAdsOwnedTest and ScreenAdsTest.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.myoshii.android.voicerecc.AnalyticsHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainFragment;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PrefsFragment;

/**
 * Remove ads, ads, store links and analytics on the main screen, against the billing stand-in
 * (which owns nothing in this class).
 */
@RunWith(RobolectricTestRunner.class)
public final class RemoveAdsTest {

    /**
     * Purchase JSON holding the remove-ads product id and a token, used as the data of the
     * purchase results below.
     */
    private static final String PURCHASE = "{\"productId\":\"remove_ads\",\"purchaseToken\":\"t1\"}";

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    @Test
    public void unpaidStartShowsAdsAndRemoveAdsItem() throws Exception {
        final MainActivity activity = start(true);
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertTrue(events(AnalyticsHelper.EVENT_OPEN_SCREEN).contains("MainActivity"));
        // Verified against the store: no IAB error is sent, and the item is not owned. (The
        // menu may have asked before the store answered, so earlier events are dropped.)
        FirebaseAnalytics.clearLoggedEvents();
        // The argument to isUpgraded is reported as the caller id when an IAB error is logged, as
        // the next test shows with 7.
        assertFalse(IabUpgradeHelper.INSTANCE.isUpgraded(9));
        assertTrue(events(AnalyticsHelper.EVENT_IAB_ERROR).isEmpty());
        assertTrue(optionsMenu(activity).findItem(R.id.remove_ads).isVisible());
        assertTrue(popupItems(activity).contains(R.id.remove_ads));
    }

    @Test
    public void withoutBillingServiceStaysUnverifiedAndReportsTheCaller() throws Exception {
        final MainActivity activity = start(false);
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        FirebaseAnalytics.clearLoggedEvents();
        // With no billing service, checking the upgrade state logs exactly one IAB error event
        // whose caller id is the argument, here 7 sent as the string "7".
        assertFalse(IabUpgradeHelper.INSTANCE.isUpgraded(7));
        final List<FirebaseAnalytics.LoggedEvent> logged = FirebaseAnalytics.getLoggedEvents();
        assertEquals(1, logged.size());
        assertEquals(AnalyticsHelper.EVENT_IAB_ERROR, logged.get(0).getName());
        assertEquals("7", logged.get(0).getParams().getString(AnalyticsHelper.PARAM_CALLER_ID));
        assertTrue(optionsMenu(activity).findItem(R.id.remove_ads).isVisible());
    }

    @Test
    public void purchaseUpgradesOnlyOnAVerifiedResult() throws Exception {
        final MainActivity activity = start(true);
        // Choosing remove ads launches the purchase through an intent sender. Its request code and
        // the productId extra of the saved intent identify the purchase.
        clickPopupItem(activity, R.id.remove_ads);
        final ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(IabUpgradeHelper.REQUEST_CODE_PURCHASE, request.requestCode);
        assertEquals(IabUpgradeHelper.SKU_REMOVE_ADS,
                shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent()
                        .getStringExtra("productId"));

        // All five of these results must be rejected. Each differs from the accepted one further
        // down in one way: cancelled, no data, unparsable JSON, a nonzero response code (6), or a
        // non-empty signature.
        result(activity, Activity.RESULT_CANCELED, purchase(1, PURCHASE, ""));
        result(activity, Activity.RESULT_OK, null);
        result(activity, Activity.RESULT_OK, purchase(0, "{", ""));
        result(activity, Activity.RESULT_OK, purchase(6, PURCHASE, ""));
        result(activity, Activity.RESULT_OK, purchase(0, PURCHASE, "c2lnbmVk"));
        assertFalse(IabUpgradeHelper.INSTANCE.isUpgraded(9));
        assertEquals(View.VISIBLE, banner(activity).getVisibility());

        // Result OK, response code 0, the full JSON and an empty signature. This result upgrades
        // at once, without idling, hiding the banner and both remove-ads entries.
        result(activity, Activity.RESULT_OK, purchase(0, PURCHASE, ""));
        assertTrue(IabUpgradeHelper.INSTANCE.isUpgraded(9));
        assertEquals(View.GONE, banner(activity).getVisibility());
        assertFalse(optionsMenu(activity).findItem(R.id.remove_ads).isVisible());
        assertFalse(popupItems(activity).contains(R.id.remove_ads));
    }

    @Test
    public void backFinishesMainScreenAtOnceAndLeavesSettingsForMain() throws Exception {
        final MainActivity activity = start(true);
        // Settings replaces the main fragment in fragment_area. The first back returns to
        // MainFragment, and only the second back, with the main fragment shown, finishes the
        // activity.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Device.idleUntil(() -> fragment(activity) instanceof PrefsFragment);
        activity.onBackPressed();
        Device.idleUntil(() -> fragment(activity) instanceof MainFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLinksOpenMarketPages() throws Exception {
        final MainActivity activity = start(true);
        final int[] items = {R.id.go_to_googleplay, R.id.go_to_soundreccfree};
        final String[] ids = {"com.example.voicerecc", "com.example.soundreccfree"};
        // items and ids are paired by index. getNextStartedActivity takes started intents in
        // order, so each click's intent is read before the next click.
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            final Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=" + ids[i], intent.getDataString());
        }
    }

    /**
     * Sets up the device with billing available or not, then launches MainActivity. Events are
     * cleared first, so tests see only those logged from this start on.
     */
    private MainActivity start(boolean billing) throws Exception {
        Device.setUp(mStorage.getRoot(), billing);
        FirebaseAnalytics.clearLoggedEvents();
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The banner is configured once the store's answer (or the setup failure) arrived.
        Device.idleUntil(() -> banner(activity).getLastAdRequest() != null);
        return activity;
    }

    /**
     * Shared with the other ad tests. The cast holds because R.id.banner is an AdView on each
     * screen they check.
     */
    static AdView banner(Activity activity) {
        return (AdView) activity.findViewById(R.id.banner);
    }

    private static Object fragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_area);
    }

    /**
     * For each logged event with this name, in log order, returns the value under the first key
     * its params iterate. For an event with one parameter, that is its only value.
     */
    static List<String> events(String name) {
        final List<String> values = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.getName().equals(name)) {
                values.add(String.valueOf(event.getParams().get(event.getParams().keySet().iterator().next())));
            }
        }
        return values;
    }

    /**
     * Builds a fresh menu and runs both create and prepare, so item visibility reflects the
     * upgrade state at the time of the call.
     */
    static Menu optionsMenu(MainActivity activity) {
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Opens the main screen's popup menu and returns its list. */
    private static ListView popup(MainActivity activity) {
        // The popup is opened by clicking pref_button. The application's newest popup window is
        // taken as the one just opened.
        activity.findViewById(R.id.pref_button).performClick();
        final PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) window.getContentView();
    }

    static List<Integer> popupItems(MainActivity activity) {
        final ListView list = popup(activity);
        final ListAdapter adapter = list.getAdapter();
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((MenuItem) adapter.getItem(i)).getItemId());
        }
        // The popup is closed again, so the screen is left as it was before the call.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return ids;
    }

    private static void clickPopupItem(MainActivity activity, int id) {
        final ListView list = popup(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                // Clicks the matching row by its position. An id missing from the popup fails the
                // test with AssertionError.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no popup item " + id);
    }

    private static Intent purchase(int response, String data, String signature) {
        // Builds a purchase result intent carrying the response code, the purchase JSON and its
        // signature as extras.
        return new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static void result(MainActivity activity, int resultCode, Intent data) {
        // Delivers the result straight to onActivityResult under the purchase request code, with
        // no purchase flow in between.
        shadowOf(activity).callOnActivityResult(IabUpgradeHelper.REQUEST_CODE_PURCHASE, resultCode, data);
    }
}
