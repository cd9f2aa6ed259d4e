/*
 * Describes one action a touch control can run: an action code from the nested Actions table plus
 * the arguments that code needs, such as a value, a string, a target control, device keys or
 * script parameters. setProperty fills these fields one string key/value pair at a time, parsing
 * numbers as it goes. Repeated "double" and "string" keys append to the script parameter lists
 * instead of replacing a value. The class only holds the data; nothing here carries the action
 * out.
 */
package com.evravan.hstouchhs4.component;

import java.util.ArrayList;

public class TouchAction {
    /**
     * Numeric action codes stored in action. Every value is distinct, so they can serve as switch
     * case labels. They are not in ascending order of declaration, so a new code must be checked
     * against the whole list rather than only the neighbouring lines.
     */
    public static class Actions {
        public static final int Control_Select = 10;
        public static final int Control_Deselect = 20;
        public static final int Control_Activate = 30;
        public static final int Control_DeActivate = 35;
        public static final int Control_ActDeActToggle = 37;
        public static final int Control_AdjustLevelUp = 38;
        public static final int Control_AdjustLevelDown = 39;
        public static final int Control_Hide = 40;
        public static final int Control_Set_Filter = 41;
        public static final int Control_Set_Image_Norm = 42;
        public static final int Control_Set_URL_Norm = 43;
        public static final int Control_Set_RSS_Index = 44;
        public static final int Control_Set_Text = 45;
        public static final int Control_Next_RSS_Index = 46;
        public static final int Control_Set_Alpha = 47;

        public static final int Control_UnHide = 50;
        public static final int Control_Disable = 51;
        public static final int Control_Enable = 52;
        public static final int Control_Append_Text = 53;
        public static final int Control_Clear_Text = 54;
        /**
         * Declared among the 50s but numbered 25, between Control_Deselect (20) and
         * Control_Activate (30).
         */
        public static final int Control_TriggerChange = 25;

        public static final int Device_Control = 55;
        public static final int Device_Control_With_Element = 56;

        public static final int Trigger_Event = 57;

        public static final int Device_Set_Selector_Mode = 62;
        public static final int Device_Set_Selector_Back = 59;
        public static final int Image_set_Energy_Graph = 63;

        public static final int Run_Script_With_Parms = 58;
        public static final int Screen_Show_Only = 60;
        public static final int Events_Set_Selector_Back = 61;

        public static final int Screen_Show_Also = 70;
        public static final int Screen_Show_Also_Modal = 71;

        public static final int Screen_Close = 80;
        public static final int Application_Exit = 81;
        public static final int Launch_Application = 82;
        public static final int MinimizeApp = 83;
        public static final int Display_Menu = 102;
        public static final int Pause_Wait = 90;

        public static final int Set_Brightness = 89;

        public static final int Start_Listening = 103;
        public static final int Play_WAV = 100;

        public static final int Image_Set_Camera = 159;
        public static final int Variable_Action = 161;
        public static final int Camera_Action = 160;

        public static final int Set_Volume = 101;
        public static final int Music_Set_Selector_Mode = 111;
        public static final int Music_PlaySelection = 110;
        public static final int Music_Set_Selector_Back = 113;
        public static final int Music_Mute_On = 112;
        public static final int Music_Mute_Off = 114;

        public static final int Music_Shuffle_Shuffle = 116;
        public static final int Music_Shuffle_Sort = 120;
        public static final int Music_Shuffle_Order = 118;

        public static final int Music_Repeat_One = 122;
        public static final int Music_Repeat_All = 124;
        public static final int Music_Repeat_Off = 126;


        public static final int Music_Play = 128;
        public static final int Music_Pause = 130;
        public static final int Music_PlayIfPaused = 132;
        public static final int Music_PauseIfPlaying = 134;
        public static final int Music_TogglePlayPause = 135;
        public static final int Music_Stop = 136;
        public static final int Music_Next_Track = 138;
        public static final int Music_Prev_Track = 140;
        public static final int Music_Add_Track_To_Playlist = 141;

        public static final int Music_Volume_Up = 142;
        public static final int Music_Volume_Down = 144;
        public static final int Music_SkipToTrack = 146;

        public static final int Therm_Set_Heat_Setpoint = 147;
        public static final int Therm_Set_Cool_Setpoint = 148;
        public static final int Therm_Set_Mode = 149;
        public static final int Therm_Set_Fan = 150;
        public static final int Therm_Raise_Lower_Cool_Setpoint = 151;
        public static final int Therm_Raise_Lower_Heat_Setpoint = 153;
        public static final int Therm_Set_Hold = 155;
        public static final int Therm_Next_Mode = 156;
        public static final int Therm_Next_Fan = 157;
        public static final int Therm_Raise_Lower_Setpoint = 158;
    }

    /**
     * One of the Actions codes; setProperty stores any integer it is given without checking it
     * against that table.
     */
    public int action;
    public int actionValue;
    public double actionDouble;
    /**
     * Parsed as a double, so an id such as "7" is held as 7.0.
     */
    public double actionControlID;
    public String actionControlLabel;
    public int actionControlType;
    public String actionControlValue;
    public String actionControlData;

    public String actionString;

    /**
     * Filled only by the "double" and "string" keys, one element per call in call order, with
     * duplicates kept. The two lists are separate, so the order in which number and text
     * parameters were interleaved is not recorded.
     */
    public ArrayList<Double> actionScriptParamControls = new ArrayList<>();
    public ArrayList<String> actionScriptParamControlsString = new ArrayList<>();

    public String actionScriptProc;
    public String actionsKey;

    public int actioniKey1;
    public int actioniKey2;
    public int actionDeviceEvRef;

    public String actionStringValue;
    /**
     * Boxed and never set here, so it is null until other code assigns it; unboxing it in that
     * state throws NullPointerException.
     */
    public Boolean handled;

    /**
     * Keys compared exactly and case-sensitively by setProperty.
     */
    static final public String ACTION = "Action";
    static final public String ACTION_DOUBLE = "ActDouble";
    static final public String ACTION_CONTROL_ID = "ActControlID";
    static final public String ACTION_CONTROL_LABEL = "ActControl_Label";
    static final public String ACTION_CONTROL_TYPE = "ActControl_Type";
    static final public String ACTION_CONTROL_DATA = "ActControl_Data";
    static final public String ACTION_CONTROL_VALUE = "ActControl_Value";

    static final public String ACTION_STRING = "ActString";
    public static final String ACTION_VALUE = "ActValue";
    public static final String ACTION_SCRIPT_PROC = "ActScriptProc";
    public static final String ACTION_SCRIPT_PARAM_C = "ActScriptParmControls";

    public static final String ACTION_DV_EV_REF = "ActDvEvRef";
    public static final String ACTION_S_KEY = "Act_sKey";
    public static final String ACTION_I1_KEY = "Act_iKey1";
    public static final String ACTION_I2_KEY = "Act_iKey2";
    public static final String ACTION_STRING_VALUE = "ActStringValue";


    /**
     * Stores one key/value pair, replacing the previous value except for the two list keys.
     * Returns true for any key, including unknown ones, and false only when parsing or the key
     * comparison throws. For example, ("ActValue", "abc") fails Integer.parseInt, leaves
     * actionValue as it was and returns false, and a null key fails key.equals the same way.
     */
    public boolean setProperty(String key,
                               String val) {
        boolean rc = false;
        try {
            // Integer fields use Integer.parseInt, which rejects surrounding spaces, while double
            // fields use Double.parseDouble, which ignores them: " 5" fails for ActValue but gives
            // 5.0 for ActDouble.
            if (key.equals(ACTION)) {
                action = Integer.parseInt(val);
            } else if (key.equals(ACTION_STRING)) {
                actionString = val;
            } else if (key.equals(ACTION_VALUE)) {
                actionValue = Integer.parseInt(val);
            } else if (key.equals(ACTION_DOUBLE)) {
                actionDouble = Double.parseDouble(val);
            } else if (key.equals(ACTION_CONTROL_ID)) {
                actionControlID = Double.parseDouble(val);
            } else if (key.equals(ACTION_DV_EV_REF)) {
                actionDeviceEvRef = Integer.parseInt(val);
            } else if (key.equals(ACTION_S_KEY)) {
                actionsKey = val;
            } else if (key.equals(ACTION_I1_KEY)) {
                actioniKey1 = Integer.parseInt(val);
            } else if (key.equals(ACTION_I2_KEY)) {
                actioniKey2 = Integer.parseInt(val);
            } else if (key.equals(ACTION_CONTROL_LABEL)) {
                actionControlLabel = val;
            } else if (key.equals(ACTION_CONTROL_TYPE)) {
                actionControlType = Integer.parseInt(val);
            } else if (key.equals(ACTION_CONTROL_DATA)) {
                actionControlData = val;
            } else if (key.equals(ACTION_CONTROL_VALUE)) {
                actionControlValue = val;
            } else if (key.equals(ACTION_SCRIPT_PROC)) {
                actionScriptProc = val;
            } else if (key.equals("double")) {
                actionScriptParamControls.add(Double.parseDouble(val));
            } else if (key.equals(ACTION_STRING_VALUE)) {
                actionStringValue = val;
            } else if (key.equals("string")) {
                actionScriptParamControlsString.add(val);
            }

            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }
}
