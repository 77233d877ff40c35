/*
 * Shows the recordings in a scrolling list backed by a RecFileAdapter created in the constructor.
 * A tap marks the file as selected and opens the control dialog; a long press marks it and opens
 * the delete dialog. MainFragment reaches the adapter through configureModes and addRecFile.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.gr.java_conf.myoshii.android.voicerecc.common.LogHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

/**
 * [トップ]画面の録音ファイル一覧
 * <li>録音ファイル数は多くなるため、スクロールするようにした
 *
 */
public final class RecFileListView extends ListView
    implements AdapterView.OnItemClickListener,
               AdapterView.OnItemLongClickListener {

    private static final String TAG = RecFileListView.class.getSimpleName();

    private final RecFileAdapter mRecFileAdapter;

    public RecFileListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mRecFileAdapter = new RecFileAdapter(context);
        setAdapter(mRecFileAdapter);

        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view, final int position, final long id) {
        // A null item is logged and ignored instead of opening a dialog.
        final RecFile recFile = (RecFile) parent.getItemAtPosition(position);

        if (recFile == null) {
            LogHelper.w(TAG, "Can't find selected file : " + position);
        } else {
            // The file is marked as selected before the dialog is shown; the dialog receives the
            // same RecFile.
            recFile.select();

            final DialogFragment dialog = FileControlDialog.newInstance(recFile);
            Activity activity = (Activity) getContext();
            Utils.showDialog(activity, dialog);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
                                   final View view, final int position,
                                   final long id) {
        boolean handled;
        final RecFile recFile = (RecFile) parent.getItemAtPosition(position);
        if (recFile == null) {
            LogHelper.w(TAG, "Can not find selected file : " + position);
            // Returning false leaves the long press unconsumed when no file is found at that
            // position.
            handled = false;
        } else {
            recFile.select();

            final DialogFragment dialog = FileDeleteDialog.newInstance(recFile);
            Activity activity = (Activity) getContext();
            Utils.showDialog(activity, dialog);
            // Returning true keeps the long press from also firing onItemClick, so only the delete
            // dialog opens.
            handled = true; // handled
        }
        return handled;
    }

    void configureModes() {
        mRecFileAdapter.configureModes();
    }

    void addRecFile(final RecFile recFile) {
        // The file is appended at the end, and the list is re-sorted only by the next
        // configureModes.
        mRecFileAdapter.add(recFile);
    }
}
