/*
 * Holds the app's one MediaPlayer and a state value kept beside it: IDLE until a file is loaded,
 * then STOP, PLAY or PAUSE. setMediaFile must come first, because the position, duration, seek and
 * transport calls all use the player it creates. play, pause and stop act only when the state
 * actually changes, and each then notifies the registered listener. release returns the state to
 * IDLE, so the next setMediaFile builds a new player.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.player;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * シングルトンをenumで実装したプレイヤー
 */
public enum SingletonPlayer {
    INSTANCE;

    private static final String TAG = SingletonPlayer.class.getSimpleName();
    private MediaPlayer mPlayer;
    /**
     * IDLE means no prepared player; PlayerActivity loads a file only in this state.
     */
    private PlayerState mCurrentState = PlayerState.IDLE;
    private PlayerEventListener mListener;

    public PlayerState getState() {
        return mCurrentState;
    }

    public void setMediaFile(String filePath) throws IOException {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the media runs the same stop path, which rewinds and
                // notifies the listener.
                stop();
            }
        });
        mPlayer.setDataSource(filePath);
        mPlayer.prepare();

        // prepare is synchronous, so STOP is reached only once the file is ready; a failure throws
        // before the state changes.
        mCurrentState = PlayerState.STOP;
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seek(int msec) {
        mPlayer.seekTo(msec);
    }

    public void play() {
        if (mCurrentState != PlayerState.PLAY) {
            mPlayer.start();
            mCurrentState = PlayerState.PLAY;

            if (mListener != null) {
                mListener.onStateChanged();
            }
        }
    }

    public void stop() {
        if (mCurrentState != PlayerState.STOP) {
            try {
                mPlayer.seekTo(0);
                mPlayer.stop();
                // After stop the player must be prepared again before start; preparing before this
                // returns lets a play right after start at once.
                mPlayer.prepare();
            } catch (IllegalStateException | IOException ex) {
                Log.e(TAG, "Exception in SingletonPlayer.stop()");
                ex.printStackTrace();
            }
            // Set even when rewinding or preparing threw, so the listener still sees a stopped
            // player.
            mCurrentState = PlayerState.STOP;

            if (mListener != null) {
                mListener.onStateChanged();
            }
        }
    }

    public void pause() {
        if (mCurrentState != PlayerState.PAUSE) {
            mPlayer.pause();
            mCurrentState = PlayerState.PAUSE;

            if (mListener != null) {
                mListener.onStateChanged();
            }
        }
    }

    public void release() {
        // まだ一度もメディアが設定されていない場合
        if (mPlayer == null) {
            mCurrentState = PlayerState.IDLE;
            return;
        }
        try {
            mPlayer.reset();
            mPlayer.release();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Player release error : " + ex.toString());
        } finally {
            // The finally block returns to IDLE even when reset throws, so the activity will load
            // the file again next time.
            mCurrentState = PlayerState.IDLE;
        }
    }

    /**
     * Package-private, so only classes in this package can register; at most one listener is held,
     * and null removes it.
     */
    void setEventListener(PlayerEventListener listener) {
        mListener = listener;
    }

    /**
     * 再生状態
     */
    public enum PlayerState {
        IDLE, STOP, PLAY, PAUSE
    }

    /**
     * イベントリスナ
     */
    interface PlayerEventListener {
        void onStateChanged();
    }

}
