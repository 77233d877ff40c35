/*
 * Implements the play entry of the file control menu by opening PlayerActivity for the chosen
 * recording.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.content.Intent;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.player.PlayerActivity;

/**
 * [コントロール]ダイアログの"その他の操作"メニュー
 * <li>再生メニュー
 *
 */
final class PlayMenu extends FileControlMenu {

    PlayMenu() {
        super(R.string.ctl_play);
    }

    @Override
    public void apply(final Activity activity,
                      final RecFile recFile) {
        final Intent intent = new Intent(activity, PlayerActivity.class);
        // TODO エンコードファイルと処理すべきでない
        final String filePath = recFile.getAbsolutePath();
        // The absolute path travels under the same "RecordFilePath" key that MainFragment reads
        // from the recorder's result.
        intent.putExtra("RecordFilePath", filePath);
        activity.startActivity(intent);
    }
}
