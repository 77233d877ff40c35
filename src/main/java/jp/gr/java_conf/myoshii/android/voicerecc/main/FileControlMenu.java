/*
 * Abstract menu action for a recording: each subclass fixes a string resource for its row title
 * and implements apply to act on the chosen file in the host activity.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;

import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;

/**
 * ファイル操作ダイアログにおける、ファイルに対してのメニュー操作項目を表すクラスです。
 */
abstract class FileControlMenu {

    private final int mTitleResId;


    FileControlMenu(int titleResId) {
        mTitleResId = titleResId;
    }

    final int getTitleResId() {
        return mTitleResId;
    }

    /**
     * メニューに対して処理を適用します。
     *
     * @param activity ホストアクティビティ
     * @param recFile メニュー適用する対象のファイル
     */
    abstract void apply(final Activity activity, final RecFile recFile);
}
