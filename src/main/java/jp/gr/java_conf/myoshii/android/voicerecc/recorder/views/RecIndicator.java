/*
 * A compound layout that shows recording status: elapsed time, a level meter, a red-circle
 * indicator, the remaining stop time and the gain value. onFinishInflate finds the child views by
 * id, so the inflated layout must contain all five before any other method runs. update polls the
 * shared recorder and pushes elapsed time, peak level and remaining time to the children. Callers
 * set the gain text and the red-circle animation separately.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.Recordable;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.SingletonRecorder;

public final class RecIndicator extends LinearLayout {

    /**
     * Resolved once when the class loads, through ContextHelper, not once per view.
     */
    private static final int GAIN_ZERO = ContextHelper.INSTANCE.getColor(R.color.dim_gray);
    private static final int GAIN_ADJ_EFFECTIVE = 0xff000000;

    private TextView mTimeIndicate;
    private LevelMeter mLevelMeter;
    private View mRedCircle;
    private StopTimerView mRemainingTime;
    private TextView mGainText;

    /**
     * Bound to the singleton when the view is constructed. update reads fresh values from it on
     * every call.
     */
    private final Recordable mRecordable = SingletonRecorder.INSTANCE;

    public RecIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        mTimeIndicate = findViewById(R.id.time_indicator);
        mLevelMeter = findViewById(R.id.level_meter);
        mRedCircle = findViewById(R.id.red_circle);
        mRemainingTime = findViewById(R.id.remaining_time);
        mGainText = findViewById(R.id.gain_value);
    }

    @UiThread
    public void update() {
        final long recordedTime = mRecordable.getRecTimeMSec();
        final long remainingTime = mRecordable.getRemainingMSec();
        final int peakLevel = mRecordable.getPeakLevel();

        final String recTimeText = Utils.milliSecToTimeFormat(recordedTime);
        mTimeIndicate.setText(recTimeText);

        mLevelMeter.setAmplitude(peakLevel);

        // Passed unchanged; StopTimerView treats zero or less as no stop timer set.
        mRemainingTime.update(remainingTime);
    }

    public void updateGain(final int gainValue) {
        final String gainStr;
        final int gainColor;
        // Integer.toString already adds the minus sign, so only positive values get an explicit
        // "+". For example, -3 shows "-3dB" in black, 2 shows "+2dB" in black, and 0 shows "+0dB"
        // in dim gray.
        if (gainValue < 0) {
            gainStr = Integer.toString(gainValue) + "dB";
            gainColor = GAIN_ADJ_EFFECTIVE;
        } else if (gainValue > 0) {
            gainStr = "+" + Integer.toString(gainValue) + "dB";
            gainColor = GAIN_ADJ_EFFECTIVE;
        } else {
            gainStr = "+0dB";
            gainColor = GAIN_ZERO;
        }

        mGainText.setTextColor(gainColor);
        mGainText.setText(gainStr);
    }

    public void startRedCircleAnimation() {
        // The animation is reloaded from resources on each call, and calling this again restarts
        // it on the red circle.
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.animation);
        mRedCircle.startAnimation(anim);
    }

    public void stopRedCircleAnimation() {
        mRedCircle.clearAnimation();
    }
}
