/*
 * Rectangular group widget that reads layout and background properties by name and draws them as
 * an ImageView. Draw scales position and size to the screen on its first call only. On every call
 * it then builds a view with those bounds, the background color and an optional background image.
 * Other widgets read its scaled left and top to place themselves inside it.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evravan.utils.Utils;

public class GroupWidget extends BaseWidget {

	public static final String	TOP = "Top";
	public static final String	LEFT = "Left";
	public static final String	WIDTH = "Width";
	public static final String	HEIGHT = "Height";
	public static final String	ZORDER = "ZOrder";
	public static final String	BACK_COLOR = "BackColor";
	public static final String	MEMBER_GROUP_NAME = "MemberOfGroupName";
	public static final String	BG_IMAGE_LAYOUT = "BackgroundImageLayout";
	public static final int LAYOUT_NORMAL = 0;
	public static final int LAYOUT_STRETCHED = 3;
	public static final String	BACK_IMG_FILE = "BackImageFile";
	public static final String	BORDER_STYLE = "_BorderStyle";
	public static final String	DEVICE_TYPE = "DeviceType";
	public static final String	ACT_AS_ONE = "ActAsOne";

	public int left;
	public int top;
	public int width;
	public int height;
	public String zOrder;
	public int backColor;
	public String memberOfGroupName;
	public String backImageFile;
	public int backImageLayout;
	public String borderStyle;
	public boolean actAsOne;

	public GroupWidget()
	{
		zOrder = "Back";
		memberOfGroupName = "";
		backImageFile = "";
		borderStyle = "";
	}
	@Override
	public boolean setProperty(String name, String value) {
		// A parse error prints the stack trace and returns false, keeping fields set earlier; an
		// unknown name returns true.
		super.setProperty(name, value);
		try {
			// ActAsOne cannot fail: Boolean.parseBoolean gives true for "true" in any letter case
			// and false for anything else.
			if (name.equals(LEFT))
				left = Integer.parseInt(value);
			else if (name.equals(TOP))
				top = Integer.parseInt(value);
			else if (name.equals(WIDTH))
				width = Integer.parseInt(value);
			else if (name.equals(HEIGHT))
				height = Integer.parseInt(value);
			else if (name.equals(ZORDER))
				zOrder = value;
			else if (name.equals(BACK_COLOR))
				backColor = Integer.parseInt(value);
			else if (name.equals(MEMBER_GROUP_NAME))
				memberOfGroupName = value;
			else if (name.equals(BACK_IMG_FILE))
				backImageFile = value;
			else if (name.equals(BG_IMAGE_LAYOUT))
				backImageLayout = Integer.parseInt(value);
			else if (name.equals(BORDER_STYLE))
				borderStyle = value;
			else if (name.equals(ACT_AS_ONE))
				actAsOne = Boolean.parseBoolean(value);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	public ImageView iv;
	@Override
	public View Draw(boolean refresh, Activity gAct) {
		// scale the layout values to the screen only once
		if ( scaled == false )
		{
			top = Utils.fixSizeH(top);
			left = Utils.fixSizeW(left);
			width = Utils.fixSizeW(width);
			height = Utils.fixSizeH(height);
			scaled = true;
		}
		// Each call returns a new ImageView; a view from an earlier draw is not reused.
		iv = new ImageView(gAct);
		iv.setBackgroundColor(backColor);
		iv.setMinimumHeight(height);
		iv.setMaxHeight(height);
		iv.setMinimumWidth(width);
		iv.setMaxWidth(width);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		// Margins are the group's own scaled left and top, with no offset from an enclosing group.
		lp.setMargins(left,top, 0, 0);
		iv.setLayoutParams(lp);
		
		if ( !backImageFile.equals("") ) {
			// backimagefile
			Bitmap bitmap = Utils.getBitmap(backImageFile,0,0);
			// A loaded image replaces the background color; if loading returns null, the color
			// stays.
			if ( bitmap != null )
			{
				iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			// Any layout value other than 0, including 3, sets CENTER_CROP.
			if ( backImageLayout != LAYOUT_NORMAL )
			{
	            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
		return iv;
	}
}
