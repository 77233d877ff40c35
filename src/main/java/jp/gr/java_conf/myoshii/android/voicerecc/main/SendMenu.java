/*
 * Implements the send entry of the file control menu, offering the recording to other apps through
 * a chooser.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.content.Intent;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;

/**
 * [コントロール]ダイアログの"その他の操作"メニュー
 * <li>送信メニュー
 *
 */
final class SendMenu extends FileControlMenu {

    SendMenu() {
        super(R.string.ctl_send);
    }

    @Override
    public void apply(final Activity activity, final RecFile recFile) {
        final Intent intent = recFile.createSendIntent();

        final String message = activity.getString(R.string.ctl_chose_client);
        // The chooser asks every time which app to use, with the title taken from
        // ctl_chose_client.
        final Intent chooser = Intent.createChooser(intent, message);
        activity.startActivity(chooser);
    }
}
