package com.evravan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A bar split at the value: colour 1 from the start (left, or top when vertical) to the split,
 * colour 2 after it. A vertical bar fills from the bottom, so its split is measured from there.
 */
public class ProgressBarView extends View {

	private int orientation;
	private int color1;
	private int color2;
	private int barHeight;
	private int numDivisions = 100;
	private int barSpacing;
	private int value;
	private int min;
	private int max;
	private final Paint paint = new Paint();

	public ProgressBarView(Context context) {
		super(context);
	}

	public void setBarOrientation(int orientation) { this.orientation = orientation; }
	public void setBarColor1(int color) { color1 = color; }
	public void setBarColor2(int color) { color2 = color; }
	public void setBarHeight(int height) { barHeight = height; }
	public void setNumDivisions(int divisions) { numDivisions = divisions; }
	public void setBarSpacing(int spacing) { barSpacing = spacing; }

	public void setValue(int value, int min, int max) {
		this.value = value;
		this.min = min;
		this.max = max;
		invalidate();
	}

	/** The filled part, 0 to 1, rounded down to whole divisions. */
	float fraction() {
		if (max <= min) return 0f;
		float f = (float) (Math.max(min, Math.min(max, value)) - min) / (max - min);
		return numDivisions > 0 ? (float) Math.floor(f * numDivisions) / numDivisions : f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = Math.min(getHeight(), barHeight > 0 ? barHeight : getHeight());
		float f = fraction();
		if (orientation == 1) {
			float split = h * (1f - f);
			paint.setColor(color1);
			canvas.drawRect(0, 0, w, split - barSpacing, paint);
			paint.setColor(color2);
			canvas.drawRect(0, split, w, h, paint);
		} else {
			float split = w * f;
			paint.setColor(color1);
			canvas.drawRect(0, 0, split, h, paint);
			paint.setColor(color2);
			canvas.drawRect(split + barSpacing, 0, w, h, paint);
		}
	}
}
