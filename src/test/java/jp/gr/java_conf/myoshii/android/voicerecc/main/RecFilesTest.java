/*
 * Checks the list of recordings on the main screen and the dialog a row opens. setUp writes three
 * recordings and starts the activity: a 2500-byte WAV with a content-provider entry, a
 * 3,400,000-byte MP3 that begins with an empty ID3 tag and has no entry, and a 44-byte WAV. Tests
 * read rows by child position, and the h1000dp qualifier gives a screen tall enough that all rows
 * are laid out. Dialogs are driven through their list items and buttons, with the main looper
 * idled after each step.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.common.CpUtils;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Id3V23Tag;
import jp.gr.java_conf.myoshii.android.voicerecc.common.MetaData;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.player.PlayerActivity;

/** The list of recordings, its rows and the file control dialog: edit memo, send and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public final class RecFilesTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    private File mWav;
    private File mMp3;
    private ActivityController<MainActivity> mController;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        Device.setUp(mStorage.getRoot(), false);
        // The WAV has an entry as the recorder makes it; the MP3 (empty ID3 tag, as the recorder
        // starts it) has none, so its duration is unknown.
        mWav = rec("2024-05-06-07-08-09.wav", 2500);
        // The entry gives 65,000 ms, shown as 00:01:05, the mode text PCM 44.1kHz and the memo
        // hello.
        CpUtils.addEntry(new MetaData(mWav, 65_000, "PCM 44.1kHz", "hello"));
        mMp3 = rec("2025-01-02-03-04-05.mp3", 3_400_000);
        // 44 bytes with no provider entry.
        rec("2023-11-12-13-14-15.wav", 44);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mList = (ListView) mController.get().findViewById(R.id.rec_files);
        idle();
    }

    @Test
    public void listShowsRowsInSortOrderAndCentring() {
        // The default order is newest first. Sizes use units of 1000, so 2500 bytes shows as 2.5KB
        // and 3,400,000 as 3.4MB. The MP3 without an entry shows --:--:-- and an empty memo.
        assertEquals(3, mList.getCount());
        assertRow(0, "2025-01-02 03:04:05", "--:--:--", "3.4MB", "MP3", "");
        assertRow(1, "2024-05-06 07:08:09", "00:01:05", "2.5KB", "PCM 44.1kHz", "hello");
        assertEquals("2023-11-12 13:14:15", text(row(2), R.id.date_time));
        assertEquals(Gravity.LEFT, gravity(0));

        // The preferences are committed synchronously before the pause and resume, and the list is
        // checked after that resume.
        ContextHelper.INSTANCE.getDefaultSharedPreferences().edit()
                .putString(str(R.string.key_sort_mode), "ASCENDING")
                .putBoolean(str(R.string.key_rec_info_center), true).commit();
        mController.pause().resume();
        idle();
        assertEquals("2023-11-12 13:14:15", text(row(0), R.id.date_time));
        assertEquals("2025-01-02 03:04:05", text(row(2), R.id.date_time));
        assertEquals(Gravity.CENTER_HORIZONTAL, gravity(0));
    }

    @Test
    public void tapRowOpensControlDialogActingOnThatFile() {
        // Row 1 is the WAV with the memo hello. The dialog's custom title shows its date, and its
        // list offers play, edit memo, send and delete in that order.
        final AlertDialog dialog = tapRow(1);
        assertEquals("2024-05-06 07:08:09",
                text(shadowOf(dialog).getCustomTitleView(), R.id.date_time));
        final ListView menu = (ListView) shadowOf(dialog).getView();
        final int[] titles = {R.string.ctl_play, R.string.ctl_edit_memo, R.string.ctl_send, R.string.ctl_delete};
        assertEquals(titles.length, menu.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(str(titles[i]), ((TextView) menu.getAdapter().getView(i, null, menu)).getText());
        }
        // Play closes the dialog and starts PlayerActivity with the file's absolute path in
        // RecordFilePath.
        shadowOf(menu).performItemClick(0);
        idle();
        assertFalse(dialog.isShowing());
        final Intent play = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(mWav.getAbsolutePath(), play.getStringExtra("RecordFilePath"));
    }

    @Test
    public void editMemoStoresItWritesId3AndShowsItInRow() throws Exception {
        // Row 0 is the MP3, which has no memo yet.
        EditText edit = editMemo(0);
        assertEquals("", edit.getText().toString());
        edit.setText("new memo");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("new memo", CpUtils.queryMetaDataByFile(mMp3).getMemo());
        assertEquals("new memo", text(mList.getChildAt(0), R.id.memo_text));
        // The bytes are read as Latin-1 so each byte becomes one char. The file must start with an
        // ID3 v2.3 header and contain a COMM frame followed later by the memo in UTF-16BE.
        assertTrue(latin1(Files.readAllBytes(mMp3.toPath()))
                .matches("(?s)ID3\\x03.*COMM.*" + latin1("new memo".getBytes(StandardCharsets.UTF_16BE)) + ".*"));

        edit = editMemo(0);
        assertEquals("new memo", edit.getText().toString());
        edit.setText("dropped");
        // Cancel drops the edited text, so the provider and the row keep "new memo".
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("new memo", CpUtils.queryMetaDataByFile(mMp3).getMemo());
        assertEquals("new memo", text(mList.getChildAt(0), R.id.memo_text));

        // A WAV keeps its bytes: no ID3 tag there.
        final byte[] wav = Files.readAllBytes(mWav.toPath());
        editMemo(1).setText("wav memo");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("wav memo", CpUtils.queryMetaDataByFile(mWav).getMemo());
        assertTrue(java.util.Arrays.equals(wav, Files.readAllBytes(mWav.toPath())));

        // A memo too long for the MP3's tag is still stored; the file stays as it was.
        final byte[] mp3 = Files.readAllBytes(mMp3.toPath());
        final String longMemo = String.join("", Collections.nCopies(1000, "m"));
        editMemo(0).setText(longMemo);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(longMemo, CpUtils.queryMetaDataByFile(mMp3).getMemo());
        assertArrayEquals(mp3, Files.readAllBytes(mMp3.toPath()));
    }

    @Test
    public void sendOpensChooserAroundSendIntent() {
        // Row 1, item 2 is send for the WAV.
        menu(1, 2);
        final Intent chooser = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/x-wav", send.getType());
        assertEquals(Uri.fromFile(mWav), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins the app name, date, duration in ms, mode and memo with commas.
        assertEquals("VoiceRecc,2024-05-06 07:08:09,65000,PCM 44.1kHz,hello",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksAndRemovesFileEntryAndRow() {
        // Row 1, item 3 asks to delete the WAV. Cancelling keeps the file, its provider entry and
        // all three rows, and shows no toast.
        menu(1, 3);
        assertConfirm();
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(mWav.exists());
        assertNotNull(CpUtils.queryUriByFile(mWav));
        assertEquals(3, mList.getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A long press on a row goes straight to the delete confirmation.
        longPress(1);
        assertConfirm();
        // Another file selected meanwhile: the one the dialog shows is deleted.
        RecFile.getInstance(mMp3).select();
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mMp3.exists());
        assertFalse(mWav.exists());
        assertNull(CpUtils.queryUriByFile(mWav));
        // The 2023 recording moves up to row 1 once the WAV's row is gone.
        assertEquals(2, mList.getCount());
        assertEquals("2023-11-12 13:14:15", text(row(1), R.id.date_time));
        assertEquals(str(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates the file in the recording folder. An MP3 first gets the empty ID3 tag written, then
     * setLength makes the file exactly size bytes long.
     */
    private static File rec(String name, int size) throws Exception {
        final File file = new File(Utils.getRecDirectory(), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            if (name.endsWith(".mp3")) {
                out.write(Id3V23Tag.createEmptyTag());
            }
            out.setLength(size);
        }
        return file;
    }

    private AlertDialog tapRow(int position) {
        // The tap goes through the list's item click, and the dialog is taken once the looper has
        // idled.
        shadowOf(mList).performItemClick(position);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the row's control dialog and clicks the menu item at the given position: 0 play, 1
     * edit memo, 2 send, 3 delete.
     */
    private void menu(int row, int item) {
        shadowOf((ListView) shadowOf(tapRow(row)).getView()).performItemClick(item);
        idle();
    }

    private EditText editMemo(int row) {
        menu(row, 1);
        // The memo dialog's view is the EditText itself.
        return (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    private static void assertConfirm() {
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(str(R.string.delete_confirm_title), shadowOf(dialog).getMessage());
    }

    /**
     * Clicks a button of the newest dialog and idles so its action completes.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Holds a finger on the row until the long press fires. */
    private void longPress(int position) {
        // Touches at x 10, halfway down the row. Between down and up, the looper is advanced 200
        // ms past the long-press timeout, so the pending long press fires while the finger is
        // still down.
        final View row = mList.getChildAt(position);
        final long t = SystemClock.uptimeMillis();
        final float y = row.getTop() + row.getHeight() / 2f;
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    private void assertRow(int position, String... texts) {
        final int[] ids = {R.id.date_time, R.id.rec_length, R.id.file_size, R.id.rec_mode, R.id.memo_text};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(row(position), ids[i]));
        }
    }

    private View row(int position) {
        return mList.getChildAt(position);
    }

    /**
     * Only the horizontal part of the row's gravity is compared.
     */
    private int gravity(int position) {
        return ((LinearLayout) row(position)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * ISO-8859-1 maps every byte to exactly one char, so byte patterns can be matched with a
     * regex.
     */
    private static String latin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static String str(int resId) {
        return ContextHelper.INSTANCE.getString(resId);
    }

    /**
     * Runs main-looper tasks due within the next 100 ms of looper time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
