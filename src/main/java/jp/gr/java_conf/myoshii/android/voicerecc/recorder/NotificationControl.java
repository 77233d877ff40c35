/*
 * Static helpers that post and remove a single ongoing recording notification. Both use the same
 * notification id, so posting again replaces the current notification and clearing removes it.
 * Tapping the notification starts the given activity class.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

/**
 * ノティフィケーションの通知に関する処理をまとめたクラス
 */
final class NotificationControl {
    private static final int NOTIFY_ID = 1;
    private static final int REQ_CODE = 1;
    private static final String TAG = NotificationControl.class.getSimpleName();

    private NotificationControl() {
        // インスタンス化されない
    }

    static void showNotification(final Context context,
                                 final Class<? extends Activity> resumeActivityClass) {
        final Intent intent = new Intent(context, resumeActivityClass);
        // With FLAG_CANCEL_CURRENT, any earlier pending intent with this request code and target
        // is cancelled and replaced.
        final PendingIntent pending = PendingIntent.getActivity(
                context,
                REQ_CODE,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        final Bitmap largeIcon = BitmapFactory.decodeResource(
                context.getResources(),
                R.mipmap.recording_large);
        // The ticker is the short text older systems show in the status bar when the notification
        // appears.
        final CharSequence ticker = context.getText(R.string.recording_started);
        final CharSequence contentTitle = context.getText(R.string.app_name);
        final CharSequence contentText = context.getText(R.string.now_recording);

        final Notification notification;
        // The builder is created with the context alone, so no notification channel is set.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.mipmap.recording_small);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(ticker);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(pending);
        builder.setOngoing(true); //ユーザーが消せなくする
        notification = builder.build();

        final NotificationManager notifManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.notify(NOTIFY_ID, notification);
    }

    static void clearNotification(final Context context) {
        // Cancelling when nothing is posted under NOTIFY_ID has no effect.
        Log.d(TAG, "clearNotification()");
        ((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFY_ID);
    }
}
