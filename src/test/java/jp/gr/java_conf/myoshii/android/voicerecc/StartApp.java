package jp.gr.java_conf.myoshii.android.voicerecc;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;

/**
 * The start: runs the app under Robolectric as the launcher would, with the device's storage in
 * device-storage/, prints what the main screen shows and writes target/main-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp(new File("device-storage").getAbsoluteFile(), true);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The store's answer comes through the main looper: give it a second.
        final long verified = System.currentTimeMillis() + 1000;
        // The condition watches only the clock, so this idles for about one second, well inside
        // idleUntil's ten-second limit.
        Device.idleUntil(() -> System.currentTimeMillis() > verified);
        final StringBuilder out = new StringBuilder("Main screen\n");
        for (int id : new int[] {R.id.amr_button, R.id.mp3_button, R.id.pcm_button}) {
            final View button = activity.findViewById(id);
            // Each mode button is a compound view whose radio button and label share ids across
            // the three buttons, so they are looked up inside it. Example: a checked button
            // labelled "A\nB" prints "  (*) A / B".
            final boolean checked = ((RadioButton) button.findViewById(R.id.selection_button)).isChecked();
            final CharSequence label = ((TextView) button.findViewById(R.id.selection_label)).getText();
            out.append(checked ? "  (*) " : "  ( ) ").append(label.toString().replace("\n", " / ")).append('\n');
        }
        out.append("  [").append(((TextView) activity.findViewById(R.id.rec_button)).getText()).append("]\n");
        final ListView list = (ListView) activity.findViewById(R.id.rec_files);
        out.append("Recordings in ").append(jp.gr.java_conf.myoshii.android.voicerecc.common.Utils.getRecDirectory())
                .append(": ").append(list.getCount()).append('\n');
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built straight from the adapter, so every entry is printed, including ones
            // not laid out on screen.
            final View row = list.getAdapter().getView(i, null, list);
            out.append("  ").append(text(row, R.id.date_time)).append("  ").append(text(row, R.id.rec_length))
                    .append("  ").append(text(row, R.id.file_size)).append("  ").append(text(row, R.id.rec_mode))
                    .append("  ").append(text(row, R.id.memo_text)).append('\n');
        }
        System.out.print(out);

        final View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The class's NATIVE graphics mode is
        // what lets drawing into it produce pixels.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        final File png = new File("target/main-screen.png").getAbsoluteFile();
        // The target folder must already exist for FileOutputStream. The quality of 100 is
        // ignored, because PNG is lossless.
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen written to " + png);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
