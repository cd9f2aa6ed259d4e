/*
 * Keeps the app's loaded configuration as static state shared across the process: widgets,
 * screens, keyed maps of devices, events, music, thermostats, cameras and energy data, and
 * location, weather and passcode strings. Callers fill these collections through the add and set
 * methods, then look widgets up by screen, group name, id or name. Lookups by screen, group or
 * widget name ignore case.
 */
package com.evravan.hstouchhs4;

import com.evravan.hstouchhs4.component.BaseWidget;
import com.evravan.hstouchhs4.component.CameraInfo;
import com.evravan.hstouchhs4.component.DeviceInfo;
import com.evravan.hstouchhs4.component.EnergyInfo;
import com.evravan.hstouchhs4.component.EventInfo;
import com.evravan.hstouchhs4.component.GroupWidget;
import com.evravan.hstouchhs4.component.HSTouchData;
import com.evravan.hstouchhs4.component.MusicInfo;
import com.evravan.hstouchhs4.component.MusicZones;
import com.evravan.hstouchhs4.component.RSSDataItem;
import com.evravan.hstouchhs4.component.Screen;
import com.evravan.hstouchhs4.component.Thermostat;
import com.evravan.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Registry {
    public static int batteryLevel;
    public static ArrayList<BaseWidget> widgetList = new ArrayList<>();
    public static ArrayList<Screen> screens = new ArrayList<>();
    public static HashMap<String, DeviceInfo> devMap = new HashMap<>();
    public static HashMap<Integer, EventInfo> eventMap = new HashMap<>();
    public static HashMap<String, MusicInfo> musicMap = new HashMap<>();
    public static HashMap<String, MusicZones> musicZonesMap = new HashMap<>();
    public static HashMap<String, RSSDataItem> rssDataMap = new HashMap<>();
    public static HashMap<String, Thermostat> thermMap = new HashMap<>();
    public static HashMap<String, CameraInfo> camMap = new HashMap<>();
    public static HashMap<String, EnergyInfo> energyMap = new HashMap<>();
    /**
     * A LinkedHashMap keeps insertion order, so iterating the energy graphs returns them in the
     * order they were put.
     */
    public static LinkedHashMap<String, Pair> energyGraphsMap = new LinkedHashMap<>();
    public static HashMap<String, String> energyGraphDevicesMap = new HashMap<>();
    public static HSTouchData appData = new HSTouchData();
    public static String LocationLabel1 = "";
    public static String LocationLabel2 = "";
    public static String longitude = "";
    public static String latitude = "";
    public static String WeatherAPIKey = "";
    public static String screenPassCode = "";
    public static String LoadedXMLFile = "";
    /**
     * Returned by getGroupWidget when no group matches, so callers get this one shared instance
     * instead of null.
     */
    static GroupWidget gw = new GroupWidget();

    public static void addWidget(BaseWidget bw) {
        widgetList.add(bw);
    }

    public static void addScreen(Screen screen) {
        screens.add(screen);
    }

    public static void addDeviceInfo(DeviceInfo devInfo) {
        // Keys are "K" followed by the ref, so ref 12 is stored under "K12" and lookups must use
        // the same prefix; a later device with the same ref replaces the earlier one.
        devMap.put("K" + String.valueOf(devInfo.ref), devInfo);
    }

    public static void addEventInfo(EventInfo evInfo) {
        // An event with an EvRef already present replaces the stored one.
        eventMap.put(evInfo.EvRef, evInfo);
    }

    public static void setAppData(HSTouchData ai) {
        appData = ai;
        // An empty zipcode in the loaded data falls back to Preferences.zipcode; since appData is
        // the caller's object, the caller sees this change too.
        if (appData.zipcode.equals("")) {
            appData.zipcode = Preferences.zipcode;
        }
    }

    public static HSTouchData getAppData() {
        return appData;
    }

    public static void printWidgetInfo() {
        try {
            System.out.println(widgetList.toString());
        } catch (Exception e) {
            System.out.println("NO WIDGETS TO PRINT!");
        }
    }

    /**
     * Both sides are lowercased, so "Main" matches widgets on "main" or "MAIN"; a new list is
     * returned, empty when nothing matches.
     */
    public static List<BaseWidget> getWidgetsForScreen(String screenName) {
        String screenName2 = screenName.toLowerCase();
        ArrayList<BaseWidget> screenWidgetList = new ArrayList<>();
        for (BaseWidget bw : widgetList) {
            if (bw.screenName.toLowerCase().equals(screenName2)) {
                screenWidgetList.add(bw);
            }
        }
        return screenWidgetList;
    }

    public static void freeAllWidgets() {
        for (BaseWidget bw : widgetList) {
            // Each widget is handed to its own free method; the list itself is not cleared here.
            bw.free(bw);
        }
    }

    public static GroupWidget getGroupWidget(String name) {
        for (BaseWidget widget : widgetList) {
            if (widget instanceof GroupWidget) {
                GroupWidget group = (GroupWidget) widget;
                // The first group in list order whose name matches, ignoring case, is returned.
                if (group.myName.toLowerCase().equals(name.toLowerCase())) {
                    return group;
                }
            }
        }
        return gw;
    }

    public static BaseWidget getWidgetByID(double id) {
        for (BaseWidget bw : widgetList) {
            // The id is compared through doubleValue with exact equality; the first match wins,
            // otherwise null is returned.
            if (bw.id.doubleValue() == id) {
                return bw;
            }
        }
        return null;
    }

    public static BaseWidget getWidgetByName(String screenName, String widgetName) {
        String screenName2 = screenName.toLowerCase();
        String widgetName2 = widgetName.toLowerCase();
        for (BaseWidget bw : widgetList) {
            // Both screen and widget name must match ignoring case; the first such widget in list
            // order is returned.
            if (bw.screenName.toLowerCase().equals(screenName2) && bw.myName.toLowerCase().equals(widgetName2)) {
                return bw;
            }
        }
        return null;
    }
}
