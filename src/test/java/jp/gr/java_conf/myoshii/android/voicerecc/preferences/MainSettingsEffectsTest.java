/*
 * Checks that saved preferences change how the main and player screens are built. Setup makes two
 * empty recordings with dated names, and each test writes SharedPreferences directly and then
 * starts a new activity, so the values are read when it is created. rows() renders every list row
 * through the adapter and packs its date and horizontal gravity into one string for comparison.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.player.PlayerActivity;

/** Settings on the main and player screens: sort order, centring and rotation. */
@RunWith(RobolectricTestRunner.class)
public final class MainSettingsEffectsTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    /**
     * The older of the two recordings, which the rotation test opens in the player.
     */
    private File mOld;

    @Before
    public void setUp() throws Exception {
        Device.setUp(mStorage.getRoot(), false);
        Utils.getRecDirectory().mkdirs();
        mOld = new File(Utils.getRecDirectory(), "2024-05-06-07-08-09.wav");
        // The files are empty; the list is built from their names, and the date shown comes from
        // the name.
        mOld.createNewFile();
        new File(Utils.getRecDirectory(), "2025-01-02-03-04-05.wav").createNewFile();
    }

    @Test
    public void sortOrderAndRowCentring() {
        // With default preferences the newest recording comes first and rows are left-aligned.
        assertEquals("2025-01-02 03:04:05 " + Gravity.LEFT + ", 2024-05-06 07:08:09 " + Gravity.LEFT, rows());
        // commit() writes synchronously, so the next activity started in rows() sees the new
        // values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key(R.string.key_sort_mode), SortMode.ASCENDING.name())
                .putBoolean(key(R.string.key_rec_info_center), true)
                .commit();
        final int center = Gravity.CENTER_HORIZONTAL;
        // After the change the order is reversed and both rows are centred horizontally.
        assertEquals("2024-05-06 07:08:09 " + center + ", 2025-01-02 03:04:05 " + center, rows());
    }

    @Test
    public void rotationAndPlayerCentring() {
        // With no rotate mode stored, the main screen does not request an orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                Robolectric.setupActivity(MainActivity.class).getRequestedOrientation());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key(R.string.key_rotate_mode), RotateMode.LANDSCAPE.name())
                .putBoolean(key(R.string.key_center_position), true)
                .commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                Robolectric.setupActivity(MainActivity.class).getRequestedOrientation());

        final Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("RecordFilePath", mOld.getAbsolutePath());
        // The player reads the same preferences: landscape, and key_center_position centres its
        // view group.
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(Gravity.CENTER, ((LinearLayout) player.findViewById(R.id.player_views)).getGravity());
    }

    /** Date and gravity of each row of a freshly started main screen. */
    private static String rows() {
        // A new activity on each call, so the list reflects the preferences stored at that moment.
        final ListView list = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.rec_files);
        final StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            final LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            // The mask keeps only horizontal bits, for example Gravity.CENTER (0x11) & 0x07 =
            // 0x01, which is CENTER_HORIZONTAL.
            rows.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.date_time)).getText())
                    .append(' ').append(row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        return rows.toString();
    }

    private static String key(int keyResId) {
        // Turns a string resource into the preference key it names.
        return RuntimeEnvironment.getApplication().getString(keyResId);
    }
}
