/*
 * Plays one recorded file, whose path arrives in the launching intent, by driving the shared
 * SingletonPlayer. It mirrors the player's state in a play/pause toggle, a seek bar and an
 * elapsed-time label. The activity registers as the player's listener, so each state change
 * reaches updateButtons, which swaps the icon and restarts the periodic update task on PLAY. That
 * task polls the position every 250 ms through a static handler. The file is loaded and started
 * only when the player is IDLE, and the player is released only when the activity really finishes.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.player;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.BaseActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecInfoView;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PreferenceHelper;

/**
 * 音声を再生するActivity
 */
public final class PlayerActivity extends BaseActivity implements SingletonPlayer.PlayerEventListener {

    private static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * Milliseconds per seek bar step; a 95,000 ms recording gives a maximum of 950 steps.
     */
    private static final int SEEKBAR_RESOLUTION = 100;
    /**
     * Delay in milliseconds between position updates while playing.
     */
    private static final int SEEKBAR_INTERVAL = 250;
    /**
     * Static, so it is shared across activity instances; onDestroy removes this instance's task
     * from it.
     */
    private static final Handler UPDATE_HANDLER = new Handler();

    /**
     * 再生ボタンのDrawable
     */
    private Drawable mPlayMark;
    /**
     * 一時停止ボタンのDrawable
     */
    private Drawable mPauseMark;

    /**
     * 経過時間を表示するTextView
     */
    private TextView mTimeIndicator;
    /**
     * 現在の再生位置をUIに反映するSeekBar
     */
    private SeekBar mSeekBar;
    /**
     * SeekBarの目盛りの数。録音時間 / 解像度
     */
    private int mSeekbarMax;
    /**
     * 再生・一時停止のトグルボタン
     */
    private ImageButton mPlayButton;

    /**
     * 経過時間を定期的に更新するUIタスク
     */
    private final Runnable mIndicatorUpdateTask = new IndicatorUpdateTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // プレイヤービューの中央揃え有効化オプション
        final LinearLayout playerLayout = findViewById(R.id.player_views);
        if (PreferenceHelper.isCenteringEnabled()) {
            playerLayout.setGravity(Gravity.CENTER);
        } else {
            playerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // A missing path closes the screen before any view, button listener or player listener is
        // set up.
        final String filePath = getIntent().getStringExtra("RecordFilePath");
        if (filePath == null) {
            Log.e(TAG, "Could not retrieve file path.");
            finish();
        } else {
            configureAdView();

            final int iconPxSize = getResources().getDimensionPixelSize(R.dimen.button_icon_size);

            mPlayMark = new PlayMarkDrawable(iconPxSize);
            mPauseMark = new PauseMarkDrawable(iconPxSize);

            mTimeIndicator = findViewById(R.id.player_time_indicator);
            mSeekBar = findViewById(R.id.player_seek_bar);

            mPlayButton = findViewById(R.id.player_play_button);
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPauseButtonAction();
                }
            });

            final View stopButton = findViewById(R.id.player_stop_button);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopButtonAction();
                }
            });

            final RecInfoView recInfoView = findViewById(R.id.rec_info_view);
            recInfoView.setRecFile(RecFile.getInstance(filePath));
            recInfoView.configureForPlayer();

            // Registering before play lets the PLAY transition reach updateButtons, whose views
            // are already assigned above.
            SingletonPlayer.INSTANCE.setEventListener(this);

            // 初回生成時は, Playに遷移させる
            if (SingletonPlayer.INSTANCE.getState() == SingletonPlayer.PlayerState.IDLE) {
                try {
                    SingletonPlayer.INSTANCE.setMediaFile(filePath);
                    play();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without media there is nothing to show: the screen closes.
                    finish();
                    return;
                }
            }

            // When the player was not IDLE, this reads the duration of the file already loaded.
            // Integer division drops the remainder, so 95,430 ms gives 954 steps.
            mSeekbarMax = SingletonPlayer.INSTANCE.getDuration() / SEEKBAR_RESOLUTION;
            mSeekBar.setMax(mSeekbarMax);
            mSeekBar.setOnSeekBarChangeListener(new SeekBarTracker());

            // Runs once even when not playing, so the bar and label show the current position; the
            // task reposts itself only while playing.
            UPDATE_HANDLER.post(mIndicatorUpdateTask);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Syncs the toggle icon with the player's current state each time the screen becomes
        // visible.
        updateButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so the singleton no longer calls back into a destroyed activity, and the shared
        // handler no longer updates its views.
        SingletonPlayer.INSTANCE.setEventListener(null);
        UPDATE_HANDLER.removeCallbacks(mIndicatorUpdateTask);

        // Only a real finish releases the shared player. On a recreation such as a rotation,
        // playback continues, and the new instance rejoins it because the state is not IDLE.
        if (isFinishing()) {
            SingletonPlayer.INSTANCE.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        final boolean keyProcessed;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back acts like the stop button: the first press stops playback, and a press
                // while stopped leaves the screen.
                stopButtonAction();
                keyProcessed = true;
                break;
            default:
                keyProcessed = super.onKeyDown(keyCode, event);
        }

        return keyProcessed;
    }

    @Override
    public void onStateChanged() {
        updateButtons();
    }

    /**
     * IDLE means no media is loaded, so the toggle does nothing.
     */
    private static void playPauseButtonAction() {
        switch (SingletonPlayer.INSTANCE.getState()) {
            case PLAY:
                pause();
                break;
            case PAUSE:
            case STOP:
                play();
                break;
            case IDLE:
            default:
                // do nothing
        }
    }

    private void stopButtonAction() {
        // A second stop press after stopping closes the player screen.
        if (SingletonPlayer.INSTANCE.getState() == SingletonPlayer.PlayerState.STOP) {
            finish();
        } else {
            stop();
        }
    }

    private static void play() {
        SingletonPlayer.INSTANCE.play();
    }

    private static void pause() {
        SingletonPlayer.INSTANCE.pause();
    }

    private static void stop() {
        SingletonPlayer.INSTANCE.stop();
    }

    private void updateButtons() {
        final SingletonPlayer.PlayerState state = SingletonPlayer.INSTANCE.getState();
        switch (state) {
            case PLAY:
                mPlayButton.setImageDrawable(mPauseMark);
                // Each move into PLAY restarts the position updates; the task stops reposting
                // itself once the state leaves PLAY.
                UPDATE_HANDLER.post(mIndicatorUpdateTask);
                break;
            case PAUSE:
                mPlayButton.setImageDrawable(mPlayMark);
                break;
            case STOP:
            case IDLE:
                mPlayButton.setImageDrawable(mPlayMark);
                // Stopping rewinds the player to 0, so the bar is reset to match.
                mSeekBar.setProgress(0);
                break;
        }
    }

    private final class IndicatorUpdateTask implements Runnable {

        @Override
        public void run() {
            // SeekBar Update
            final int progressMsec = SingletonPlayer.INSTANCE.getCurrentPosition();
            // For example, 12,345 ms gives step 123.
            final int seekBarProgress = progressMsec / SEEKBAR_RESOLUTION;
            mSeekBar.setProgress(seekBarProgress);

            // TextView Update
            String elapsedTime = Utils.milliSecToTimeFormat(progressMsec);
            mTimeIndicator.setText(elapsedTime);

            // Rescheduling stops at the last step or once playback is no longer PLAY;
            // updateButtons or the end of a seek drag starts it again.
            if (seekBarProgress < mSeekbarMax && SingletonPlayer.INSTANCE.getState() == SingletonPlayer.PlayerState.PLAY) {
                UPDATE_HANDLER.postDelayed(this, SEEKBAR_INTERVAL);
            }
        }
    }

    private final class SeekBarTracker implements SeekBar.OnSeekBarChangeListener {
        private int mSeekbarProgress;
        private SingletonPlayer.PlayerState mOrgPlayerState;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // NOTE: fromUser : ユーザー操作時はtrue, updateHandlerでのsetProgress時はfalse
            if (fromUser) {
                // Only user drags are recorded, so the task's own setProgress calls never change
                // the seek target.
                mSeekbarProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The state at drag start decides whether playback resumes after the seek; a touch
            // that does not move the thumb seeks to where it is.
            mSeekbarProgress = seekBar.getProgress();
            // Pausing during the drag keeps the task from moving the thumb under the user's
            // finger.
            mOrgPlayerState = SingletonPlayer.INSTANCE.getState();
            if (mOrgPlayerState == SingletonPlayer.PlayerState.PLAY) {
                SingletonPlayer.INSTANCE.pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converting back to milliseconds lands the seek on a whole step: step 123 seeks to
            // 12,300 ms.
            final int progressMsec = mSeekbarProgress * SEEKBAR_RESOLUTION;

            SingletonPlayer.INSTANCE.seek(progressMsec);
            final String restartTimeText = Utils.milliSecToTimeFormat(progressMsec);
            mTimeIndicator.setText(restartTimeText);


            // Playback resumes only if it was playing when the drag began; a paused or stopped
            // player stays that way at the new position.
            if (mOrgPlayerState == SingletonPlayer.PlayerState.PLAY) {
                SingletonPlayer.INSTANCE.play();
                UPDATE_HANDLER.post(mIndicatorUpdateTask);
            }
        }
    }

}
