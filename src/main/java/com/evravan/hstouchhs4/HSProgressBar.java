package com.evravan.hstouchhs4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class HSProgressBar extends View {

	Drawable thumb;
	Drawable slider;
	
	public HSProgressBar(Context context) {
		super(context);
	}

	
	public void setThumbDrawable(Drawable drawable){
		thumb = drawable;
	}
	
	public void setSliderDrawable(Drawable drawable){
		slider = drawable;
	}
	
	/**
	 * Both drawables must be set before the first draw. Each draws at its own bounds, and the
	 * thumb paints over the slider.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		slider.draw(canvas);
		thumb.draw(canvas);

	}

}
