/*
 * Base for dialogs that act on one recording. The file's absolute path travels in the arguments
 * Bundle set by setFileArgument, onCreate turns it into mRecFile, and onSaveInstanceState writes
 * it under the same key so a recreated dialog rebuilds the same RecFile.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;

public abstract class BaseDialogForFile extends DialogFragment {

    private static final String BUNDLE_KEY_FILEPATH = "KeyFilePath";

    protected RecFile mRecFile;


    /**
     * Final so subclasses cannot skip this step; DialogFragment calls onCreate before
     * onCreateDialog, so mRecFile is ready by then.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, and both use BUNDLE_KEY_FILEPATH. A
        // missing Bundle or path throws instead of leaving mRecFile null.
        Bundle args = (savedInstanceState != null) ? savedInstanceState : getArguments();
        if (args == null) {
            throw new IllegalArgumentException("No Arguments specified");
        }
        String filePath = args.getString(BUNDLE_KEY_FILEPATH);
        if (filePath == null) {
            throw new IllegalArgumentException("No file path specified in arguments");
        }
        mRecFile = RecFile.getInstance(filePath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String absPath = mRecFile.getAbsolutePath();
        outState.putString(BUNDLE_KEY_FILEPATH, absPath);
    }

    @UiThread
    protected static void setFileArgument(RecFile recFile, Fragment dialog) {
        String absPath = recFile.getAbsolutePath();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_FILEPATH, absPath);
        dialog.setArguments(args);
    }
}
