/*
 * Checks the three recording mode buttons on the main screen: a tap selects that mode, a long
 * press opens that mode's settings dialog, and the button label shows the chosen settings. setUp
 * starts a fresh MainActivity without billing for each test. The helpers read the radio states as
 * a string such as [false, true, false]. They open dialogs by long-pressing and idle the main
 * looper so shown dialogs and posted updates take effect before the asserts.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.AmrEncodeMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3BitrateMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3FrequencyPreference;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PcmFrequencyPreference;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/** Tapping and long-pressing the mode buttons of the main screen. */
@RunWith(RobolectricTestRunner.class)
public final class ModeButtonsTest {

    /**
     * Order of the buttons in the checks string: AMR, MP3, PCM.
     */
    private static final int[] BUTTONS = {R.id.amr_button, R.id.mp3_button, R.id.pcm_button};

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Device.setUp(mStorage.getRoot(), false);
        mActivity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void tapChecksOnlyThatButtonAndIsKeptAfterRestart() {
        assertEquals("[false, true, false]", checks(mActivity)); // MP3 by default
        mActivity.findViewById(R.id.pcm_button).performClick();
        assertEquals("[false, false, true]", checks(mActivity));
        assertEquals(RecMode.PCM, RecMode.getCurrent());
        mActivity.findViewById(R.id.amr_button).performClick();
        assertEquals("[true, false, false]", checks(mActivity));

        // A second activity shows the same selection, so the last tap is kept beyond the first
        // activity.
        final MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertNotSame(mActivity, restarted);
        assertEquals("[true, false, false]", checks(restarted));

        // Recreated as a rotation does: one main screen, and it follows the taps.
        final MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // Counts MainFragment instances. A recreate that added a new one beside the restored one
        // would give 2.
        int mainFragments = 0;
        for (Fragment fragment : recreated.getSupportFragmentManager().getFragments()) {
            mainFragments += fragment instanceof MainFragment ? 1 : 0;
        }
        assertEquals(1, mainFragments);
        // The views of the fragment actually shown are used, so the tap and the check reach the
        // same live buttons.
        final View shown = recreated.getSupportFragmentManager().findFragmentById(R.id.fragment_area).getView();
        shown.findViewById(R.id.pcm_button).performClick();
        assertEquals("[false, false, true]", checks(shown));
    }

    @Test
    public void tgppDialogListsTheSdkEncoders() {
        // At first the AMR list has row 0, AMR NB, checked. Row 4 is HE-AAC, and the label then
        // shows the container and the encoder on two lines.
        final AlertDialog dialog = longPress(R.id.amr_button);
        final ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(Arrays.asList("AMR NB", "AMR WB", "AAC-LC", "AAC-ELD", "HE-AAC"), rows(list));
        assertEquals(descriptions(AmrEncodeMode.getModes()), rows(list));
        assertEquals(0, list.getCheckedItemPosition());
        choose(dialog, list, 4);
        assertEquals(AmrEncodeMode.HE_AAC, AmrEncodeMode.getCurrent());
        assertEquals("3GPP/AAC\nHE-AAC", label(R.id.amr_button));
    }

    @Test
    public void mp3DialogSetsBitrateAndFrequency() {
        // The MP3 settings dialog has separate bitrate and frequency entries. Each opens its own
        // list dialog, which latest then picks up.
        AlertDialog dialog = longPress(R.id.mp3_button);
        dialog.findViewById(R.id.mp3_bitrate).performClick();
        dialog = latest();
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(Arrays.asList("16Kbps", "32Kbps", "64Kbps", "128Kbps"), rows(list));
        // 32Kbps is checked before any change. Choosing row 3 sets 128Kbps, while the frequency in
        // the label stays 44.1 kHz.
        assertEquals(1, list.getCheckedItemPosition());
        choose(dialog, list, 3);
        assertEquals(Mp3BitrateMode.MP3_128, Mp3BitrateMode.getCurrent());
        assertEquals("MP3\n128Kbps\n44.1 kHz", label(R.id.mp3_button));

        longPress(R.id.mp3_button).findViewById(R.id.mp3_frequency).performClick();
        dialog = latest();
        list = (ListView) shadowOf(dialog).getView();
        // The MP3 list is every frequency except 96 kHz. Since 96 kHz is row 1 of the full list
        // (see the PCM test), MP3 row 2 is full row 3 and MP3 row 6 is full row 7, here 8 kHz.
        final List<String> freqs = descriptions(FrequencyMode.values());
        freqs.remove("96 kHz");
        assertEquals(freqs, rows(list));
        assertEquals(2, list.getCheckedItemPosition());
        choose(dialog, list, 6);
        assertEquals(FrequencyMode.FREQ_8K, Mp3FrequencyPreference.getCurrent());
        assertEquals("MP3\n128Kbps\n8 kHz", label(R.id.mp3_button));
    }

    @Test
    public void pcmDialogListsEveryFrequency() {
        // The PCM list holds every FrequencyMode value in array order. Row 3 is checked at first,
        // and row 1 is 96 kHz.
        final AlertDialog dialog = longPress(R.id.pcm_button);
        final ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(descriptions(FrequencyMode.values()), rows(list));
        assertEquals(3, list.getCheckedItemPosition());
        choose(dialog, list, 1);
        assertEquals(FrequencyMode.FREQ_96K, PcmFrequencyPreference.getCurrent());
        assertEquals("PCM\n96 kHz", label(R.id.pcm_button));
    }

    private static String checks(MainActivity activity) {
        return checks(activity.getWindow().getDecorView());
    }

    /**
     * Reads the selection_button radio inside each mode button view and formats the states with
     * Arrays.toString.
     */
    private static String checks(View screen) {
        final boolean[] checked = new boolean[BUTTONS.length];
        for (int i = 0; i < BUTTONS.length; i++) {
            final RadioButton radio = screen.findViewById(BUTTONS[i]).findViewById(R.id.selection_button);
            checked[i] = radio.isChecked();
        }
        return Arrays.toString(checked);
    }

    /**
     * Reads from the first activity's screen only.
     */
    private String label(int buttonId) {
        final TextView label = mActivity.findViewById(buttonId).findViewById(R.id.selection_label);
        return label.getText().toString();
    }

    private AlertDialog longPress(int buttonId) {
        mActivity.findViewById(buttonId).performLongClick();
        return latest();
    }

    /**
     * Idles the main looper so the dialog opened by the click is shown. It then takes
     * Robolectric's latest dialog and requires that it is showing.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Clicking a row only marks it. The positive button applies the choice, and idling lets the
     * resulting updates, such as the new label, run.
     */
    private static void choose(AlertDialog dialog, ListView list, int position) {
        list.performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row view is built through the adapter and is expected to be a TextView.
     */
    private static List<String> rows(ListView list) {
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /**
     * Turns AmrEncodeMode or FrequencyMode values into their descriptions in array order. A value
     * of any other type fails the cast.
     */
    private static List<String> descriptions(Object[] modes) {
        final List<String> texts = new ArrayList<>();
        for (Object mode : modes) {
            texts.add(mode instanceof AmrEncodeMode
                    ? ((AmrEncodeMode) mode).getDescription() : ((FrequencyMode) mode).getDescription());
        }
        return texts;
    }
}
