/*
 * Builds a black, anti-aliased play icon: a right-pointing equilateral triangle whose height is
 * the given size and whose width is that size times cos 30°. The path and its PathShape use the
 * same standard width and height, so the triangle scales without distortion.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.player;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.annotation.NonNull;

/**
 * {@link ShapeDrawable}による再生マークのDrawable
 */
public final class PlayMarkDrawable extends ShapeDrawable {
    /**
     * The ratio of an equilateral triangle's altitude to its side, used as the width factor for a
     * triangle of side pxSize.
     */
    private static final float COS30_VALUE = (float) Math.cos(Math.toRadians(30));

    public PlayMarkDrawable(int pxSize) {
        super(makeTriangleShape(pxSize));
        // The cast truncates: a pxSize of 48 gives an intrinsic width of 41 (48 × 0.866 ≈ 41.57),
        // while the shape keeps the unrounded float width.
        final int stdWidth = (int) (pxSize * COS30_VALUE);
        final int stdHeight = pxSize;
        setIntrinsicWidth(stdWidth);
        setIntrinsicHeight(stdHeight);
        final Paint paint = getPaint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @NonNull
    private static PathShape makeTriangleShape(int pxSize) {
        final float stdWidth = pxSize * COS30_VALUE;
        final float stdHeight = pxSize;
        final Path path = makeTrianglePath(pxSize);
        return new PathShape(path, stdWidth, stdHeight);
    }

    @NonNull
    private static Path makeTrianglePath(int pxSize) {
        final Path playMark = new Path();
        // 左上から左下へ
        playMark.moveTo(0, 0);
        playMark.lineTo(0, pxSize);
        // 左下から右中央へ
        playMark.lineTo(pxSize * COS30_VALUE, pxSize / 2f);
        playMark.close();
        return playMark;
    }

}
