/*
 * Drop-down list widget set up from name/value properties and shown as an Android Spinner. Draw
 * creates the spinner once, scaling its layout to the screen and offsetting it by its parent
 * group. On a non-refresh pass it fills the spinner either from selectText or, only once, from
 * getStatusValueArray. selectText, selectValue and SelectedIndex stay in parallel, so a spinner
 * position maps to both a label and a value. A new selection writes that value to the device for
 * hsStatusRefDeSelGlobal(), pushes it through Utils.SetDeviceValue and then runs HandleAction.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Registry;
import com.evravan.utils.Pair;
import com.evravan.utils.Utils;

import java.util.ArrayList;

public class DropListWidget extends BaseWidget {

	public static final String	TOP = "Top";
	public static final String	LEFT = "Left";
	public static final String	WIDTH = "Width";
	public static final String	HEIGHT = "Height";
	public static final String	ZORDER = "ZOrder";
	public static final String	MEMBER_OF_GROUP_NAME = "MemberOfGroupName";
	public static final String	FONT_NAME = "FontName";
	public static final String	FONT_SIZE = "FontSize";
	public static final String	FONT_STYLE = "FontStyle";
	public static final String	FONT_COLOR = "FontColor";
	public static final String	FONT_COLOR_SEL = "_FontColorSelected";
	public static final String	BACK_COLOR = "BackColor";
	public static final String	BACK_COLOR_SELECTED = "BackColorSelected";
	public static final String	BACK_IMAGE_FILE = "BackImageFile";
	public static final String	TEXT = "Text";

	public int left;
	public int top;
	public int width;
	public int height;
	public String zOrder;
	public String memberOfGroupName;
	public String fontName;
	public String fontSize;
	public String fontStyle;
	public int fontColor;
	public int fontColorSelected;
	public int backColor;
	public int backColorSelected;
	private String backImageFile;
	public String text;
	public String selectedValue;

	private Spinner sp;
	private ArrayList<String> spinnerArray;
	private boolean SpinnerBuilt = false;
	public ArrayList<Pair> statusValues = null;
	public Activity gActivity;

	public DropListWidget()
	{
		zOrder = "Back";
		memberOfGroupName = "";
		fontName = "";
		fontSize = "";
		fontStyle = "";
		backImageFile = "";
		text = "";
		selectedValue = "";
	}
	@Override
	public boolean setProperty(String name, String value) {
		// The base class sees every property first. An unknown name returns true, while a number
		// that fails to parse returns false and keeps the fields already set.
		super.setProperty(name, value);
		try {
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
			else if (name.equals(MEMBER_OF_GROUP_NAME))
				memberOfGroupName = value;
			else if (name.equals(FONT_NAME))
				fontName = value;
			else if (name.equals(FONT_SIZE))
				fontSize = value;
			else if (name.equals(FONT_STYLE))
				fontStyle = value;
			else if (name.equals(FONT_COLOR))
				fontColor = Integer.parseInt(value);
			else if (name.equals(FONT_COLOR_SEL))
				fontColorSelected = Integer.parseInt(value);
			else if (name.equals(BACK_IMAGE_FILE))
				backImageFile = value;
			else if (name.equals(BACK_COLOR))
				backColor = Integer.parseInt(value);
			else if (name.equals(BACK_COLOR_SELECTED))
				backColorSelected = Integer.parseInt(value);
			else if (name.equals(TEXT))
				text = value;
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	/**
	 * Position the listener last handled; it starts at 0, so the spinner's first callback for row
	 * 0 is ignored.
	 */
	public int SelectedIndex = 0;
	public ArrayList<String> selectText = new ArrayList<String>();
	public ArrayList<String> selectValue = new ArrayList<String>();
	@Override
	public View Draw(boolean refresh, Activity gAct) {

		// The spinner and its listener are made on the first call only; later calls reuse it and
		// at most refill the list.
		if (sp == null)
		{
			// scale the layout values to the screen only once
			if ( scaled == false )
			{
				top = Utils.fixSizeH(top);
				left = Utils.fixSizeW(left);
				width = Utils.fixSizeW(width);
				height = Utils.fixSizeH(height);
				scaled = true;
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			// With a parent group its origin is added, e.g. left 10 inside a group at left 100
			// gives a left margin of 110.
			layoutParams.setMargins(left + (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).left), top + (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).top), 0, 0);
			sp = new Spinner(gAct);
			sp.setLayoutParams(layoutParams);
			// A backColor of exactly 0xffffff keeps the spinner's default background.
			if (backColor != 0xffffff) {
				sp.setBackgroundColor(backColor);
			}
			sp.setPrompt(this.text);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
						AdapterView<?> parent, View view,
						int position, long id) {
					try {
						if (SelectedIndex!=position)
						{
							SelectedIndex = position;
							text = selectText.get(SelectedIndex);
							selectedValue = selectValue.get(SelectedIndex);
							if (hsStatusRefDeSelGlobal()>0)
							{
								// Devices are keyed by "K" plus the reference, e.g. reference 42
								// looks up "K42".
								DeviceInfo device = Registry.devMap.get("K"+String.valueOf(hsStatusRefDeSelGlobal()));
								if (device!=null)
								{
									// Double.valueOf needs numeric text, e.g. "50" gives 50.0;
									// other text throws, the catch logs it and HandleAction is
									// skipped.
									device.Value = Double.valueOf(selectedValue);
									Utils.SetDeviceValue(hsStatusRefDeSelGlobal(), device.Value);
								}
							}
							HandleAction(true,true,gAct);
						}
					} catch (Exception e) { Log.d("HSTOUCH", "Error in drop list selection: " + e.getMessage()); };
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		if (refresh==false)
		{
			// Text mode rebuilds the adapter from selectText on every non-refresh draw and resets
			// text to the first entry.
			if (hsStatusTypeDeSel==Constants.StatusType.Status_Text)
			{
				if ( selectText!=null )
				{
					spinnerArray =  new ArrayList<String>();
					for (String entry: selectText)
						spinnerArray.add(entry);
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(gAct, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
					sp.setAdapter(spinnerArrayAdapter);
					SpinnerBuilt = true;
					text = selectText.get(0);
				}
			}	
			else if (hsStatusTypeDeSel==Constants.StatusType.Status_Value)
			{
				// Value mode fills the list once; names and values are appended to selectText and
				// selectValue at the same indexes as the spinner rows.
				if (SpinnerBuilt==false)
				{
					spinnerArray =  new ArrayList<String>();
					statusValues = getStatusValueArray(false, musicDisplayMode,gAct);
					// With no status values nothing is built, and the next non-refresh draw tries
					// again.
					if (statusValues!=null)
					{
						for (Pair selectItem: statusValues)
						{
							spinnerArray.add(selectItem.Name);
							selectText.add(selectItem.Name);
							selectValue.add(selectItem.Value);
						}
						ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(gAct, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
						sp.setAdapter(spinnerArrayAdapter);
						SpinnerBuilt = true;
					}
				}
			}
		}
		return sp;
	}
}
