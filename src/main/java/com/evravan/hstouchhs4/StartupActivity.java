/*
 * Startup screen that clears cached files, loads the saved connection settings and decides how to
 * reach ScreenActivity. It shows a server-choice list when the connection mode is "Ask", and a
 * login dialog when server 0 has no username or the last connection failed. Otherwise it opens the
 * screen directly. State is shared through static fields on Utils, Preferences and TCP, so
 * Preferences.SetPreferences runs before any setting is read. When ScreenActivity is already
 * running, exit and re-login requests are posted to TCP.cbHandler instead of starting a second
 * screen, and the options menu offers the same targets, rebuilt each time it opens.
 */
package com.evravan.hstouchhs4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evravan.utils.FileUtils;
import com.evravan.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class StartupActivity extends Activity {

	private static Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen);
		
		// get a reference to the activity window
		Utils.win = getWindow();
		
		// create some class references in utils
		Utils.datapath = FileUtils.getDataPath(this);
		
		// clean out the cache directory
		File f = getCacheDir();
	
		// Nothing is removed when the cache directory is missing or is not a directory; listFiles
		// can still return null on an I/O error, hence the second check.
		if ( f == null || f.isDirectory() == false)
			;
		else
		{
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++)
				{
					// Only direct children are deleted; a subdirectory that still holds files
					// fails to delete and stays.
					files[i].delete();
				}
			}
		}

		// create clean cache
		f = new File( FileUtils.getActualPath("") + "/cache");
		// The app's own cache folder under the data path is removed with its content and then
		// recreated empty, so each start begins with no cached files there.
		FileUtils.deleteDir(f);
		f = new File( FileUtils.getActualPath("") + "/cache/");
		f.mkdirs();

		// create some lists
		Utils.widgets = new ArrayList<>();

		// display dialog to select which server to connect to
		displayDialog(this);

	}

	/**
	 * Reloads preferences, copies the stored connection mode into selectedConnectionMode and sets
	 * the server index before choosing a path, because the later branches read TCP.serverIndex.
	 */
	void displayDialog(Activity gAct)
	{
    	Preferences.SetPreferences(gAct);
    	Preferences.selectedConnectionMode = Preferences.getConnectionMode();
		Preferences.setServerIndex();

		if ( Preferences.getConnectionMode().equals("Ask") )
		{
			// Rows 0 to 4 are the five server labels and rows 5 and 6 are Settings and Exit; a
			// chosen label's own text is what gets stored as the connection mode.
			final String[] items = {Preferences.getLabel(0),Preferences.getLabel(1),Preferences.getLabel(2),Preferences.getLabel(3),Preferences.getLabel(4),"Settings","Exit"};

			AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("Select Server");
			// Back does not dismiss the list, so one of the seven rows must be chosen.
			builder.setCancelable(false);
			// Row 0 is preselected, and tapping any row fires onClick at once with no confirm
			// button.
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					if ( items[item].equals("Settings") ) {
						// This activity stays alive under the preference screen; the list was
						// already dismissed and is not shown again on return.
						startActivity(new Intent(StartupActivity.this, PreferenceScreen.class));
					}
					else
					if ( items[item].equals("Exit") ) {
						finish();
						//exit the app
						if ( TCP.screenActivityStarted )
						{
							// Finishing only this activity would leave a running ScreenActivity
							// open, so it is told to exit through its handler.
							Message m = Message.obtain();
							m.what = TCP.MSG_EXIT_APP;
							m.obj = null;
							TCP.cbHandler.sendMessage(m);
						}
					} else {
						// The chosen label is stored first so that setServerIndex derives
						// TCP.serverIndex from it before the screen starts.
						Preferences.setSelectedConnectionMode(items[item]);

						// launch the screen activity now
						Preferences.setServerIndex();
						startActivity(new Intent(StartupActivity.this, ScreenActivity.class));
						finish();
					}
				}
			});
			builder.show();
		}
		else if ( TCP.serverIndex == 0 && Preferences.getUsername(TCP.serverIndex).equals("") )
		{
			// if there is no username, just show log in dialog
			loginMyHS();
		}
		else if ( TCP.serverConnectFailed == true )
		{
			TCP.myHSRequestedLicense = ""; // clear the requested license before logging in again
			loginMyHS();
		}
		else
		{
			// launch the screen activity now
			startActivity(new Intent(StartupActivity.this, ScreenActivity.class));
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}	
	/**
	 * Shows a non-cancelable login dialog prefilled with server 0's saved username and password;
	 * its four buttons exit, save and connect, open settings, or open the registration page in a
	 * browser.
	 */
	void loginMyHS()
	{
		final Dialog dialog = new Dialog(StartupActivity.this);
		dialog.setContentView(R.layout.myhsdialog);
		dialog.setTitle("Log In to MyHS");
		dialog.setCancelable(false);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		// if button is clicked, close the custom dialog
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				//exit the app
				if ( TCP.screenActivityStarted )
				{
					Message m = Message.obtain();
					m.what = TCP.MSG_EXIT_APP;
					m.obj = null;
					TCP.cbHandler.sendMessage(m);
				}
				// This activity is finished whether or not an exit message was sent, so with no
				// running screen only this activity closes.
				finish();
			}
		});
		Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOk);
		// if button is clicked, close the custom dialog
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EditText txtUser = (EditText) dialog.findViewById(R.id.editTextUser);
				String username = txtUser.getText().toString();
				EditText txtPass = (EditText) dialog.findViewById(R.id.editTextPass);
				String password = txtPass.getText().toString();
				// Credentials are saved first so they are stored whichever of the two paths
				// follows.
				Preferences.setMyHSUsername(username, StartupActivity.this); 
				Preferences.setMyHSPassword(password, StartupActivity.this); 

				if ( TCP.screenActivityStarted )
				{
					Message m = Message.obtain();
			        // reauth request to myhs
					// If the screen activity already runs, code 13 asks it to log in to MyHS
					// again. No second screen is started.
					m.what = TCP.MSG_RECONNECT;
					TCP.cbHandler.sendMessage(m);
				}
				else
				{
					// launch the screen activity now
					startActivity(new Intent(StartupActivity.this, ScreenActivity.class));
				}
				finish();
			} // on click
		});
		Button settingsButton = (Button) dialog.findViewById(R.id.dialogButtonSettings);
		// if settings button is clicked, navigate to settings screen
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed here and is not shown again when the preference screen
				// returns.
				startActivity(new Intent(StartupActivity.this, PreferenceScreen.class));
			}
		});
		Button registerButton = (Button) dialog.findViewById(R.id.dialogButtonRegister);
		// if register button is clicked, open the registration page in the browser
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri.parse("https://account.example/register.aspx");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				// The login dialog stays open behind the browser, so the user can come back and
				// log in.
				startActivity(launchBrowser);
			}
		});
		EditText txtUser = (EditText) dialog.findViewById(R.id.editTextUser);
		// Fields always show server 0's entries, whatever TCP.serverIndex holds.
		txtUser.setText(Preferences.getUsername(0));
		EditText txtPass = (EditText) dialog.findViewById(R.id.editTextPass);
		txtPass.setText(Preferences.getPassword(0));

		dialog.show();
	}

	// Called whenever the menu is selected
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reloads preferences and rebuilds the whole menu each time it opens, so entries follow
		// settings changed on the preference screen.
		Preferences.SetPreferences(this);
		menu.clear();
		onCreateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	// Called whenever the menu is selected
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem menuItem;

		// The first entry reads "Log In" plus label 0 only when the mode is "Server 0"; "Ask" and
		// every other mode show "Connect".
		if ( !Preferences.getConnectionMode().equals("Ask") )
		{
			if ( Preferences.getConnectionMode().equals("Server 0") )
				menuItem = menu.add("Log In "+Preferences.getLabel(0));
			else
				menuItem = menu.add("Connect");
		}
		else
			menuItem = menu.add("Connect");
		
		menuItem.setIcon(R.drawable.ic_menu_home);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	// Resets to server 0, clears the stored local IP and requested license, then
            	// restarts this activity with its own intent so onCreate runs displayDialog again.
            	Preferences.SetPreferences(StartupActivity.this);
        		TCP.serverIndex = 0;
        		TCP.myHSLocalIp = "";
       			TCP.myHSRequestedLicense = "";
    			Preferences.selectedConnectionMode = "Server 0";
				Intent intent = getIntent();
				StartupActivity.this.finish();
				StartupActivity.this.startActivity(intent);
                return false;
            }
        });
		// An entry for servers 1 to 4 is added only when that server's IP is non-empty, e.g. with
		// IPs set for servers 1 and 3 the menu holds the first entry, two Connect entries,
		// Settings and Exit.
		if ( !Preferences.getIP(1).equals("") )
		{
			menuItem = menu.add("Connect "+Preferences.getLabel(1));
			menuItem.setIcon(R.drawable.ic_menu_home);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	            	Preferences.SetPreferences(StartupActivity.this);
	        		// Sets the index and mode directly, without setServerIndex, then opens the
	        		// screen and closes this activity.
	        		TCP.serverIndex = 1;
	    			Preferences.selectedConnectionMode = "Server 1";
	    			startActivity(new Intent(StartupActivity.this, ScreenActivity.class));
	    			finish();
					return false;
	            }
	        });
		}
		if ( !Preferences.getIP(2).equals("") )
		{
			menuItem = menu.add("Connect "+Preferences.getLabel(2));
			menuItem.setIcon(R.drawable.ic_menu_home);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	            	Preferences.SetPreferences(StartupActivity.this);
	        		TCP.serverIndex = 2;
	    			Preferences.selectedConnectionMode = "Server 2";
	    			startActivity(new Intent(StartupActivity.this, ScreenActivity.class));
	    			finish();
	            	return false;
	            }
	        });
		}
		if ( !Preferences.getIP(3).equals("") )
		{
			menuItem = menu.add("Connect "+Preferences.getLabel(3));
			menuItem.setIcon(R.drawable.ic_menu_home);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	            	Preferences.SetPreferences(StartupActivity.this);
	        		TCP.serverIndex = 3;
	    			Preferences.selectedConnectionMode = "Server 3";
	    			startActivity(new Intent(StartupActivity.this, ScreenActivity.class));
	    			finish();
	            	return false;
	            }
	        });
		}
		if ( !Preferences.getIP(4).equals("") )
		{
			menuItem = menu.add("Connect "+Preferences.getLabel(4));
			menuItem.setIcon(R.drawable.ic_menu_home);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	            	Preferences.SetPreferences(StartupActivity.this);
	        		TCP.serverIndex = 4;
	    			Preferences.selectedConnectionMode = "Server 4";
	    			startActivity(new Intent(StartupActivity.this, ScreenActivity.class));
	    			finish();
	            	return false;
	            }
	        });
		}
		menuItem = menu.add("Settings");
		menuItem.setIcon(android.R.drawable.ic_menu_preferences);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
        		Intent myIntent = new Intent(StartupActivity.this,PreferenceScreen.class);
        		startActivity(myIntent);
            	return false;
            }
        });
		
		menuItem = menu.add("Exit");
		menuItem.setIcon(R.drawable.ic_menu_close_clear_cancel);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
				// Only this activity is finished; unlike the dialog's Exit, no exit message goes
				// to a running ScreenActivity.
				finish();
            	return false;
            }
        });
		return true;
	}
}
