/*
 * Stand-in for com.ant.liao.GifView (not served by any registry): a View that plays a GIF stream
 * with android.graphics.Movie.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(InputStream in) {
		movie = Movie.decodeStream(in);
		start = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = System.currentTimeMillis();
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		canvas.scale((float) getWidth() / Math.max(1, movie.width()), (float) getHeight() / Math.max(1, movie.height()));
		movie.draw(canvas, 0, 0);
		invalidate();
	}
}
