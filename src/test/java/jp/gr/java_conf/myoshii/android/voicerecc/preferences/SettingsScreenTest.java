/*
 * Opens the settings screen from MainActivity, through the popup menu or the options menu, and
 * checks its rows. It also changes the sort order through its choice dialog, checks the version
 * dialog in two locales and the privacy policy screen, and checks that BACK returns to
 * MainFragment. Rows are read by creating and binding a view holder for each adapter item. The
 * main looper is idled after clicks that post fragment transactions or dialogs.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainFragment;

/** The settings screen, its version info and privacy policy, and BACK from it. */
@RunWith(RobolectricTestRunner.class)
public final class SettingsScreenTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    /**
     * A new main screen for each test, created in setUp.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Device.setUp(mStorage.getRoot(), false);
        mActivity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void popupMenuOpensEveryPreferenceAndBackReturnsToMain() {
        // The pref button shows a popup; Robolectric keeps the latest popup window, and its
        // ListView holds the menu.
        mActivity.findViewById(R.id.pref_button).performClick();
        final ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView());
        // Finds the position of the settings item; it depends on the menu holding menu_settings.
        int settings = 0;
        while (((MenuItem) menu.getAdapter().getItem(settings)).getItemId() != R.id.menu_settings) {
            settings++;
        }
        menu.performItemClick(null, settings, 0);
        // Runs the fragment transaction the menu click posted.
        idle();

        // Defaults in screen order: check boxes give true or false, and rows with a hidden
        // summary, such as Privacy policy, give an empty string.
        assertEquals(Arrays.asList("Sort order|Newest first", "Screen rotation|Auto",
                "3GPP/AAC encoder|AMR NB", "MP3 bitrate|32Kbps", "MP3 sampling frequency|44.1 kHz",
                "PCM sampling frequency|44.1 kHz", "Center the recorder and player screens|false",
                "Center the recording info in the list|false", "Show the gain buttons|true",
                "Keep the gain for the next recording|false", "Volume key sound|true",
                "Turn off automatic gain control|false", "Confirm before stopping|true",
                "Memo and save dialog after recording|true", "Version|1.0", "Privacy policy|"),
                rowTexts());

        row("Sort order").performClick();
        idle();
        final AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second choice, "Oldest first", which stores SortMode.ASCENDING.
        choice.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(SortMode.ASCENDING, SortMode.getCurrent());
        assertTrue(rowTexts().contains("Sort order|Oldest first"));

        // BACK pops the settings fragment and shows the main list again.
        mActivity.onBackPressed();
        idle();
        assertTrue(shown() instanceof MainFragment);
    }

    @Test
    public void versionInfoShowsUpdateInfoInTheLocaleLanguage() {
        openSettings();
        row("Version").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateInfoDialog);
        assertTrue(updateInfo(dialog).startsWith("Version 1.0\n- Records in 3GPP/AAC"));
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());

        final Locale locale = Locale.getDefault();
        // Switches the default locale so the dialog loads Japanese text; finally restores it so
        // later tests are not affected.
        Locale.setDefault(Locale.JAPAN);
        try {
            row("Version").performClick();
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(updateInfo(dialog).startsWith("バージョン 1.0\n"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void privacyPolicyShowsThePolicyScreen() {
        openSettings();
        row("Privacy policy").performClick();
        idle();
        final Fragment policy = shown();
        assertTrue(policy instanceof PrivacyPolicyFragment);
        // The policy text is the first child of the fragment's root view.
        final TextView text = (TextView) ((ViewGroup) policy.getView()).getChildAt(0);
        assertEquals(mActivity.getString(R.string.privacy_policy_text), text.getText().toString());
    }

    private void openSettings() {
        // clickMenuItem returns true only when the activity handled the options item.
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.menu_settings));
        idle();
        assertTrue(shown() instanceof PrefsFragment);
    }

    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_area);
    }

    /** The settings list's rows as the screen binds them. */
    private List<View> rows() {
        final RecyclerView list = ((PrefsFragment) shown()).getListView();
        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Fresh holders are created and bound for every position, so each item is produced
            // whether or not it is laid out on screen.
            final RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private View row(String title) {
        for (View row : rows()) {
            if (title.equals(text(row, android.R.id.title))) {
                return row;
            }
        }
        // Fails the test with the missing title when no row matches.
        throw new AssertionError(title);
    }

    /** Title|summary of each row, or title|checked for check boxes. */
    private List<String> rowTexts() {
        final List<String> texts = new ArrayList<>();
        for (View row : rows()) {
            // Rows with a checkbox report its state; otherwise a visible summary is shown, or an
            // empty string when it is hidden.
            final View check = row.findViewById(android.R.id.checkbox);
            texts.add(text(row, android.R.id.title) + "|" + (check != null
                    ? String.valueOf(((android.widget.Checkable) check).isChecked())
                    : row.findViewById(android.R.id.summary).getVisibility() == View.VISIBLE
                    ? text(row, android.R.id.summary) : ""));
        }
        return texts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String updateInfo(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.update_info)).getText().toString();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so that branch
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static void idle() {
        // idle() runs every task due now without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
