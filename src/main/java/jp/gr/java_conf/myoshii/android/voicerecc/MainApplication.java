/*
 * Initializes the ContextHelper and AnalyticsHelper singletons with the application when the
 * process starts, before any activity is created.
 */
package jp.gr.java_conf.myoshii.android.voicerecc;

import android.app.Application;

import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;

public final class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        ContextHelper.INSTANCE.initialize(this);
        AnalyticsHelper.INSTANCE.initialize(this);
    }
}
