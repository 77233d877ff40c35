/*
 * Draws a ten-segment peak meter on a SurfaceView. The constructor turns the dp constants into
 * pixels, fixes the view size, and precomputes each segment's rectangle. onMeasure and
 * surfaceCreated both force that size. setAmplitude turns a raw amplitude into a lit-segment count
 * in 2 dB steps and draws it straight onto the surface canvas on the calling thread, while
 * surfaceChanged redraws with every segment off.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

/**
 * レベルメーター描画クラス(SurfaceView).
 */
public final class LevelMeter extends SurfaceView implements SurfaceHolder.Callback {
    private static final int NUM_ELEMENTS = 10; // セグメント数
    private static final int SAT_LEVEL = 8; // 飽和レベルに達するセグメントのｉｄ
    /**
     * The shift is added before halving, so amplitudes at -25 dB or below light nothing. From -5
     * dB upward all ten segments light.
     */
    private static final int LEVEL0_SHIFT = 25; // 音圧の0レベルゲイン(dB)

    private static final int SEGMENT_WIDTH = 10; // セグメントの幅(dp)
    private static final int SEGMENT_HEIGHT = 10; // セグメントの高さ(dp)
    private static final int SEGMENT_SPACE = 1; // セグメントの間隔(dp)

    private static final int BG_COLOR = 0xff9ce1fd; // 背景色

    private static final int ON_COLOR = 0xff00ff00;
    private static final int OFF_COLOR = 0xff444444;
    private static final int SAT_COLOR = 0xffff0000;

    private static final Paint ON_PAINT = new Paint();
    private static final Paint OFF_PAINT = new Paint();
    private static final Paint SAT_PAINT = new Paint();

    /**
     *  スタティックイニシャライザ.
     */
    static {
        ON_PAINT.setStyle(Paint.Style.FILL);
        ON_PAINT.setColor(ON_COLOR);

        OFF_PAINT.setStyle(Paint.Style.FILL);
        OFF_PAINT.setColor(OFF_COLOR);

        SAT_PAINT.setStyle(Paint.Style.FILL);
        SAT_PAINT.setColor(SAT_COLOR);
    }

    /**
     * Built once in the constructor, in pixels, laid left to right with index 0 at the left edge.
     */
    private final Rect[] mSegBounds = new Rect[NUM_ELEMENTS];

    private final int mViewWidth;
    private final int mViewHeight;

    public LevelMeter(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        final int segWidth = dp2px(SEGMENT_WIDTH);
        final int segHeight = dp2px(SEGMENT_HEIGHT);
        final int segSpace = dp2px(SEGMENT_SPACE);

        // Example at density 2.0: segments are 20 px with 2 px gaps, giving a width of 10*20 + 9*2
        // = 218 px and a height of 20 px.
        mViewWidth = segWidth * NUM_ELEMENTS + segSpace * (NUM_ELEMENTS - 1);
        mViewHeight = segHeight;

        this.setMinimumWidth(mViewWidth);
        this.setMinimumHeight(mViewHeight);

        int posX = 0;
        for (int i = 0; i < NUM_ELEMENTS; i++) {
            mSegBounds[i] = new Rect(posX, 0, posX + segWidth, mViewHeight);

            posX += (segWidth + segSpace);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view is always exactly the size of its
        // segments.
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Making the surface buffer match the view size keeps the precomputed rectangles aligned
        // with the drawn pixels.
        holder.setFixedSize(mViewWidth, mViewHeight);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // Any surface change repaints the meter with every segment off.
        drawMeter(0);
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

    }

    /**
     * レベルをセットしてレベルメーターの描画.
     */
    @UiThread
    public void setAmplitude(final int amplitude) {
        // Clamped to 0..10. For example, amplitude 32767 gives 0 dB, then level 12, which is
        // clamped to 10.
        final int level = Utils.constrain(amplitudeToLevel(amplitude), 0, NUM_ELEMENTS);
        drawMeter(level);
    }

    // 描画処理.
    private void drawMeter(final int level) {
        final SurfaceHolder holder = getHolder();

        // lockCanvas returns null when the surface is not available, and then this frame is simply
        // skipped.
        final Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // レベルメーター背景.
            canvas.drawColor(BG_COLOR);

            // 各セグメント.
            for (int i = 0; i < NUM_ELEMENTS; i++) {
                // level counts lit segments from the left. For example, level 9 draws segments 0–7
                // green, segment 8 red and segment 9 grey.
                if (i < level) {
                    if (i < SAT_LEVEL) {   // 通常
                        canvas.drawRect(mSegBounds[i], ON_PAINT);
                    } else { // 飽和
                        canvas.drawRect(mSegBounds[i], SAT_PAINT);
                    }
                } else { // 無音区間.
                    canvas.drawRect(mSegBounds[i], OFF_PAINT);
                }
            }

            holder.unlockCanvasAndPost(canvas);
        }
    }

    // dpをpxに変換.
    private int dp2px(final int dp) {
        final Resources resources = getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float density = metrics.density;
        // Adding 0.5 rounds to the nearest pixel. For example, 1 dp at density 1.5 gives 2 px and
        // 10 dp gives 15 px.
        return (int) ((dp * density) + 0.5f);
    }

    // デシベルゲインに変換とセグメントidに変換.
    private static int amplitudeToLevel(final int amplitude) {
        int level = 0;
        // Zero or negative amplitude stays at level 0, which also avoids log10 of 0.
        if (amplitude > 0) {
            // ex. 32767 = 0 dB
            double db = 20.0 * Math.log10((double) amplitude / Short.MAX_VALUE);
            // The cast truncates toward zero. For example, amplitude 3277 gives about -20 dB, then
            // (5)/2 = 2.5, so level 2. A value of -26 dB gives -0.5, so level 0.
            level = (int) ((db + LEVEL0_SHIFT) / 2); //2dB間隔に変換
        }
        return level;
    }

}
