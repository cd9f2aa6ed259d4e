package com.evravan.hstouchhs4;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class PreferenceScreen extends PreferenceActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		// Any failure, such as a missing key or a failed cast, skips the remaining list fills. The
		// screen still shows whatever preferences have already loaded.
		try
		{
			 // Load the form resource
			addPreferencesFromResource(R.xml.preferences);
			// Get a reference to the connection mode preference
			ListPreference listPref = (ListPreference)findPreference("connection_mode");			
			Preferences.updateConnectionList(this, listPref);
			
			// Get a reference to the XML_PATH_0 preference
			listPref = (ListPreference)findPreference("XML_PATH_0");		
			Preferences.updateFileList(this, listPref);
			
			// Get a reference to the XML_PATH_1 preference
			listPref = (ListPreference)findPreference("XML_PATH_1");		
			Preferences.updateFileList(this, listPref);
			
			// Get a reference to the XML_PATH_2 preference
			listPref = (ListPreference)findPreference("XML_PATH_2");		
			Preferences.updateFileList(this, listPref);
			
			// Get a reference to the XML_PATH_3 preference
			listPref = (ListPreference)findPreference("XML_PATH_3");		
			Preferences.updateFileList(this, listPref);
			
			// Get a reference to the XML_PATH_4 preference
			listPref = (ListPreference)findPreference("XML_PATH_4");		
			Preferences.updateFileList(this, listPref);
			
		}
		catch(Exception ex)
		{
			return;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// This check runs after super.onDestroy(). While no layout XML is loaded, closing settings
		// always starts StartupActivity.
		if(TCP.xmlLoaded == false) //Send back
		{
			Intent startIntent = new Intent(this, StartupActivity.class);
			 startActivity(startIntent);
		}
		
	}
	
	
	
}
