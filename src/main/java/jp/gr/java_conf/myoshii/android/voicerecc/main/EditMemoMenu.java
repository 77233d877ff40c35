/*
 * Menu entry titled with ctl_edit_memo; its apply opens an EditMemoDialog for the chosen recording
 * through Utils.showDialog.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

final class EditMemoMenu extends FileControlMenu {

    EditMemoMenu() {
        super(R.string.ctl_edit_memo);
    }

    @Override
    public void apply(Activity activity, RecFile recFile) {
        DialogFragment dialog = EditMemoDialog.newInstance(recFile);
        Utils.showDialog(activity, dialog);
    }
}
