package com.evravan.hstouchhs4;

/**
 * Numeric IDs shared across the app. The negative association bands never overlap: thermostat
 * -100..-199, music -200..-299, zone -300..-312, music control -400..-412, RSS -500, panels
 * -600..-603.
 */
public class Constants {

	/**
	 * Thermostat 147..158 sits directly above music 110..146, so a positive control code falls in
	 * at most one of the two ranges.
	 */
	public static final int ThermStart = 147;	//Thermostat Control Start
	public static final int ThermEnd = 158;		//Thermostat Control End

	public static final int MusicStart = 110;		//Music Control Start
	public static final int MusicEnd = 146;			//Music Control End
	
	/**
	 * Negative bands are written from Start down to End, so Start is the larger number. A range
	 * test needs End <= id <= Start; for example, -305 lies between -312 and -300.
	 */
	public static final int MusicZone_Assoc_Start = -300;		//Music Zone Association Start
	public static final int MusicZone_Assoc_End = -312;			//Music Zone Association End	

	public static final int Music_Assoc_Start = -200;		//Music Association Start
	public static final int Music_Assoc_End = -299;			//Music Association End

	public static final int ThermAssocStart = -100;		//Thermostat Association Start
	public static final int ThermAssocEnd = -199;		//Thermostat Association End

	public static final int Music_Control_Start = -400;		//Music Control Start
	public static final int Music_Control_End = -412;		//Music Control End
	
    /**
     * These panel associations are single values, not ranges, and sit just below the RSS value.
     */
    public static final int CamerasControlAssoc = -602; //Used for control panels that control the camera hardware
	public static final int DeviceControlAssoc = -600;	//Used for control panels that control devices (Opposed to control panels that control software, skins, music, dvr, etc)
	public static final int EventsControlAssoc = -601;	//Used for control panels that control events

	public static final int EnergyDataAssoc = -603; //used for control panels energy data association 
	public static final int RSSDataAssoc = -500; //Used for control panels that controlRss data association - only the parent control 

	/**
	 * Small positive selector codes, kept apart from the negative association IDs above.
	 */
	public static final int EnergyDataDevice = 1; //Used for energy data device association selection 
	public static final int EnergyDataSelector = 2; //used for energy data options selector  
	public static final int EnergyDataAssocGraphTypes = 3; //used for energy data graph types selector 

	public static class music_commands
	{
		public static final int Music_Commands_Volume = 16;

		public static final int Music_Commands_SkipToTrack = 17;

		public static final int Music_Commands_PlayerPosition = 18;

		/**
		 * Must equal the highest command code in this class, currently PlayerPosition at 18. Raise
		 * it whenever a command is added.
		 */
		public static final int Music_Commands_Last_Command = 18;

	}

	public static class Music_Control {
		
		/**
		 * All values fall inside Music_Control_Start..Music_Control_End (-400..-412). They step by
		 * two, except the selector at -409.
		 */
		public static final int Control_PL_Album = -402;
		public static final int Control_PL_Artist = -400;
		public static final int Control_PL_CurrentPlaylist = -408;	//Current Music Playlist - Selected Player
		public static final int Control_PL_Playlist = -406;
		public static final int Control_PL_Selector = -409;
		public static final int Control_PL_Track = -404;
	}
	
	public static class device_display_mode_values
		{
		/**
		 * Value 0 is location 2 and value 1 is location 1, so the names do not follow the numeric
		 * order.
		 */
		public static final int display_location2 = 0;		//Room, then device
		public static final int display_location1 = 1;		//First Location(Level 1), then device (both locations 1 and 2 allow top area, can have 3 levels deep)
		public static final int display_devices = 2;			//Device display screen (only devices, top area)
		public static final int display_control = 3;			//Control screen (mode buttons, device list based on control type, compacted spacing to allow all devices to be viewed)
		}

	public static class MusicZone_Assoc {

		public static final int State_LastKey = -310;	//Last key sent to player
		public static final int State_ZonePower = -302;	//0 = Off, OID = On
		public static final int State_ZoneSource = -304;	//Zone music source
		public static final int State_ZoneSourceName = -306;	//Zone music source name
		public static final int State_ZoneVolume = -308;	//Zone volume
		
	}

	public static class Music_Assoc {
	
		/**
		 * Values step by five inside Music_Assoc_Start..Music_Assoc_End, except -291.
		 */
		public static final int Status_PlayerState = -200;	//->Player State (Playing, Stoppend, Paused, etc
		public static final int Status_Mute = -205;	//Mute Status
		public static final int Status_Shuffle = -210;	//Player Shuffle Mode
		public static final int Status_Repeat = -215;	//Player Repeat Mode
		public static final int Status_Volume = -220;	//Player Volume
		
		public static final int Current_3Position = -225;	//->Player Position of track 
		public static final int Current_2CoverArt = -235;	//->Player Cover Art resource
		public static final int Current_1Title = -240;				//->Player Title
		public static final int Current_1Album = -245;	//Player Album
		public static final int Current_4LastPlayed = -255;	//->Player Last Played
		public static final int Current_4PlayCount = -260;	//->Player Play Count
		public static final int Current_5BitRate = -280;	//->Player Bitrate
		public static final int Current_5Comments = -285;	//->Player Comments
		public static final int Current_5Lyrics = -290;		//->Player Lyrics
		public static final int Current_PL_Selector = -291;	//->Current active playlist - track
		public static final int Current_4Rating = -265;		//->Player Rating
		public static final int Current_5TrackYear = -270;	//->Player Track Year	
		public static final int Current_5SampleRate = -275;		//->Player Sample Rate
		public static final int Current_1Artist = -250;	//Player artist
		public static final int Current_3Length = -230;	//Player length
	
	}
	
	public static class Therm_Assoc {

		/**
		 * Values step by ten inside ThermAssocStart..ThermAssocEnd, leaving -190 as the next free
		 * slot.
		 */
		public static final int Current_Temp = -100;        //Current Temperature
		public static final int Current_Heat_Set = -110;    //Heat Setpoint
		public static final int Current_Cool_Set = -120;    //Cool Setpoint
		public static final int Current_Mode_Set = -130;    //Set Mode Options - IE Off, Heat,Cool, Auto
		public static final int Current_Mode = -140;        //Current Operating Mode - IE Off, Heating. Cooling, etc)
		
		public static final int Current_Fan_Set = -150;	//Fan Mode options, Auto, On
		public static final int Current_Fan = -160;	//Current Fan State - Fan On, Fan Off
		public static final int Current_Hold_Set = -170;	//Hold Status - ON/Off
		public static final int Current_Calling = -180;	//Calling State - Heating or Cooling or Off
	}

	public static class ThermCalling {

		/**
		 * -1 marks a thermostat without this feature. HoldMode and Mode use the same convention.
		 */
		public static final int Calling_Unsupported = -1;
		public static final int Calling_Heat_Cool = 1;
		public static final int Not_Calling = 2;
	}
	
	public static class HoldMode {

		public static final int Hold_Unsupported = -1;
		public static final int Off_Hold = 0;
		public static final int Holding = 1;

	}

	public static class FanMode {
		public static final int Fan_Auto = 0;
		public static final int Fan_On = 1;
	}

	/**
	 * Mode_Off is 0, so an int field that was never assigned reads as Off, not Unsupported.
	 */
	public static class Mode {
		public static final int Mode_Unsupported = -1;
		public static final int Mode_Off = 0;
		public static final int Mode_Heat = 1;
		public static final int Mode_Cool = 2;
		public static final int Mode_Auto = 3;
		public static final int Mode_Aux = 4;

	}

	/**
	 * Player states start at 1, so 0 is not a defined state.
	 */
	public static class player_state_values {
		public static final int playing = 1;
		public static final int stopped = 2;
		public static final int paused = 3;
		public static final int forwarding = 4;
		public static final int rewinding = 5;

	}

	public static class shuffle_modes {
		public static final int shuffled = 1;
		public static final int ordered = 2;
		public static final int sorted = 3;
	}

	public static class repeat_modes {
		public static final int repeat_off = 0;
		public static final int repeat_one = 1;
		public static final int repeat_all = 2;
	}

	/**
	 * Same codes as MusicChangeValues; change both classes together.
	 */
	public static class player_change_values {
		public static final int SongChanged = 1;
		public static final int PlayStatusChanged = 2;
		public static final int PlayList = 3;
		public static final int Library = 4;

	}

	public static class StatusModes{
		public static final int MatchStatus = 0;
		public static final int MatchValue = 1;
	}

	public static class StatusType {
		public static final int Status_Text = 1;
		public static final int Status_Image = 2;
		public static final int Status_Value = 3;
	}

	public static class VSVGPairType{
		public static final int SingleValue = 1;
		public static final int Range = 2;
	}

	/**
	 * Not_Specified is 0 here but 1 in CAPIControlType, so the two classes cannot share a default
	 * value.
	 */
	public static class ControlUseValues {
		public static final int Not_Specified = 0;
		public static final int _On = 1;
		public static final int _Off = 2;
		public static final int _Dim = 3;
		public static final int _On_Alternate = 4;
	}
	
	/**
	 * Values 1 and 2 have no constant here.
	 */
	public static class LayoutTypesSupported {
		public static final int LAYOUT_NORMAL = 0;
		public static final int LAYOUT_STRETCHED = 3;
	}

	public static class MusicDisplayModes {
		public static final int DISPLAY_CATEGORIES = 0;
		public static final int DISPLAY_GENRES = 1;
		public static final int DISPLAY_ARTISTS = 2;
		public static final int DISPLAY_ALBUMS = 3;
		public static final int DISPLAY_TRACKS = 4;
		public static final int DISPLAY_PLAYLISTS = 5;		
	}
	
	public static class EventsDisplayModes {
		public static final int DISPLAY_GROUPS = 0;
		public static final int DISPLAY_EVENTS = 1;
	}

	public static class MusicChangeValues {
		public static final int SongChanged = 1;
		public static final int PlayStatusChanged = 2;
		public static final int Playlist = 3;
		public static final int Library = 4;
	}

	public static class CAPIControlType {
		public static final int Not_Specified = 1;
		public static final int Values = 2;
		public static final int Single_Text_from_List = 3;  // one string in a list of values
		public static final int List_Text_from_List = 4;    // two or more strings in a list of values - supports multi-select
		public static final int Button = 5;					// a button - supports PopUp and allows For Graphic Pairs
		public static final int ValuesRange = 6;            // on/off with a selection or slider between the vales, up to 4 labels or 3 graphic pairs.
		public static final int ValuesRangeSlider = 7;      // on/off with a slider, up to 4 labels or 3 graphic pairs.
		public static final int TextList = 8;               // a text field contained in a blank list - supports right justify - allows change notifications
		public static final int TextBox_Number = 9;         // a TextList with special keyboard display Or change function assigned
		public static final int TextBox_String = 10;		// a TextList with special keyboard display or change function assigned
		public static final int Radio_Option = 11;          // one string in a list of values — each control allows only One on at a time, turns others off, supports graphics pairs, always sets to on only
		public static final int Button_Script = 12;         // button with onscreen prompt and keyboard accepting number entry, or a change notifier Setup For TextList's, Turns on and runs the returned value.
		public static final int Color_Picker = 13;			// displays a color picker.
	}

	public static class eRelationship {
		public static final int Not_Set = 0;
		public static final int Indeterminate = 1;
		public static final int Parent_Root = 2;
		public static final int Standalone = 3;
		public static final int Child = 4;
	}

	public static class eDeviceAPI {
		/**
		 * Each flag is a distinct power of two, so several can be OR'ed into one int and tested
		 * with a mask. No_API, 0, is the empty set.
		 */
		public static final int No_API = 0;
		public static final int Plug_In = 4;		//Device that supports HSTouch_ plug in Commands, but doesn't fall into any of the device types below
		public static final int Security  = 8;
		public static final int Thermostat = 16;	//Device that is a thermostat
		public static final int Media = 32;			//Device that supports media type commands (search music cover art, playlists, volume, mute, get info, playpause)
		public static final int SourceSwitch = 64;	//Switching device
		public static final int Script = 128;		//Executing scripts
	}

	public static class eDeviceType_Thermostat{
		public static final int Operating_State = 1;	//Idle, Heating, Cooling, etc
		public static final int Temperature = 2;		//Current Temperature
		public static final int Mode_Set = 3;			//Heating mode, Cooling mode, etc
		public static final int Fan_Mode_Set = 4;		//Manual, auto
		public static final int Fan_Status = 5;			//On, Off
		public static final int Setpoint = 6;
		public static final int RunTime = 7;
		public static final int Hold_Mode = 8;
		public static final int Operating_Mode = 9;
		public static final int Additional_Temperature = 10;
		public static final int Setback = 11;
		public static final int Filter_Remind = 12;
		/**
		 * Root is 99, well apart from the consecutive sub-types 1..12, so new sub-types up to 98
		 * do not collide with it.
		 */
		public static final int Root = 99;				
	}
}
