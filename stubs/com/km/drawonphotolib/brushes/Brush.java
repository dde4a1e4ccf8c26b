package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.km.drawonphotolib.drawing.DrawingObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib), which can't be
 * had: a brush records one stroke from the touches it is given and draws it in its own look. By default the look
 * is a plain line; subclasses set its width and opacity (relative to the size and 255), its blur, or draw their
 * own marks along the stroke.
 */
public abstract class Brush implements DrawingObject {
    protected int type, color = Color.BLACK, density = 10, alpha = 255;
    protected float size = 10, hardness = 0.5f, width = 1, blur;
    protected BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.NORMAL;
    protected Paint.Cap cap = Paint.Cap.ROUND;
    protected final Path path = new Path();
    protected final List<PointF> points = new ArrayList<PointF>();
    private final Paint paint = new Paint();

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /** 0 (soft edge) to 1 (sharp edge). */
    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    /** Marks per touch point of the spray-like brushes, neighbours joined by the sketch-like ones. */
    public void setDensity(int density) {
        this.density = density;
    }

    public void setStrokeCap(Paint.Cap cap) {
        this.cap = cap;
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return Math.round(size);
    }

    public float getHardness() {
        return hardness;
    }

    public int getDensity() {
        return density;
    }

    public int getStyle() {
        return type;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getShadow() {
        return (int) (size * blur);
    }

    public int getFill() {
        return density;
    }

    /** Adds the touch's point to the stroke: a press starts it, moves smooth it, a release ends it. */
    public void onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || points.isEmpty()) {
            path.moveTo(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            PointF last = points.get(points.size() - 1);
            path.quadTo(last.x, last.y, (x + last.x) / 2, (y + last.y) / 2);
        } else {
            path.lineTo(x, y);
        }
        points.add(new PointF(x, y));
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, stroke());
    }

    /** The paint of this brush's line: colour, opacity, width, cap and blur. */
    protected Paint stroke() {
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, size * width));
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(size * blur, blurStyle));
        }
        return paint;
    }

    /** Points every {@code spacing} pixels along the stroke (its first point for a tap). */
    protected List<PointF> steps(float spacing) {
        List<PointF> steps = new ArrayList<PointF>();
        PathMeasure measure = new PathMeasure(path, false);
        float[] pos = new float[2];
        do {
            for (float d = 0; d < measure.getLength(); d += Math.max(1, spacing)) {
                measure.getPosTan(d, pos, null);
                steps.add(new PointF(pos[0], pos[1]));
            }
        } while (measure.nextContour());
        if (steps.isEmpty() && !points.isEmpty()) {
            steps.add(points.get(0));
        }
        return steps;
    }

    /**
     * Joins each touch point to the earlier ones within {@code reach}, with a line from {@code from} to
     * {@code to} of the way towards the earlier point (the sketch, web and fur looks).
     */
    protected void connect(Canvas canvas, float reach, float from, float to) {
        Paint paint = stroke();
        paint.setStrokeWidth(1);
        for (int i = 1; i < points.size(); i++) {
            PointF point = points.get(i);
            for (int j = Math.max(0, i - density * 3); j < i; j++) {
                float dx = points.get(j).x - point.x, dy = points.get(j).y - point.y;
                if (dx * dx + dy * dy < reach * reach) {
                    canvas.drawLine(point.x + dx * from, point.y + dy * from, point.x + dx * to, point.y + dy * to, paint);
                }
            }
        }
    }
}
