/*
 * Feeds the top screen's list with the recordings found in the recording directory, drawing each
 * one as a RecInfoView. On construction it scans the directory for matching file names and
 * registers itself with RecFile, so that info changes redraw the list and deletions remove the
 * item. configureModes applies the stored centering and sort-order preferences and must be called
 * for them to take effect.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Constants;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecInfoView;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PreferenceHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.SortMode;

/**
 * [トップ]画面の録音ファイル一覧
 *
 */
final class RecFileAdapter extends ArrayAdapter<RecFile>
    implements RecFile.OnRecInfoChangedListener {

    /**
     * find() accepts a name if FILENAME_PATTERN matches any part of it, not only the whole name.
     */
    private static final FilenameFilter FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String filename) {
            final Matcher matcher = Constants.FILENAME_PATTERN.matcher(filename);
            return matcher.find();
        }
    };

    /**
     * Both comparators rely on RecFile's natural order; DESCEND swaps the arguments to reverse it.
     */
    private static final Comparator<RecFile> ASCEND = new Comparator<RecFile>() {
        @Override
        public int compare(final RecFile object1, final RecFile object2) {
            return object1.compareTo(object2);
        }
    };

    private static final Comparator<RecFile> DESCEND = new Comparator<RecFile>() {
        @Override
        public int compare(final RecFile object1, final RecFile object2) {
            return object2.compareTo(object1);
        }
    };

    private final LayoutInflater mInflater;

    private boolean mCentering;

    RecFileAdapter(final Context context) {
        // The resource id 0 is unused because getView inflates its own row layout; the list is
        // kept by the adapter, so later add() and remove() calls change it.
        super(context, 0, listRecFiles());
        mInflater = LayoutInflater.from(context);

        RecFile.setInfoChangeListener(this);
    }

    @NonNull
    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        RecInfoView recInfoView = (RecInfoView) convertView;
        if (recInfoView == null) {
            recInfoView = (RecInfoView) mInflater.inflate(
                    R.layout.rec_info, parent, false
            );
        }

        // Gravity is set on every call, because a recycled view keeps whatever gravity it was last
        // given.
        if (mCentering) {
            recInfoView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            recInfoView.setGravity(Gravity.LEFT);
        }

        final RecFile recFile = getItem(position);
        if (recFile != null) {
            recInfoView.setRecFile(recFile);
        }

        return recInfoView;
    }

    @Override
    public void onRecInfoChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onDeleteItem(final RecFile recFile) {
        // Called when a file is deleted, so the row disappears without a fresh directory scan.
        remove(recFile);
    }

    void configureModes() {
        mCentering = PreferenceHelper.isInfoCenteringEnabled();

        final SortMode sortMode = SortMode.getCurrent();
        // Any mode other than ASCENDING, including a new one added later, sorts in descending
        // order.
        if (sortMode == SortMode.ASCENDING) {
            sort(ASCEND);
        } else {
            sort(DESCEND);
        }

        notifyDataSetChanged();
    }

    @UiThread
    private static List<RecFile> listRecFiles() {
        final File recDirectory = Utils.getRecDirectory();
        // listFiles returns null when the directory is missing or cannot be read, and the list is
        // then left empty instead of failing.
        final File[] files = recDirectory.listFiles(FILE_FILTER);
        final List<RecFile> fileList = new LinkedList<>();
        if (files != null) {
            for (final File file : files) {
                final RecFile recFile = RecFile.getInstance(file);
                fileList.add(recFile);
            }
        }
        return fileList;
    }
}
