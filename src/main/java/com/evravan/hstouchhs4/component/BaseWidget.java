package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Music;
import com.evravan.hstouchhs4.Registry;
import com.evravan.hstouchhs4.TCP;
import com.evravan.hstouchhs4.component.TouchAction.Actions;
import com.evravan.utils.Assoc;
import com.evravan.utils.FileUtils;
import com.evravan.utils.Pair;
import com.evravan.utils.Utils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public abstract class BaseWidget {
	public abstract View Draw(boolean ForceRedraw, Activity a);

	Timer timer;
	public static final int REQUEST_OK = 1;
	public int device_display_mode;
	public int musicDisplayMode = Constants.MusicDisplayModes.DISPLAY_ARTISTS;
	public int eventsDisplayMode = Constants.EventsDisplayModes.DISPLAY_GROUPS;
	public int deviceDisplayMode = display_location2;

	public static final int display_devices = 2;
	public static final int display_control = 3;
	public static final int display_location1 = 1;
	public static final int display_location2 = 0;

	public String ListGenre = "All Genres";
	public String ListArtist = "All Artists";
	public String ListPlaylist = "";
	public String ListAlbum = "All Albums";
	public String ListCategories = "";
	public String ListGroup = "";
	public String ListLocation2 = "";
	public String ListLocation1 = "";
	public String ListDeviceRef = "";

	public static final String ID = "ID";

	public void resetAllView(BaseWidget widget) {

	}

	public Double id;
	public static final String WIDGET_TYPE = "WidgetType";
	public static final String SCREEN_NAME = "ScreenName";
	public static final String MYNAME = "MyName";
	public boolean supressActionAssociation;

	public int BaseCompatibility = 1;

	public String widgetType = "";
	public String screenName = "";
	public String myName = "";

	public int hsStatusRefSel = 0;
	public static final String HS_ST_REF_SEL = "HS_Status_Ref_Sel";
	public int hsStatusRefSelSubtype = 0;
	public static final String HS_ST_REF_SEL_SUB = "HS_Status_Ref_Sel_SubType";
	public int hsStatusTypeSel = 1;
	public static final String HS_ST_TYPE_SEL = "HS_Status_Type_Sel";
	public int hsStatusSelKeynum1 = 0;
	public static final String HS_ST_SEL_KEY_1 = "HS_Status_Sel_KeyNum1";
	public int hsStatusSelKeynum2 = 0;
	public static final String HS_ST_SEL_KEY_2 = "HS_Status_Sel_KeyNum2";

	public int hsStatusRefDeSel = 0;
	public static final String HS_ST_REF_DESEL = "HS_Status_Ref_DeSel";
	public int hsStatusTypeDeSel = 1;
	public static final String HS_ST_TYPE_DESEL = "HS_Status_Type_DeSel";
	public int hsStatusDeSelKeynum1 = 0;
	public static final String HS_ST_DESEL_KEY_1 = "HS_Status_DeSel_KeyNum1";
	public int hsStatusDeSelKeynum2 = 0;
	public static final String HS_ST_DESEL_KEY_2 = "HS_Status_DeSel_KeyNum2";
	public double hsStatusDeSelID = 1;
	public static final String HS_ST_DESEL_ID = "HS_Status_DeSel_ID";
	public String hsStatusDeSelKeyString = "";
	public static final String HS_ST_DESEL_KEYSTRING = "HS_Status_DeSel_KeyString";
	public String hsStatusSelKeyString = "";
	public static final String HS_ST_SEL_KEYSTRING = "HS_Status_Sel_KeyString";
	public int rssRowSel = 0;
	public static final String RSS_ROW_SEL = "RSSRowSel";
	public int rssRowDeSel = 0;
	public static final String RSS_ROW_DESEL = "RSSRowDeSel";
	public static final String RSS_URL_SEL = "RSSURLSel";
	public static final String RSS_URL_DESEL = "RSSURLDeSel";
	public static final String RSS_TABLE_SEL = "RSSTableSel";
	public static final String RSS_TABLE_DESEL = "RSSTableDeSel";
	public static final String RSS_ITEM_SEL = "RSSItemSel";
	public static final String RSS_ITEM_DESEL = "RSSItemDeSel";
	public String rssURLSel = "";
	public String rssURLDeSel = "";
	public String rssTableSel = "";
	public String rssTableDeSel = "";
	public String rssUserSel = "";
	public String rssUserDeSel = "";
	public String rssPassSel = "";
	public String rssPassDeSel = "";
	public String rssItemSel = "";
	public String rssItemDeSel = "";
	public String HS_Status_Sel_GlobalVar = "";
	public static final String HS_STATUS_SEL_GLOBALVAR = "HS_Status_Sel_GlobalVar";
	public String HS_Status_DeSel_GlobalVar = "";
	public static final String HS_STATUS_DESEL_GLOBALVAR = "HS_Status_DeSel_GlobalVar";

	public static final String ACTIONS_ACTIVE = "Actions_Active";
	public static final String ACTIONS_CHANGE = "Actions_Change";
	public static final String ACTIONS_DEACTIVE = "Actions_DeActive";
	public static final String STATUS_IMAGES = "StatusImages";
	public static final String STATUS_COLORS = "StatusColors";
	public static final String SUP_ACTION = "SuppressAssociationAction";

	public boolean selected;
	public ArrayList<TouchAction> actionsActive = new ArrayList<TouchAction>();
	public ArrayList<TouchAction> actionsDeActive = new ArrayList<TouchAction>();
	public ArrayList<TouchAction> actionsChange = new ArrayList<TouchAction>();
	public ArrayList<StatusImage> statusImages = new ArrayList<StatusImage>();
	public ArrayList<StatusColor> statusColors = new ArrayList<StatusColor>();
	public long lastUpdateMillis = 0;
	boolean scaled = false;

	/** Get the current status ref taking into account global variable override */
	public int hsStatusRefSelGlobal() {
		// Global Workaround
		String global = this.HS_Status_Sel_GlobalVar;
		int selectedRef = this.hsStatusRefSel;
		if (global.contains("[#")) {
			String globalvar = Utils.ReplaceGlobalValue(global);
			try {
				selectedRef = Integer.parseInt(globalvar);
			} catch (Exception ex) {
			}
		}
		return selectedRef;
	}

	/** Get the current deselected status ref taking into account global variable override */
	public int hsStatusRefDeSelGlobal() {
		// Global Workaround
		String global = this.HS_Status_DeSel_GlobalVar;
		int selectedRef = this.hsStatusRefDeSel;
		if (global.contains("[#")) {
			String globalvar = Utils.ReplaceGlobalValue(global);
			try {
				selectedRef = Integer.parseInt(globalvar);
			} catch (Exception ex) {
			}
		}
		return selectedRef;
	}

	public String DeviceTypeFilter = "";
	public String ListAlbumFilter = "";
	public String ListGenreFilter = "";
	public String ListArtistFilter = "";
	public String LastArtist = "_";
	public String LastAlbum = "_";
	public String LastGenre = "_";
	public String[] tracks;
	public boolean Enabled = true;

	/** Set a widget property from its name and value */
	public boolean setProperty(String propname, String propval) {
		boolean ret = false;
		try {
			if (propname.equals(WIDGET_TYPE)) {
				widgetType = propval;
			} else if (propname.equals(SCREEN_NAME)) {
				screenName = propval;
				screenName = screenName.toLowerCase();
			} else if (propname.equals(MYNAME)) {
				myName = propval;
			} else if (propname.equals(ID)){
				id = Double.parseDouble(propval);
			} else if (propname.equals(HS_ST_REF_SEL)) {
				hsStatusRefSel = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_REF_SEL_SUB)) {
				hsStatusRefSelSubtype = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_TYPE_SEL)) {
				hsStatusTypeSel = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_SEL_KEY_1)) {
				hsStatusSelKeynum1 = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_SEL_KEY_2)) {
				hsStatusSelKeynum2 = Integer.parseInt(propval);
			}  else if (propname.equals(RSS_ROW_SEL)) {
				rssRowSel = Integer.parseInt(propval);
			} else if (propname.equals(RSS_ROW_DESEL)) {
				rssRowDeSel = Integer.parseInt(propval);
			} else if (propname.equals(RSS_URL_SEL)) {
				rssURLSel = propval;
			} else if (propname.equals(RSS_URL_DESEL)) {
				rssURLDeSel = propval;
			} else if (propname.equals(RSS_TABLE_SEL)) {
				rssTableSel = propval;
			} else if (propname.equals(RSS_TABLE_DESEL)) {
				rssTableDeSel = propval;
			} else if (propname.equals(RSS_ITEM_SEL)) {
				rssItemSel = propval;
			} else if (propname.equals(RSS_ITEM_DESEL)) {
				rssItemDeSel = propval;
			} else if (propname.equals(HS_ST_REF_DESEL)) {
				hsStatusRefDeSel = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_TYPE_SEL)) {
				hsStatusTypeSel = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_TYPE_DESEL)) {
				hsStatusTypeDeSel = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_DESEL_KEY_1)) {
				hsStatusDeSelKeynum1 = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_DESEL_KEY_2)) {
				hsStatusDeSelKeynum2 = Integer.parseInt(propval);
			} else if (propname.equals(HS_ST_DESEL_ID)) {
				hsStatusDeSelID = Double.parseDouble(propval);
			} else if (propname.equals(HS_ST_SEL_KEYSTRING)) {
				hsStatusSelKeyString = propval;
			} else if (propname.equals(HS_ST_DESEL_KEYSTRING)) {
				hsStatusDeSelKeyString = propval;
			} else if (propname.equals(HS_STATUS_SEL_GLOBALVAR)) {
				HS_Status_Sel_GlobalVar = propval;
			} else if (propname.equals(HS_STATUS_DESEL_GLOBALVAR)) {
				HS_Status_DeSel_GlobalVar = propval;
			} else if (propname.equals(SUP_ACTION)) {
				supressActionAssociation = Boolean.parseBoolean(propval);
			}
			ret = true;
		} catch (Exception ex) {
			ret = false;
			ex.printStackTrace();
		}
		return ret;
	}

	/** Whether the widget is drawn on the screen background */
	public boolean getLockToBackground() {
		boolean ret = false;
		if (this.widgetType.equals("HS_Image")) {
			ImageWidget lwc = (ImageWidget) this;
			ret = lwc.drawOnBackground;
		}
		return ret;
	}

	// zOrder defines which component is drawn over which
	public String getzOrder() {
		String ret = "Back";
		if (this.widgetType.equals("HS_Label")) {
			LabelWidget lwc = (LabelWidget) this;
			ret = lwc.zOrder;
		} else if (this.widgetType.equals("HS_Image")) {
			ImageWidget lwc = (ImageWidget) this;
			ret = lwc.zOrder;
		} else if (this.widgetType.equals("HS_Progress")) {
			ProgressWidget lwc = (ProgressWidget) this;
			ret = lwc.zOrder;
		} else if (this.widgetType.equals("HS_TrackBar")) {
			TrackbarWidget lwc = (TrackbarWidget) this;
			ret = lwc.zOrder;
		} else if (this.widgetType.equals("HS_Frame")) {
			GroupWidget lwc = (GroupWidget) this;
			ret = lwc.zOrder;
		} else if (this.widgetType.equals("HS_ListBox")) {
			ListBoxWidget lwc = (ListBoxWidget) this;
			ret = lwc.zOrder;
		} else if (this.widgetType.equals("HS_WidgetGroup")) {
			GroupWidget lwc = (GroupWidget) this;
			ret = lwc.zOrder;
		}
		return ret;
	}

	/** Release the views held by a widget */
	public void free(BaseWidget bw) {
		if(bw.widgetType.equals("HS_Label")){
			LabelWidget lbl = (LabelWidget)bw;
			if(lbl.button != null){
				lbl.button = null;
			}
			if(lbl.webview != null){
				lbl.webview.stopLoading();

				lbl.webview.clearCache(true);

				lbl.webview.clearView();

				lbl.webview.freeMemory();

				lbl.webview.destroy();

				lbl.webview = null;
			}
		} 
		else if (bw.widgetType.equals("HS_Image")) {
			ImageWidget iwc = (ImageWidget) bw;
			if (iwc.iv != null) {
				iwc.iv.setImageBitmap(null);
				iwc.iv = null;
				if (iwc.tmr != null) {
					iwc.tmr.cancel();
					iwc.tmr = null;
				}
			}
		} 
		else if (bw.widgetType.equals("HS_Progress")) {
			ProgressWidget pwc = (ProgressWidget) bw;
			pwc.pointer = null;
			pwc.rl = null;
			pwc.pb = null;
		} 
		else if (bw.widgetType.equals("HS_TrackBar")) {
			TrackbarWidget twc = (TrackbarWidget) bw;
			twc.rl = null;
		} 
		else if (bw.widgetType.equals("HS_Frame")) {
			GroupWidget frm = (GroupWidget) bw;
			frm.iv = null;
		} 
		else if (bw.widgetType.equals("WidgetGroup")) {
			GroupWidget gw = (GroupWidget)bw;
			gw.iv = null;
		}
	}

	/** get the text property */
	String GetTextValue() {
		if (this.widgetType.equals("HS_TextBox")) {
			TextBoxWidget lwc = (TextBoxWidget) this;
			return lwc.et.getText().toString();
		} else if (this.widgetType.equals("HS_ListBox")) {
			ListBoxWidget lwc = (ListBoxWidget) this;
			return lwc.selectedText;
		} else if (this.widgetType.equals("HS_DropList")) {
			DropListWidget lwc = (DropListWidget) this;
			return lwc.text;
		}else return "";
	}

	/** get the value property (only valid for list and drop list) */
	String GetSelectedValue() {
		if (this.widgetType.equals("HS_ListBox")) {
			ListBoxWidget lwc = (ListBoxWidget) this;
			return lwc.selectedValue;
		} else if (this.widgetType.equals("HS_DropList")) {
			DropListWidget lwc = (DropListWidget) this;
			return lwc.selectedValue;
		} else {
			return "";
		}
	}

	/** Disable or enable widget components */
	void DisableEnable(boolean Enable) {
		Enabled = Enable;
	}

	/** Handle change text events from text box (or clear events from textbox too) */
	public void ForceTextChange(Activity a) {
		try {
			if (!this.widgetType.equals("HS_TextBox"))
				return;
			TextBoxWidget tb = (TextBoxWidget) this;
			String txt = tb.et.getText().toString();
			if(tb.stripCRLF){
				tb.et.setText(txt.replace("\r\n", ""));
			}
			this.HandleAction(true, true, a);
		} catch (Exception ex) {
		}
	}

	/** Handle scrolling in lists and breaks out to track bar val */
	public void AdjustLevel(int val, Activity a) {
		if (this.widgetType.equals("HS_TrackBar")) {
			TrackbarWidget tb = (TrackbarWidget) this;
			tb.setValue(val, a);
		} else if (this.widgetType.equals("HS_ListBox")) {
			ListBoxWidget lb = (ListBoxWidget) this;
			lb.scrollBy(val, a);
		}
	}

	/** Switch devices lists based on mode */
	public void Device_Set_Selector_Mode(BaseWidget bw, String mode, Activity a) {
		ListBoxWidget lb = (ListBoxWidget) bw;
		if (lb == null)
			return;
		if (mode.equals("devices")) {
			lb.filter = "";
			lb.ListLocation1 = "All Locations";
			lb.ListLocation2 = "All Locations";
			lb.deviceDisplayMode = display_devices;
			lb.setView(lb.lvDevicesDevices, a, true, 1);

		} else if (mode.equals("location 1")) {
			lb.filter = "";
			lb.ListLocation1 = "All Locations";
			lb.ListLocation2 = "All Locations";
			lb.deviceDisplayMode = display_location1;
			lb.setView(lb.lvDevicesLocations1, a, true, 1);
		} else if (mode.equals("location 2")) {
			lb.filter = "";
			lb.ListLocation1 = "All Locations";
			lb.ListLocation2 = "All Locations";
			lb.deviceDisplayMode = display_location2;
			lb.setView(lb.lvDevicesLocations2, a, true, 1);
		}

	}

	/** Back button pressed on events list */
	void Events_Set_Selector_Back(BaseWidget bw, Activity a) {
		ListBoxWidget lb = (ListBoxWidget) bw;
		if (lb == null)
			return;
		if (lb.eventsDisplayMode == Constants.EventsDisplayModes.DISPLAY_EVENTS) {
			lb.filter = "";
			lb.eventsDisplayMode = Constants.EventsDisplayModes.DISPLAY_GROUPS;
			lb.setView(lb.lvEventsGroups, a, true, 2);
		}
		lb.UpdateModeDisplay(a);
	}

	/** Back button pressed on device list */
	void Device_Set_Selector_Back(BaseWidget bw, Activity a) {
		try {
			ListBoxWidget lb = (ListBoxWidget) bw;
			if (lb == null)
				return;
			
			switch (lb.deviceDisplayMode) {
			case display_devices:
				lb.filter = "";
				lb.deviceDisplayMode = display_location1;
				lb.setView(lb.lvDevicesLocations1, a, true, 2);
				break;
			case display_location1:
				lb.filter = "";
				if (lb.HideLocation2) {
					lb.deviceDisplayMode = display_location1;
				} else {
					lb.deviceDisplayMode = display_location2;
					lb.setView(lb.lvDevicesLocations2, a, true, 2);
				}
				break;
			case display_control:
				lb.filter = "";
				lb.deviceDisplayMode = display_devices;
				lb.setView(lb.lvDevicesDevices, a, true, 2);
				break;
			}
			lb.UpdateModeDisplay(a);
		} catch (Exception ex) {
			Log.d("HSTOUCH", "Error in Device_Set_Selector_Back: " + ex.getMessage());
		}
	}

	/** Hide or unhide an object */
	public void HideUnHide(boolean Hide) {
		if (this.widgetType.equals("HS_DropList")
				|| this.widgetType.equals("HS_ListBox")
				|| widgetType.equals("HS_Frame")) {

		} else if (this.widgetType.equals("HS_Image")) {
			ImageWidget lbl = (ImageWidget) this;
			if (Hide)
				lbl.iv.setVisibility(View.INVISIBLE);
			else
				lbl.iv.setVisibility(View.VISIBLE);
		} else if (this.widgetType.equals("WidgetGroup")) {
			GroupWidget lbl = (GroupWidget) this;
			if (Hide)
				lbl.iv.setVisibility(View.INVISIBLE);
			else
				lbl.iv.setVisibility(View.VISIBLE);
		} else if (this.widgetType.equals("HS_Label")) {
			LabelWidget lbl = (LabelWidget) this;
			if (Hide)
				lbl.button.setVisibility(View.INVISIBLE);
			else
				lbl.button.setVisibility(View.VISIBLE);
		} else if (this.widgetType.equals("HS_Progress")) {
			ProgressWidget lwc = (ProgressWidget) this;
			if (Hide)
				lwc.pb.setVisibility(View.INVISIBLE);
			else
				lwc.pb.setVisibility(View.VISIBLE);
		} else if (this.widgetType.equals("HS_TextBox")) {
			TextBoxWidget lwc = (TextBoxWidget) this;
			if (Hide)
				lwc.et.setVisibility(View.INVISIBLE);
			else
				lwc.et.setVisibility(View.VISIBLE);
		} else if (this.widgetType.equals("HS_TrackBar")) {
			TrackbarWidget lwc = (TrackbarWidget) this;
			if (Hide)
				lwc.rl.setVisibility(View.INVISIBLE);
			else
				lwc.rl.setVisibility(View.VISIBLE);
		}
	}

	/** Check if current status or value matches one for colors and set back/front */
	public boolean checkStatusColorAssociation(Assoc a) {
		double devValue = 0;
		String lastState = a.txt;
		int selectedRef = this.hsStatusRefDeSelGlobal();

		DeviceInfo di = Registry.devMap.get("K" + selectedRef);
		if (di == null) {
			return false;
		}
		devValue = di.Value;
		if (this.statusColors.size() > 0) for (int i = 0; i < this.statusColors.size(); i++) {
			StatusColor s = this.statusColors.get(i);

			if (s.SCMatchMode.equals("MatchStatus")) {
				if (lastState.toLowerCase().startsWith(s.SCStatus.toLowerCase())) {
					a.fcolor = s.SCFontColor;
					a.bcolor = s.SCBackColor;
					if (s.SCAltText != null && !s.SCAltText.equals("")) {
						a.txt = s.SCAltText;
					}
					return true;
				}
			} else {
				int start = 0;
				int end = 0;
				if (s.SCValue.contains("-")) {
					String[] split = s.SCValue.split("-", -1);
					try {
						start = Integer.parseInt(split[0]);
						end = Integer.parseInt(split[1]);
					} catch (Exception ex) {
						try {
							start = end = Integer.parseInt(s.SCValue);
						} catch (Exception ex2) {
						}
					}
				} else {
					start = Integer.parseInt(s.SCValue);
					end = Integer.parseInt(s.SCValue);
				}
				if ((devValue <= end) && (devValue >= start)) {
					a.fcolor = s.SCFontColor;
					a.bcolor = s.SCBackColor;
					if (s.SCAltText != null && !s.SCAltText.equals("")) {
						a.txt = s.SCAltText;
					}
					return true;
				}
			}
		}
		return false;
	}

	/** Update display for widget to show state of music or events lists when navigating */
	public void UpdateModeDisplay(Activity a) {
		if (hsStatusDeSelID == 0)
			return;
		BaseWidget bw = Registry.getWidgetByID(hsStatusDeSelID);
		if (bw == null)
			return;

		// get the name for the selected event or device
		String text = "";
		switch (this.hsStatusRefDeSelGlobal()) {
		case Constants.EventsControlAssoc:// Event groups
			switch (eventsDisplayMode) {
			case Constants.EventsDisplayModes.DISPLAY_GROUPS:
				text = "All Groups";
				break;
			case Constants.EventsDisplayModes.DISPLAY_EVENTS:
				text = this.ListGroup;
				break;
			}

			if (bw.widgetType.equals("HS_Label")) {
				LabelWidget lib = (LabelWidget) bw;
				lib.original_text = text;
				lib.Draw(false, a);
			}
			break;
		case Constants.DeviceControlAssoc:// Device locations
			switch (deviceDisplayMode) {
			case display_location2:
				text = "All Locations";
				break;
			case display_location1:
				text = this.ListLocation2;
				break;
			case display_devices:
				if (this.ListLocation1.equals("All Locations")) {
					text = this.ListLocation2;
				} else {
					text = this.ListLocation1;
				}
				break;
			case display_control:/* show device */
				DeviceInfo di = Registry.devMap.get(this.ListDeviceRef);
				if (di != null)
					text = di.Name;
				break;
			}
			if (bw.widgetType.equals("HS_Label")) {
				LabelWidget lib = (LabelWidget) bw;
				lib.original_text = text;
				lib.Draw(false, a);
			}
			break;
		case Constants.Music_Control.Control_PL_Selector:// Music lists
			switch (musicDisplayMode) {
			case Constants.MusicDisplayModes.DISPLAY_CATEGORIES:// Categories
				text = "Categories";
				break;
			case Constants.MusicDisplayModes.DISPLAY_GENRES:// Genres
				text = "Genres";
				break;
			case Constants.MusicDisplayModes.DISPLAY_ARTISTS:// Artists
				if (this.ListGenre.equals("All Genres")) {
					text = "Artists";
				} else {
					text = this.ListGenre;
				}
				break;
			case Constants.MusicDisplayModes.DISPLAY_ALBUMS:// Albums
				if (this.ListArtist.equals("All Artists")) {
					text = "Albums";
				} else {
					text = this.ListArtist;
				}
				break;
			case Constants.MusicDisplayModes.DISPLAY_TRACKS:// Tracks
				if (!this.ListPlaylist.equals("")) {
					text = this.ListPlaylist;
				} else if (this.ListAlbum.equals("All Albums")) {
					text = "All Tracks";
				} else {
					text = this.ListAlbum;
				}
				break;
			case Constants.MusicDisplayModes.DISPLAY_PLAYLISTS:// Playlists
				text = "Playlists";
				break;
			}
			if (bw.widgetType.equals("HS_Label")) {
				LabelWidget lib = (LabelWidget) bw;
				lib.original_text = text;
				lib.Draw(false, a);
			}
			break;
		default:
			break;
		}
	}

	/** Reset and run the widget's actions for the given state */
	public void HandleAction(boolean GetActive, boolean ForChange, final Activity a) {
		ArrayList<TouchAction> arr = null;
		if (GetActive) {
			if (ForChange) {
				arr = this.actionsChange;
			} else {
				arr = this.actionsActive;
			}
		} else {
			arr = this.actionsDeActive;
		}
		for (int i = 0; i < arr.size(); i++) {
			TouchAction action = arr.get(i);
			action.handled = false;
		}
		if (arr.size() > 0) HandleActionReal(GetActive, ForChange, a);
	}

	public boolean timer_Activate, timer_ForChange;
	public Activity timer_activity;

	@SuppressWarnings("rawtypes")
	public void HandleActionReal(boolean GetActive, boolean ForChange, final Activity a) {
		TCP.returnToMainScreenTimer = 0;
		ArrayList<TouchAction> arr = null;
		if (GetActive) {
			if (ForChange) {
				arr = this.actionsChange;
			} else {
				arr = this.actionsActive;
			}
		} else {
			arr = this.actionsDeActive;
		}
		TouchAction action = null;

		try {
			int found = 0;
			for (int i = 0; i < arr.size(); i++) {
				action = arr.get(i);
				if (action.handled) continue;
				found = 0;

				if ((action.action >= Constants.ThermStart && action.action <= Constants.ThermEnd) && !action.actionsKey.equals("")) {
					Thermostat selected = Registry.thermMap.get(action.actionsKey + "_" + action.actioniKey1);
					if (selected == null) return;

					if (selected.Sensors == null || selected.Sensors.size() == 0) return;

					ThermSensor ts = selected.Sensors.get("K" + action.actioniKey2);

					if (ts == null) return;
					String ind = action.actionsKey + "|" + action.actioniKey1 + "|" + action.actioniKey2;
					// heat set point, cool set point, mode, fan, schedule; "-1" leaves a value unchanged
					ArrayList<String> vals = new ArrayList<String>();
					for (int j = 0; j < 5; j++) {
						vals.add("-1");
					}
					switch (action.action) {
					case Actions.Therm_Set_Heat_Setpoint:// set the heat set point
						if (ts.Current_HeatSet >= 40) {
							vals.remove(0);
							vals.add(0, String.valueOf(action.actionDouble));
						}
						break;
					case Actions.Therm_Set_Cool_Setpoint:// set the cool set point
						vals.remove(1);
						vals.add(1, String.valueOf(action.actionDouble));
						break;
					case Actions.Therm_Set_Mode:// change the mode by value
						if (action.actionValue >= Constants.Mode.Mode_Off && action.actionValue <= Constants.Mode.Mode_Aux) {
							vals.remove(2);
							vals.add(2, String.valueOf(action.actionValue));
							ts.Current_Set_Mode = action.actionValue;
							selected.SendQueue.add(1);
						}
						break;
					case Actions.Therm_Set_Fan:// set the fan mode
						if (action.actionValue >= Constants.FanMode.Fan_Auto && action.actionValue <= Constants.FanMode.Fan_On) {
							vals.remove(3);
							vals.add(3, String.valueOf(action.actionValue));
						}
						break;
					case Actions.Therm_Raise_Lower_Cool_Setpoint: {// increment the cool set point by value
						double d = ts.Current_CoolSet + action.actionValue;
						ts.Current_CoolSet = (int) d;
						vals.remove(1);
						vals.add(1, String.valueOf(d));
						selected.SendQueue.add(1);
						break;
					}
					case Actions.Therm_Raise_Lower_Heat_Setpoint: {// increment the heat set point by value
						double d = ts.Current_HeatSet + action.actionValue;
						ts.Current_HeatSet = (int) d;
						vals.remove(0);
						vals.add(0, String.valueOf(d));
						selected.SendQueue.add(1);
						break;
					}
					case Actions.Therm_Set_Hold:// Resume the schedule mode by value
						if (action.actionValue >= 0 && action.actionValue <= 1) {
							vals.remove(4);
							vals.add(4, String.valueOf(action.actionValue));
						}
						break;
					case Actions.Therm_Next_Mode:// bump the thermostat mode
						int mode = ts.Current_Set_Mode;
						mode += 1;
						if (mode > Constants.Mode.Mode_Auto) {
							mode = Constants.Mode.Mode_Off;
						}
						vals.remove(2);
						vals.add(2, String.valueOf(mode));
						break;
					case Actions.Therm_Next_Fan:// bump the fan mode
						int fanMode = ts.Current_Fan_Set;
						if (fanMode == Constants.FanMode.Fan_On) {
							vals.remove(3);
							vals.add(3, "0");
						} else {
							vals.remove(3);
							vals.add(3, "1");
						}
						break;
					case Actions.Therm_Raise_Lower_Setpoint:// bump the set point of the current mode
						int currentMode = ts.Current_Set_Mode;
						if (currentMode == Constants.Mode.Mode_Heat) {
							double d = ts.Current_HeatSet + action.actionValue;
							ts.Current_HeatSet = (int) d;
							vals.remove(0);
							vals.add(0, String.valueOf(d));
						} else if (currentMode == Constants.Mode.Mode_Cool) {
							double d = ts.Current_CoolSet + action.actionValue;
							ts.Current_CoolSet = (int) d;
							vals.remove(1);
							vals.add(1, String.valueOf(d));
						}
						break;
					}
					found = 0;
					for (Iterator i1 = vals.iterator(); i1.hasNext();) {
						String val = (String) i1.next();
						if (val.equals("-1")) {
							found = 1;
							break;
						}
					}
					if (found != 0) {
						String vals_s = "";
						for (Iterator iterator = vals.iterator(); iterator.hasNext();) {
							String val = (String) iterator.next();
							vals_s += val + "|";
						}
						vals_s = vals_s.substring(0, vals_s.length() - 1);
						int nxt = TCP.serverCmd(1, "THERMOSTATCOMMAND", ind + "|" + vals_s);
						if (nxt != 0) TCP.getResponse(nxt, 10);
						TCP.refreshWidgets = true;
					}
					action.handled = true;
					continue;
				}

				// Music actions
				if (action.action >= Constants.MusicStart && action.action <= Constants.MusicEnd) {
					if (!action.actionsKey.equals("")) {
						MusicInfo minfo = Utils.getMusicInfo(action.actionsKey, action.actioniKey2);
						if (minfo != null) {
							switch (action.action) {
							case Actions.Music_PlaySelection: {// Play the selected list item
								int type = Registry.getWidgetByID(action.actionControlID).hsStatusRefDeSelGlobal();
								switch (type) {
								case Constants.Music_Control.Control_PL_Artist:// Artists
									Utils.playMusic(
											minfo.a0_PlugName, minfo.a0_APINum, ((ListBoxWidget)this).selectedText, "", 
											"", "", "", "", "", "");
									break;
								case Constants.Music_Control.Control_PL_Album:// Albums
									Utils.playMusic(
											minfo.a0_PlugName, minfo.a0_APINum, "", ((ListBoxWidget)this).selectedText, 
											"", "", "", "", "", "");
									break;
								case Constants.Music_Control.Control_PL_Playlist:// Playlists
									Utils.playMusic(
											minfo.a0_PlugName, minfo.a0_APINum, "", "", 
											((ListBoxWidget)this).selectedText, "", "", "", "", "");
									break;
								}
								break;
							}
							case Actions.Music_Set_Selector_Mode: {// Change music list mode
								BaseWidget bw3 = Registry.getWidgetByID(action.actionControlID);
								if (bw3 != null) {
									ListBoxWidget lb1 = (ListBoxWidget) bw3;
									lb1.Music_Set_Selector_Mode(bw3, action.actionString, a);
									BaseWidget bw2 = Registry.getWidgetByID(((ListBoxWidget) bw3).linkedListID);
									if (bw2 != null) {
										lb1 = (ListBoxWidget) bw2;
										lb1.Music_Set_Selector_Mode(bw2, action.actionString, a);
									}
								}
								break;
							}
							case Actions.Music_Mute_On:
							case Actions.Music_Mute_Off:
							case Actions.Music_Play:
							case Actions.Music_Pause:
							case Actions.Music_PlayIfPaused:
							case Actions.Music_PauseIfPlaying:
							case Actions.Music_Stop:
							case Actions.Music_Next_Track:
							case Actions.Music_Prev_Track:
							case Actions.Music_Volume_Up:
							case Actions.Music_Volume_Down:
								if (action.actionValue >= 1 && action.actionValue <= 12) {
									Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "");
								} else {
									return;
								}
								break;
							case Actions.Music_Set_Selector_Back: {// Music Library Back Button
								BaseWidget bw2 = Registry.getWidgetByID(action.actionControlID);
								if (bw2 != null) {
									ListBoxWidget lb = (ListBoxWidget) bw2;
									lb.Music_Set_Selector_Back(bw2, a);
									BaseWidget bw3 = Registry.getWidgetByID(((ListBoxWidget) bw2).linkedListID);
									if (bw3 != null) {
										lb = (ListBoxWidget) bw3;
										lb.Music_Set_Selector_Back(bw3, a);
									}
								}
								break;
							}
							case Actions.Music_Shuffle_Shuffle:
								Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "1");
								break;
							case Actions.Music_Shuffle_Order:
								Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "2");
								break;
							case Actions.Music_Shuffle_Sort:
								Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "3");
								break;
							case Actions.Music_Repeat_One:
								Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "1");
								break;
							case Actions.Music_Repeat_All:
								Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "2");
								break;
							case Actions.Music_Repeat_Off:
								Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "0");
								break;
							case Actions.Music_TogglePlayPause: {// Music Play- Resume or Pause
								if (minfo.b00_PlayerState == Constants.player_state_values.paused) Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, 3, "");
								else if (minfo.b00_PlayerState == Constants.player_state_values.playing) Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, 4, "");
								else if (minfo.b00_PlayerState == Constants.player_state_values.stopped) Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, 1, "");
								break;
							}
							case Actions.Music_Add_Track_To_Playlist: {// Add selected item to the play list
								BaseWidget w1 = Registry.getWidgetByID(action.actionControlID);
								switch (w1.hsStatusRefDeSelGlobal()) {
								case Constants.Music_Control.Control_PL_Artist:// Artists
									Music.MusicAddTrackToPlaylist(
											minfo.a0_PlugName, minfo.a0_APINum, ((ListBoxWidget)this).selectedText, "", "");
									break;
								case Constants.Music_Control.Control_PL_Album:// Albums
									Music.MusicAddTrackToPlaylist(
											minfo.a0_PlugName, minfo.a0_APINum, "", ((ListBoxWidget)this).selectedText, "");
									break;
								case Constants.Music_Control.Control_PL_Selector:// All music lists
									if(((ListBoxWidget)this).musicDisplayMode == Constants.MusicDisplayModes.DISPLAY_TRACKS){
										Music.MusicAddTrackToPlaylist(
												minfo.a0_PlugName, minfo.a0_APINum, ((ListBoxWidget)this).LastArtist, ((ListBoxWidget)this).LastAlbum, ((ListBoxWidget)this).selectedText);
									}
									break;
								default:
									break;
								}
								Utils.MusicCommand(minfo.a0_PlugName, minfo.a0_APINum, action.actionValue, "1");
								break;
							}
							default:
								break;
							}
						}
					}
					action.handled = true;
					continue;
				}

				switch (action.action) {
				case Actions.Control_Select: {// Draw selected - by picked <> Widget
					double drawcontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							drawcontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					if (drawcontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(drawcontrol);
						if (bw2 != null) {
							bw2.Draw(true, a);
						}
					}
					break;
				}
				case Actions.Control_Deselect: {// Draw deselected - by picked <> Widget
					double drawcontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							drawcontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					if (drawcontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(drawcontrol);
						if (bw2 != null) {
							bw2.Draw(false, a);
						}
					}
					break;
				}
				case Actions.Control_TriggerChange: {// Fire text change actions of a text box
					if (action.actionControlID > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(action.actionControlID);
						if (bw2 != null && bw2.widgetType.equals("HS_TextBox")) {
							bw2.ForceTextChange(a);
						}
					}
					break;
				}
				case Actions.Control_Activate: {// Select widget and run its active actions
					double selcontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							selcontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					if (selcontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(selcontrol);
						if (bw2 != null) {
							bw2.Draw(true, a);
							bw2.HandleAction(true, false, a);
							bw2.selected = true;
						}
					}
					break;
				}
				case Actions.Control_DeActivate: {// Deselect widget and run its deactive actions
					double deselcontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							deselcontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					if (deselcontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(deselcontrol);
						if (bw2 != null) {
							bw2.Draw(false, a);
							bw2.HandleAction(false, false, a);
							bw2.selected = false;
						}
					}
					break;
				}
				case Actions.Control_ActDeActToggle: {// Run the active and deactive actions of a widget
					double decontrol = action.actionControlID;
					if (decontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(decontrol);
						if (bw2 != null) {
							bw2.HandleAction(true, false, a);
							bw2.HandleAction(false, false, a);
						}
					}
					break;
				}
				case Actions.Control_AdjustLevelUp:
				case Actions.Control_AdjustLevelDown: {// Adjust level or scroll - by picked <> Widget
					BaseWidget bw2 = Registry.getWidgetByID(action.actionControlID);
					if (bw2 != null) {
						if (this.widgetType.equals("HS_TrackBar")) {
							if (bw2.widgetType.equals("HS_ListBox")) {
								TrackbarWidget tb = (TrackbarWidget) this;
								ListBoxWidget lbtemp = (ListBoxWidget) bw2;
								lbtemp.scrollTo(tb.value, a);
							}
						} else if (action.action == Actions.Control_AdjustLevelUp) {
							bw2.AdjustLevel(-Math.abs(action.actionValue), a);
						} else {
							bw2.AdjustLevel(action.actionValue, a);
						}
					}
					break;
				}
				case Actions.Control_Hide:// Hide Object - by picked <> Widget
				case Actions.Control_UnHide: {// Show Object - by picked <> Widget
					double hidecontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							hidecontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					if (hidecontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(hidecontrol);
						if (bw2 != null) {
							if (action.action == Actions.Control_Hide) {
								bw2.HideUnHide(true);
							} else {
								bw2.HideUnHide(false);
							}
						}
					}
					break;
				}
				case Actions.Control_Set_Filter: {// Filter List By Keyword - by picked <> Widget
					double filtercontrol = action.actionControlID;
					if (filtercontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(filtercontrol);
						if (bw2 != null) {
							ListBoxWidget lbtemp = (ListBoxWidget) bw2;
							lbtemp.filter = action.actionString;
							lbtemp.Draw(false, a);
						}
					}
					break;
				}
				case Actions.Control_Set_Image_Norm: {// Replace Background Image - by picked <> Widget
					BaseWidget bw2 = Registry.getWidgetByID(action.actionControlID);
					if (bw2 != null) {
						if (bw2.widgetType.equals("HS_Label")) {
							LabelWidget lbl = (LabelWidget) bw2;
							lbl.backImageFileURL = "";
							lbl.backImageFile = action.actionString;
							bw2.Draw(false, a);
						} else if (bw2.widgetType.equals("HS_Image")) {
							ImageWidget iwc = (ImageWidget) bw2;
							iwc.imageFileURL = "";
							iwc.imageFile = action.actionString;
							bw2.Draw(false, a);
						} else if (bw2.widgetType.equals("HS_ListBox")) {
							ListBoxWidget lb2 = (ListBoxWidget) bw2;
							lb2.backImageFile = action.actionString;
							lb2.Draw(false, a);
						} else if (bw2.widgetType.equals("WidgetGroup")) {
							GroupWidget iwc = (GroupWidget) bw2;
							iwc.backImageFile = action.actionString;
							bw2.Draw(false, a);
						}
					}
					break;
				}
				case Actions.Control_Set_URL_Norm: {// Replace image URL (or HTML text) - by picked <> Widget
					double urlcontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							urlcontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					if (urlcontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(urlcontrol);
						if (bw2 != null) {
							if (bw2.widgetType.equals("HS_Label")) {
								LabelWidget lbl = (LabelWidget) bw2;
								if (lbl.isHTML) {
									lbl.original_text = Utils.ReplaceGlobalValue(action.actionString);
								} else {
									lbl.backImageFile = "";
									lbl.backImageFileURL = Utils.ReplaceGlobalValue(action.actionString);
								}
								bw2.Draw(false, a);
							} else if (bw2.widgetType.equals("HS_Image")) {
								ImageWidget lbl = (ImageWidget) bw2;
								lbl.imageFile = "";
								lbl.imageFileURL = Utils.ReplaceGlobalValue(action.actionString);
								bw2.Draw(false, a);
							}
						}
					}
					break;
				}
				case Actions.Control_Set_RSS_Index: {// Set RSS Row
					double rssdcontrol = action.actionControlID;
					if (rssdcontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(rssdcontrol);
						if (bw2.widgetType.equals("HS_Label")) {
							bw2.rssRowDeSel = Integer.parseInt(action.actionString);
							bw2.Draw(false, a);
						}
					}
					break;
				}
				case Actions.Control_Set_Text: {// Show Text (by picked <> Widget Ref 1) - String Value
					double stcontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							stcontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					if (stcontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(stcontrol);
						if (bw2 != null && bw2.widgetType.equals("HS_Label")) {
							LabelWidget lbtemp = (LabelWidget) bw2;
							lbtemp.original_text = Utils.ReplaceGlobalValue(action.actionString);
							bw2.Draw(false, a);
						}
					}
					break;
				}
				case Actions.Control_Next_RSS_Index: {// Next RSS Row
					double rsscontrol = action.actionControlID;
					if (rsscontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(rsscontrol);
						if (bw2.widgetType.equals("HS_Label")) {
							bw2.rssRowDeSel++;
							if (bw2.rssRowDeSel < 0) bw2.rssRowDeSel = 0;
							bw2.Draw(false, a);
						}
					}
					break;
				}
				case Actions.Control_Set_Alpha: {// Set Image Alpha Level from this track bar
					double alphacontrol = action.actionControlID;
					if (alphacontrol > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(alphacontrol);
						if (bw2 != null && this.widgetType.equals("HS_TrackBar")) {
							int maximum = ((TrackbarWidget) this).maximum;
							float value = ((TrackbarWidget) this).value;
							float fraction = 0f;
							if (value > 0f) {
								// Determine %
								fraction = value / maximum;
							}
							// alpha now has 0-255 value
							int alpha = (int) (fraction * 255f);
							if (alpha > 255) alpha = 255;
							((ImageWidget) bw2).AlphaValue = alpha;
							if (((ImageWidget) bw2).iv != null) ((ImageWidget) bw2).iv.setAlpha(alpha);
						}
					}
					break;
				}
				case Actions.Control_Disable:// Disable object
				case Actions.Control_Enable: {// Enable object
					double enablecontrol = action.actionControlID;
					if (action.actionStringValue != null && action.actionStringValue.contains("[#")) {
						String globalvar = Utils.ReplaceGlobalValue(action.actionStringValue);
						try {
							enablecontrol = Double.valueOf(globalvar);
						} catch (Exception ex) {
						}
					}
					BaseWidget bw3 = Registry.getWidgetByID(enablecontrol);
					if (bw3 != null) {
						if (action.action == Actions.Control_Enable) {
							bw3.DisableEnable(true);
						} else {
							bw3.DisableEnable(false);
						}
					}
					break;
				}
				case Actions.Control_Append_Text: {// Append Text (by picked <> Widget Ref 1) - String Value
					double controlid = action.actionControlID;
					if (controlid > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(controlid);
						if (bw2 != null) {
							if (bw2.widgetType.equals("HS_TextBox")) {
								TextBoxWidget tb = (TextBoxWidget) bw2;
								tb.et.append(action.actionString);
							}
						}
					}
					break;
				}
				case Actions.Control_Clear_Text: {// Clear Text (by picked <> Widget Ref 1)
					double controlid1 = action.actionControlID;
					if (controlid1 > 0) {
						BaseWidget bw2 = Registry.getWidgetByID(controlid1);
						if (bw2 != null) {
							if (bw2.widgetType.equals("HS_TextBox")) {
								TextBoxWidget tb = (TextBoxWidget) bw2;
								tb.et.setText("");
							}
						}
					}
					break;
				}
				case Actions.Device_Control:// Control Device
					Utils.ControlDevice(
							action.actionDeviceEvRef, 
							action.actionControlData, 
							action.actionControlValue, 
							action.actionControlType, 
							action.actionControlLabel, 
							action.actionString, 
							action.actionStringValue);
					break;
				case Actions.Trigger_Event:// Call Event
					if (action.actionDeviceEvRef > 0) {
						Utils.TriggerEvent(action.actionDeviceEvRef, action.actionString);
					}
					break;
				case Actions.Run_Script_With_Parms: {// Call Script sub
					if (action.actionString.equals("")) return;

					String parm = "";
					String scName = action.actionScriptProc.equals("") ? "Main" : action.actionScriptProc;

					for (int pi = 0; pi < 9; pi++) {
						String pstr = action.actionScriptParamControlsString.get(pi);
						if (!pstr.equals("")) {
							if (!parm.equals("")) parm += "\u0004";
							parm += pstr;
							parm += "\u0007";
							parm += Utils.ReplaceGlobalValue(pstr);
							continue;
						}
						BaseWidget bw4 = Registry.getWidgetByID(action.actionScriptParamControls.get(pi).doubleValue());
						if (bw4 == null) continue;

						if (bw4.widgetType.equals("HS_DropList") || bw4.widgetType.equals("HS_ListBox")) {
							if (!parm.equals("")) parm += "\u0004";
							parm += bw4.GetTextValue();
							parm += "\u0007";
							parm += bw4.GetSelectedValue();
						} else if (bw4.widgetType.equals("HS_TextBox")) {
							if (!parm.equals("")) parm += "\u0004";
							parm += bw4.GetTextValue();
						} else {
							String value = "";

							if (bw4.widgetType.equals("HS_Label")) {
								LabelWidget lbt = (LabelWidget) bw4;
								value = lbt.text;
							} else if (bw4.widgetType.equals("HS_TrackBar")) {
								TrackbarWidget lbt = (TrackbarWidget) bw4;
								value = String.valueOf(lbt.getValue());
							}
							if (!value.equals("")) {
								if (!parm.equals("")) parm += "\u0004";
								parm += value;
							}
						}
					}
					// Run the script and pass the passed parameters
					Utils.RunHSScript(Utils.replacementVars(action.actionString), Utils.ReplaceGlobalValue(scName), parm);
					break;
				}
				case Actions.Device_Set_Selector_Back: {// Device list back
					BaseWidget bw1 = Registry.getWidgetByID(action.actionControlID);
					if (bw1 != null) {
						this.Device_Set_Selector_Back(bw1, a);
						BaseWidget bw2 = Registry.getWidgetByID(((ListBoxWidget) bw1).linkedListID);
						if (bw2 != null) {
							this.Device_Set_Selector_Back(bw2, a);
						}
					}
					break;
				}
				case Actions.Screen_Show_Only: {// Go to screen
					showScreen(Utils.ReplaceGlobalValue(action.actionString), false, false, false, a);
					break;
				}
				case Actions.Events_Set_Selector_Back: {// Events list back
					BaseWidget bw4 = Registry.getWidgetByID(action.actionControlID);
					if (bw4 != null) {
						this.Events_Set_Selector_Back(bw4, a);
						BaseWidget bw2 = Registry.getWidgetByID(((ListBoxWidget) bw4).linkedListID);
						if (bw2 != null) {
							this.Events_Set_Selector_Back(bw2, a);
						}
					}
					break;
				}
				case Actions.Device_Set_Selector_Mode: {// Device list mode
					BaseWidget listWidget = Registry.getWidgetByID(action.actionControlID);
					if (listWidget != null) {
						this.Device_Set_Selector_Mode(listWidget, action.actionString, a);
						BaseWidget linkedWidget = Registry.getWidgetByID(((ListBoxWidget) listWidget).linkedListID);
						if (linkedWidget != null) {
							this.Device_Set_Selector_Mode(linkedWidget, action.actionString, a);
						}
					}
					break;
				}
				case Actions.Image_set_Energy_Graph: {// Pass the selected drop list value to a widget's key string
					BaseWidget bw2 = Registry.getWidgetByID(action.actionControlID);
					if (bw2 != null && this.widgetType.equals("HS_DropList")) {
						try {
							Pair p = ((DropListWidget) this).statusValues.get(((DropListWidget) this).SelectedIndex);
							if (bw2.hsStatusDeSelKeyString.contains("|")) {
								bw2.hsStatusDeSelKeyString = p.Value + "|" + bw2.hsStatusDeSelKeyString.split("\\|", -1)[1];
							} else {
								bw2.hsStatusDeSelKeyString = p.Value;
							}
							bw2.Draw(false, a);
						} catch (Exception ex) {
						}
					}
					break;
				}
				case Actions.Screen_Show_Also: {// Go to screen on top
					showScreen(Utils.ReplaceGlobalValue(action.actionString), true, false, false, a);
					break;
				}
				case Actions.Screen_Show_Also_Modal: {// Go to screen on top, clearing the others
					showScreen(Utils.ReplaceGlobalValue(action.actionString), true, false, true, a);
					break;
				}
				case Actions.Screen_Close: {// Close screen, or check the entered passcode
					String ScreenName = Utils.ReplaceGlobalValue(action.actionString);
					if (Utils.WaitingForPasscode) {
						for (BaseWidget pw : Registry.getWidgetsForScreen(ScreenName)) {
							if (!pw.widgetType.equals("HS_TextBox")) continue;
							String entered = ((TextBoxWidget) pw).et.getText().toString();
							((TextBoxWidget) pw).et.setText("");
							if (Utils.MainViewDl != null && Utils.MainViewDl.isShowing()) {
								Utils.MainViewDl.dismiss();
							}
							if (Utils.MainViewDlFS != null && Utils.MainViewDlFS.isShowing()) {
								Utils.MainViewDlFS.dismiss();
							}
							Screen next = Utils.findScreen(Utils.nextScreen);
							if (next == null) continue;
							Utils.WaitingForPasscode = false;
							String passcode = Registry.screenPassCode.equals("") ? next.passcode : Registry.screenPassCode;
							if (passcode.equals(entered)) {
								Utils.BuildScreen(Utils.nextScreen, a, 0, Utils.afterPasscodeOnTop, false);
								if (Registry.getAppData().passcodeTimeout != 0) {
									next.LastScreenPasscode = entered;
									next.LastTimePasscodeUsed = SystemClock.elapsedRealtime();
								}
								Utils.nextScreen = "";
							} else {
								Utils.BuildScreen(Utils.lastScreen, a, 0, false, false);
								Utils.nextScreen = "";
							}
							break;
						}
						Utils.WaitingForPasscode = false;
						break;
					}
					boolean RemovedAtLeastOne = false;
					if (Utils.MainViewDl != null && (Utils.MainViewDl.isShowing())) {
						Utils.MainViewDl.dismiss();
						Utils.widgets.clear();
						Utils.widgets = Registry.getWidgetsForScreen(Utils.lastScreenDisplayed.screenTitle);
						TCP.refreshWidgets = true;
						RemovedAtLeastOne = true;
					}
					if (Utils.MainViewDlFS != null && Utils.MainViewDlFS.isShowing())
					{
						Utils.MainViewDlFS.dismiss();
						Utils.widgets.clear();
						Utils.widgets = Registry.getWidgetsForScreen(Utils.lastScreenDisplayed.screenTitle);
						TCP.refreshWidgets = true;
						RemovedAtLeastOne = true;
					}
					if (!RemovedAtLeastOne) {
						Utils.viewCount();
						if (Utils.viewCount() == 1) {
							Utils.removeScreen(ScreenName);
							Utils.handleBackKey(a);
						} else {
							Utils.removeScreen(ScreenName);
							if(Utils.MainViewSv!=null){
								RelativeLayout rl=(RelativeLayout)Utils.MainViewSv.getChildAt(0);
								if(rl!=null) if(rl.getTag()!=null) TCP.refreshWidgets = true;
							}
							if(Utils.MainViewRl!=null) {
								TCP.refreshWidgets = true;
							}
						}
					}
					break;
				}
				case Actions.Application_Exit:// Exit the app
					a.finish();
					break;
				case Actions.Launch_Application: {// Open a URL or launch an app by its label
					String strPackageToStart = Utils.ReplaceGlobalValue(action.actionString);
					if (strPackageToStart.toLowerCase().startsWith("http")){
						Uri uri = Uri.parse(strPackageToStart);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						a.startActivity(intent);
					}else{
						PackageManager pm = a.getPackageManager();
						List<ResolveInfo> packages;
						final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
						mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						packages = pm.queryIntentActivities(mainIntent, 0);
						Collections.sort(packages, new ResolveInfo.DisplayNameComparator(pm));
						boolean appFound=false;
						int idx=0;
						for (int n = 0; n < packages.size(); n++) {
							String appname = (String) packages.get(n).loadLabel(pm);
							if (appname.toLowerCase().equals(
									strPackageToStart.toLowerCase())) {
								appFound = true;
								idx=n;
								break;
							}
						}
						if (appFound) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							ComponentName cn = new ComponentName(
									packages.get(idx).activityInfo.applicationInfo.packageName,
									packages.get(idx).activityInfo.name);
							intent.setComponent(cn);
							a.startActivity(intent);
						} else {
							TCP.messageQ.add("Application " + strPackageToStart + " not found");
						}
					}
					break;
				}
				case Actions.MinimizeApp:// Move the app to the background
					a.moveTaskToBack(true);
					break;
				case Actions.Set_Brightness:// Set Brightness
					if (action.actionString != null) {
						float brightness = Float.parseFloat(action.actionString);
						try {
							WindowManager.LayoutParams lp = a.getWindow().getAttributes();
							lp.screenBrightness = brightness;
							a.getWindow().setAttributes(lp);
						} catch (Exception ex) {
						}
					}
					break;
				case Actions.Pause_Wait: {// Wait, then run the remaining actions
					action.handled = true;
					int delay = action.actionValue;
					if (delay > 120000) delay = 120000;
					if (delay > 0) {
						this.timer_Activate = GetActive;
						this.timer_ForChange = ForChange;
						this.timer_activity = a;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								BaseWidget.this.HandleActionReal(BaseWidget.this.timer_Activate,
										BaseWidget.this.timer_ForChange, BaseWidget.this.timer_activity);
							}
						}, delay);
						return;
					}
					break;
				}
				case Actions.Play_WAV:// Play an audio file
					if (action.actionString != null && action.actionString != "") {
						try {
							if (Utils.mp != null) {
								Utils.mp.reset();
								Utils.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
								FileInputStream fis = new FileInputStream(FileUtils.getActualPath(action.actionString));
								try {
									Utils.mp.setDataSource(fis.getFD());
									Utils.mp.prepare();
									Utils.mp.start();
								} finally {
									fis.close();
								}
							}
						} catch (Exception ex) {
							Log.d("HSTOUCH", ex.getMessage());
						}
					}
					break;
				case Actions.Set_Volume:// Set Music Volume - Value: 0-100 (Music Volume)
					if (action.actionString != null) {
						float vol = Integer.parseInt(action.actionString);
						try {
							Utils.mp.setVolume(vol / 100f, vol / 100f);
						} catch (Exception ex) {
						}
					}
					break;
				case Actions.Display_Menu:// Display menu
					TCP.displayMenu = true;
					break;
				case Actions.Start_Listening: {// Voice Prompt
					if (Utils.majorVersion<3){
						TCP.broadcastMessageQ.add("Hubworks HS3 feature only. Contact Hubworks or your dealer for more information.\u000300:10");
						return;
					}
					// Wait until the media player has stopped
					boolean playing;
					do {
						try {
							Thread.sleep(100);
							playing = Utils.mp.isPlaying();
						} catch (Exception ex) {
							break;
						}
					} while (playing);
					try{
						Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						try{
							a.startActivityForResult(intent, REQUEST_OK);
						}catch(Exception ex){
							Toast.makeText(a,
									"Error initializing speech to text engine.", Toast.LENGTH_LONG)
									.show();
						}
					}catch(Exception ex){
						Log.d("HSTouch", "Error starting speech recognition: "+ex.getMessage());
					}
					break;
				}
				case Actions.Camera_Action:// Camera Action - Command String
					Utils.CameraAction(action.actionString, action.actionValue);
					break;
				case Actions.Variable_Action:// Set Variable(Varname, legend)
					try {
						Utils.VarNameValue vnv = new Utils.VarNameValue();
						vnv.VarName = action.actionString;
						vnv.VarValue = action.actionStringValue;
						Utils.GlobalVars.put(action.actionString, vnv);
					} catch (Exception ex) {
					}
					TCP.refreshWidgets = true;
					break;
				default:
					break;
				}
				action.handled = true;
			}
		} catch (Exception ex) {
			Log.d("HSTouch", "Error handling action: " + ex.getMessage());
		}
	}

	/**
	 * Navigate to a screen, asking for the passcode first when the screen has one
	 */
	public void showScreen(final String screenName,final boolean ShowOnTopPost, final boolean alreadyRan,final boolean ClearAll,final Activity a ) {
		if(Utils.WaitingForPasscode) return;
		try {
			String create_ScreenName = screenName;
			if (!alreadyRan) {
				create_ScreenName = Utils.BuildSpecialScreen("", screenName, a, 0);
				if (create_ScreenName.equals("")) return;
			}
			Log.d("HSTouch", "Going to screen:" + create_ScreenName);
			Screen srn = Utils.findScreen(create_ScreenName);
			if(srn != null){
				Log.d("HSTouch","Found screen");
				String actualPasscode = srn.passcode.equals("") ? "" : (Registry.screenPassCode.equals("") ? srn.passcode : Registry.screenPassCode);
				if (!actualPasscode.equals("")) {
					Screen passCodeScreen = Utils.findScreen("Passcode");

					Long elapsedSinceLastPasscode = SystemClock.elapsedRealtime()-srn.LastTimePasscodeUsed;
					boolean requirePasscode = true;
					if(elapsedSinceLastPasscode > 0 && (elapsedSinceLastPasscode) < (Registry.appData.passcodeTimeout*60000)){
						if(srn.LastScreenPasscode.equals(actualPasscode)){		
							requirePasscode = false;
						}
					}
					if (requirePasscode && passCodeScreen != null) {
						// Show the passcode screen and remember where to go afterwards
						Utils.BuildScreen("Passcode", a, 0,true,true);
						Utils.nextScreen =create_ScreenName;
						Utils.lastScreen = this.screenName;
						Utils.afterPasscodeOnTop = ShowOnTopPost;
						Utils.WaitingForPasscode=true;
					}  else{
						Utils.screenList.add(create_ScreenName);
						Utils.BuildScreen(create_ScreenName, a, 0,ShowOnTopPost,ClearAll);
						srn.LastTimePasscodeUsed = SystemClock.elapsedRealtime();
					}
				} else {
					if (create_ScreenName.toLowerCase().equals("devicechooser")){
						Log.d("HSTouch","Building devicechooser screen");
						Utils.screenList.add(create_ScreenName);
						Utils.BuildScreen(create_ScreenName, a, 0,true,true);
					}else{
						Log.d("HSTouch","Building screen ontop");
						Utils.screenList.add(create_ScreenName);
						Utils.BuildScreen(create_ScreenName, a, 0,ShowOnTopPost,ClearAll);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Build the name/value list shown by list and drop list widgets for the
	 * current status reference (devices, music, RSS, locations, events, cameras, energy).
	 */
	ArrayList<Pair> getStatusValueArray(
		boolean IsSelectedState,
		int index,
		Activity activity
		){
			try {
			
				ArrayList<Pair> pa = new ArrayList<Pair>();
				Comparator<Pair> pairNameComparator;
				Comparator<String> stringNameComparator;
				//Sort pair in Alphabetical order based on pair name
				pairNameComparator = new Comparator<Pair>() {
					@Override
					public int compare(Pair left, Pair right) {
					return left.Name.compareToIgnoreCase(right.Name);
					}
				};
				stringNameComparator = new Comparator<String>() {
					@Override
					public int compare(String left, String right) {
						return left.compareToIgnoreCase(right);
					}
				};
				
				int selectedRef = (IsSelectedState)?this.hsStatusRefSelGlobal():this.hsStatusRefDeSelGlobal(); 
				
				if (selectedRef == 0) return null;
				//-- Device List
				if (selectedRef > 0) {
					String strdevref = "K" + String.valueOf(selectedRef);
					DeviceInfo dev = Registry.devMap.get(strdevref);
					if (dev == null) return null;
					
					for (CAPIControl control : dev.Control) {
						if (control.PairType == 1) {
							Pair p = new Pair();
							p.Name = control.Label;
							p.Value = control.ControlValue;
							pa.add(p);
						}
					}
					return pa;
				} else if (selectedRef == Constants.Music_Control.Control_PL_CurrentPlaylist) {//-- Music current playlist
					if (!Utils.musicLoaded) Utils.loadMusicInfo();

					ArrayList<CurrentPlaylist> list = Utils.getCurrentPlaylist(hsStatusDeSelKeyString, hsStatusDeSelKeynum2);
					if (list == null) return null;
					if (list.size() == 0) return null;
					for(CurrentPlaylist entry: list ){
						Pair pr = new Pair();
						pr.Name = entry.Track + " by " + entry.Artist;
						pr.Value = entry.Track +"\\\\\\\\\\\\"+ entry.Album +"\\\\\\\\\\\\"+ entry.Artist;
						pa.add(pr);
					}
					return pa;

				} else if (selectedRef == Constants.Music_Control.Control_PL_Artist) {//-- Music Artists
					if (!Utils.musicLoaded) Utils.loadMusicInfo();

					String[] Artists = Utils.getCurrentArtists(hsStatusDeSelKeyString,hsStatusDeSelKeynum2,"", "");
					if (Artists == null) return null;
					
					for (int ii = 0; ii < Artists.length; ii++) {
						Pair pr = new Pair();
						String Artist = Artists[ii];
						if (Artist.indexOf('\u001f')>= 0) {
							String[] items = Artist.split("\u001f");
							pr.Name = items[0];
							pr.Value = items[1];
						} else {
							pr.Name = Artist;
							pr.Value = Artist;
						}
						pa.add(pr);
					}
					return pa;

				} else if (selectedRef == Constants.Music_Control.Control_PL_Album) {//-- Music Albums
					if (!Utils.musicLoaded) Utils.loadMusicInfo();

					String[] Albums = Utils.getCurrentAlbums(hsStatusDeSelKeyString,hsStatusDeSelKeynum2,"", "");
					if (Albums == null) return null;
					
					for (int ii = 0; ii < Albums.length; ii++) {
						Pair pr = new Pair();
						String Album = Albums[ii];
						if (Album.indexOf('\u001f')>= 0) {
							String[] items = Album.split("\u001f");
							pr.Name = items[0];
							pr.Value = items[1];
						} else {
							pr.Name = Album;
							pr.Value = Album;
						}
						pa.add(pr);
					}
					return pa;

				} else if (selectedRef == Constants.Music_Control.Control_PL_Playlist) {//-- Music Playlists
					if (!Utils.musicLoaded) Utils.loadMusicInfo();

					String[] Categories = Utils.getCurrentPlayLists(hsStatusDeSelKeyString,hsStatusDeSelKeynum2);
					if (Categories == null) return null;
					
					for (int ii = 0; ii < Categories.length; ii++) {
						Pair pr = new Pair();
						String Category = Categories[ii];
						if (Category.indexOf('\u001f')>= 0) {
							String[] items = Category.split("\u001f");
							pr.Name = items[0];
							pr.Value = items[1];
						} else {
							pr.Name = Category;
							pr.Value = Category;
						}
						pa.add(pr);
					}
					return pa;

				} else if (selectedRef == Constants.Music_Control.Control_PL_Selector) {//-- Music [All Lists]
					if (!Utils.musicLoaded) Utils.loadMusicInfo();

					switch(index){
					case Constants.MusicDisplayModes.DISPLAY_CATEGORIES: {
						Pair pr1 = new Pair();
						pr1.Name = "Genres";
						pr1.Value = "Genres";
						pr1.Tag = "";
						pa.add(pr1);
						Pair pr2 = new Pair();
						pr2.Name = "Artists";
						pr2.Value = "Artists";
						pr2.Tag = "";
						pa.add(pr2);
						Pair pr3 = new Pair();
						pr3.Name = "Albums";
						pr3.Value = "Albums";
						pr3.Tag = "";
						pa.add(pr3);
						Pair pr = new Pair();
						pr.Name = "Playlists";
						pr.Value = "Playlists";
						pr.Tag = "";
						pa.add(pr);						
						Pair pr5 = new Pair();
						pr5.Name = "Tracks";
						pr5.Value = "Tracks";
						pr5.Tag = "";
						pa.add(pr5);
						return pa;
					}
					case Constants.MusicDisplayModes.DISPLAY_GENRES: {// Genres
						String[] Genres = Utils.getCurrentGenres(hsStatusDeSelKeyString, hsStatusDeSelKeynum2);
						
						Pair prall = new Pair();
						prall.Name = "All Genres";
						prall.Value = "All Genres";
						pa.add(prall);
						
						if (Genres == null) return pa;//Return here so we at least have all item..
						
						for (int ii = 0; ii < Genres.length; ii++) {
							String Genre = Genres[ii];
							if (!Genre.equals("")){

								Pair pr = new Pair();

								if (Genre.indexOf('\u001f')>= 0) {
									String[] items = Genre.split("\u001f");
									pr.Name = items[0];
									pr.Value = items[1];
								} else {
									pr.Name = Genre;
									pr.Value = Genre;
								}
								pr.Tag = pr.Name.substring(0, 1).toUpperCase();
								if(!Utils.isAlpha(pr.Tag)) pr.Tag = "123";
								pa.add(pr);
							}
						}
						return pa;
					}
					case Constants.MusicDisplayModes.DISPLAY_ARTISTS: {// Artists
						String Genre = ListGenre.equals("All Genres") ? "" : ListGenre;
						String[] Artists = Utils.getCurrentArtists(hsStatusDeSelKeyString,hsStatusDeSelKeynum2,"", Genre);
						
						Pair prallart = new Pair();
						prallart.Name = "All Artists";
						prallart.Value = "All Artists";
						pa.add(prallart);
						
						if (Artists == null) return pa;//See above for reason
						
						for (int ii = 0; ii < Artists.length; ii++) {
							String Artist = Artists[ii];
							if (!Artist.equals("")){
								Pair pr = new Pair();
								if (Artist.indexOf('\u001f')>= 0) {
									String[] items = Artist.split("\u001f");
									pr.Name = items[0];
									pr.Value = items[1];
								} else {
									pr.Name = Artist;
									pr.Value = Artist;
								}
								pr.Tag = pr.Name.substring(0, 1).toUpperCase();
								if(!Utils.isAlpha(pr.Tag)) pr.Tag = "123";
								pa.add(pr);
							}
						}
						return pa;
					}
					case Constants.MusicDisplayModes.DISPLAY_ALBUMS: {// Albums
						String Genre = ListGenre.equals("All Genres") ? "" : ListGenre;
						String Artist = ListArtist.equals("All Artists") ? "" : ListArtist;
						String[] Albums = Utils.getCurrentAlbums(hsStatusDeSelKeyString,hsStatusDeSelKeynum2,Artist, Genre);
						
						Pair pralbz = new Pair();
						pralbz.Name = "All Albums";
						pralbz.Value = "All Albums";
						pa.add(pralbz);
						
						if (Albums == null) return pa;//See above for reason
						
						for (int ii = 0; ii < Albums.length; ii++) {
							String Album = Albums[ii];
							if (!Album.equals("")){
								final Pair pr = new Pair();
								if (Album.indexOf('\u001f')>= 0) {
									String[] items = Album.split("\u001f");
									pr.Name = items[0];
									pr.Value = items[1];
								} else {
									pr.Name = Album;
									pr.Value = Album;
								}
								pr.Tag = pr.Name.substring(0, 1).toUpperCase();
								if(!Utils.isAlpha(pr.Tag)) pr.Tag = "123";
								pa.add(pr);
							}
						}
						return pa;
					}
					case Constants.MusicDisplayModes.DISPLAY_TRACKS: {// Track
						//Tracks come from a playlist or from the library
						if(!ListPlaylist.equals("")){
							this.tracks = Utils.getCurrentPlayListTracks(hsStatusDeSelKeyString,hsStatusDeSelKeynum2,this.ListPlaylist);
							// the library tracks are fetched again after a playlist
							LastGenre = "_";
						}else{
							String Genre = this.ListGenre.equals("All Genres") ? "" : this.ListGenre;
							String Artist = this.ListArtist.equals("All Artists") ? "" : this.ListArtist;
							String Album = this.ListAlbum.equals("All Albums") ? "" : this.ListAlbum;
							
							// Only reload the tracks when the filter changed
							if (!(Artist.equals(LastArtist)) || !(Album.equals(LastAlbum)) || !(Genre.equals(LastGenre))) {
								this.tracks = Utils.getCurrentTracks(hsStatusDeSelKeyString,hsStatusDeSelKeynum2,Artist, Album, Genre);
							}
							LastArtist = Artist;
							LastAlbum = Album;
							LastGenre = Genre;
						}
						
						Pair pralbt = new Pair();
						pralbt.Name = "All Tracks";
						pralbt.Value = "All Tracks";
						pa.add(pralbt);
						
						String[] Tracks = this.tracks;
						if (Tracks == null) return pa;//See above for reason
						
						for (int ii = 0; ii < Tracks.length; ii++) {
							
							String Track = Tracks[ii];
							if (!Track.equals("")){
								Pair pr = new Pair();
								if (Track.indexOf('\u001f')>= 0) {
									String[] items = Track.split("\u001f");
									pr.Name = items[0];
									pr.Value = items[1];
								} else {
									pr.Name = Track;
									pr.Value = Track;
								}
								//Playlist tracks are not grouped by letter
								if(!ListPlaylist.equals("")){
									pr.Tag = "A";
									pa.add(pr);
								}else{
									pr.Tag = pr.Name.substring(0, 1).toUpperCase();
									if(!Utils.isAlpha(pr.Tag)) pr.Tag = "123";
									pa.add(pr);
								}
							}
						}
						return pa;
					}
					case Constants.MusicDisplayModes.DISPLAY_PLAYLISTS: {// Playlists
						String[] Categories = Utils.getCurrentPlayLists(
							hsStatusDeSelKeyString,
							hsStatusDeSelKeynum2
							);
						if (Categories == null) return null;

						for (int ii = 0; ii < Categories.length; ii++) {
							String Category = Categories[ii];
							if (!Category.equals("")){
								Pair pr = new Pair();
								if (Category.indexOf('\u001f')>= 0) {
									String[] items = Category.split("\u001f");
									pr.Name = items[0];
									pr.Value = items[1];
								} else {
									pr.Name = Category;
									pr.Value = Category;
								}
								pr.Tag = pr.Name.substring(0, 1).toUpperCase();
								if(!Utils.isAlpha(pr.Tag)) pr.Tag = "123";
								pa.add(pr);
							}
						}
						return pa;
					}
					}
					
				} else if (selectedRef == Constants.RSSDataAssoc) {//-- RSS Items
					String[] Items;
					Object output;
					//Changed parsing here so that tags can be replaced at runtime
					if (IsSelectedState) {
						output = Utils.get_RSSData_StatusItem_to_Object(
							Utils.replacementVars(this.rssURLSel),
							this.rssTableSel,this.rssItemSel,
							this.rssRowSel,
							3, //Failsafe to return the string to be parsed
							this.rssUserSel,
							this.rssPassSel,
							true
							);
						
					} else {
						output = Utils.get_RSSData_StatusItem_to_Object(
							Utils.replacementVars(this.rssURLDeSel),
							this.rssTableDeSel,
							this.rssItemDeSel,
							this.rssRowDeSel,
							3, //Failsafe to return the string to be parsed
							this.rssUserDeSel,
							this.rssPassDeSel,
							true
							);
					}
					
					if (output == null) return null;
					String temp = (String) output;
					
					Items = temp.split("[\u0004]", -1);
					for (int ii = 0; ii < Items.length; ii++) {
						Pair pr = new Pair();
						String Item = Items[ii];

						pr.Name = Item;
						pr.Value = Item;
						pr.Tag = pr.Name.substring(0, 1).toUpperCase();
						if(!Utils.isAlpha(pr.Tag)) pr.Tag = "123";
						pa.add(pr);

					}
					return pa;

				} else if (selectedRef == Constants.DeviceControlAssoc) {//-- Devices Locations
					Pair pa1;
					switch (this.deviceDisplayMode) {
					case display_devices: {
						
						String[] types = DeviceTypeFilter.split("#:#", -1);
						Map<String, String> locations = new HashMap<String, String>();
						String location = "";
						DeviceInfo dev1;
						
						for (Map.Entry<String, DeviceInfo> entry: Registry.devMap.entrySet()) {
							dev1 = entry.getValue();
							location=dev1.Location;
							locations.put(location,location);
						}
						
						ArrayList<String> keyList = new ArrayList<String>();
						for (Map.Entry<String, String> entry: locations.entrySet()) {
							keyList.add(entry.getValue());
						}
						Collections.sort(keyList, stringNameComparator);
						
						for (String k:keyList) {
							ArrayList<Pair> pa2 = new ArrayList<Pair>();
							
							for (Map.Entry<String, DeviceInfo> entry: Registry.devMap.entrySet()) {
								boolean SkipDevice = true;
								dev1 = entry.getValue();
								
								if(!this.DeviceTypeFilter.equals("")){
									for (int i = 0, len = types.length; i < len; i++) {
										if (types[i].equals(dev1.dev_type_string)) SkipDevice = false;
									}
								}else{
									SkipDevice = false;
								}
								if(!SkipDevice){
									SkipDevice = true;
									// 0x20 marks hidden devices
									if (
										((dev1.misc & 0x20) == 0) &&
										(dev1.Location2.equals(this.ListLocation2) || this.ListLocation2.equals("All Locations")) && 
										(dev1.Location.equals(this.ListLocation1) || this.ListLocation1.equals("All Locations")) && 
										dev1.Location.equals(k)
										){
										SkipDevice = false;
									}
								}
								
								if (!SkipDevice){
									Pair pr = new Pair();
									pr.Name = dev1.Name;
									pr.Value = entry.getKey();
									pr.Tag = dev1.Location;
									if(pr.Tag.equals("")) pr.Tag = "Unknown";
									pa2.add(pr);
								}
							}
							if (pa2.size() > 0) {
								Pair pr = new Pair();
								pr.Name = k;
								pr.Value = "LOC_HEADER";
								pr.Tag = "";
								pa.add(pr);
								
								Collections.sort(pa2, pairNameComparator);
								for (Pair p:pa2) {
									pa.add(p);
								}
							}
							
						}
						
						if (pa.size() == 0) {
							Pair pr = new Pair();
							pr.Name = "No Devices";
							pr.Value = "";
							pr.Tag = "";
							pa.add(pr);
						}
						return pa;
					}
					case display_location2: {
						Map<String, String> Location2List = new HashMap<String, String>();
						for (Map.Entry<String, DeviceInfo> entry: Registry.devMap.entrySet()) {
							DeviceInfo dev2 = entry.getValue();
							if(((dev2.misc & 0x20) == 0) && (!dev2.Location2.equals(""))) {
								Location2List.put(dev2.Location2, dev2.Location2);
							}
						}
						pa1 = new Pair();
						pa1.Name = "All Locations";
						pa1.Value = "All Locations";
						pa.add(pa1);
						for (Map.Entry<String, String> pairs : Location2List.entrySet()) {
							String k = pairs.getValue();
							pa1 = new Pair();
							pa1.Name = k;
							pa1.Value = k;
							pa1.Tag = pa1.Name.toUpperCase().substring(0, 1);
							if(!Utils.isAlpha(pa1.Tag)) pa1.Tag = "123";
							pa.add(pa1);
						}
						Collections.sort(pa, pairNameComparator);
						return pa;
					}
					case display_location1: {
						HashMap<String, String> Location1List = new HashMap<String, String>();
						for (Map.Entry<String, DeviceInfo> entry: Registry.devMap.entrySet()) {
							DeviceInfo dev2 = entry.getValue();
							if(
								((dev2.misc & 0x20) == 0) && 
								((this.ListLocation2.equals("All Locations") || dev2.Location2.equals(this.ListLocation2))) &&
								(!dev2.Location.equals(""))
								) {
								Location1List.put(dev2.Location, dev2.Location);
							}
						}
						pa1 = new Pair();
						pa1.Name = "All Locations";
						pa1.Value = "All Locations";
						pa.add(pa1);
						for (Map.Entry<String, String> pairs : Location1List.entrySet()) {
							String k = pairs.getValue();
							pa1 = new Pair();
							pa1.Name = k;
							pa1.Value = k;
							pa1.Tag = pa1.Name.toUpperCase().substring(0, 1);
							if(!Utils.isAlpha(pa1.Tag)) pa1.Tag = "123";
							pa.add(pa1);
						}
						Collections.sort(pa, pairNameComparator);
						return pa;
					}
					case display_control: {
						DeviceInfo dev = Registry.devMap.get(this.ListDeviceRef);
						if (dev != null && dev.Control != null && dev.Control.size() > 0) {
							for (CAPIControl cc : dev.Control) {
								if(!cc.Label.equals("Toggle On/Off")){
									Pair p = new Pair();
									p.Name = cc.Label;
									p.Value = cc.Label;
									p.Tag = "";
									pa.add(p);
									cc.Label.equals(dev.Status.status);
								}
							}
						}
						return pa;
					}
					}
					
				} else if (selectedRef == Constants.EnergyDataAssoc) {//-- Energy
					Pair pr;
					switch (this.hsStatusDeSelKeynum1) {
					case Constants.EnergyDataDevice:
						return null;
					case Constants.EnergyDataAssocGraphTypes: // Energy graphs
						Utils.RefreshEnergyGraphs();
						if(Registry.energyGraphsMap.size()>0) {
							for(Map.Entry<String,Pair> s: Registry.energyGraphsMap.entrySet()) {
								pa.add(s.getValue());
							}
						}else{
							pr = new Pair();
							pr.Name = "None";
							pr.Value = "None";
							pa.add(pr);
						}
						return pa;
					default: // Energy monitored devices, one per root device
						if (Registry.energyMap.size() == 0) {
							pr = new Pair();
							pr.Name = "None";
							pr.Value = "None";
							pa.add(pr);
							return pa;
						}
						ArrayList<String> roots = new ArrayList<String>();
						EnergyInfo ei = null;
						for (Map.Entry<String, EnergyInfo> entry: Registry.energyMap.entrySet()) {
							ei = entry.getValue();
							if(ei != null && !roots.contains(String.valueOf(ei.ref_root))) {
								pr = new Pair();
								String items="";
								String space="";
								
								items += ei.Location2;
								if(!items.equals("")) space=" ";
								
								items+=space;
								space="";
								items += ei.Location;
								if(!items.equals("")) space+=" ";
								
								items+=space;
								items += ei.Name;
								pr.Name = items;
								pr.Value = ei.key;
								pa.add(pr);
								roots.add(String.valueOf(ei.ref_root));
							}
						}
						return pa;
					}

				} else if (selectedRef == Constants.CamerasControlAssoc) {//-- Camera List
					Pair pr = null;
					if (Registry.camMap.size() == 0) {
						pr = new Pair();
						pr.Name = "None";
						pr.Value = "None";
						pa.add(pr);
						return pa;
					}
					CameraInfo cam;
					for (Map.Entry<String, CameraInfo> entry: Registry.camMap.entrySet()) {
						cam = entry.getValue();
						pr = new Pair();
						pr.Name = cam.CamName;
						pr.Value = String.valueOf(cam.CamID);
						pa.add(pr);
					}
					return pa;

				} else if (selectedRef == Constants.EventsControlAssoc) {//-- Events Groups
					if (!Utils.eventsLoaded) Utils.loadEvents();

					Pair pr=null;
					
					switch(this.eventsDisplayMode){
					case Constants.EventsDisplayModes.DISPLAY_GROUPS: {
						pr = new Pair();
						pr.Name = "All Groups";
						pr.Value = "All Groups";
						pa.add(pr);
						
						HashMap<String,String> hash = new HashMap<String,String>();
						
						EventInfo ev;
						for (Map.Entry<Integer, EventInfo> entry: Registry.eventMap.entrySet()) {
							ev = entry.getValue();
							hash.put(ev.Group, ev.Group);
						}
						
						String group;
						for (Map.Entry<String, String> entry1: hash.entrySet()) {
							group = entry1.getValue();
							if(!group.equals("")){
								pr = new Pair();
								pr.Name = group;
								pr.Value = group;
								pr.Tag = pr.Name.substring(0, 1).toUpperCase();
								if(!Utils.isAlpha(pr.Tag)) pr.Tag = "123";
								pa.add(pr);
							}
						}
						hash.clear();
						Collections.sort(pa, pairNameComparator);
						return pa;
					}
					case Constants.EventsDisplayModes.DISPLAY_EVENTS: {
						EventInfo e1;
						Pair t = null;
						for (Map.Entry<Integer, EventInfo> entry: Registry.eventMap.entrySet()) {
							e1 = entry.getValue();
							if (this.ListGroup.equals("All Groups") || e1.Group.equals(this.ListGroup)) {
								t = new Pair();
								t.Name = e1.Name;
								t.Value = String.valueOf(e1.EvRef);
								t.Tag = e1.Group;
								pa.add(t);
							}
						}
						Collections.sort(pa, pairNameComparator);
						return pa;
					}
					}
				}
				return null;
			} catch (Exception ex) {
				Log.d("HSTOUCH", "Error in getStatusValueArray: " + ex.getMessage());
				return null;
			}
		
	}
}
