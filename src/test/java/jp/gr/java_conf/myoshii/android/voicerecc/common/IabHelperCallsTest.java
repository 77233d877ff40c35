/*
 * Drives IabHelperImpl directly, outside any app screen, and checks the responses it hands to its
 * callbacks when setup, purchase or consumption is refused, and that dispose leaves it unusable.
 * Every callback appends its response to one list, so each assertion reads the response at the
 * index matching the order of the calls made. Responses that arrive at once are checked straight
 * away. Asynchronous ones are waited for with Device.idleUntil on the list's size.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.myoshii.android.framework.iab.IabCallbacks;
import jp.gr.java_conf.myoshii.android.framework.iab.IabHelperImpl;
import jp.gr.java_conf.myoshii.android.framework.iab.IabResponse;
import jp.gr.java_conf.myoshii.android.framework.iab.Inventory;
import jp.gr.java_conf.myoshii.android.framework.iab.ItemType;
import jp.gr.java_conf.myoshii.android.framework.iab.PurchaseInfo;
import jp.gr.java_conf.myoshii.android.voicerecc.Device;

/**
 * The IabHelper calls against the billing stand-in: the refusals IabHelperImpl makes itself.
 */
@RunWith(RobolectricTestRunner.class)
public final class IabHelperCallsTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    /** The responses the helper reported, in order. */
    private final List<IabResponse> mResponses = new ArrayList<>();

    /**
     * One shared listener for all four operations. The inventory and purchase details passed in
     * are ignored and only the response code is kept.
     */
    private final IabCallbacks mCallbacks = new IabCallbacks() {
        @Override
        public void onSetupFinished(IabResponse result) {
            mResponses.add(result);
        }

        @Override
        public void onQueryInventoryFinished(IabResponse result, Inventory inventory) {
            mResponses.add(result);
        }

        @Override
        public void onPurchaseFinished(IabResponse result, PurchaseInfo info) {
            mResponses.add(result);
        }

        @Override
        public void onConsumeFinished(IabResponse result, PurchaseInfo purchaseInfo) {
            mResponses.add(result);
        }
    };

    @Test
    public void setupWithoutBillingServiceReportsBillingUnavailable() throws Exception {
        // With billing off in Device.setUp, the unavailable response is expected as soon as
        // startSetup returns, since nothing is idled before the check.
        Device.setUp(mStorage.getRoot(), false);
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final IabHelperImpl helper = new IabHelperImpl(activity, null, mCallbacks);
        helper.startSetup();
        assertEquals(IabResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, mResponses.get(0));
        assertFalse(helper.isServiceAvailable());
    }

    @Test
    public void subscriptionsAndTokenlessPurchasesAreRefusedAndDisposeEndsTheService() throws Exception {
        Device.setUp(mStorage.getRoot(), true);
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final IabHelperImpl helper = new IabHelperImpl(activity, null, mCallbacks);
        helper.startSetup();
        // With billing on, setup answers later, so the main looper runs until the first response
        // arrives.
        Device.idleUntil(() -> mResponses.size() == 1);
        assertEquals(IabResponse.BILLING_RESPONSE_RESULT_OK, mResponses.get(0));
        assertFalse(helper.isSubscriptionsSupported());

        // A subscription purchase is refused at once as response 1, and no purchase intent sender
        // is started, which the null last request shows.
        helper.launchPurchaseFlow(activity, "monthly", ItemType.SUBSCRIPTION, 5, "");
        assertEquals(IabResponse.IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, mResponses.get(1));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        final String json = "{\"productId\":\"remove_ads\"";
        // Two consumptions are queued before waiting: first a subscription that has a token, then
        // an in-app purchase whose JSON lacks purchaseToken. Responses 2 and 3 come back in that
        // order.
        helper.consumeItemAsync(new PurchaseInfo(ItemType.SUBSCRIPTION, json + ",\"purchaseToken\":\"t\"}", ""));
        helper.consumeItemAsync(new PurchaseInfo(ItemType.INAPP, json + "}", ""));
        Device.idleUntil(() -> mResponses.size() == 4);
        assertEquals(IabResponse.IABHELPER_INVALID_CONSUMPTION, mResponses.get(2));
        assertEquals(IabResponse.IABHELPER_MISSING_TOKEN, mResponses.get(3));

        // After dispose the service reads as unavailable, and a new inventory query throws
        // IllegalStateException instead of answering through the callbacks.
        helper.dispose();
        assertFalse(helper.isServiceAvailable());
        try {
            helper.queryInventoryAsync(false);
            fail("query after dispose");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("not ready"));
        }
    }
}
