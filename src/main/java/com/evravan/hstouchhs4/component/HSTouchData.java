/*
 * Stores screen-level settings that arrive as name/value string pairs. setProperty compares each
 * name with the key constants and writes the parsed value into the matching public field. It also
 * stages global variables: a "Name" pair must come before its "Value" pair, because the value is
 * stored under whichever name was saved last. Unknown names are accepted and ignored, and a value
 * that fails to parse makes the call return false without changing that field.
 */
package com.evravan.hstouchhs4.component;

import com.evravan.hstouchhs4.Preferences;
import com.evravan.utils.Utils;

public class HSTouchData {
    /**
     * Keys that setProperty compares with case-sensitive equals, so "defaultskin" would match
     * nothing and be ignored.
     */
    public static final String DEFAULT_SKIN = "DefaultSkin";
    public static final String DEFAULT_WIDTH = "DefaultWidth";
    public static final String DEFAULT_HEIGHT = "DefaultHeight";
    public static final String DEFAULT_SCREEN_TYPE = "DefaultScreenType";
    public static final String DEFAULT_BACK_MODE = "DefaultBackMode";
    public static final String DEFAULT_BACK_COLOR = "DefaultBackColor";
    public static final String DEFAULT_BACK_IMAGE = "DefaultBackImage";
    public static final String DEFAULT_NAME = "DefaultName";
    public static final String DEFAULT_IP = "DefaultIPAddress";
    public static final String DEFAULT_USER = "DefaultUser";
    public static final String DEFAULT_PASS = "DefaultPass";
    public static final String MENU_POPUP_LOC = "MenuPopupLocation";
    public static final String MENU_SEL_SIZE = "MenuSelectSize";
    public static final String MAIN_SCREEN_TIMEOUT = "MainScreenTimeout";
    public static final String MAIN_SCREEN_RETURN = "MainScreenReturn";
    public static final String PASSCODE_TIMEOUT = "PasscodeTimeout";
    public static final String FONT_SCALING = "FontScaling";
    public static final String MAX_IMG_WIDTH = "MaxImageWidth";
    public static final String MAX_IMG_HEIGHT = "MaxImageHeight";
    public static final String AUTOSCALE = "AutoScale";
    public static final String ZIPCODE = "Zipcode";
    public static final String ORIENTATION = "Orientation";
    public static final String GRAPHDATA = "GraphData";

    public String menuPopupLocation = "";
    public int menuSelectSize;
    public String defaultSkin = "";
    public int defaultWidth;
    public int defaultHeight;
    public String defaultScreenType = "";
    public String defaultBackMode = "";
    public int defaultBackColor;
    public String defaultBackImage = "";
    public String defaultName = "";
    public String defaultIPAddress = "";
    public String defaultUser = "";
    public String defaultPass = "";
    /**
     * Starts at 1 rather than 0 and keeps that value until a MainScreenTimeout pair replaces it.
     */
    public int mainScreenTimeout = 1;
    public boolean mainScreenReturn;
    public int passcodeTimeout;
    /**
     * Stays 0 unless a FontScaling pair arrives; a nonzero Preferences value then replaces the
     * parsed one.
     */
    public float fontScaling = 0;
    public int maxImageWidth;
    public int maxImageHeight;
    public boolean autoScale = false;
    public String zipcode = "";
    /**
     * Defaults to "Portrait"; any Orientation value replaces it exactly as given, with no check
     * against a fixed set.
     */
    public String orientation = "Portrait";
    public String graphData = "";

    /**
     * Remembers the last "Name" value so the following "Value" pair knows its key; it is null
     * until the first "Name" pair arrives.
     */
    private String SaveVarName;


    /**
     * @param Name  The Field we want to use
     * @param Value The value to give to this field
     * @return False if the value could not be applied; true otherwise
     */
    public boolean setProperty(String Name, String Value) {

        // A null Name, or numeric text that fails to parse, throws into the outer catch and the
        // call returns false.
        try {


            if (Name.equals("Name")) {
                SaveVarName = Value;
                return true;
            }
            // Completes the pair begun by the "Name" branch, storing the value in Utils.GlobalVars
            // under SaveVarName; errors inside are swallowed, so this branch returns true even
            // when nothing was stored.
            if (Name.equals("Value")) {
                try {
                    Utils.VarNameValue globalVar = new Utils.VarNameValue();
                    globalVar.VarName = SaveVarName;
                    globalVar.VarValue = Value;
                    Utils.GlobalVars.put(SaveVarName, globalVar);
                } catch (Exception e) {
                }
                return true;
            }
            if (Name.equals(MENU_POPUP_LOC)) {
                menuPopupLocation = Value;
                return true;
            }
            if (Name.equals(MENU_SEL_SIZE)) {
                // For example "12" stores 12, while "12.5" or "" throws and the method returns
                // false.
                menuSelectSize = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(DEFAULT_SKIN)) {
                defaultSkin = Value;
                return true;
            }
            if (Name.equals(DEFAULT_WIDTH)) {
                defaultWidth = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(DEFAULT_HEIGHT)) {
                defaultHeight = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(DEFAULT_SCREEN_TYPE)) {
                defaultScreenType = Value;
                return true;
            }
            if (Name.equals(DEFAULT_BACK_MODE)) {
                defaultBackMode = Value;
                return true;
            }
            if (Name.equals(DEFAULT_BACK_COLOR)) {
                // Parsed as a plain decimal int, so a colour must arrive as its signed integer
                // value; hex text such as "#FF0000" throws and returns false.
                defaultBackColor = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(DEFAULT_BACK_IMAGE)) {
                defaultBackImage = Value;
                return true;
            }
            if (Name.equals(DEFAULT_NAME)) {
                defaultName = Value;
                return true;
            }
            if (Name.equals(DEFAULT_IP)) {
                defaultIPAddress = Value;
                return true;
            }
            if (Name.equals(DEFAULT_USER)) {
                defaultUser = Value;
                return true;
            }
            if (Name.equals(DEFAULT_PASS)) {
                defaultPass = Value;
                return true;
            }
            if (Name.equals(MAIN_SCREEN_TIMEOUT)) {
                mainScreenTimeout = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(MAIN_SCREEN_RETURN)) {
                // Boolean.parseBoolean never throws: only "true" in any letter case gives true,
                // and any other text, including null, gives false.
                mainScreenReturn = Boolean.parseBoolean(Value);
                return true;
            }
            if (Name.equals(PASSCODE_TIMEOUT)) {
                passcodeTimeout = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(FONT_SCALING)) {
                // The value from the pair is parsed before any override is applied, so malformed
                // text still returns false even when Preferences would have replaced it.
                fontScaling = Float.parseFloat(Value);
                // A nonzero Preferences setting wins, e.g. pair 1.2 with preference 0 keeps 1.2,
                // and pair 1.2 with preference 1.5 stores 1.5.
                if (Preferences.getFontScaling() != 0)
                    fontScaling = Preferences.getFontScaling();
                return true;
            }
            if (Name.equals(MAX_IMG_WIDTH)) {
                maxImageWidth = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(MAX_IMG_HEIGHT)) {
                maxImageHeight = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(AUTOSCALE)) {
                autoScale = Boolean.parseBoolean(Value);
                return true;
            }
            if (Name.equals(ZIPCODE)) {
                // An empty value is ignored, so the current zipcode, initially "", is kept; a null
                // Value throws here and returns false.
                if (!Value.equals(""))
                    zipcode = Value;
                return true;
            }
            if (Name.equals(ORIENTATION)) {
                orientation = Value;
                return true;
            }
            if (Name.equals(GRAPHDATA)) {
                graphData = Value;
                return true;
            }

            // Names not matched above, including ones meant for other classes, are accepted
            // without effect and still report success.
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            // A false result means the matched field was left as it was, because each parse runs
            // before its assignment.
            return false;
        }
    }


}
