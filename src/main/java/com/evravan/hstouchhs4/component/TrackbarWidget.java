/*
 * Implements a draggable slider bound to a device level, music volume or music player position.
 * setProperty fills the public fields from named settings, and these must be set before the first
 * Draw, which builds the layout, background and thumb once and then, on every call, syncs value
 * from the bound status and moves the thumb. A touch on the track turns the touch coordinate into
 * a value between minimum and maximum. On release, or on each move when real-time tracking is on,
 * TrackbarValueChange sends that value to the device or player and then redraws. value, rl, vThumb
 * and the thumb size are shared by the touch handler, Draw and setThumb.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Registry;
import com.evravan.utils.FileUtils;
import com.evravan.utils.Utils;

public class TrackbarWidget extends BaseWidget {
	
	/**
	 * Keys compared with equals in setProperty, so a name must match exactly, case included.
	 */
	public static final String WIDTH = "Width";
	public static final String TRACK_REALTIME = "_TrackRealtime";
	public static final String TOP = "Top";
	public static final String TICK_STYLE = "_TickStyle";
	public static final String TICK_FREQ = "_TickFrequency";
	public static final String MINIMUM = "Minimum";
	public static final String MAXIMUM = "Maximum";
	public static final String INVERT_MIN_MAX = "_InvertMinMax";
	public static final String INITIAL_VALUE = "_InitialValue";
	public static final String IMG_FILE = "ImageFile";
	public static final String FORECOLOR = "ForeColor";
	public static final String DOWN_LIMIT = "_DnLimit";
	public static final String BACK_IMG_FILE = "BackImageFile";
	public static final String BACKCOLOR = "BackColor";
	public static final String UP_LIMIT = "_UpLimit";
	public static final String ZORDER = "ZOrder";
	public static final String SMALL_CHANGE = "_SmallChange";
	public static final String POINTER_IMG_FILE = "PointerImageFile";
	public static final String ORIENTATION = "_Orientation";
	public static final String MEMBER_OF_GROUP_NAME = "MemberOfGroupName";
	public static final String LEFT = "Left";
	public static final String HEIGHT = "Height";
	
	public String zOrder = "Back";
	public String memberOfGroupName = "";
	public int height;
	public int left;
	public int top;
	public int width;
	public String orientation = "";
	public int smallChange;
	public int tickFrequency;
	public String tickStyle = "";
	public boolean trackRealTime;
	public int maximum;
	public int minimum;
	public int foreColor;
	public int backColor;
	public String pointerImageFile = "";
	public boolean invertMinMax;
	public int upLimit;
	public int downLimit;
	public int initialValue;
	/**
	 * Current slider position; it is written by touch handling, setValue, Draw's status sync and
	 * setThumb's vertical clamp.
	 */
	public int value = 0;
	public String backImageFile = "";
	public String imageFile = "";
	public boolean visible = true;

	/**
	 * Stays null until the first Draw builds it; a non-null value means the build step is skipped
	 * on later calls.
	 */
	public RelativeLayout rl;
	/**
	 * Stays null if the pointer image cannot be decoded, and then both touch handling and setThumb
	 * do nothing.
	 */
	private View vThumb;
	/**
	 * Thumb size in pixels after the image is scaled to fit the track's cross dimension.
	 */
	private int thumbWidth;
	private int thumbHeight;

	@Override
	public boolean setProperty(String PropertyName, String PropertyValue){
		// The base class sees every property first, and its return value is ignored here.
		super.setProperty(PropertyName, PropertyValue);
		try
		{
			// A name that matches none of these branches still reaches the return true below.
			if (PropertyName.equals(LEFT))
				left = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(TOP))
				top = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(WIDTH))
				width = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(HEIGHT))
				height = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(ZORDER))
				zOrder = PropertyValue;
			else if (PropertyName.equals(MEMBER_OF_GROUP_NAME))
				memberOfGroupName = PropertyValue;
			else if (PropertyName.equals(ORIENTATION))
				orientation = PropertyValue;
			else if (PropertyName.equals(SMALL_CHANGE))
				smallChange = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(TICK_FREQ))
				tickFrequency = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(TICK_STYLE))
				tickStyle = PropertyValue;
			else if (PropertyName.equals(TRACK_REALTIME))
				trackRealTime = Boolean.parseBoolean(PropertyValue);
			else if (PropertyName.equals(MAXIMUM))
				maximum = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(MINIMUM))
				minimum = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(FORECOLOR))
				foreColor = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(BACKCOLOR))
				backColor = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(POINTER_IMG_FILE))
				pointerImageFile = PropertyValue;
			else if (PropertyName.equals(INVERT_MIN_MAX))
				invertMinMax = Boolean.parseBoolean(PropertyValue);
			else if (PropertyName.equals(UP_LIMIT))
				upLimit = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(DOWN_LIMIT))
				downLimit = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(INITIAL_VALUE))
				initialValue = Integer.parseInt(PropertyValue);
			else if (PropertyName.equals(IMG_FILE))
				imageFile = PropertyValue;
			else if (PropertyName.equals(BACK_IMG_FILE))
				backImageFile = PropertyValue;
			
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Reached only when parsing throws, for example "12.5" for an integer property; the field
		// keeps its old value.
		return false;
	}
	
	
	/**
	 * Does not send the value to the device; when the status type is Status_Value and a device is
	 * bound, Draw replaces it with the device's cached value.
	 */
	public void setValue(int newValue, Activity mca) {
		value = newValue;
		Draw(false, mca);
	}
	
	public int getValue() {
		return value;
	}
	
	private void TrackbarValueChange(Activity mca) {
		try
		{
			// A positive reference means a device, looked up in Registry.devMap under "K" followed
			// by the number.
			if (hsStatusRefDeSelGlobal() > 0) {  // device
				DeviceInfo di = (DeviceInfo)Registry.devMap.get("K" + String.valueOf(hsStatusRefDeSelGlobal()));
				if (di != null) {
					// The cached device value is updated before the redraw below, so when the
					// status type is 3 Draw sees no change and does not run HandleAction a second
					// time.
					di.Value = value;
					// Dimmable devices get the value as a "dimab" status; other devices have their
					// value set directly.
					if (di.can_dim) {
						Utils.CAPIHandleStatus(hsStatusRefDeSelGlobal(), "dimab", value);
					}
					else {
						Utils.SetDeviceValue(hsStatusRefDeSelGlobal(), value);
					}
				}
			}
			else if (hsStatusRefDeSelGlobal() == Constants.Music_Assoc.Status_Volume) {  // music volume
				MusicInfo mu = Utils.getMusicInfo(hsStatusDeSelKeyString, hsStatusDeSelKeynum2);
				if (mu != null) {
					mu.b01_Volume = value;
					Utils.MusicCommand(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, Constants.music_commands.Music_Commands_Volume, String.valueOf(value));							
				}
			}
			else if (hsStatusRefDeSelGlobal() == Constants.Music_Assoc.Current_3Position) {  // music player position
				MusicInfo mu = Utils.getMusicInfo(hsStatusDeSelKeyString, hsStatusDeSelKeynum2);
				if (mu != null) {
					mu.b02_PlayerPosition = value;
					Utils.MusicCommand(hsStatusDeSelKeyString, hsStatusDeSelKeynum2, Constants.music_commands.Music_Commands_PlayerPosition, String.valueOf(value));							
				}
			}
			// Runs whichever branch was taken, even when the device or player lookup found
			// nothing.
			HandleAction(true, true, mca);
			Draw(false, mca);
		}
		catch (Exception ex) {
		}
	}

	@Override
	public View Draw(boolean force, Activity mca) {
		if (rl == null) {
			// scaled keeps the geometry from being converted to screen size a second time.
			if (!scaled) {
				top = Utils.fixSizeH(top);
				left = Utils.fixSizeW(left);
				width = Utils.fixSizeW(width);
				height = Utils.fixSizeH(height);
			
				scaled = true;
			}

			if (hsStatusRefDeSelGlobal() > 0) {  // this is a device

				DeviceInfo dv = (DeviceInfo)Registry.devMap.get("K" + String.valueOf(hsStatusRefDeSelGlobal()));
				
				if (dv != null) {
					
					// Scans the device's numeric dim controls for their range; for example, levels
					// 0, 50 and 100 give minimum 0 and maximum 100. With no such control the
					// configured range is kept.
					int max = 1;
					int min = 9999999;
					boolean themaxsetforsure = false;
					for (CAPIControl c : dv.Control) {
						if (c.ControlUse == Constants.ControlUseValues._Dim && Utils.isNumeric(c.ControlValue)) {
							int v = (int) Double.parseDouble(c.ControlValue);
							if (v > max)
								max = v;
							if (v < min)
								min = v;
							themaxsetforsure = true;
						}
					}		
					if (themaxsetforsure) {
						minimum = min;
						maximum = max;
					}
				}
			}

			try {
				View.OnTouchListener otl = new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Events are consumed while disabled, so the drag is not passed to other
						// views either.
						if (!Enabled)
							return true;
						if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
							if (vThumb == null)
								return true;
							
							if (orientation.equals("Horizontal")) {
								float x = event.getX();
								// Usable track length is the layout width less the thumb width, so
								// the thumb's centre maps to the value.
								int heightorwidth = rl.getWidth() - vThumb.getWidth();

								// Example: minimum -50, maximum 50, track 220 and thumb 20 give
								// length 200; x = 110 gives (110 - 10) / 200 = 0.5, so 100 * 0.5 -
								// 50 = 0.
								if (minimum < 0) {
									// scale it to the union of possible values of negative and positive
									value = (int)(((maximum + Math.abs(minimum)) * ((x - (vThumb.getWidth() / 2)) / heightorwidth)));
									value = value + minimum;
								}
								else {
									// With a non-negative minimum the fraction is taken of
									// 0..maximum, and the clamp below then raises low results to
									// minimum.
									value = (int)(maximum * ((x - (vThumb.getWidth() / 2)) / heightorwidth));
								}
								
								if (value > maximum)
									value = maximum;
								if (value < minimum)
									value = minimum;
								
							}
							else {
								float y = event.getY();
							
								// y grows downward, so the raw amount is subtracted from the span
								// to make the top the high end.
								int heightorwidth = rl.getHeight() - vThumb.getHeight();
							
								if (minimum < 0) {
									// scale it to the union of possible values of negative and positive
									value = (int)(((maximum + Math.abs(minimum)) * ((y - (vThumb.getHeight() / 2)) / heightorwidth)));
									// Example: minimum -50, maximum 50, length 200; at the top raw
									// is 0, giving 100 - 0 - 50 = 50, and at the bottom raw is
									// 100, giving -50.
									value = maximum + Math.abs(minimum) - value;
									value = value - maximum;
								}
								else {
									// Example: maximum 100, length 200, y at half the thumb height
									// gives raw 0, so value is 100.
									value = (int)(maximum * ((y - (vThumb.getHeight() / 2)) / heightorwidth));
									value = maximum - value;
								}
								
								if (value > maximum)
									value = maximum;
								if (value < minimum)
									value = minimum;
							}
							
							// Applied after clamping, so the result stays within minimum..maximum.
							if (invertMinMax) {
								// Example: range 0..100 and value 30 give 70.
								value = maximum + minimum - value;
							}
							
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// Keeps a scrolling parent from taking over the gesture while the
								// thumb is dragged; the thumb itself does not move on press.
								v.getParent().requestDisallowInterceptTouchEvent(true);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP) {
								v.getParent().requestDisallowInterceptTouchEvent(false);
								// Releasing always commits the value, whether or not real-time
								// tracking is on.
								TrackbarValueChange(mca);
							}
							else if (event.getAction() == MotionEvent.ACTION_MOVE) {
								if (trackRealTime)
									TrackbarValueChange(mca);
								else {
									// Without real-time tracking a move only runs the actions and
									// moves the thumb; the device is updated on release.
									HandleAction(true, true, mca);
									setThumb();
								}
							}
							else {
								setThumb();
							}			
							
							return true;
						}

						return false;
					}
				}; 
				
				// Each build starts from the configured initial value, and the status sync below
				// may replace it.
				value = initialValue;
				
				Bitmap bThumb = null;

				rl = new RelativeLayout(mca);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				// Widgets in a group are positioned relative to that group widget's left and top.
				lp.setMargins(left + ((memberOfGroupName.equals("")) ? 0 : Registry.getGroupWidget(memberOfGroupName).left), top + ((memberOfGroupName.equals("")) ? 0 : Registry.getGroupWidget(memberOfGroupName).top), 0, 0);
				rl.setLayoutParams(lp);
				
				try
				{
					// A missing or unreadable background image is ignored, leaving the layout
					// without a background.
					Drawable d = Drawable.createFromPath(FileUtils.getActualPath(backImageFile));
					rl.setBackgroundDrawable(d);
				} catch (Exception ex) {

				}
				
				rl.setOnTouchListener(otl);
				
				try
				{
					BitmapFactory.Options options=new BitmapFactory.Options();
					// inScaled false decodes the image at its file size, with no density scaling.
					options.inScaled = false;
					options.inPurgeable=true;
					
					bThumb = BitmapFactory.decodeFile(FileUtils.getActualPath(pointerImageFile), options);
				} catch (Exception ex) {

				}
			
				if (bThumb != null) {
					Bitmap bmTemp = null;
					float cf;
					
					if (orientation.equals("Horizontal")) {
						// Horizontal thumbs are only scaled up: a 20x10 image on a 40-high track
						// gets factor 4 and becomes 80x40.
						if (bThumb.getHeight() >= this.height) {
							thumbWidth = bThumb.getWidth();
							thumbHeight = bThumb.getHeight();
						}
						else {
							cf = (float)this.height / bThumb.getHeight();
							thumbWidth = (int)(bThumb.getWidth() * cf);
							thumbHeight = this.height;
							bmTemp = Bitmap.createScaledBitmap(bThumb, thumbWidth, thumbHeight, true);
							// The unscaled original is released once the scaled copy replaces it.
							bThumb.recycle();
							bThumb = bmTemp;
						}
					}
					else {
						// Vertical thumbs are scaled up to the track width in the same way,
						// keeping their aspect ratio.
						if (bThumb.getWidth() >= this.width) {
							thumbWidth = bThumb.getWidth();
							thumbHeight = bThumb.getHeight();
						}
						else {
							cf = (float)this.width / bThumb.getWidth();
							thumbWidth = this.width;
							thumbHeight = (int)(bThumb.getHeight() * cf);
							bmTemp = Bitmap.createScaledBitmap(bThumb, thumbWidth, thumbHeight, true);
							bThumb.recycle();
							bThumb = bmTemp;
						}
					}

					vThumb = new View(mca);
					RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(bThumb.getWidth(), bThumb.getHeight());
					// The thumb starts at the top-left corner; setThumb moves it by changing these
					// margins.
					lpImg.setMargins(0, 0, 0, 0);
					vThumb.setLayoutParams(lpImg);
					vThumb.setBackgroundDrawable(new BitmapDrawable(bThumb));
					rl.addView(vThumb);
				}
			} catch (Exception ex) {
				// A failure here is only logged, so the layout may be left without a thumb.
				Log.d("HSTOUCH", "Error in DrawTrackBar: " + ex.getMessage());
			}
		}		
		
		try {
			if (visible) {
				if (rl != null)
					rl.setVisibility(RelativeLayout.VISIBLE);
			}
			else {
				if (rl != null)
					rl.setVisibility(RelativeLayout.INVISIBLE);
			}
			
			int[] statusHolder = new int[1];
			// Only the value status type syncs the slider from its source; other types keep the
			// current value.
			if (hsStatusTypeDeSel == Constants.StatusType.Status_Value) {
				if (hsStatusRefDeSelGlobal() > 0) {
					DeviceInfo di = (DeviceInfo)Registry.devMap.get("K" + String.valueOf(hsStatusRefDeSelGlobal()));
					
					if (di != null) {
						// A device value is adopted, and actions run, only when it differs from
						// the slider's value.
						if (value != (int)di.Value) {
							value = (int)di.Value;
							HandleAction(true, true, mca);
						}
					}
				}
				else {
					if (hsStatusRefDeSel == Constants.Music_Assoc.Current_3Position) {
						// For player position the maximum becomes the track length, so the thumb
						// spans the whole track.
						maximum = Integer.parseInt((String)Utils.get_ItemStatus_to_Object(Constants.Music_Assoc.Current_3Length, hsStatusDeSelKeyString, hsStatusDeSelKeynum1, hsStatusDeSelKeynum2, Constants.StatusType.Status_Value, rssURLDeSel, rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel, rssPassDeSel, statusImages, true, width, height, id, statusHolder));
					}
					// A null or non-numeric status makes parseInt throw; the catch below then logs
					// it and setThumb is skipped.
					value = Integer.parseInt((String)Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString, hsStatusDeSelKeynum1, hsStatusDeSelKeynum2, Constants.StatusType.Status_Value, rssURLDeSel, rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel, rssPassDeSel, statusImages, true, width, height, id, statusHolder));
				}
			}

			setThumb();
		}
		catch (Exception ex) {
			Log.d("HSTOUCH", "Error in TrackbarWidget: " + ex.getMessage());
		}
		
		// Returns the same layout instance on every call after the first.
		return rl;
	}

	private void setThumb() {
		try {
			if (vThumb == null)
				return;
			RelativeLayout.LayoutParams lp = null;
			if (orientation.equals("Horizontal")) {
				// The margin uses the scaled configured width rather than the measured one, so it
				// works before layout has run.
				int tempval = value;
				if (invertMinMax)
					tempval = maximum - tempval;
				if (minimum < 0) {
					// scale it to the union of possible values of negative and positive
					float f = (tempval + Math.abs(minimum)) / (float)(maximum + Math.abs(minimum));
					int mar = (int)(f * (this.width - thumbWidth));
					lp = (RelativeLayout.LayoutParams) vThumb.getLayoutParams();
					lp.setMargins(mar, 0, 0, 0);
				}
				else {
					if (tempval <= 0)
						tempval = 0;
					// Example: maximum 100, value 25, width 220 and thumb 20 give 0.25 * 200 = 50.
					float f = (float)tempval / (float)maximum;
					int mar = (int)(f * (this.width - thumbWidth));
					lp = (RelativeLayout.LayoutParams) vThumb.getLayoutParams();
					lp.setMargins(mar, 0, 0, 0);
				}
			}
			else {
				// This clamp also changes the value field itself, not only the drawn position.
				if (value > maximum)
					value = maximum;
				if (minimum < 0) {
					// scale it to the union of possible values of negative and positive
					int tempval = maximum + Math.abs(minimum) - (value + Math.abs(minimum));
					if (invertMinMax) {
						tempval = (maximum + Math.abs(minimum)) - tempval;
					}
					float f = tempval / (float)(maximum + Math.abs(minimum));	
					int mar = (int)(f * (this.height - thumbHeight));
					lp = (RelativeLayout.LayoutParams) vThumb.getLayoutParams();
					lp.setMargins(0, mar, 0, 0);										
				}
				else {
					// Example: maximum 100, value 25, height 220 and thumb 20 give tempval 75 and
					// a top margin of 150.
					int tempval = maximum - value;
					if (invertMinMax)
						tempval = maximum - tempval;

					if (tempval <= 0)
						tempval = 0;
					float f = tempval / (float)maximum;	
					int mar = (int)(f * (this.height - thumbHeight));
					lp = (RelativeLayout.LayoutParams) vThumb.getLayoutParams();
					lp.setMargins(0, mar, 0, 0);										
				}					
			}

			// The edited parameters are set again so the view is laid out at its new margin.
			if (lp != null)
				vThumb.setLayoutParams(lp);
		}
		catch (Exception ex) {

		}
	}
}
