/*
 * Holds one screen's geometry, background, animation, passcode and linking settings, filled by
 * setProperty from key/value strings.
 */
package com.evravan.hstouchhs4.component;

import android.widget.RelativeLayout;

public class Screen {

	public int left, top, width, height, screenBackgroundColor,
				screenBackgroundMode, screenBackgroundImageLayout, animateDelay, opacityValue;
	public static final String ID = "ID", LEFT = "Left", TOP = "Top", WIDTH = "Width", HEIGHT = "Height",
			SCREEN_BG_COLOR = "Screen_BackgroundColor", SCREEN_BG_MODE = "Screen_BackgroundMode",
			SCREEN_BG_IMG_LAYOUT = "Screen_BackgroundImageLayout", ANIMATE_DELAY = "Animate_Delay";
	public double id;
	public static final String SCREEN_TEXT = "Screen_Text", SCREEN_BG_IMG = "Screen_BackgroundImage",
			ANIMATE_STYLE = "Animate_Style", SCREEN_TITLE = "ScreenTitle", PASSCODE = "Passcode",
			ORIENTATION = "Orientation", LINKED_SCREEN = "LinkedScreen", DEVICE_TYPES = "Device_Types",
			ALPHA_VALUE = "AlphaValue", ALLOW_RETURN_TO_MAIN = "AllowReturnToMain", OPACITY_VALUE = "OpacityValue";
	public String screenText = "", screenBackgroundImage = "",
				animateStyle = "", screenTitle = "", passcode = "",
				orientation = "", linkedScreen = "";
	public static final String IS_MAIN = "IsMain";
	public boolean isMain;
	public String LastScreenPasscode = "";
	/**
	 * Zero until a passcode is first used on this screen.
	 */
	public Long LastTimePasscodeUsed = (long) 0;
	public RelativeLayout rl;
	public String  Device_Types = "";
	/**
	 * Full opacity, 255, unless an AlphaValue key sets it.
	 */
	public int  AlphaValue = 0xFF;
	public boolean  AllowReturnToMain = true;

	/**
	 * Gives false when a number fails to parse, leaving that field unchanged. Unknown keys are
	 * ignored and give true.
	 */
	public boolean setProperty(String key, String rawValue) {
		try {
			if(key.equals(LEFT)) {
				left =Integer.parseInt(rawValue);

			} else if(key.equals(TOP)) {
				top = Integer.parseInt(rawValue);

			} else if(key.equals(WIDTH)) {
				width = Integer.parseInt(rawValue);

			} else if(key.equals(HEIGHT)) {
				height = Integer.parseInt(rawValue);

			} else if(key.equals(SCREEN_TEXT)) {
				screenText = rawValue;

			} else if(key.equals(SCREEN_BG_COLOR)) {
				screenBackgroundColor = Integer.parseInt(rawValue);

			} else if(key.equals(SCREEN_BG_MODE)) {
				screenBackgroundMode = Integer.parseInt(rawValue);

			} else if(key.equals(SCREEN_BG_IMG_LAYOUT)) {
				screenBackgroundImageLayout = Integer.parseInt(rawValue);

			} else if(key.equals(SCREEN_BG_IMG)){
				screenBackgroundImage = rawValue;

			} else if(key.equals(ANIMATE_STYLE))  {
				animateStyle = rawValue;

			} else if(key.equals(ID)) {
				// The id is parsed as a double, so a value such as "3" becomes 3.0.
				id = Double.parseDouble(rawValue);
			} else if (key.equals(SCREEN_TITLE)){
				screenTitle = rawValue;
			} else if (key.equals(IS_MAIN)){
				// Boolean.parseBoolean never throws: anything other than "true", in any case,
				// gives false.
				isMain = Boolean.parseBoolean(rawValue);
			} else if (key.equals(PASSCODE)){
				passcode = rawValue;
			} else if (key.equals(ORIENTATION)){
				orientation = rawValue;
			} else if (key.equals(LINKED_SCREEN)) {
				// A blank or all-space value is ignored, so a linked screen set earlier is kept.
				if (!rawValue.trim().equals("") )
                    linkedScreen = rawValue;
			} else if (key.equals(DEVICE_TYPES))  {
                // As with the linked screen, blank device types leave the previous value in place.
                if(!rawValue.trim().equals("")) {
                    Device_Types = rawValue;
                }
            } else if (key.equals(ALPHA_VALUE)) {
                AlphaValue = Integer.parseInt(rawValue);
            } else if (key.equals(ALLOW_RETURN_TO_MAIN)){
				AllowReturnToMain = Boolean.parseBoolean(rawValue);
            } else if (key.equals(ANIMATE_DELAY)) {
                animateDelay = Integer.parseInt(rawValue);
            } else if (key.equals(OPACITY_VALUE)) {
                opacityValue = Integer.parseInt(rawValue);
            }


			return true;

		} catch (Exception ex)	{
			ex.printStackTrace();
			return false;
		}
	}
}
