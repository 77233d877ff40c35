/*
 * Checks the main screen right after launch when the recording folder holds two audio files named
 * by date and time plus one text file. Each of the three mode buttons must carry a label view, and
 * the record button must exist. The recordings list must have exactly the two audio files, with
 * each row showing its file name turned into a date and time.
 */
package jp.gr.java_conf.myoshii.android.voicerecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public final class StartTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    @Test
    public void mainScreenShowsModeButtonsAndRecordings() throws Exception {
        Device.setUp(mStorage.getRoot(), true);
        final File recDir = Utils.getRecDirectory();
        recDir.mkdirs();
        // Names run year-month-day-hour-minute-second. notes.txt must get no row, which the count
        // of 2 below checks.
        new File(recDir, "2024-05-06-07-08-09.wav").createNewFile();
        new File(recDir, "2025-01-02-03-04-05.mp3").createNewFile();
        new File(recDir, "notes.txt").createNewFile();

        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Each mode button is a compound view, so the label is looked up inside that button's own
        // view.
        for (int id : new int[] {R.id.amr_button, R.id.mp3_button, R.id.pcm_button}) {
            assertNotNull(activity.findViewById(id).findViewById(R.id.selection_label));
        }
        assertNotNull(activity.findViewById(R.id.rec_button));
        final ListView list = (ListView) activity.findViewById(R.id.rec_files);
        assertEquals(2, list.getCount());
        // The dates are collected as a set because list order is not checked here. For example,
        // 2024-05-06-07-08-09.wav must show as 2024-05-06 07:08:09.
        final Set<String> dates = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds each row afresh, so rows are read even if the
            // ListView has not laid them out.
            final View row = list.getAdapter().getView(i, null, list);
            dates.add(((TextView) row.findViewById(R.id.date_time)).getText().toString());
        }
        final Set<String> expected = new HashSet<>();
        expected.add("2024-05-06 07:08:09");
        expected.add("2025-01-02 03:04:05");
        assertEquals(expected, dates);
    }
}
