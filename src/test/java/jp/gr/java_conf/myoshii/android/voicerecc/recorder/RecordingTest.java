/*
 * Shared setup and steps for the recording tests. Each test gets a temporary folder with Device
 * set up on it, and a microphone that plays TONE. start() taps record on the main screen and
 * builds the recorder activity from the intent it started. dialogMessage and ok share mHandled, so
 * that a wait skips a dialog already answered. finishToMain hands the result back and checks the
 * single list row. SingletonRecorder lives across tests, so @After stops it and waits before the
 * next test begins.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;

/** Base of the recording tests: from the main screen's record button to the new row. */
@RunWith(RobolectricTestRunner.class)
public abstract class RecordingTest {
    /**
     * Subclasses compare the recorded samples with this tone.
     */
    static final short[] TONE = Device.tone(1000, 20000, 8000);
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();
    MainActivity mMain;
    Intent mIntent;
    ActivityController<RecorderActivity> mRecController;
    RecorderActivity mRec;
    /**
     * The dialog ok() last pressed. dialogMessage waits for a different one.
     */
    private AlertDialog mHandled;

    @Before
    public void setUpDevice() throws Exception {
        Device.setUp(mFolder.getRoot(), false);
        Device.microphone(TONE);
    }

    @After
    public void stopRecorder() {
        // The singleton outlives the activity, so it must be stopped before the next test starts.
        SingletonRecorder.INSTANCE.stop();
        Device.idleUntil(() -> !SingletonRecorder.INSTANCE.isRecording());
    }

    /** Taps the record button and builds the recorder screen it asks for. */
    void start() {
        // Clears dialogs from an earlier start(), so "latest" refers only to this run. The 3GPP
        // test calls start() twice.
        ShadowAlertDialog.reset();
        mHandled = null;
        mMain = Robolectric.setupActivity(MainActivity.class);
        mMain.findViewById(R.id.rec_button).performClick();
        // This intent is reused by finishToMain to deliver the result.
        mIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        mRecController = Robolectric.buildActivity(RecorderActivity.class, mIntent).setup();
        mRec = mRecController.get();
    }

    /** Waits for an alert dialog not yet answered and returns its message. */
    String dialogMessage() {
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != mHandled
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses OK on the latest dialog and returns the next one that shows, if any. */
    AlertDialog ok() {
        final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        mHandled = shown;
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // When the activity finishes without a new dialog, this returns the dialog that was just
        // pressed.
        Device.idleUntil(() -> mRec.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != shown);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Hands the recorder's result to the main screen; checks the new row and returns its file. */
    File finishToMain(String memo) {
        assertTrue(mRec.isFinishing());
        shadowOf(mMain).receiveResult(mIntent, shadowOf(mRec).getResultCode(), shadowOf(mRec).getResultIntent());
        final File file = new File(shadowOf(mRec).getResultIntent().getStringExtra("RecordFilePath"));
        final ListView list = mMain.findViewById(R.id.rec_files);
        // Exactly one row, because each test's folder starts empty.
        assertEquals(1, list.getCount());
        final View row = list.getAdapter().getView(0, null, list);
        assertEquals(memo, text(row, R.id.memo_text));
        assertEquals(text(R.id.rec_mode_text), text(row, R.id.rec_mode));
        // The length must be under ten seconds.
        assertTrue(text(row, R.id.rec_length).matches("00:00:0\\d"));
        // Uses 1000 bytes per KB, one decimal and the US locale for the dot, so 16044 bytes gives
        // "16.0KB".
        assertEquals(String.format(Locale.US, "%.1fKB", file.length() / 1000f), text(row, R.id.file_size));
        return file;
    }

    void clickText(int textId, int times) {
        final ArrayList<View> views = new ArrayList<>();
        mRec.getWindow().getDecorView().findViewsWithText(views, mRec.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        for (int i = 0; i < times; i++) {
            // Clicks only the first view whose text matches.
            views.get(0).performClick();
        }
    }

    String text(int id) {
        return text(mRec.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void pref(int key, boolean value) {
        // commit() writes synchronously, so the value is stored before start() reads it.
        ContextHelper.INSTANCE.getDefaultSharedPreferences().edit()
                .putBoolean(ContextHelper.INSTANCE.getString(key), value).commit();
    }

}
