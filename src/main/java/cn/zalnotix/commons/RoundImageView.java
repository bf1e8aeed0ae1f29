/*
 * An ImageView that clips its normal drawing to a circle; the string field is only stored for
 * callers and drawing never reads it.
 */
package cn.zalnotix.commons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view drawn as a circle; it also keeps a hidden text (the image URL). */
public class RoundImageView extends ImageView{

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String hideText;

	public String getHideText() {
		return hideText;
	}

	public void setHideText(String hideText) {
		this.hideText = hideText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		// The circle is centred with a radius of half the shorter side, so a 120x80 view shows a
		// circle of radius 40 in its middle.
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}

}
