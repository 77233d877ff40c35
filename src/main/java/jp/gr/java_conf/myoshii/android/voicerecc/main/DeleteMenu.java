/*
 * Menu entry titled with ctl_delete; its apply opens a FileDeleteDialog for the chosen recording,
 * tagged with its class name through Utils.showDialog.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

final class DeleteMenu extends FileControlMenu {

    DeleteMenu() {
        super(R.string.ctl_delete);
    }

    @Override
    public void apply(Activity activity, RecFile recFile) {
        DialogFragment dialog = FileDeleteDialog.newInstance(recFile);
        Utils.showDialog(activity, dialog);
    }
}
