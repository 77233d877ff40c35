/*
 * Builds a square, black, filled pause icon of the given pixel size. It draws two bars, each one
 * third of the width, with a one-third gap between them, as a path that PathShape scales to the
 * drawable's bounds.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.player;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.NonNull;

/**
 * {@link ShapeDrawable}による一時停止マークのDrawable
 */
public final class PauseMarkDrawable extends ShapeDrawable {

    public PauseMarkDrawable(int pxSize) {
        super(makePauseShape(pxSize));
        setIntrinsicWidth(pxSize);
        setIntrinsicHeight(pxSize);
        final Paint paint = getPaint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    private static Shape makePauseShape(int pxSize) {
        final Path path = makePausePath(pxSize);
        return new PathShape(path, pxSize, pxSize);
    }

    @NonNull
    private static Path makePausePath(int pxSize) {
        final Path path = new Path();
        final RectF barRect = new RectF(0f, 0f, pxSize / 3f, pxSize);
        path.addRect(barRect, Path.Direction.CW);
        // Moving the same rect right by two thirds of the size puts the second bar flush with the
        // right edge; for example, a pxSize of 30 gives bars spanning 0–10 and 20–30.
        barRect.offset(pxSize * 2f / 3f, 0f);
        path.addRect(barRect, Path.Direction.CW);
        return path;
    }

}
