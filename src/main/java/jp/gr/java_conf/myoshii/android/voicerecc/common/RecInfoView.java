/*
 * Shows one recording's date, length, file size, mode and memo in child text views from the
 * layout. setRecFile fills them from a RecFile. The two configure methods set gravity plus a
 * background for the player screen, or gravity plus padding for a dialog.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

/**
 * 録音ファイルに関するデータを表示するためのView.
 */
public final class RecInfoView extends LinearLayout {

    /**
     * Divisor for both steps of the size display, bytes to KB and KB to MB, in powers of 1000, not
     * 1024.
     */
    private static final float SIZE_DIV = 1000;

    private ViewHolder mViewHolder;

    public RecInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecFile(RecFile recFile) {
        // Child views are looked up once, on the first call, and reused afterwards; the layout
        // must contain these ids by then.
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
            mViewHolder.mDateTimeView = findViewById(R.id.date_time);
            mViewHolder.mLengthView = findViewById(R.id.rec_length);
            mViewHolder.mSizeView = findViewById(R.id.file_size);
            mViewHolder.mModeView = findViewById(R.id.rec_mode);
            mViewHolder.mMemoView = findViewById(R.id.memo_text);
        }

        final String dateTimeText = recFile.getDateTime();
        mViewHolder.mDateTimeView.setText(dateTimeText);
        final String durationText = recFile.getDurationText();
        mViewHolder.mLengthView.setText(durationText);
        final String recModeText = recFile.getRecInfo();
        mViewHolder.mModeView.setText(recModeText);

        final float sizeKb = recFile.getFileSize() / SIZE_DIV;
        final String sizeStr;
        // Example: 2,500,000 bytes gives 2500 KB, which is not below 1000, so the view shows
        // "2.5MB" in red; 999,000 bytes shows "999.0KB" in cyan. Locale.US keeps the decimal
        // separator a dot.
        if (sizeKb < SIZE_DIV) {
            sizeStr = String.format(Locale.US, "%.1fKB", sizeKb);
            mViewHolder.mSizeView.setTextColor(Color.CYAN);
        } else {
            final float sizeMb = sizeKb / SIZE_DIV;
            sizeStr = String.format(Locale.US, "%.1fMB", sizeMb);
            mViewHolder.mSizeView.setTextColor(Color.RED);
        }
        mViewHolder.mSizeView.setText(sizeStr);

        final String memo = recFile.getMemo();
        mViewHolder.mMemoView.setText(memo);
    }

    public void configureForPlayer() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.shape_rectangle_border);
    }

    public void configureForDialog() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding values are in pixels.
        setPadding(0, 30, 0, 30);
    }

    /**
     * Caches the child views so setRecFile does not search the layout on every call.
     */
    private static final class ViewHolder {
        TextView mDateTimeView;
        TextView mLengthView;
        TextView mSizeView;
        TextView mModeView;
        TextView mMemoView;
    }

}
