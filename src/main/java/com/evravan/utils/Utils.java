package com.evravan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Constants.Music_Assoc;
import com.evravan.hstouchhs4.Preferences;
import com.evravan.hstouchhs4.R;
import com.evravan.hstouchhs4.Registry;
import com.evravan.hstouchhs4.TCP;
import com.evravan.hstouchhs4.component.BaseWidget;
import com.evravan.hstouchhs4.component.CameraInfo;
import com.evravan.hstouchhs4.component.CurrentPlaylist;
import com.evravan.hstouchhs4.component.DeviceInfo;
import com.evravan.hstouchhs4.component.EnergyInfo;
import com.evravan.hstouchhs4.component.EventInfo;
import com.evravan.hstouchhs4.component.ImageWidget;
import com.evravan.hstouchhs4.component.CAPIControl;
import com.evravan.hstouchhs4.component.MusicInfo;
import com.evravan.hstouchhs4.component.MusicZones;
import com.evravan.hstouchhs4.component.RSSDataChangeItem;
import com.evravan.hstouchhs4.component.RSSDataItem;
import com.evravan.hstouchhs4.component.Screen;
import com.evravan.hstouchhs4.component.StatusImage;
import com.evravan.hstouchhs4.component.ThermSensor;
import com.evravan.hstouchhs4.component.Thermostat;
import com.evravan.hstouchhs4.component.TouchAction;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared state of the running app and the work the widgets and activities hand over: building and
 * navigating screens, sizing, images, text replacement, and the data and commands exchanged with
 * the server (see TCP).
 */
public class Utils {

	// app and connection state
	public static Window win;
	public static String datapath = "";
	public static Activity activity;
	public static boolean connectionWithHSOK;
	public static String[] serverVersion = {""};
	public static int majorVersion;
	public static String versionString = "";
	public static String availableUpdateVersion = "";
	public static MediaPlayer mp;
	public static ProgressDialog MyBusyDialog;
	public static boolean RunningOnGoogleTV;
	public static boolean hasMic;

	// screen size and scaling
	public static float density = 1f;
	public static int currentScreenOrientation;
	public static int screenHeight;
	public static int screenWidth;
	public static int mActionBarSize;
	public static float scaleW = 1f;
	public static float scaleH = 1f;

	// screens shown
	public static List<BaseWidget> widgets = new ArrayList<BaseWidget>();
	public static ArrayList<String> screenList = new ArrayList<String>();
	public static Screen lastScreenDisplayed;
	public static String lastScreen = "";
	public static String nextScreen = "";
	public static boolean afterPasscodeOnTop;
	public static boolean WaitingForPasscode;
	public static Dialog MainViewDl;
	public static Dialog MainViewDlFS;
	public static RelativeLayout MainViewRl;
	public static ScrollView MainViewSv;
	public static HashMap<String, Bitmap> drawableCache = new HashMap<String, Bitmap>();

	// global variables of the configuration and of action 161
	public static HashMap<String, VarNameValue> GlobalVars = new HashMap<String, VarNameValue>();

	public static class VarNameValue {
		public String VarName;
		public String VarValue;
	}

	// MyHS systems list
	public static class systeminfo2 {
		public String license = "";
		public String friendly_name = "";
		public String hswanip = "";
		public String detected_wan_ip = "";
		public String hslocalip = "";
		public String tunnelip = "";
	}

	public static class systeminfo2_response {
		public ArrayList<systeminfo2> systems = new ArrayList<systeminfo2>();
	}

	public static boolean eventsLoaded;
	public static boolean musicLoaded;

	private static HashMap<String, Integer> actionStringDict = new HashMap<String, Integer>();

	// Bitmap fields (album art) are filled here, never by the server's JSON
	private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getDeclaredClass() == Bitmap.class;
		}

		public boolean shouldSkipClass(Class<?> c) {
			return false;
		}
	}).create();

	// ---------------------------------------------------------------- text and numbers

	public static boolean isNumeric(String s) {
		if (s == null) return false;
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isAlpha(String s) {
		if (s == null || s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isLetter(s.charAt(i))) return false;
		}
		return true;
	}

	/** 1 when the first dotted version is newer, -1 when older, 0 when equal. */
	public static int compareVer(String v1, String v2) {
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) return x > y ? 1 : -1;
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A value as status text: whole numbers without ".0". */
	static String valueText(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	/** [#name] becomes the value of global variable name ("" when there is none). */
	public static String ReplaceGlobalValue(String s) {
		if (s == null || !s.contains("[#")) return s;
		Matcher m = Pattern.compile("\\[#([^\\]]*)\\]").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			VarNameValue v = GlobalVars.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null || v.VarValue == null ? "" : v.VarValue));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Fills in $DATETIME, $DATE, $TIME, $BATTERY, [$SCRIPT=file|proc|params] (the script's result)
	 * and the [#name] global values.
	 */
	public static String replacementVars(String s) {
		if (s == null) return null;
		Date now = new Date();
		s = s.replace("$DATETIME", DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(now));
		s = s.replace("$DATE", DateFormat.getDateInstance(DateFormat.SHORT).format(now));
		s = s.replace("$TIME", DateFormat.getTimeInstance(DateFormat.SHORT).format(now));
		s = s.replace("$BATTERY", String.valueOf(Registry.batteryLevel));
		Matcher m = Pattern.compile("\\[\\$SCRIPT=([^\\]]*)\\]").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String[] p = (m.group(1) + "||").split("\\|", -1);
			m.appendReplacement(sb, Matcher.quoteReplacement(RunHSScript(p[0], p[1].equals("") ? "Main" : p[1], p[2])));
		}
		m.appendTail(sb);
		return ReplaceGlobalValue(sb.toString());
	}

	// ---------------------------------------------------------------- actions

	/** Maps the names of TouchAction.Actions, case and underscores ignored, to their codes. */
	public static void BuildActionStringDict() {
		actionStringDict.clear();
		for (Field f : TouchAction.Actions.class.getFields()) {
			try {
				actionStringDict.put(actionKey(f.getName()), f.getInt(null));
			} catch (Exception e) {
			}
		}
	}

	private static String actionKey(String name) {
		return name.replace("_", "").replace(" ", "").toLowerCase();
	}

	/** The code of an action name, 0 when the name is unknown. */
	public static int ActionStringToEnum(String name) {
		Integer code = actionStringDict.get(actionKey(name));
		return code == null ? 0 : code;
	}

	/** Sends the recognised phrase to the server, which acts on it; needs server version 3. */
	public static void RecognizePhrase(String phrase) {
		if (majorVersion < 3) {
			TCP.broadcastMessageQ.add("Voice commands need server version 3 or later.\u000300.00:00:05");
			return;
		}
		Command("VOICECOMMAND", phrase);
	}

	// ---------------------------------------------------------------- server requests

	/** Sends a command and waits for its reply ("WFR TIMEOUT" when none comes). */
	static String Request(String cmd, String data) {
		return TCP.getResponse(TCP.serverCmd(1, cmd, data), 10);
	}

	/** The reply as an object of this type, or null. */
	static <T> T RequestJson(String cmd, String data, Class<T> type) {
		String resp = Request(cmd, data);
		if (resp.startsWith("WFR")) return null;
		try {
			return gson.fromJson(resp, type);
		} catch (Exception e) {
			Log.d("HSTOUCH", cmd + " reply not understood: " + e.getMessage());
			return null;
		}
	}

	/** Sends a command whose reply nobody waits for, off the calling (UI) thread. */
	static void Command(final String cmd, final String data) {
		final int id = TCP.serverCmd(1, cmd, data);
		if (id == 0) return;
		new Thread() {
			public void run() {
				TCP.getResponse(id, 10);
			}
		}.start();
	}

	public static void ResetForReconnect() {
		connectionWithHSOK = false;
		eventsLoaded = false;
		musicLoaded = false;
		Registry.rssDataMap.clear();
	}

	/** Fetches everything the widgets show, then asks for a redraw. */
	public static void RefreshAllDataFromServer() {
		availableUpdateVersion = serverVersion.length > 1 ? serverVersion[1] : "";
		DeviceInfo[] devices = RequestJson("GETDEVICES", "", DeviceInfo[].class);
		if (devices != null) {
			Registry.devMap.clear();
			for (DeviceInfo di : devices) {
				Registry.addDeviceInfo(di);
			}
		}
		loadEvents();
		String therms = Request("GETTHERMOSTATS", "");
		if (!therms.startsWith("WFR")) {
			Process_ThermostatStatus_FromEvraVan(therms);
		}
		CameraInfo[] cams = RequestJson("GETCAMERAS", "", CameraInfo[].class);
		if (cams != null) {
			Registry.camMap.clear();
			for (CameraInfo ci : cams) {
				Registry.camMap.put(String.valueOf(ci.CamID), ci);
			}
		}
		RefreshEnergyInfo();
		loadMusicInfo();
		connectionWithHSOK = true;
		TCP.refreshWidgets = true;
	}

	public static void GetAllDataFromEvraVanThreaded() {
		new Thread() {
			public void run() {
				if (TCP.Connected && TCP.Authenticated) {
					RefreshAllDataFromServer();
				}
			}
		}.start();
	}

	public static void loadEvents() {
		EventInfo[] events = RequestJson("GETEVENTS", "", EventInfo[].class);
		if (events == null) return;
		Registry.eventMap.clear();
		for (EventInfo ei : events) {
			Registry.addEventInfo(ei);
		}
		eventsLoaded = true;
	}

	/** Thermostats as JSON (GETTHERMOSTATS and THERMOSTATCHANGE) into Registry.thermMap. */
	public static void Process_ThermostatStatus_FromEvraVan(String json) {
		try {
			Thermostat[] therms = gson.fromJson(json, Thermostat[].class);
			for (Thermostat t : therms) {
				if (t.SendQueue == null) t.SendQueue = new ConcurrentLinkedQueue<Integer>();
				Registry.thermMap.put(t.PlugName + "_" + t.ThermNumber, t);
			}
		} catch (Exception e) {
			Log.d("HSTOUCH", "Thermostat data not understood: " + e.getMessage());
		}
	}

	public static void RefreshEnergyInfo() {
		EnergyInfo[] energy = RequestJson("GETENERGY", "", EnergyInfo[].class);
		if (energy == null) return;
		Registry.energyMap.clear();
		for (EnergyInfo ei : energy) {
			Registry.energyMap.put(ei.key, ei);
		}
	}

	public static void RefreshEnergyGraphs() {
		Pair[] graphs = RequestJson("GETENERGYGRAPHS", "", Pair[].class);
		if (graphs == null) return;
		Registry.energyGraphsMap.clear();
		for (Pair p : graphs) {
			Registry.energyGraphsMap.put(p.Value, p);
		}
	}

	/** Fields an action leaves out of the configuration stay null: they are sent empty. */
	public static void ControlDevice(int ref, String data, String value, int type, String label, String actionString, String stringValue) {
		Command("CONTROLDEVICE", ref + "|" + (data == null ? "" : data) + "|" + (value == null ? "" : value) + "|" + type + "|"
				+ (label == null ? "" : label) + "|" + (actionString == null ? "" : actionString) + "|" + (stringValue == null ? "" : stringValue));
	}

	public static void SetDeviceValue(int ref, double value) {
		Command("SETDEVICEVALUE", ref + "|" + valueText(value));
	}

	/** Controls a device by the control whose range holds the value (a dimmer level). */
	public static void CAPIHandleStatus(int ref, String status, int value) {
		DeviceInfo di = Registry.devMap.get("K" + ref);
		if (di == null) return;
		for (CAPIControl c : di.Control) {
			if (c.RangeEnd > c.RangeStart && value >= c.RangeStart && value <= c.RangeEnd) {
				ControlDevice(ref, c.ControlData, String.valueOf(value), c.ControlType, c.Label, status, "");
				return;
			}
		}
		SetDeviceValue(ref, value);
	}

	public static void TriggerEvent(int ref, String name) {
		Command("TRIGGEREVENT", ref + "|" + name);
	}

	/** Runs a script on the server and returns its text. */
	public static String RunHSScript(String file, String proc, String params) {
		String resp = Request("RUNSCRIPT", file + "|" + proc + "|" + params);
		return resp.startsWith("WFR") ? "" : resp;
	}

	public static void CameraAction(String command, int value) {
		Command("CAMERAACTION", command + "|" + value);
	}

	// ---------------------------------------------------------------- status of widgets

	/**
	 * The status of what a widget is bound to: as text (statusType 1), image (2) or value text (3).
	 * ref > 0 is a device; -100..-180 a thermostat (keyString plugin, key1 thermostat, key2
	 * sensor); -200..-291 a music player (keyString plugin, key2 player); -300..-312 the plugin's
	 * zones (key1 zone); -500 an RSS item; -603 an energy record (keyString its key). The codes are
	 * those of Constants. Null when there is none.
	 */
	public static Object get_ItemStatus_to_Object(int ref, String keyString, int key1, int key2, int statusType,
			String rssUrl, String rssTable, String rssItem, int rssRow, String rssUser, String rssPass,
			ArrayList<StatusImage> statusImages, boolean useCache, int width, int height, Double id, int[] out) {
		keyString = ReplaceGlobalValue(keyString);
		String text = null;
		double value = 0;
		String image = "";
		if (ref > 0) {
			DeviceInfo di = Registry.devMap.get("K" + ref);
			if (di == null) return null;
			text = di.Status.status;
			value = di.Value;
			image = di.Status.imagefile;
		} else if (ref <= Constants.ThermAssocStart && ref >= Constants.Therm_Assoc.Current_Calling) {
			Thermostat t = Registry.thermMap.get(keyString + "_" + key1);
			ThermSensor ts = t == null ? null : t.Sensors.get("K" + key2);
			if (ts == null) return null;
			// the order of Constants.Therm_Assoc
			double[] values = {ts.Current_Temp, ts.Current_HeatSet, ts.Current_CoolSet, ts.Current_Set_Mode,
					ts.Current_Op_Mode, ts.Current_Fan_Set, ts.Current_Fan, ts.Current_Hold_Set, ts.Current_OpStatus};
			int field = (Constants.Therm_Assoc.Current_Temp - ref) / 10;
			value = values[field];
			text = field == 0 ? valueText(value) : thermText(field, (int) value);
			image = ts.DeviceImage == null ? "" : ts.DeviceImage;
		} else if (ref <= Constants.Music_Assoc_Start && ref >= Music_Assoc.Current_PL_Selector) {
			MusicInfo mi = getMusicInfo(keyString, key2);
			if (mi == null) return null;
			if (ref == Music_Assoc.Current_2CoverArt) {
				return statusType == Constants.StatusType.Status_Image ? getBitmap(mi.b06_Album_Art_File, width, height) : mi.b06_Album_Art_File;
			}
			text = musicText(mi, ref);
			if (text == null) return null;
			value = ref == Music_Assoc.Status_PlayerState ? mi.b00_PlayerState : ref == Music_Assoc.Status_Mute
					? (mi.b07_PlayerMute ? 1 : 0) : isNumeric(text) ? Double.parseDouble(text) : 0;
		} else if (ref <= Constants.MusicZone_Assoc_Start && ref >= Constants.MusicZone_Assoc_End) {
			if (!musicLoaded) loadMusicInfo();
			MusicZones mz = Registry.musicZonesMap.get(keyString);
			if (mz == null) return null;
			if (ref == -300) {
				value = mz.Zones;
				text = String.valueOf(mz.Zones);
			} else {
				// the zone numbered key1 (from 1); its name is all the zone data holds
				int zone = Math.max(key1, 1) - 1;
				if (mz.ZoneNames == null || zone >= mz.ZoneNames.length) return null;
				text = mz.ZoneNames[zone];
			}
		} else if (ref == Constants.RSSDataAssoc) {
			return get_RSSData_StatusItem_to_Object(replacementVars(rssUrl), rssTable, rssItem, rssRow, statusType, rssUser, rssPass, useCache);
		} else if (ref == Constants.EnergyDataAssoc) {
			EnergyInfo ei = Registry.energyMap.get(keyString);
			if (ei == null) return null;
			value = ei.value;
			text = valueText(ei.value) + ei.display_suffix;
		} else {
			return null;
		}
		if (out != null && out.length > 0) out[0] = (int) value;
		if (statusType == Constants.StatusType.Status_Value) return valueText(value);
		if (statusType == Constants.StatusType.Status_Image) {
			String file = matchStatusImage(statusImages, text, value);
			return getBitmap(file != null ? file : image, width, height);
		}
		return text;
	}

	private static String thermText(int field, int v) {
		switch (field) {
		case 5:
			return v == 1 ? "On" : "Auto";
		case 6:
		case 7:
			return v == 1 ? "On" : "Off";
		case 3:
			String[] modes = {"Off", "Heat", "Cool", "Auto", "Aux"};
			return v >= 0 && v < modes.length ? modes[v] : String.valueOf(v);
		case 4:
		case 8:
			String[] states = {"Idle", "Heating", "Cooling"};
			return v >= 0 && v < states.length ? states[v] : String.valueOf(v);
		default:
			return String.valueOf(v);
		}
	}

	/** Player status text by the codes of Constants.Music_Assoc. */
	private static String musicText(MusicInfo mi, int ref) {
		switch (ref) {
		case Music_Assoc.Status_PlayerState: {
			String[] states = {"", "Playing", "Stopped", "Paused", "Forwarding", "Rewinding"};
			return mi.b00_PlayerState >= 0 && mi.b00_PlayerState < states.length ? states[mi.b00_PlayerState] : "";
		}
		case Music_Assoc.Status_Mute: return mi.b07_PlayerMute ? "Muted" : "";
		case Music_Assoc.Status_Shuffle: return String.valueOf(mi.b08_Shuffle);
		case Music_Assoc.Status_Repeat: return String.valueOf(mi.b09_Repeat);
		case Music_Assoc.Status_Volume: return String.valueOf(mi.b01_Volume);
		case Music_Assoc.Current_3Position: return String.valueOf(mi.b02_PlayerPosition);
		case Music_Assoc.Current_3Length: return String.valueOf(mi.c10_Track_Length);
		case Music_Assoc.Current_1Title: return mi.b03_Track_Stream_Title;
		case Music_Assoc.Current_1Album: return mi.b04_Album_Name;
		case Music_Assoc.Current_1Artist: return mi.b05_Artist_Name;
		case Music_Assoc.Current_4LastPlayed: return mi.c13_Last_Played == null ? "" : DateFormat.getDateInstance().format(mi.c13_Last_Played);
		case Music_Assoc.Current_4PlayCount: return String.valueOf(mi.c14_Times_Played);
		case Music_Assoc.Current_4Rating: return String.valueOf(mi.c12_User_Rating);
		case Music_Assoc.Current_5TrackYear: return String.valueOf(mi.c11_Year_Recorded);
		case Music_Assoc.Current_5SampleRate: return String.valueOf(mi.c15_Sample_Rate);
		case Music_Assoc.Current_5BitRate: return String.valueOf(mi.c16_Bit_Rate);
		case Music_Assoc.Current_5Comments: return mi.c17_Comment;
		case Music_Assoc.Current_5Lyrics: return mi.c18_Lyrics;
		case Music_Assoc.Current_PL_Selector: return mi.b03_Track_Stream_Title;
		default: return null;
		}
	}

	/** The file of the first status image matching the status text or the value (or range "a-b"). */
	static String matchStatusImage(ArrayList<StatusImage> images, String status, double value) {
		if (images == null) return null;
		for (StatusImage si : images) {
			if (si.SIMatchMode.equals("MatchStatus")) {
				if (status != null && status.toLowerCase().startsWith(si.SIStatus.toLowerCase())) return si.SIFilename;
			} else {
				String[] range = si.SIValue.split("-", -1);
				try {
					double start = Double.parseDouble(range[0]);
					double end = range.length > 1 && !range[1].equals("") ? Double.parseDouble(range[1]) : start;
					if (value >= start && value <= end) return si.SIFilename;
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * One row (statusType 1 or 2) or all rows joined by char 4 (statusType 3) of an RSS item. The
	 * server's rows are kept in Registry.rssDataMap, which RSSDATACHANGE updates. "no row" when
	 * the row is past the last one.
	 */
	public static Object get_RSSData_StatusItem_to_Object(String url, String table, String item, int row, int statusType,
			String user, String pass, boolean useCache) {
		RSSDataItem rdi = Registry.rssDataMap.get(url);
		RSSDataChangeItem rci = rdi == null ? null : rdi.rss_tables.get(table + " " + item);
		if (rci == null || rci.new_value == null || !useCache) {
			String resp = Request("GETRSS", url + "|" + table + "|" + item + "|-1|" + user + "|" + pass);
			if (resp.startsWith("WFR")) return null;
			if (rdi == null) {
				rdi = new RSSDataItem();
				rdi.URL = url;
				Registry.rssDataMap.put(url, rdi);
			}
			rci = new RSSDataChangeItem(url, table, item, resp);
			rci.user = user;
			rci.pass = pass;
			rdi.rss_tables.put(table + " " + item, rci);
		}
		if (statusType == Constants.StatusType.Status_Value) return rci.new_value;
		String[] rows = rci.new_value.split("\u0004", -1);
		if (row < 0 || row >= rows.length) return "no row";
		return rows[row];
	}

	// ---------------------------------------------------------------- music

	public static MusicInfo getMusicInfo(String plugin, int api) {
		if (!musicLoaded) loadMusicInfo();
		return Registry.musicMap.get(plugin + "_" + api);
	}

	static class MusicData {
		MusicInfo[] players;
		MusicZones[] zones;
	}

	public static void loadMusicInfo() {
		MusicData md = RequestJson("GETMUSIC", "", MusicData.class);
		if (md == null) return;
		Registry.musicMap.clear();
		Registry.musicZonesMap.clear();
		if (md.players != null) for (MusicInfo mi : md.players) {
			Registry.musicMap.put(mi.a0_PlugName + "_" + mi.a0_APINum, mi);
		}
		if (md.zones != null) for (MusicZones mz : md.zones) {
			Registry.musicZonesMap.put(mz.PlugName, mz);
		}
		musicLoaded = true;
	}

	/** Fetches one player again and, if asked, redraws the widgets bound to music. */
	public static void UpdateMusicPlayerInfo(String plugin, int api, boolean redraw) {
		MusicInfo mi = RequestJson("GETPLAYER", plugin + "|" + api, MusicInfo.class);
		if (mi != null && mi.a0_PlugName.equals(plugin)) {
			Registry.musicMap.put(plugin + "_" + api, mi);
		}
		if (redraw) {
			for (BaseWidget bw : new ArrayList<BaseWidget>(widgets)) {
				int ref = bw.hsStatusRefDeSelGlobal();
				if (ref <= -200 && ref >= -408 && !TCP.deviceQ.contains(ref)) {
					TCP.deviceQ.add(ref);
				}
			}
		}
	}

	public static void MusicCommand(String plugin, int api, int code, String param) {
		MusicInfo mi = getMusicInfo(plugin, api);
		if (mi == null) return;
		Command("PLAYERCOMMAND", mi.a0_PINum + "|" + mi.a0_APINum + "|" + code + "|" + param);
	}

	public static void playMusic(String plugin, int api, String artist, String album, String playlist, String genre,
			String track, String s6, String s7, String startTrack) {
		MusicInfo mi = getMusicInfo(plugin, api);
		if (mi == null) return;
		Command("PLAYMUSIC", mi.a0_PINum + "|" + mi.a0_APINum + "|" + artist + "|" + album + "|" + playlist + "|"
				+ genre + "|" + track + "|" + s6 + "|" + s7 + "|" + startTrack);
	}

	static String[] musicList(String kind, String plugin, int api, String artist, String album, String genre, String playlist) {
		return RequestJson("GETMUSICLIST", kind + "|" + plugin + "|" + api + "|" + artist + "|" + album + "|" + genre + "|" + playlist, String[].class);
	}

	public static String[] getCurrentArtists(String plugin, int api, String album, String genre) {
		return musicList("ARTISTS", plugin, api, "", album, genre, "");
	}

	public static String[] getCurrentAlbums(String plugin, int api, String artist, String genre) {
		return musicList("ALBUMS", plugin, api, artist, "", genre, "");
	}

	public static String[] getCurrentGenres(String plugin, int api) {
		return musicList("GENRES", plugin, api, "", "", "", "");
	}

	public static String[] getCurrentPlayLists(String plugin, int api) {
		return musicList("PLAYLISTS", plugin, api, "", "", "", "");
	}

	public static String[] getCurrentPlayListTracks(String plugin, int api, String playlist) {
		return musicList("PLAYLISTTRACKS", plugin, api, "", "", "", playlist);
	}

	public static String[] getCurrentTracks(String plugin, int api, String artist, String album, String genre) {
		return musicList("TRACKS", plugin, api, artist, album, genre, "");
	}

	public static ArrayList<CurrentPlaylist> getCurrentPlaylist(String plugin, int api) {
		CurrentPlaylist[] list = RequestJson("GETPLAYLIST", plugin + "|" + api, CurrentPlaylist[].class);
		return list == null ? null : new ArrayList<CurrentPlaylist>(Arrays.asList(list));
	}

	// ---------------------------------------------------------------- images

	/** A file of the data folder as a bitmap, scaled when w and h are given; null if missing. */
	public static Bitmap getBitmap(String file, int w, int h) {
		if (file == null || file.equals("")) return null;
		String key = file + "|" + w + "|" + h;
		Bitmap bmp = drawableCache.get(key);
		if (bmp != null) return bmp;
		bmp = BitmapFactory.decodeFile(FileUtils.getActualPath(file));
		if (bmp != null && w > 0 && h > 0) {
			bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
		}
		if (bmp != null) drawableCache.put(key, bmp);
		return bmp;
	}

	public static Bitmap RetrieveImageFromFile(android.content.Context context, String file) {
		return getBitmap(file, 0, 0);
	}

	/** An image from a URL (or, without a scheme, a file of the data folder). */
	public static Bitmap get_ItemStatus_Image_for_UI(String url, String user, int w, int h, boolean scale, boolean useCache) {
		if (url == null || url.equals("")) return null;
		if (!url.contains("://")) return getBitmap(url, scale ? w : 0, scale ? h : 0);
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp != null && scale && w > 0 && h > 0) {
				bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
			}
			return bmp;
		} catch (Exception e) {
			Log.d("HSTOUCH", "Image " + url + ": " + e.getMessage());
			return null;
		}
	}

	// ---------------------------------------------------------------- sizes

	/** Scale from the configuration's design size to this screen (auto size setting). */
	static void computeScale() {
		int dw = Registry.getAppData().defaultWidth;
		int dh = Registry.getAppData().defaultHeight;
		if (Preferences.autosize && dw > 0 && dh > 0 && screenWidth > 0 && screenHeight > 0) {
			scaleW = (float) screenWidth / dw;
			scaleH = (float) screenHeight / dh;
		} else {
			scaleW = 1f;
			scaleH = 1f;
		}
	}

	public static int fixSizeW(int w) {
		return Math.round(w * scaleW);
	}

	public static int fixSizeH(int h) {
		return Math.round(h * scaleH);
	}

	public static float fixSizeFont(float size) {
		return size * Math.min(scaleW, scaleH);
	}

	// ---------------------------------------------------------------- screens

	public static Screen findScreen(String name) {
		if (name == null) return null;
		for (Screen s : Registry.screens) {
			if (s.screenTitle.equalsIgnoreCase(name)) return s;
		}
		return null;
	}

	public static boolean isWidgetInView(Double id) {
		for (BaseWidget bw : new ArrayList<BaseWidget>(widgets)) {
			if (bw.id != null && bw.id.equals(id)) return true;
		}
		return false;
	}

	/** Shows the configuration's main screen; with onlyIfOther, not when it is shown already. */
	public static void ShowMainScreen(boolean onlyIfOther, Activity a) {
		for (Screen s : Registry.screens) {
			if (s.isMain) {
				if (onlyIfOther && s == lastScreenDisplayed) return;
				screenList.clear();
				screenList.add(s.screenTitle);
				BuildScreen(s.screenTitle, a, 0, false, false);
				return;
			}
		}
		Toast.makeText(a, "Main screen not found, problem with configuration!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a screen from its widgets, back z-order first, and shows it: in place of the current
	 * screen, or on top of it in a dialog (full screen when it covers the design size), closing
	 * the other dialogs first when clearAll is set.
	 */
	public static void BuildScreen(String name, Activity a, int transition, boolean onTop, boolean clearAll) {
		Screen screen = findScreen(name);
		if (screen == null) return;
		computeScale();

		RelativeLayout rl = new RelativeLayout(a);
		rl.setTag(screen.screenTitle);
		rl.setBackgroundColor(screen.screenBackgroundColor);
		Bitmap bg = getBitmap(screen.screenBackgroundImage, 0, 0);
		if (bg != null) rl.setBackgroundDrawable(new BitmapDrawable(a.getResources(), bg));
		if (screen.rl != null) screen.rl.removeAllViews();
		screen.rl = rl;

		List<BaseWidget> list = Registry.getWidgetsForScreen(name);
		ArrayList<BaseWidget> ordered = new ArrayList<BaseWidget>();
		for (int pass = 0; pass < 3; pass++) {
			for (BaseWidget bw : list) {
				int rank = bw.widgetType.equals("WidgetGroup") ? 0 : bw.getzOrder().equals("Back") ? 1 : 2;
				if (rank == pass) ordered.add(bw);
			}
		}
		widgets = ordered;
		for (BaseWidget bw : ordered) {
			try {
				View v = bw.Draw(bw.selected, a);
				if (v == null) continue;
				if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
				rl.addView(v);
			} catch (Exception e) {
				Log.d("HSTOUCH", "Widget " + bw.myName + " of " + name + " not drawn: " + e);
			}
		}

		if (onTop) {
			if (clearAll) dismissDialogs();
			boolean full = screen.width >= Registry.getAppData().defaultWidth && screen.height >= Registry.getAppData().defaultHeight;
			Dialog d = full ? new Dialog(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(a);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// closed by the back key: the screen below is the one shown again
			d.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				public void onCancel(android.content.DialogInterface dialog) {
					WaitingForPasscode = false;
					if (lastScreenDisplayed != null) widgets = Registry.getWidgetsForScreen(lastScreenDisplayed.screenTitle);
				}
			});
			// closed in any way: the screen leaves the list that the back key follows
			d.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				public void onDismiss(android.content.DialogInterface dialog) {
					int i = screenList.lastIndexOf(screen.screenTitle);
					if (i >= 0) screenList.remove(i);
				}
			});
			d.setContentView(rl, new ViewGroup.LayoutParams(fixSizeW(screen.width), fixSizeH(screen.height)));
			if (full) {
				MainViewDlFS = d;
			} else {
				WindowManager.LayoutParams lp = d.getWindow().getAttributes();
				lp.width = fixSizeW(screen.width);
				lp.height = fixSizeH(screen.height);
				d.getWindow().setAttributes(lp);
				MainViewDl = d;
			}
			d.show();
			return;
		}

		dismissDialogs();
		if (MainViewSv == null) {
			MainViewSv = new ScrollView(a);
			MainViewRl = new RelativeLayout(a);
			MainViewSv.addView(MainViewRl);
			((ViewGroup) a.findViewById(R.id.mainlayout)).addView(MainViewSv,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		MainViewRl.removeAllViews();
		MainViewRl.setTag(screen.screenTitle);
		MainViewRl.addView(rl, new RelativeLayout.LayoutParams(fixSizeW(screen.width), fixSizeH(screen.height)));
		lastScreenDisplayed = screen;
		TCP.returnToMainScreenTimer = 0;
	}

	private static void dismissDialogs() {
		if (MainViewDl != null && MainViewDl.isShowing()) MainViewDl.dismiss();
		if (MainViewDlFS != null && MainViewDlFS.isShowing()) MainViewDlFS.dismiss();
	}

	/**
	 * The name of the screen to show: the named one; for a device ("K"+ref) the screen whose
	 * Device_Types names the device's type, its device widgets bound to that device; for an energy
	 * key the energy_viewer screen bound to it; for a camera id the screen with a camera image,
	 * bound to that camera; "" when there is none.
	 */
	public static String BuildSpecialScreen(String deviceRef, String screenName, Activity a, int cameraId) {
		if (cameraId > 0) {
			if (Registry.camMap.get(String.valueOf(cameraId)) == null) return "";
			for (BaseWidget bw : Registry.widgetList) {
				if (bw instanceof ImageWidget && !((ImageWidget) bw).Camera.equals("")) {
					for (BaseWidget cw : Registry.getWidgetsForScreen(bw.screenName)) {
						if (cw instanceof ImageWidget && !((ImageWidget) cw).Camera.equals("")) {
							((ImageWidget) cw).Camera = String.valueOf(cameraId);
						}
					}
					Screen s = findScreen(bw.screenName);
					return s == null ? "" : s.screenTitle;
				}
			}
			return "";
		}
		if (deviceRef.equals("")) {
			Screen s = findScreen(screenName);
			return s == null ? "" : s.screenTitle;
		}
		if (screenName.equals("energy_viewer")) {
			Screen s = findScreen(screenName);
			if (s == null) return "";
			for (BaseWidget bw : Registry.getWidgetsForScreen(screenName)) {
				if (bw.hsStatusRefDeSel == Constants.EnergyDataAssoc) bw.hsStatusDeSelKeyString = deviceRef;
				if (bw.hsStatusRefSel == Constants.EnergyDataAssoc) bw.hsStatusSelKeyString = deviceRef;
			}
			return s.screenTitle;
		}
		DeviceInfo di = Registry.devMap.get(deviceRef);
		if (di == null || di.dev_type_string.equals("")) return "";
		for (Screen s : Registry.screens) {
			if (!Arrays.asList(s.Device_Types.split("#:#|,|;")).contains(di.dev_type_string)) continue;
			for (BaseWidget bw : Registry.getWidgetsForScreen(s.screenTitle)) {
				if (bw.hsStatusRefDeSel > 0) bw.hsStatusRefDeSel = di.ref;
				if (bw.hsStatusRefSel > 0) bw.hsStatusRefSel = di.ref;
				for (TouchAction ta : bw.actionsActive) {
					if (ta.action == TouchAction.Actions.Device_Control) ta.actionDeviceEvRef = di.ref;
				}
				for (TouchAction ta : bw.actionsDeActive) {
					if (ta.action == TouchAction.Actions.Device_Control) ta.actionDeviceEvRef = di.ref;
				}
			}
			return s.screenTitle;
		}
		return "";
	}

	/** Takes every screen off the display. */
	public static void removeAllViews() {
		dismissDialogs();
		if (MainViewRl != null) MainViewRl.removeAllViews();
		if (MainViewSv != null && MainViewSv.getParent() != null) {
			((ViewGroup) MainViewSv.getParent()).removeView(MainViewSv);
		}
		MainViewSv = null;
		MainViewRl = null;
		widgets = new ArrayList<BaseWidget>();
	}

	/** Takes the named screen off the display. */
	public static void removeScreen(String name) {
		if (MainViewRl == null) return;
		for (int i = MainViewRl.getChildCount() - 1; i >= 0; i--) {
			Object tag = MainViewRl.getChildAt(i).getTag();
			if (tag != null && tag.toString().equalsIgnoreCase(name)) MainViewRl.removeViewAt(i);
		}
		if (lastScreenDisplayed != null && lastScreenDisplayed.screenTitle.equalsIgnoreCase(name)) {
			widgets = new ArrayList<BaseWidget>();
		}
	}

	/** How many screens the display holds. */
	public static int viewCount() {
		return MainViewRl == null ? 0 : MainViewRl.getChildCount();
	}

	/** Back: closes a screen shown on top, else returns to the screen shown before. */
	public static void handleBackKey(Activity a) {
		if ((MainViewDl != null && MainViewDl.isShowing()) || (MainViewDlFS != null && MainViewDlFS.isShowing())) {
			dismissDialogs();
			WaitingForPasscode = false;
			if (lastScreenDisplayed != null) widgets = Registry.getWidgetsForScreen(lastScreenDisplayed.screenTitle);
			TCP.refreshWidgets = true;
			return;
		}
		if (screenList.size() > 1) {
			screenList.remove(screenList.size() - 1);
			BuildScreen(screenList.get(screenList.size() - 1), a, 0, false, false);
		} else {
			ShowMainScreen(true, a);
		}
	}
}
