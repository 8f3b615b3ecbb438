/*
 * Runs a normal horizontal SeekBar in a rotated frame. Measurement and size changes pass width and
 * height swapped, so the base class lays its track out along the view's height; onDraw rotates the
 * canvas to match, and touches are turned into progress from the vertical position by hand.
 */
package com.jalretra.converter.music.mp3;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged from bottom (0) to top (max).
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept because the base class offers no getter for it; onTouchEvent calls the start and stop
     * callbacks itself.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class must see the height as its width, or thumb and track are placed for a
        // horizontal bar.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured size back so the parent gets a tall view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree turn the drawing would lie above the view; shifting by the height
        // brings it back, with progress 0 at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * Redraws the thumb at the current progress after a setProgress from code.
     */
    public void updateThumb() {
        // Calling onSizeChanged again makes the base class recompute the thumb position from the
        // current progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Example: height 200 with padding 10 top and bottom gives a 180 px track; a touch
                // at y 100 is 90 px above its bottom, so with max 100 progress becomes 50.
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                // A view with no track height yields 0 instead of dividing by zero; the clamp
                // below keeps touches past either end inside 0..max.
                int progress = height > 0 ? Math.round(getMax() * fromBottom / height) : 0;
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        // Consuming every event while enabled keeps the rest of the gesture coming to this view.
        return true;
    }
}
