/*
 * Draws a grey full ring, then a coloured arc over it that starts at twelve o'clock and sweeps
 * clockwise by the progress in degrees, with one line of text centred inside. Both setters store
 * the value and invalidate, so the next onDraw picks it up.
 */
package com.jalretra.converter.music.mp3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress arc with a text in its centre. Progress is in degrees, 0 to 360.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        // Widths are in dp, so 4 becomes 12 pixels on a density-3 screen.
        rimPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setColor(getResources().getColor(R.color.msg_downloading));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    /**
     * Not clamped; 90 fills a quarter of the ring, 360 all of it.
     */
    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth();
        // Insetting by the full stroke width keeps the half of the stroke that lies outside the
        // path inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 degrees is the top of the circle and a positive sweep goes clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Centres the text vertically: ascent is negative, so with ascent -10 and descent 3 the
        // baseline sits 3.5 px below the middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
