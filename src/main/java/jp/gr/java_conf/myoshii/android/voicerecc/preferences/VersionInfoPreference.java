/*
 * A settings row whose summary is the app's version name; tapping it opens the update notes
 * dialog.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

public final class VersionInfoPreference extends Preference {
    public VersionInfoPreference(final Context c, final AttributeSet attrs) {
        super(c, attrs);

        final PackageManager packMan = c.getPackageManager();
        try {
            final String packageName = c.getPackageName();
            final PackageInfo packageInfo =
                    packMan.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            setSummary(packageInfo.versionName);
        } catch (final PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            setSummary("No version information");
        }
    }

    @Override
    protected void onClick() {
        final Context context = getContext();
        // A fresh dialog is built on each tap, so the notes asset is read again every time.
        final Dialog dialog = new UpdateInfoDialog(context);
        dialog.show();
    }
}
