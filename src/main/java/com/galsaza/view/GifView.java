/*
 * Decodes a raw resource into a Movie and animates it by picking the frame from elapsed uptime.
 * setMovieResource loads the movie and resets the clock, onMeasure sizes the view to the movie,
 * and onDraw seeks to the current frame, draws it centred and invalidates itself so the next frame
 * is drawn right after.
 */
package com.galsaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource, looping, centred in the view.
 */
public class GifView extends View {
    private Movie movie;
    /**
     * Uptime in ms of the first frame drawn; 0 means the clock starts at the next onDraw.
     */
    private long startTime = 0;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        startTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the movie's size unless the parent's spec forces an exact or smaller
        // size.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null)
            return;
        long now = SystemClock.uptimeMillis();
        if (startTime == 0)
            startTime = now;
        // A GIF reporting no duration still loops, over 1000 ms; with a duration of 1000, 2500 ms
        // after start shows time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - startTime) % duration));
        movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
        invalidate();
    }
}
