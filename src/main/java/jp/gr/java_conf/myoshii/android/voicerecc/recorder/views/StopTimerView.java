/*
 * Shows the time left before recording stops and blinks as it nears zero. update switches between
 * black "Stop hh:mm:ss" text and a dim default, changing colour only on transitions tracked by
 * mStopTimerEffective. It then chooses a blink: none when unset or at 30 s or more, 500 ms pulses
 * from 10 s to under 30 s, and 200 ms pulses below 10 s. One AlphaAnimation is reused, and
 * mPlayingAnimation and mLongBlink keep it from being restarted or re-timed on every call.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

public final class StopTimerView extends AppCompatTextView {

    private static final long LONG_BLINK = 500L;
    private static final long SHORT_BLINK = 200L;

    private static final long LONG_BLINK_TIME = 30_000L;
    private static final long SHORT_BLINK_TIME = 10_000L;

    private static final int ON_COLOR = 0xff000000;
    private static final int OFF_COLOR = ContextHelper.INSTANCE.getColor(R.color.dim_gray);
    private final Animation mBlinkAnim;
    private static final String DEFAULT_TEXT = "Stop --:--:--";

    private boolean mPlayingAnimation = false;
    private boolean mLongBlink = false;
    private boolean mStopTimerEffective = false;

    public StopTimerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(DEFAULT_TEXT);

        mBlinkAnim = new AlphaAnimation(0.0f, 1.0f);
        mBlinkAnim.setRepeatMode(Animation.REVERSE);
        mBlinkAnim.setRepeatCount(Animation.INFINITE);
        // Short, as mLongBlink starts false, so a first update below ten seconds blinks too.
        mBlinkAnim.setDuration(SHORT_BLINK);
    }

    // レコーダの残り時間で表示を更新して描画.
    void update(final long remainingMsec) {
        if (remainingMsec > 0) {   // 通常モード
            if (! mStopTimerEffective) {
                setTextColor(ON_COLOR);
                mStopTimerEffective = true;
            }

            final String stopText = "Stop " + Utils.milliSecToTimeFormat(remainingMsec);
            setText(stopText);
        } else {    // 設定なしモード
            if (mStopTimerEffective) {
                setTextColor(OFF_COLOR);
                setText(DEFAULT_TEXT);
                mStopTimerEffective = false;
            }
        }

        // Examples: 30,000 ms is not below LONG_BLINK_TIME, so there is no blink; 25,000 ms gives
        // a long blink; 9,000 ms gives a short blink.
        if (remainingMsec <= 0) {
            blinkStop();
        } else if (remainingMsec < SHORT_BLINK_TIME) {
            blinkStart(false);
        } else if (remainingMsec < LONG_BLINK_TIME) {
            blinkStart(true);
        } else {
            blinkStop();
        }
    }

    private void blinkStart(final boolean longBlink) {
        // The duration changes only when the blink band changes. An animation already playing is
        // not restarted here.
        if (longBlink != mLongBlink) {
            if (longBlink) {
                mBlinkAnim.setDuration(LONG_BLINK);
            } else {
                mBlinkAnim.setDuration(SHORT_BLINK);
            }
            mLongBlink = longBlink;
        }

        if (! mPlayingAnimation) {
            startAnimation(mBlinkAnim);
            mPlayingAnimation = true;
        }
    }

    private void blinkStop() {
        // Clears only when this class started the animation, and resets the flag so the next
        // blinkStart starts it again.
        if (mPlayingAnimation) {
            clearAnimation();
            mPlayingAnimation = false;
        }
    }
}
