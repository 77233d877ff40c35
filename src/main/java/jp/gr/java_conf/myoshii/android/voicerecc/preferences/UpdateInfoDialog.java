/*
 * Builds a dialog with no title bar that shows update notes, read from a text asset chosen by the
 * default locale, and sizes it relative to the screen. The constructor sets the layout, wires the
 * close button to dismiss, loads the text into the TextView, then applies the size.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Constants;

public final class UpdateInfoDialog extends Dialog {
    public UpdateInfoDialog(final Context context) {
        super(context);

        // Window features have to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_info_dialog);

        final View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        final String infoString = readInfo();
        final TextView textView = findViewById(R.id.update_info);
        textView.setText(infoString);

        setSize();
    }

    /**
     * Uses 90% of the screen width and 70% of its height; a 1080x1920 display gives 972x1344
     * pixels. With no window, nothing is changed.
     */
    private void setSize() {
        final Context context = getContext();
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final int dialogWidth = (int) (metrics.widthPixels * 0.9f);
        final int dialogHeight = (int) (metrics.heightPixels * 0.7f);

        final Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = dialogWidth;
            params.height = dialogHeight;
        }
    }

    private String readInfo() {
        final Context context = getContext();
        final AssetManager assets = context.getAssets();
        final Locale locale = Locale.getDefault();

        final String infoFile;
        // Only a default locale equal to Japanese language with Japan region picks the Japanese
        // notes. Japanese without that region, or any other locale, gets the English file.
        if (locale.equals(Locale.JAPAN)) {
            infoFile = "update_info_jp.txt";
        } else {
            infoFile = "update_info_en.txt";
        }

        final BufferedReader bufferedReader;
        try {
            final InputStream inputStream = assets.open(infoFile);
            final InputStreamReader inputStreamReader =
                new InputStreamReader(inputStream, Constants.CHARSET_UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
        } catch (final IOException ex) {
            ex.printStackTrace();
            // If the asset can't be opened, the text view is given null as its text.
            return null;
        }

        final StringBuilder stringBuilder = new StringBuilder();
        try {
            String tmp;
            // Each line gets a trailing newline, so the result ends with one. A read error keeps
            // the lines read so far.
            while ((tmp = bufferedReader.readLine()) != null) {
                stringBuilder.append(tmp + "\n");
            }
        } catch (final IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Closing the outer reader also closes the reader and asset stream it wraps.
                bufferedReader.close();
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }
}
