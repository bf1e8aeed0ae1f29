/*
 * Draws an on or off background bitmap with a slider bitmap over it, and flips the state on each
 * click. Nothing shows until setImageResource is called, because measuring and drawing both fall
 * back while the on image is null. updateSwitchState changes the state silently, while
 * performClick changes it and then notifies the listener.
 */
package cn.zalnotix.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/** An on/off switch drawn from three images; a click toggles it. */
public class MySlipSwitch extends View{

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private Bitmap onBkg;
	private Bitmap offBkg;
	private Bitmap slider;
	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context) {
		super(context);
		// Without this, taps never reach performClick and the switch can't toggle.
		setClickable(true);
	}

	public void setImageResource(int onBkg, int offBkg, int slider) {
		this.onBkg = BitmapFactory.decodeResource(getResources(), onBkg);
		this.offBkg = BitmapFactory.decodeResource(getResources(), offBkg);
		this.slider = BitmapFactory.decodeResource(getResources(), slider);
		// The view's size follows the on image, so new images need a layout pass as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	/** Sets the state without telling the listener. */
	public void updateSwitchState(boolean isSwitchOn) {
		this.isSwitchOn = isSwitchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	@Override
	public boolean performClick() {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (onBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(onBkg.getWidth(), onBkg.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (onBkg == null) {
			return;
		}
		canvas.drawBitmap(isSwitchOn ? onBkg : offBkg, 0, 0, null);
		// The slider sits at the right edge when on and the left edge when off: a 100 px
		// background with a 40 px slider puts it at 60 or 0.
		float left = isSwitchOn ? onBkg.getWidth() - slider.getWidth() : 0;
		canvas.drawBitmap(slider, left, (onBkg.getHeight() - slider.getHeight()) / 2f, null);
	}

}
