/*
 * Starts the main screen with the remove-ads item already owned by the billing service and checks
 * the paid state: no ad request and a hidden banner, isUpgraded true, and no remove-ads entry in
 * either the options menu or the popup. It then consumes the item through the consume menu entry
 * and checks that the screen falls back to the unpaid state. It reuses the banner, optionsMenu and
 * popupItems helpers of RemoveAdsTest.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import static jp.gr.java_conf.myoshii.android.voicerecc.common.RemoveAdsTest.banner;
import static jp.gr.java_conf.myoshii.android.voicerecc.common.RemoveAdsTest.optionsMenu;
import static jp.gr.java_conf.myoshii.android.voicerecc.common.RemoveAdsTest.popupItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;

/**
 * The remove-ads item owned at the start (the stand-in owns it by this test's own call), then
 * consumed through the hidden menu item.
 */
@RunWith(RobolectricTestRunner.class)
public final class RemoveAdsOwnedTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    @Test
    public void ownedItemStartsUpgradedAndConsumeReturnsToUnpaid() throws Exception {
        Device.setUp(mStorage.getRoot(), true);
        // This must run before the activity is set up, so the inventory query made at start finds
        // the item owned.
        BillingServiceStandIn.ownItemForTest(IabUpgradeHelper.SKU_REMOVE_ADS);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The wait is for GONE and not for an ad request, because in the owned case no request is
        // made, as the null check below confirms.
        Device.idleUntil(() -> banner(activity).getVisibility() == View.GONE);
        assertNull(banner(activity).getLastAdRequest());
        assertTrue(IabUpgradeHelper.INSTANCE.isUpgraded(9));
        assertFalse(optionsMenu(activity).findItem(R.id.remove_ads).isVisible());
        assertFalse(popupItems(activity).contains(R.id.remove_ads));

        shadowOf(activity).clickMenuItem(R.id.consume);
        // Consuming is asynchronous. The ad request made once the app is unpaid again marks that
        // it has finished.
        Device.idleUntil(() -> banner(activity).getLastAdRequest() != null);
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertFalse(IabUpgradeHelper.INSTANCE.isUpgraded(9));
        assertTrue(optionsMenu(activity).findItem(R.id.remove_ads).isVisible());
    }
}
