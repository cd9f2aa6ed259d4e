/*
 * Holds a progress display's settings, parsed from key/value strings, and draws it either as a
 * needle gauge (format "Gauge") or as a ProgressBarView. Draw builds the view once, scaling
 * position and size and offsetting by the group widget's position, then on each call refreshes the
 * value from a device entry or an item status. For a gauge, Draw first works out the needle scale
 * from the background image, then setPointer rotates and places the needle. setPointer moves the
 * drawn needle one step toward the target value per call and posts an element-update message with
 * this widget's id to ask for the next redraw.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Registry;
import com.evravan.hstouchhs4.TCP;
import com.evravan.utils.ProgressBarView;
import com.evravan.utils.Utils;

public class ProgressWidget extends BaseWidget {

	public static final String LEFT = "Left", TOP = "Top", WIDTH = "Width",
			HEIGHT = "Height", ZORDER = "ZOrder",
			MEMBER_OF_GROUP_NAME = "MemberOfGroupName",
			FORECOLOR = "ForeColor", FORECOLOR_SEL = "ForeColorSelected",
			BACKCOLOR = "BackColor", BACKCOLOR_SEL = "BackColorSelected";

	public static final String ORIENTATION = "_Orientation", STYLE = "Style",
			BORDER_STYLE = "_BorderStyle", MINIMUM = "Minimum",
			MAXIMUM = "Maximum";

	public static final String VALUE = "Value", BACKIMAGE = "ImageBackgroundFile",
			POINTERIMAGE = "ImagePointerFile", FORMAT = "_Format",
			DEGREESFORRANGE = "_DegreesForRange";

	/**
	 * degreesForRange is the needle's total sweep in degrees (120 by default); minimum to maximum
	 * is the value range mapped onto that sweep.
	 */
	public int left, top, width, height, foreColor, backColor, foreColorSelected,
			backColorSelected, minimum, maximum, value, degreesForRange = 120;

	public String orientation, style, borderStyle, zOrder = "Back",
			memberOfGroupName = "", backImage = "", pointerImage = "",
			format = "";

	public ProgressBarView pb;
	public RelativeLayout rl;
	public View pointer;
	/**
	 * Ratio of widget size to background image size, set in Draw; 0 means no background image was
	 * measured, so the needle is not resized.
	 */
	private double pointer_scale_w = 0, pointer_scale_h = 0;
	/**
	 * The value the needle is drawn at. It starts at 0 and moves toward value by one step each
	 * time setPointer runs.
	 */
	private int pointerMoveToValue = 0;

	@Override
	public boolean setProperty(String key, String rawValue) {
		// The base class sees every key first. Keys not listed here are ignored and still give
		// true. A number that fails to parse gives false and leaves its field unchanged.
		super.setProperty(key, rawValue);
		try {
			if (key.equals(LEFT)) {
				left = Integer.parseInt(rawValue);
			} else if (key.equals(TOP)) {
				top = Integer.parseInt(rawValue);
			} else if (key.equals(WIDTH)) {
				width = Integer.parseInt(rawValue);
			} else if (key.equals(HEIGHT)) {
				height = Integer.parseInt(rawValue);
			} else if (key.equals(ZORDER)) {
				zOrder = rawValue;
			} else if (key.equals(MEMBER_OF_GROUP_NAME)) {
				memberOfGroupName = rawValue;
			} else if (key.equals(FORECOLOR)) {
				foreColor = Integer.parseInt(rawValue);
			} else if (key.equals(FORECOLOR_SEL)) {
				foreColorSelected = Integer.parseInt(rawValue);
			} else if (key.equals(BACKCOLOR)) {
				backColor = Integer.parseInt(rawValue);
			} else if (key.equals(BACKCOLOR_SEL)) {
				backColorSelected = Integer.parseInt(rawValue);
			} else if (key.equals(ORIENTATION)) {
				orientation = rawValue;
			} else if (key.equals(BORDER_STYLE)) {
				borderStyle = rawValue;
			} else if (key.equals(MINIMUM)) {
				minimum = Integer.parseInt(rawValue);
			} else if (key.equals(MAXIMUM)) {
				maximum = Integer.parseInt(rawValue);
			} else if (key.equals(STYLE)) {
				style = rawValue;
			} else if (key.equals(VALUE)) {
				value = Integer.parseInt(rawValue);
			} else if (key.equals(BACKIMAGE)) {
				backImage = rawValue;
			} else if (key.equals(POINTERIMAGE)) {
				pointerImage = rawValue;
			} else if (key.equals(FORMAT)) {
				format = rawValue;
			} else if (key.equals(DEGREESFORRANGE)) {
				degreesForRange = Integer.parseInt(rawValue);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Rotation by a non-right angle makes the returned bitmap's bounds larger than the source, so
	 * callers size and centre using the rotated bitmap.
	 */
	private Bitmap RotateBitmap(Bitmap source, float angle) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	private void setPointer(Activity activity) {
		// With maximum still 0, no needle view is created and the gauge shows only its background.
		if (maximum == 0)
			return;

		Bitmap pt_bmp = Utils.getBitmap(this.pointerImage, 0, 0);

		// The needle is scaled by the same factor as the background image so the two stay in
		// proportion.
		// Without a background image there is no factor, and the needle keeps its own size.
		if (pt_bmp != null && this.pointer_scale_w > 0 && this.pointer_scale_h > 0)
			pt_bmp = Bitmap.createScaledBitmap(pt_bmp,
				(int) (pt_bmp.getWidth() * this.pointer_scale_w),
				(int) (pt_bmp.getHeight() * this.pointer_scale_h),
				false);

		if (pt_bmp != null) {
			// rotate this bitmap based on the current value
			if (pointer == null)
			{
				// Created once and added to rl, so rl must already exist, as Draw ensures before
				// calling here.
				pointer = new View(activity);
				rl.addView(pointer);
			}

			// Map the animated value onto the gauge's sweep, centred on 0 degrees.
			int degrees = (int) ((pointerMoveToValue - minimum) * ((double) degreesForRange / (double) (maximum - minimum)));
			// Example: minimum 0, maximum 100, range 120. Value 50 gives 60 - 60 = 0 (upright),
			// value 0 gives -60 and value 100 gives +60.
			degrees = degrees - (degreesForRange / 2);

			pt_bmp = this.RotateBitmap(pt_bmp, degrees);

			// Add the view with the needle 'drawable' to the activity...
			RelativeLayout.LayoutParams pLayoutParam = new RelativeLayout.LayoutParams(pt_bmp.getWidth(), pt_bmp.getHeight());
		    // The margins centre the rotated bitmap in the widget, so the needle turns about the
		    // widget's centre even though its bounds change with the angle.
		    pLayoutParam.setMargins((width/2) - (pt_bmp.getWidth()/2), (height - pt_bmp.getHeight())/2, 0, 0);
		    pointer.setLayoutParams(pLayoutParam);

		    BitmapDrawable d = new BitmapDrawable(pt_bmp);
		    pointer.setBackgroundDrawable(d);

		    // How far the needle moves per redraw so that the movement is animated
		    int step_size = Math.max(1, maximum / (degreesForRange/2));

		    // Once the needle is within one step of value, it stops here and posts no further
		    // message, which ends the animation.
		    if (pointerMoveToValue < (value - step_size) || pointerMoveToValue >  (value+step_size))
		    {
		    	if (pointerMoveToValue < value)
		    		pointerMoveToValue += step_size;
		    	else
		    		pointerMoveToValue -= step_size;

		    	// ask for this widget to be redrawn for the next step
		    	Message m = Message.obtain();
				m.what = TCP.MSG_ELEMENT_UPDATE;
				m.obj = id;
				// One message is posted per step, so the animation runs through repeated Draw
				// calls rather than a loop.
				TCP.cbHandler.sendMessage(m);
		    }

		}
	}


	@Override
	public View Draw(boolean force, Activity activity) {
		if (pb == null && rl == null) {
			// The scaled flag stops the size conversion from being applied twice to the same
			// coordinates.
			if (!scaled) {
				top = Utils.fixSizeH(top);
				left = Utils.fixSizeW(left);
				width = Utils.fixSizeW(width);
				height = Utils.fixSizeH(height);
				scaled = true;
			}

			//force use of needle if the format tag is 'Gauge'
			if (format.equals("Gauge"))
			{
				rl = new RelativeLayout(activity);
				Bitmap bmp = Utils.getBitmap(this.backImage,  0,  0);
				 try {
			        	// These ratios are set before setPointer so that the first needle is
			        	// already scaled.
			        	this.pointer_scale_w = (double)width / (double)bmp.getWidth();
			    		this.pointer_scale_h = (double)height / (double)bmp.getHeight();
			    		}
		        catch (Exception e)
		        {
		        	// a missing background image leaves the pointer scale unchanged
		        }

		        if (bmp != null)
		        {
		        	 BitmapDrawable d = new BitmapDrawable(bmp);
		             rl.setBackgroundDrawable(d);
		        }

				setPointer(activity);

				}
			else
			{
				pb = new ProgressBarView(activity);

				// The vertical bar swaps which colour is color1 and which is color2 compared with
				// the horizontal bar.
				if (orientation.equals("Vertical")) {
					pb.setBarOrientation(1);
					pb.setBarColor1(backColor);
					pb.setBarColor2(foreColor);

				} else {
					pb.setBarOrientation(0);
					pb.setBarColor1(foreColor);
					pb.setBarColor2(backColor);

				}
				pb.setBarHeight(height);
				pb.setNumDivisions(100);
				pb.setBarSpacing(0);

			}
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					width, height);
			// A widget in a group is placed relative to the group widget's left and top; otherwise
			// its own left and top are used as they stand.
			layoutparams.setMargins(
					left
							+ (memberOfGroupName.equals("") ? 0
									: Registry.getGroupWidget(
											memberOfGroupName).left),
					top
							+ (memberOfGroupName.equals("") ? 0
									: Registry.getGroupWidget(
											memberOfGroupName).top), 0, 0);

			if (format.equals("Gauge"))
				rl.setLayoutParams(layoutparams);
			else
				pb.setLayoutParams(layoutparams);
		}

		// The bar gets the current value on every draw. The gauge needle changes only through the
		// setPointer calls in the status branches below.
		if (!format.equals("Gauge"))
		pb.setValue(value, minimum, maximum);

		int[] statusHolder = new int[1];
		if (hsStatusTypeDeSel == Constants.StatusType.Status_Value) {
			if (hsStatusRefDeSel > 0) {
				// Device entries are looked up under "K" followed by the status reference.
				DeviceInfo deviceInfo = Registry.devMap.get("K"
						+ hsStatusRefDeSelGlobal());
				if (deviceInfo != null) {
					value = (int) deviceInfo.Value;
					if (format.equals("Gauge"))
						setPointer(activity);
					else
					pb.setValue(value, minimum, maximum);
				}
			} else {
				String statusValue = (String) Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString,
						 		hsStatusDeSelKeynum1, hsStatusDeSelKeynum2, Constants.StatusType.Status_Value,
						 		this.rssURLDeSel, this.rssTableDeSel, this.rssItemDeSel, this.rssRowDeSel, this.rssUserDeSel, this.rssPassDeSel,
						 		this.statusImages, true,  width, height, id, statusHolder);
				if (statusValue != null)
				{
					// The status text is read as a double and truncated, so "42.7" becomes 42.
					value = (int) Double.parseDouble(statusValue);
					if (format.equals("Gauge"))
						setPointer(activity);
					else
					pb.setValue(value, minimum, maximum);
				}

				// For the current position, the length status becomes the new maximum. Because it
				// is set after the value is applied, it takes effect on the next draw.
				if (hsStatusRefDeSel == Constants.Music_Assoc.Current_3Position)
				{
					String sMax = (String) Utils.get_ItemStatus_to_Object(Constants.Music_Assoc.Current_3Length, hsStatusDeSelKeyString,
					 		hsStatusDeSelKeynum1, hsStatusDeSelKeynum2, Constants.StatusType.Status_Value,
					 		this.rssURLDeSel, this.rssTableDeSel, this.rssItemDeSel, this.rssRowDeSel, this.rssUserDeSel, this.rssPassDeSel,
					 		this.statusImages, true,  width, height, id, statusHolder);

					if (sMax != null)
					{
						this.maximum = Integer.parseInt(sMax);
					}

				}
			}
		}
		// The view returned matches the format chosen when the views were built.
		if (format.equals("Gauge"))
			return rl;
		return pb;
	}
}
