/*
 * Keeps connection settings for slot 0 and server slots 1 to 4 in static fields, loaded from and
 * written back to the default SharedPreferences. SetPreferences loads IPs, labels, credentials,
 * ports and display flags, and writes each value back so missing keys get stored defaults.
 * AutoSetConfigPaths fills the layout XML paths, replacing "auto.xml" with a file picked by device
 * model or screen size. A label chosen by the user becomes a "Server N" string through
 * setSelectedConnectionMode, and setServerIndex turns that string into TCP.serverIndex. The
 * int-indexed getters then return that slot's host, port and credentials.
 */
package com.evravan.hstouchhs4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evravan.utils.FileUtils;
import com.evravan.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Static holder for the MyEvraVan slot (0) and server slots 1 to 4. The fields mirror
 * SharedPreferences values and are filled by SetPreferences and AutoSetConfigPaths.
 */
public class Preferences {

    // MyEvraVan Credentials
	private static String username0 = "";
    private static String password0 = "";

	// Server 1 Credentials
	private static String username1 = "";
	private static String password1 = "";

	// Server 2 Credentials
	private static String username2 = "";
	private static String password2 = "";

	// Server 3 Credentials
	private static String username3 = "";
	private static String password3 = "";

	// Server 4 Credentials
	private static String username4 = "";
	private static String password4 = "";

    //The Auto-Size selected in preferences
    public static boolean autosize;

    /**
     * Fixed text that SetPreferences never reloads; it is matched first in
     * setSelectedConnectionMode and shown first in updateConnectionList.
     */
    private static String label0 = "MyEvraVan";
    /**
     * Empty until SetPreferences loads them, which uses the defaults "Server 1" to "Server 4" when
     * no label is stored.
     */
    private static String label1 = "";
    private static String label2 = "";
    private static String label3 = "";
    private static String label4 = "";

    private static String ip1 = "";
    private static String ip2 = "";
    private static String ip3 = "";
    private static String ip4 = "";

    /**
     * Starting port for each server slot; when a stored port fails to parse, SetPreferences leaves
     * the field at its last good value.
     */
    private static int port1 = 10200;
    private static int port2 = 10200;
    private static int port3 = 10200;
    private static int port4 = 10200;

    /**
     * Hold the stored file names, not resolved paths; getSelectedXMLPath passes them through
     * FileUtils.getActualPath when read.
     */
    private static String xmlPath0 = "";
    private static String xmlPath1 = "";
    private static String xmlPath2 = "";
    private static String xmlPath3 = "";
    private static String xmlPath4 = "";

    /**
     * Holds "Server 0" to "Server 4", set from a label by setSelectedConnectionMode;
     * connectionMode below instead mirrors the stored "connection_mode" preference.
     */
    public static String selectedConnectionMode = "Server 0";
    private static String connectionMode = "Server 0";

    //Set to true if the option to hide the action bar is selected in preferences
    public static boolean hideActionBar = false;
    //Set to true if the option to dim the system bar is selected in preferences
    public static boolean dimSystemBar = false;

    //Inputed from preferences
    public static String zipcode = "03110";
    public static String clientName = "Android";
    public static String fontScaling = "0.0";
    
    /**
     * Any parse failure, including a null or non-numeric string, gives 0; for example "1.25" gives
     * 1.25f and "abc" gives 0f.
     */
    public static float getFontScaling(){
    	float fScale=0f;
    	try{
    		fScale=Float.valueOf(fontScaling);
    	}catch(Exception e){fScale=0f;}
    	return fScale;
    }

    /**
     * "Ask" maps to slot 1, and any string outside the listed ones leaves TCP.serverIndex
     * unchanged. setSelectedConnectionMode only produces "Server 0" to "Server 4", so "Ask"
     * arrives only if the public field is assigned directly.
     */
    public static void setServerIndex(){
        if (getSelectedConnectionMode().equals("Server 0")) { //MyEvraVan
            TCP.serverIndex = 0;
        } else if (getSelectedConnectionMode().equals("Server 1")) {
            TCP.serverIndex = 1;
        } else if (getSelectedConnectionMode().equals("Server 2")) {
            TCP.serverIndex = 2;
        } else if (getSelectedConnectionMode().equals("Server 3")) {
            TCP.serverIndex = 3;
        } else if (getSelectedConnectionMode().equals("Server 4")) {
            TCP.serverIndex = 4;
        } else if (getSelectedConnectionMode().equals("Ask")) {
            TCP.serverIndex = 1;
        }
    }
    
    /**
     * Updates the field and persists it with commit, which writes synchronously; setMyHSPassword
     * below does the same for the slot 0 password.
     */
    public static void setMyHSUsername(String username, Context context){
    	username0=username;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username0", username0);
        editor.commit();
    }
    
    public static void setMyHSPassword(String password, Context context){
    	password0=password;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password0", password0);
        editor.commit();
    }

    /**
     * Labels are compared in slot order, so if two slots share a label the lower slot wins, and an
     * unmatched label falls back to "Server 0". With default labels, "Server 3" matches label3 and
     * gives "Server 3". If labels 1 to 4 are still empty because SetPreferences has not run, an
     * empty label matches label1.
     */
    public static void setSelectedConnectionMode(String label) {
        if (label.equals(label0)) {
            selectedConnectionMode = "Server 0";
	    } else if (label.equals(label1)) {
            selectedConnectionMode = "Server 1";
	    } else if (label.equals(label2)) {
            selectedConnectionMode = "Server 2";
	    } else if (label.equals(label3)) {
            selectedConnectionMode = "Server 3";
	    } else if (label.equals(label4)) {
            selectedConnectionMode = "Server 4";
	    } else {
        	selectedConnectionMode = "Server 0";
        }
    }

    /**
     * Uses the in-memory path, so AutoSetConfigPaths or setXMLPath must have filled it first; a
     * mode outside "Server 0" to "Server 4" returns "".
     */
    public static String getSelectedXMLPath() {
        if (selectedConnectionMode.equals("Server 0")) {
        	return FileUtils.getActualPath(xmlPath0);
        } else if (selectedConnectionMode.equals("Server 1")) {
            return FileUtils.getActualPath(xmlPath1);
        } else if (selectedConnectionMode.equals("Server 2")) {
            return FileUtils.getActualPath(xmlPath2);
        } else if (selectedConnectionMode.equals("Server 3")) {
            return FileUtils.getActualPath(xmlPath3);
        } else if (selectedConnectionMode.equals("Server 4")) {
            return FileUtils.getActualPath(xmlPath4);
        }
        return "";
    }
    
    /**
     * Reads the stored key rather than the field, so a slot never resolved by AutoSetConfigPaths
     * yields the resolved "auto.xml" default instead of an auto-detected file.
     */
    public static String getSavedXMLPath(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	prefs.edit();
        if (selectedConnectionMode.equals("Server 0")) {
        	return FileUtils.getActualPath(prefs.getString("XML_PATH_0","auto.xml"));
        } else if (selectedConnectionMode.equals("Server 1")) {
            return FileUtils.getActualPath(prefs.getString("XML_PATH_1","auto.xml"));
        } else if (selectedConnectionMode.equals("Server 2")) {
            return FileUtils.getActualPath(prefs.getString("XML_PATH_2","auto.xml"));
        } else if (selectedConnectionMode.equals("Server 3")) {
            return FileUtils.getActualPath(prefs.getString("XML_PATH_3","auto.xml"));
        } else if (selectedConnectionMode.equals("Server 4")) {
            return FileUtils.getActualPath(prefs.getString("XML_PATH_4","auto.xml"));
        }
        return "";
    }

    /**
     * Writes both storage and the matching field; a mode outside 0 to 4 changes neither but still
     * commits. Storing "auto.xml" makes the next AutoSetConfigPaths call detect the file again.
     */
    public static void setXMLPath(String XMLPath, Context context, int mode) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
    	switch(mode){
	    	case 0:
	    		editor.putString("XML_PATH_0", XMLPath);
	    		xmlPath0 = XMLPath;
	    		break;
	    	case 1:
	    		editor.putString("XML_PATH_1", XMLPath);
	    		xmlPath1 = XMLPath;
	    		break;
	    	case 2:
	    		editor.putString("XML_PATH_2", XMLPath);
	    		xmlPath2 = XMLPath;
	    		break;
	    	case 3:
	    		editor.putString("XML_PATH_3", XMLPath);
	    		xmlPath3 = XMLPath;
	    		break;
	    	case 4:
	    		editor.putString("XML_PATH_4", XMLPath);
	    		xmlPath4 = XMLPath;
	    		break;
    	}
    	editor.commit();
    }

    /**
     * Returns a bare file name from the FileUtils base directory. The first pass takes any .xml
     * file whose lower-cased name contains the lower-cased model, for example "Pixel 7" matching
     * "layout_pixel 7.xml". The second pass matches the screen size and skips names containing
     * "auto". Otherwise it returns "default.xml". Order from File.list is not defined, so with
     * several matches any one may be chosen. Utils.win must be set before the second pass.
     */
    private static String autoConfig(){
    	String deviceModel=Build.MODEL;deviceModel=deviceModel.toLowerCase();
    	String[] files= new File(FileUtils.getActualPath("")).list();//null if the path is not a directory
    	if(files!=null){
    		for(String f:files) { 
    			if(f.toLowerCase().endsWith(".xml") && f.toLowerCase().contains(deviceModel)){
    				return f;
    			}
    		}
    	}
    	
	    int height=Utils.win.getWindowManager().getDefaultDisplay().getHeight();
    	int width=Utils.win.getWindowManager().getDefaultDisplay().getWidth();
    	// Both orientations are built, because width and height follow the current rotation; a
    	// 1080 by 1920 screen matches either "1080x1920" or "1920x1080".
    	String size1=String.valueOf(width) + "x" + String.valueOf(height);
    	String size2=String.valueOf(height) + "x" + String.valueOf(width);
    	
    	files= new File(FileUtils.getActualPath("")).list();
    	if(files!=null){
    		for(String f:files) { 
    			if(f.toLowerCase().endsWith(".xml") && (f.toLowerCase().contains(size1)||f.toLowerCase().contains(size2))){
    				if(!f.toLowerCase().contains("auto")){
    					return f;
    				}
    			}
    		}
    	}

    	return "default.xml";
    }
    
    /**
     * Each slot whose stored value is "auto.xml", or which has no key, is detected and the result
     * is written back. Detection therefore runs once per slot until "auto.xml" is stored again.
     * Each detection lists the directory anew, so slots detected in one call can still differ if
     * files change meanwhile.
     */
    public static void AutoSetConfigPaths(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();
		xmlPath0=prefs.getString("XML_PATH_0","auto.xml");
		if(xmlPath0.equals("auto.xml")){
			xmlPath0=autoConfig();
		}
		editor.putString("XML_PATH_0",xmlPath0);

		xmlPath1=prefs.getString("XML_PATH_1","auto.xml");
		if(xmlPath1.equals("auto.xml")){
			xmlPath1=autoConfig();
		}
		editor.putString("XML_PATH_1",xmlPath1);

		xmlPath2=prefs.getString("XML_PATH_2","auto.xml");
		if(xmlPath2.equals("auto.xml")){
			xmlPath2=autoConfig();
		}
		editor.putString("XML_PATH_2",xmlPath2);

		xmlPath3=prefs.getString("XML_PATH_3","auto.xml");
		if(xmlPath3.equals("auto.xml")){
			xmlPath3=autoConfig();
		}
		editor.putString("XML_PATH_3",xmlPath3);
		
		xmlPath4=prefs.getString("XML_PATH_4","auto.xml");
		if(xmlPath4.equals("auto.xml")){
			xmlPath4=autoConfig();
		}
		editor.putString("XML_PATH_4",xmlPath4);

    	editor.commit();
    }

    /**
     * Each value is read with a default and put back, so a missing key is stored with its default
     * on commit. The two system bar flags are read but not written back.
     */
    public static void SetPreferences(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor=prefs.edit();

    	ip1 = prefs.getString("ip_1", "");
		editor.putString("ip_1", ip1);
    	ip2 = prefs.getString("ip_2", "");
		editor.putString("ip_2", ip2);
    	ip3 = prefs.getString("ip_3", "");
		editor.putString("ip_3", ip3);
    	ip4 = prefs.getString("ip_4", "");
		editor.putString("ip_4", ip4);

        label1 = prefs.getString("server_1_label", "Server 1");
        editor.putString("server_1_label", label1);
    	label2 = prefs.getString("server_2_label", "Server 2");
    	editor.putString("server_2_label", label2);
    	label3 = prefs.getString("server_3_label", "Server 3");
		editor.putString("server_3_label", label3);
    	label4 = prefs.getString("server_4_label", "Server 4");
		editor.putString("server_4_label", label4);
    	
    	username0=prefs.getString("username0","");
		editor.putString("username0", username0);
    	password0=prefs.getString("password0","");
		editor.putString("password0", password0);

    	// Server slots default to "default" credentials, while slot 0 defaults to empty strings
    	// and is otherwise set through setMyHSUsername and setMyHSPassword.
    	username1=prefs.getString("username1","default");
		editor.putString("username1", username1);
    	password1=prefs.getString("password1","default");
		editor.putString("password1", password1);
    	
    	username2=prefs.getString("username2","default");
		editor.putString("username2", username2);
    	password2=prefs.getString("password2","default");
		editor.putString("password2", password2);
    	
    	username3=prefs.getString("username3","default");
		editor.putString("username3", username3);
    	password3=prefs.getString("password3","default");
		editor.putString("password3", password3);
    	
    	username4=prefs.getString("username4","default");
		editor.putString("username4", username4);
    	password4=prefs.getString("password4","default");
		editor.putString("password4", password4);

        connectionMode = prefs.getString("connection_mode", "Server 0");
		editor.putString("connection_mode", connectionMode);

        dimSystemBar = prefs.getBoolean("dim_system_bar", false);

        hideActionBar = prefs.getBoolean("hide_action_bar", false);

        autosize = prefs.getBoolean("auto_size", true);
		editor.putBoolean("auto_size", autosize);

        fontScaling = prefs.getString("font_scaling", "0");
        // Registry.appData.fontScaling is only touched for values other than "0"; "1.5" sets 1.5f,
        // while a non-numeric value sets 0 through getFontScaling.
        if(!fontScaling.equals("0")){
        	Registry.appData.fontScaling=getFontScaling();
        }
        
        zipcode = prefs.getString("zipcode", "03110");
		editor.putString("zipcode", zipcode);
        clientName = prefs.getString("client_name", "Android");
		editor.putString("client_name", clientName);
    	
    	//Attempts to parse the port numbers, will avoid a FC if a user puts an incorrect value in preferences
    	//	and will keep the previous value
    	try {
    		// No range check is made, so "70000" is accepted. On failure the put is skipped and
    		// the bad string stays stored, so the toast shows again on every call until the
    		// preference is corrected.
    		port1 = Integer.parseInt(prefs.getString("port_1", "10200"));
			editor.putString("port_1", String.valueOf(port1));
    	} catch (Exception e) {
    		Toast.makeText(context, "Warning: Invalid local port specified. " +
    				"Defaulting to port 10200. Please set this in the preferences.", Toast.LENGTH_LONG).show();
    	}
    	try {
    		port2 = Integer.parseInt(prefs.getString("port_2", "10200"));
			editor.putString("port_2", String.valueOf(port2));
    	} catch (Exception e) {
    		Toast.makeText(context, "Warning: Invalid local port specified. " +
    				"Defaulting to port 10200. Please set this in the preferences.", Toast.LENGTH_LONG).show();
    	}
    	try {
    		port3 = Integer.parseInt(prefs.getString("port_3", "10200"));
			editor.putString("port_3", String.valueOf(port3));
    	} catch (Exception e) {
    		Toast.makeText(context, "Warning: Invalid local port specified. " +
    				"Defaulting to port 10200. Please set this in the preferences.", Toast.LENGTH_LONG).show();
    	}
    	try {
    		port4 = Integer.parseInt(prefs.getString("port_4", "10200"));
			editor.putString("port_4", String.valueOf(port4));
    	} catch (Exception e) {
    		Toast.makeText(context, "Warning: Invalid local port specified. " +
    				"Defaulting to port 10200. Please set this in the preferences.", Toast.LENGTH_LONG).show();
    	}

    	// Nothing is written until this commit, so a failed port parse above does not block the
    	// other values from being saved.
    	editor.commit();
    }

    /**
     * Entry order is index 0 for MyEvraVan, 1 to 4 for the servers, 5 for "Ask". Labels 1 to 4
     * come from storage, so an edited label shows before SetPreferences reloads it. Only the
     * entries change, not the entry values.
     */
    public static void updateConnectionList(Context context, ListPreference listPref) {
        if (listPref != null) {
        	//Attempt to get the labels for the different servers
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            listPref.setEntries(new CharSequence[]{label0, prefs.getString("server_1_label", "Server 1"),
            		prefs.getString("server_2_label", "Server 2"), prefs.getString("server_3_label", "Server 3"),
            		prefs.getString("server_4_label", "Server 4"), "Ask"});
        }
    }

    /**
     * Entries and entry values are the same file names, so the saved value is a bare name like
     * those in the XML_PATH keys. The ".xml" test is case-sensitive here, unlike in autoConfig, so
     * "A.XML" is not listed. A missing directory gives empty arrays.
     */
    public static void updateFileList(Context context, ListPreference listPref) {
    	 if (listPref != null) {
    		 //Creates a list of the file names in the actual path
    		 String sdCardRoot = FileUtils.getActualPath("");
    		 String[] fileNames = new File(sdCardRoot).list();
    		 //Puts only the files ending in .xml into a new list
    		 ArrayList<String> validFileNames = new ArrayList<String>();
    		 if (fileNames != null) {
    			 for (String fileName : fileNames) {
    				 if (fileName.endsWith(".xml")) {
    					 validFileNames.add(fileName);
    				 }
    			 }
    		 }
    		 //Converts the list to a string array for use in the ListPreference
    		 CharSequence[] xmlFileList = new String[validFileNames.size()];
    		 CharSequence[] xmlFileValues = new String[validFileNames.size()];
    		 for (int i = 0; i < validFileNames.size(); i++) {
    			 xmlFileList[i] = validFileNames.get(i);
    			 xmlFileValues[i] = validFileNames.get(i);
    		 }
    		 listPref.setEntries(xmlFileList);
    		 listPref.setEntryValues(xmlFileValues);
    	 }
    }

    public static String getSelectedConnectionMode() {
        return selectedConnectionMode;
    }

    public static String getConnectionMode() {
        return connectionMode;
    }

    /**
     * Out-of-range indexes fall back to slot 1 here and in the getters below; getLabel(7) returns
     * label1.
     */
    public static String getLabel(int mode) {
        switch (mode) {
            case 0: return label0;
            case 1: return label1;
            case 2: return label2;
            case 3: return label3;
            case 4: return label4;
            default: return label1;
        }
    }

    /**
     * Slot 0 has a fixed host, and getPort below gives it a fixed port, so neither depends on
     * stored preferences.
     */
    public static String getIP(int mode) {
    	switch (mode) {
    		case 0: return "relay.example";
    		case 1: return ip1;
    		case 2: return ip2;
    		case 3: return ip3;
    		case 4: return ip4;
    		default: return ip1;
    	}
    }

    public static int getPort(int mode) {
        switch (mode) {
        	case 0: return 10200;//MyEvraVan port
            case 1: return port1;
            case 2: return port2;
            case 3: return port3;
            case 4: return port4;
            default: return port1;
        }
    }

    /**
     * Values are only current after SetPreferences, or after setMyHSUsername for slot 0; before
     * that slots 1 to 4 still hold empty strings, not "default".
     */
    public static String getUsername(int mode){
    	switch (mode) {
			case 0: return username0;
			case 1: return username1;
			case 2: return username2;
			case 3: return username3;
			case 4: return username4;
			default: return username1;
    	}
    }

    public static String getPassword(int mode){
    	switch (mode) {
			case 0: return password0;
			case 1: return password1;
			case 2: return password2;
			case 3: return password3;
			case 4: return password4;
			default: return password1;
    	}
    }
}
