/*
 * Hosts the full-screen widget display and serves as the UI-thread hub for the rest of the
 * program. onCreate fills shared static state in TCP, Utils and Registry, then installs
 * TCP.cbHandler, a main-looper Handler through which connection threads, the setup thread and
 * reloadXML ask for redraws, dialogs, reconnects and config reloads, keyed by msg.what.
 * TCP.cbHandler must be assigned before the connection manager and the setup thread start posting,
 * because both send messages to it. The options menu is rebuilt from Preferences each time it
 * opens, so its server entries follow the current settings.
 */
package com.evravan.hstouchhs4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evravan.hstouchhs4.component.BaseWidget;
import com.evravan.hstouchhs4.component.ClientAction;
import com.evravan.hstouchhs4.component.DeviceInfo;
import com.evravan.hstouchhs4.component.ImageWidget;
import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.hstouchhs4.component.MusicPlayer;
import com.evravan.hstouchhs4.component.RSSDataChangeItem;
import com.evravan.hstouchhs4.component.RSSDataItem;
import com.evravan.hstouchhs4.component.Screen;
import com.evravan.hstouchhs4.component.TouchAction;
import com.evravan.hstouchhs4.xml.ConfigParser;
import com.evravan.utils.FileUtils;
import com.evravan.utils.ResLoader;
import com.evravan.utils.UpdateApp;
import com.evravan.utils.Utils;
import com.evravan.utils.aes;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Single activity that owns the widget screens; most of its state is static fields on TCP, Utils,
 * Registry and Preferences that other classes also read and write.
 */
public class ScreenActivity extends Activity {
	/* Message Boxes */
	AlertDialog messageDialog;

	/**
	 * Created lazily by HandleClientAction and reused for every server client action; it only
	 * carries one TouchAction at a time so that LabelWidget.HandleAction can run it.
	 */
	LabelWidget ClientActionHSB;
	
	OrientationEventListener mListener;
	/**
	 * True from the first MSG_UPDATE_PROGRESS message until a message reports index >= max; it
	 * decides whether a message opens MyProgressDialog or updates it.
	 */
	boolean progressDisplayed=false;

	private NotificationManager mNotificationManager;
	/**
	 * The ID is fixed, so each broadcast notification replaces the previous one instead of
	 * stacking.
	 */
	private int notificationID = 100;
	/**
	 * Only ever incremented, in GenNotification; it becomes the count badge on the notification.
	 */
	private int numMessages = 0;
	/**
	 * Reused by every GenNotification call, so each notification keeps whatever fields earlier
	 * calls set.
	 */
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
	
	ProgressDialog MyProgressDialog;

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the raw "level" extra, or 0 when the intent lacks it.
			Registry.batteryLevel = intent.getIntExtra("level", 0);
		} 
	};
	
	/**
	 * Checks only the system feature flag; the result is stored in Utils.RunningOnGoogleTV during
	 * onCreate.
	 */
	private static boolean isGoogleTV(Context context) {
	    return context.getPackageManager().hasSystemFeature("com.google.android.tv");
	}
	
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole setup runs inside one try; if any step throws, the rest is skipped, the error
		// is logged, and screenActivityStarted is still set at the end.
		try {
			super.onCreate(savedInstanceState);
			
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle bundle = new Bundle();
			// Logs an app-open event with an empty parameter bundle.
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
			
			// The title feature has to be requested before setContentView; requesting it
			// afterwards throws.
			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.main);
			final View mainLayout = findViewById(R.id.mainlayout);
			// initialise the cipher key
			aes.crypto("CRYPTO_KEY_PLACEHOLDER");
			Utils.BuildActionStringDict();
			Utils.density = getResources().getDisplayMetrics().density;
			View vtext = findViewById(R.id.textver);

			// Any press anywhere on the root layout sets TCP.displayMenu; returning false leaves
			// the touch unconsumed, so child widgets still get it.
			mainLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						TCP.displayMenu = true;
					}
					return false;
				}

			});
						
			Utils.RunningOnGoogleTV = isGoogleTV(this);

			// Stays true while onCreate wires up the handler and listeners and is cleared further
			// down once they exist.
			TCP.startingUp = true;
			TCP.activity = this;
			Utils.activity = this;
			Utils.currentScreenOrientation = getResources().getConfiguration().orientation;

			final PackageManager pm = getPackageManager();
			// hasMic means that some installed activity answers the speech-recognition intent, not
			// that the device has microphone hardware.
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() > 0) {
				Utils.hasMic = true;
			}
			else {
				Utils.hasMic = false;
			}			
			
			Utils.win = getWindow();
			// The usable height has the action bar size removed; for example, a 1280 px display
			// with mActionBarSize 56 gives screenHeight 1224.
			Utils.screenHeight = Utils.win.getWindowManager()
					.getDefaultDisplay().getHeight();
			Utils.screenHeight = Utils.screenHeight - Utils.mActionBarSize;
			Utils.screenWidth = Utils.win.getWindowManager().getDefaultDisplay()
					.getWidth();
			
	
			//Version String
			TextView tv = (TextView) vtext;
            // Shows the version name together with the computed height and width; if the package
            // lookup fails, the label keeps its layout text.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                Utils.versionString = pInfo.versionName;
                int height = Utils.screenHeight;
                int width = Utils.screenWidth;
                tv.setText("V " + pInfo.versionName + "  H:" + String.valueOf(height) + " W:" + String.valueOf(width));
    			} catch (Exception e) {
                }
			
			// Created with no looper argument on the UI thread, so every case below runs on the
			// main thread and can safely touch views and dialogs.
			TCP.cbHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {

					case TCP.MSG_CLIENT_ACTION:
						// handle client action
						try {
								ClientAction ca = (ClientAction) msg.obj;

								// Any exception, including a failed cast of msg.obj, is swallowed,
								// and the action is dropped.
								HandleClientAction(ca.actionType, ca.param1,
										ca.param2, ScreenActivity.this);

						} catch (Exception ex) {

						}
						break;

					case TCP.MSG_RSS:
						// Handle rss
						RSSDataChangeItem rssdci = (RSSDataChangeItem) msg.obj;
						RSSDataChangeItem changed = null;
						RSSDataItem rssdi = Registry.rssDataMap.get(rssdci.url);

						if (rssdi != null) {
							try {
								changed = rssdi.rss_tables.get(rssdci.table + " "
										+ rssdci.item);
							} catch (Exception ex) {
							}

							// Nothing is redrawn unless both the feed and the row are already in
							// memory; the new value is written into the stored row before any
							// widget reads it.
							if (changed != null) {
								// dataitem exists in memory

								changed.new_value = rssdci.new_value;

								// handle widgets for rss only if something
								// changed
								List<BaseWidget> myChild = Collections
										.synchronizedList(Utils.widgets);

								for (BaseWidget bw : myChild) {
									boolean state = bw.selected;

									if (state) {
										// widget is selected
										// need to check if widget requires
										// speciffic part of rssdatachangeitem
										// update

										// handle rss status selected only
										if (bw.hsStatusRefSelGlobal() == Constants.RSSDataAssoc) {
											// && binds tighter than ||, so this reads as (table
											// and item both match) OR the change has an empty
											// table, and an empty table redraws every RSS-bound
											// selected widget.
											if (bw.rssTableSel
													.equals(changed.table)
													&& bw.rssItemSel
															.equals(changed.item)
													|| changed.table.equals("")) {
												bw.Draw(true, ScreenActivity.this);
											}
											// check labels too
											if (bw.widgetType
													.equals("HS_Label")) {
												if (((LabelWidget) bw).text
														.contains("[$RSS]")) {
													bw.Draw(true, ScreenActivity.this);
												}
											} else if (bw.widgetType
													.equals("HS_Image")) {
												if (((ImageWidget) bw).imageFileSelectedURL
														.contains("[$RSS]")) {
													bw.Draw(true, ScreenActivity.this);
												}
											}
										}
									} else {
										// widget is deselected
										// need to check if widget requires
										// speciffic part of rssdatachangeitem
										// update

										// handle rss status deselected only
										if (bw.hsStatusRefDeSelGlobal() == Constants.RSSDataAssoc) {
											// Same test as the selected branch but on the
											// deselected table and item fields.
											if (bw.rssTableDeSel
													.equals(changed.table)
													&& bw.rssItemDeSel
															.equals(changed.item)
													|| changed.table.equals("")) {
												bw.Draw(false, ScreenActivity.this);
											}

											if (bw.widgetType
													.equals("HS_Label")) {
												// check labels too
												if (((LabelWidget) bw).text
														.contains("[$RSS]")) {
													bw.Draw(false, ScreenActivity.this);
												}
											} else if (bw.widgetType
													.equals("HS_Image")) {
												if (((ImageWidget) bw).imageFileURL
														.contains("[$RSS]")) {
													bw.Draw(false, ScreenActivity.this);
												}
											}
										}

										// check labels for embedded [$SCRIPT...
										if (bw.widgetType.equals("HS_Label")) {
											String t = ((LabelWidget) bw).text;

											if (t != null
													&& t.contains("[$SCRIPT")) {
												// handle possible refreshes
												// that are due.
												long cm = System
														.currentTimeMillis();
												// Throttles script labels to one redraw per 15
												// seconds; with lastUpdateMillis at 100000 and now
												// at 114000 the gap is 14000 and nothing happens,
												// while at 116000 it redraws.
												if ((cm - bw.lastUpdateMillis) > 15000) {
													bw.Draw(true, ScreenActivity.this);
												}
											}
										}
									}
								}
							}
						}
						break;
				
					case TCP.MSG_RECONNECT:
						// connect now
						if (!TCP.Connecting) {
							Utils.ResetForReconnect();
							if (!TCP.Connected) {
								TCP.tryConnection();
							} else {
								try {
									// If disconnect throws, the exception is swallowed and
									// tryConnection is not reached for this message.
									TCP.disconnect();
									TCP.tryConnection();
								} catch (Exception ex) {

								}
							}
						}
						break;

					// The dialog cannot be cancelled with back, so one of the three buttons has to
					// close it.
					case TCP.MSG_DIALOG_LOGINMYHS:
						// Pop login dialog
						{
							// stack the fields in a linear layout
							final EditText txtUser = new EditText(
									ScreenActivity.this);
							txtUser.setHint("Username");
							txtUser.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							final EditText txtPass = new EditText(
									ScreenActivity.this);
							txtPass.setHint("Password");
							txtPass.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							LinearLayout ll = new LinearLayout(
									ScreenActivity.this);
							ll.setOrientation(LinearLayout.VERTICAL);
							ll.addView(txtUser);
							ll.addView(txtPass);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									ScreenActivity.this);
							builder.setView(ll);
							builder.setCancelable(false);
							builder.setTitle("Log In");
							builder.setMessage("Log in to MyAcme or click Register to create an account.");
							// Ok saves the trimmed credentials through Preferences before
							// tryConnection, so the new attempt uses them.
							builder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											// execute login here
											String u = txtUser.getText().toString()
													.trim();
											String p = txtPass.getText().toString()
													.trim();
											Preferences.setMyHSUsername(u, ScreenActivity.this);
											Preferences.setMyHSPassword(p, ScreenActivity.this);
											TCP.tryConnection();
											dialog.dismiss();
										}
									});

							builder.setNeutralButton("Register",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											Uri uri = Uri.parse("https://myaccount.acme.example/register.aspx");
											Intent browserIntent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(browserIntent);
											dialog.cancel();
										}
									});

							// Cancel does not finish the activity here; it only sets TCP.exitApp
							// for other code to act on.
							builder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
											TCP.exitApp = true;
										}
									});
							builder.show();
						}
						break;

					// The text comes from msg.obj; Ok starts a fresh connection and Settings opens
					// StartupActivity.
					case TCP.MSG_DIALOG_REGISTER:
						// Connection failed, notify user
						{
							AlertDialog.Builder ubuilder = new AlertDialog.Builder(
									ScreenActivity.this);
							// msg.obj has to be a String; any other type throws
							// ClassCastException.
							ubuilder.setMessage((String) msg.obj);
							ubuilder.setCancelable(false);
							ubuilder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
											TCP.disconnect();
											TCP.tryConnection();
										}
									});
							ubuilder.setNegativeButton("Settings",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
											startActivity(new Intent(
													ScreenActivity.this,
													StartupActivity.class));
										}
									});
							ubuilder.create().show();
						}
						break;

					case TCP.MSG_DISPLAY_LICENSES:
						// Pop system select dialog
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ScreenActivity.this);
							builder.setIcon(R.drawable.icon);
							builder.setTitle("Select System");
							builder.setCancelable(false);

							// Indexes in myHSLicensesFriendlyNames must line up with myHSLicenses,
							// myHSLocalIps and myHSTunnelIps, because the tapped index reads all
							// four; item 0 starts checked.
							builder.setSingleChoiceItems(TCP.myHSLicensesFriendlyNames,
									0, new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											try {
												// A "Cancel" entry in the name list marks the
												// connection as failed and returns to
												// StartupActivity instead of connecting.
												if (TCP.myHSLicensesFriendlyNames[which]
														.equals("Cancel")) {
													TCP.serverConnectFailed = true;
													dialog.cancel();
													startActivity(new Intent(
															ScreenActivity.this,
															StartupActivity.class));
												} else {
													TCP.myHSRequestedLicense = TCP.myHSLicenses[which];

													// A non-empty local IP is used for a direct
													// connection; otherwise the tunnel server and
													// license ID for that index are stored.
													if (!TCP.myHSLocalIps[which].equals("")) {
														TCP.myHSLocalIp = TCP.myHSLocalIps[which];
													} else {
														TCP.myHSSelectedTunnelServer = TCP.myHSTunnelIps[which];
														TCP.myHSSelectedLicenseID = TCP.myHSLicenses[which];
													}

													// Clearing xmlLoaded makes the next connection load
													// the configuration again for the newly chosen
													// system.
													if (TCP.xmlLoaded) {
														// MUST RELOAD THIS XML !
														TCP.xmlLoaded = false;
													}
													// The current link is dropped before reconnecting
													// with the new selection; an index or null error is
													// only logged.
													TCP.disconnect();
													TCP.tryConnection();
												}
											} catch (Exception exv) {
												Log.d("HSTOUCH",
														"Error selecting system");
											}
										}
									});

							builder.create().show();
						}
						break;

					case TCP.MSG_DISPLAY_MENU:
						// pop option menu
						Log.d("HANDLER", "DISPLAY MESSAGE: " + msg.obj);
						// Goes through the override below, so extra-large screens still get the
						// menu.
						openOptionsMenu();
						break;
						
					case TCP.MSG_INTERNAL:
						// show toast
						Toast.makeText(ScreenActivity.this, (String) msg.obj,
								Toast.LENGTH_SHORT).show();
						break;
					case TCP.MSG_IMAGE_UPDATE:
						try {
							// msg.obj is the widget ID boxed as a Double; a wrong type or a
							// non-image widget is caught and logged.
							ImageWidget iw = (ImageWidget) Registry
									.getWidgetByID((Double) msg.obj);
							if (iw != null) {
								iw.Draw(false, ScreenActivity.this);
							}
						} catch (Exception e) {
							Log.d("HSTOUCH",
									"Drawing image update: " + e.getMessage());
						}
						break;
					case TCP.MSG_PLAY_WAV:
						// start audio
						if (Utils.mp == null) {
							Utils.mp = new MediaPlayer();
						}
						if (Utils.mp != null) {
							try {
								Log.d("HSTOUCH",
										"Start playing audio file with media player");
								// msg.obj names a file under the cache folder.
								String fname = FileUtils
										.getActualPath("cache/" + msg.obj);
								FileInputStream fis = new FileInputStream(fname);
								try {
									// reset returns a player that may be playing or finished to
									// its idle state, which setDataSource requires.
									Utils.mp.reset();
									Utils.mp.setDataSource(fis.getFD());
									Utils.mp.prepare();
									Utils.mp.start();
								} finally {
									// The stream is closed whether or not prepare or start threw;
									// errors are only logged.
									fis.close();
								}

							} catch (Exception e) {
								Log.d("HSTOUCH", "Unable to play audio file:" + e.getMessage());
							}
						}
						break;

					case TCP.MSG_ELEMENT_UPDATE:
						// update widget
						{
							// msg.obj must be a Double widget ID; an unknown ID gives null, and
							// nothing is drawn.
							BaseWidget bw = Registry.getWidgetByID((Double) msg.obj);
							if (bw != null) {
								bw.Draw(false, ScreenActivity.this);
							}
						}
						break;
					
					case TCP.MSG_CONNECTION_FAILED:
						// Show startup activity after a short delay
						postDelayed(new Runnable() {
							public void run() {
								startActivity(new Intent(ScreenActivity.this,
										StartupActivity.class));
							}
						}, 2000);
						break;


						
					case TCP.MSG_RELOAD_XML:
						// We are about to reload the XML, reset varibales etc
						Utils.removeAllViews();
						Registry.widgetList.clear();
						Registry.screens.clear();
						Utils.ResetForReconnect();
						reloadXML(ScreenActivity.this);
						break;

					case TCP.MSG_SHOW_MAIN_SCREEN:
						Utils.ShowMainScreen(false, ScreenActivity.this);
						break;

					case TCP.MSG_DIALOG_BUSY:
							// start or stop busy dialog
							try {

								// msg.obj is "COMMAND|title"; for example, "START|Performing
								// Initial Setup..." shows a spinner with that title, and "DONE|-"
								// dismisses it.
								String tparms = (String) msg.obj;

								String[] action_parms = tparms.split("\\|");

								String smd_command = action_parms[0];
								// Read even for stop commands, so text without a '|' throws here,
								// and the error is logged without the dialog changing.
								String title = action_parms[1];

								if (smd_command.equals("START")) {
									// Any spinner already open is dismissed first, so at most one
									// busy dialog is tracked in Utils.MyBusyDialog.
									if (Utils.MyBusyDialog != null) {
										Utils.MyBusyDialog.dismiss();
										Utils.MyBusyDialog = null;
									}
									// start dialog
									Utils.MyBusyDialog = new ProgressDialog(
											ScreenActivity.this);
									Utils.MyBusyDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									Utils.MyBusyDialog.setTitle(title);
									Utils.MyBusyDialog.show();
								} else {

									if (Utils.MyBusyDialog != null) {
										Utils.MyBusyDialog.dismiss();
									}
									Utils.MyBusyDialog = null;
								}
							} catch (Exception exp) {
								Log.d("HSTOUCH",
										"ERROR Displaying Progress: "
												+ exp.getMessage());
							}
						break;

					case TCP.MSG_UPDATE_PROGRESS:
						try {
							// msg.obj is "index|max|title"; "0|10|Downloading" opens a 0-of-10 bar
							// and a later "10|10|x" closes it.
							String[] pb_arr = ((String) msg.obj)
									.split("\\|");
							int progressIndex = Integer
									.parseInt(pb_arr[0]);
							int progressMax = Integer.parseInt(pb_arr[1]);

							// The title and max are read only from the first message; if that
							// first message already has index >= max, the dialog stays open until
							// another message arrives.
							if (!progressDisplayed) {

								// show dialog
								MyProgressDialog = new ProgressDialog(
										ScreenActivity.this);
								MyProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								MyProgressDialog.setMax(progressMax);
								MyProgressDialog.setTitle(pb_arr[2]);
								MyProgressDialog.setProgress(progressIndex);
								MyProgressDialog.show();
								progressDisplayed = true;
							} else {
								if (progressIndex >= progressMax) {
									// done, destroy dialog
									MyProgressDialog.dismiss();
									progressDisplayed = false;
								} else {
									MyProgressDialog
											.setProgress(progressIndex);
								}
							}
						} catch (Exception pbe) {
							Log.d("HSTOUCH", "ERROR Displaying Progress: " + pbe.getMessage());
						}
						break;

					
					case TCP.MSG_EXIT_APP:
						// exit app
						TCP.disconnect();
						// Disconnects before finishing, so onDestroy's own disconnect finds no
						// open link.
						finish();
						break;

					case TCP.MSG_MUSIC:
						MusicPlayer.MusicChange mc = (MusicPlayer.MusicChange) msg.obj;

						// Types 1 and 2 both refresh the player info for the plugin and API
						// number; type 3 redraws current-playlist widgets; other values are
						// ignored.
						switch (mc.changeType) {
						case 1:
							// Playlist data item changed
							Utils.UpdateMusicPlayerInfo(mc.pluginName,
									mc.apiNumber, true);
							break;

						case 2:
							// Album art changed on selected player
							Utils.UpdateMusicPlayerInfo(mc.pluginName,
									mc.apiNumber, true);
							break;

						case 3:
							// something was deleted
							List<BaseWidget> myChild = Collections
									.synchronizedList(Utils.widgets);
							for (BaseWidget bw : myChild) {
								if (bw.hsStatusRefDeSelGlobal() == Constants.Music_Control.Control_PL_CurrentPlaylist) {
									bw.Draw(false, ScreenActivity.this);
								}
							}
							break;
						}
						break;

					case TCP.MSG_REFRESH_WIDGETS:
						// Full screen update - hs3 links only
						if (TCP.Connected) {
							if(Utils.widgets!=null){
								// update all widgets layout as well
								List<BaseWidget> myChild = Collections.synchronizedList(Utils.widgets);
								for (BaseWidget bw : myChild) {

									bw.Draw(bw.selected, ScreenActivity.this);

								}
							}
						}

						break;

					case TCP.MSG_DIALOG:
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ScreenActivity.this);
						// Plain modal text dialog; the only button just closes it.
						builder.setMessage((String) msg.obj)
								.setCancelable(false)
								.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
						break;

					case TCP.MSG_DEVICECHANGE:
						// device changes
						while (TCP.deviceQ.size() > 0) {
							try {
								// A ref of 0 means a clock and battery tick rather than a device;
								// any other value is a device reference.
								int deviceRef = TCP.deviceQ.poll();

								// we handle widgets with hsstatus that reference any device for redraw here

								List<BaseWidget> synced = Collections.synchronizedList(Utils.widgets);

								boolean includesEnergyDevice=false;
								
								// First pass: if the device is an API-256 device that an energy
								// widget watches, energy info is refreshed once, and the break
								// stops after the first match.
								if (Utils.widgets != null && deviceRef!=0) {
										// not an array store this one ref
										for (BaseWidget bw : synced) {
											if (bw.hsStatusRefDeSelGlobal() == Constants.EnergyDataAssoc) {
												if (bw.hsStatusDeSelKeynum1 == 1) {
													// handle all devices that have hsstatus specified
													DeviceInfo di = Registry.devMap.get("K" + String.valueOf(deviceRef));
													if (di != null) {
														if (di.Device_API == 256) {
															Utils.RefreshEnergyInfo();
															includesEnergyDevice=true;
															break;
														}
													}
												}
											}
										}
								}
								
								for (BaseWidget bw : synced) {
									boolean state = bw.selected;
									
									// Firstly handle anything that requires energy devices drawn
									if (includesEnergyDevice) {
										// force draw any widgets with status refDeSelected energy devices anyway
										if (bw.hsStatusRefDeSelGlobal() == Constants.EnergyDataAssoc) {
											if (bw.hsStatusDeSelKeynum1 == 1) {
												bw.Draw(state, ScreenActivity.this);
											}
										}
									}
									
									
									if (deviceRef==0) {
											if (bw.widgetType.equals("HS_Label")) {
												if (((LabelWidget) bw).original_text != null) {
												// The $DATE test also matches $DATETIME; matching
												// labels are rebuilt from original_text, so
												// placeholders are expanded again each tick.
												if (((LabelWidget) bw).original_text.contains("$DATETIME") || ((LabelWidget) bw).original_text.contains("$DATE") || ((LabelWidget) bw).original_text.contains("$TIME") || ((LabelWidget) bw).original_text.contains("$BATTERY")) {
													((LabelWidget) bw).text = Utils.replacementVars(((LabelWidget) bw).original_text);
													bw.Draw(state, ScreenActivity.this);
												} else {
													// Does label contain script tag, perform update - timeout every 15 seconds
													if (((LabelWidget) bw).original_text.contains("[$SCRIPT")) {
														long cm = System.currentTimeMillis();
														// Script labels are refreshed no more than once
														// every 15 seconds, as in the RSS case.
														if ((cm - bw.lastUpdateMillis) > 15000) {
															bw.Draw(false, ScreenActivity.this);
														}
													} 
												}
												}
											}											
									} else {
										
										// else-if, so a widget that watches the same device for
										// both states is drawn once.
										if ((deviceRef == bw.hsStatusRefSelGlobal())) {
											bw.Draw(state, ScreenActivity.this);
										} else if ((deviceRef == bw.hsStatusRefDeSelGlobal())) {
											bw.Draw(state, ScreenActivity.this);
										}

										// handle listboxes by device change
										if (bw.widgetType.equals("HS_ListBox")) {
											// Only device and control listboxes are updated, and
											// only the row whose key matches this ref.
											if ((((ListBoxWidget) bw).deviceDisplayMode == BaseWidget.display_devices) || (((ListBoxWidget) bw).deviceDisplayMode == BaseWidget.display_control)) {
												((ListBoxWidget) bw).UpdateListItem("K" + String.valueOf(deviceRef));
											}
										}
									}
									
								}
							} catch (Exception ex) {
								Log.d("HSTOUCH", "Error processing device change:" + ex.getMessage());
							}
						}
						// Cleared once the queue is empty.
						TCP.deviceQBusy = false;
						break;

					case TCP.MSG_NEWCONFIG:
						// xml sent are we going to reload data
						Preferences.setXMLPath((String) msg.obj, ScreenActivity.this, TCP.serverIndex);
						Utils.removeAllViews();
						Utils.drawableCache.clear();
						Registry.screens.clear();
						Registry.widgetList.clear();
						ConfigParser.parseConfig(ScreenActivity.this);

						setOrientation();

						// find main screen
						boolean found = false;
						// Builds the first screen marked isMain; if none exists, the views stay
						// cleared and a toast reports it.
						for (Screen value : Registry.screens) {
							if (value.isMain == true) {
								found = true;
								Utils.BuildScreen(value.screenTitle,
										ScreenActivity.this, 0, false, false);
								break;
							}
						}
						if (!found) {
							Toast.makeText(
									ScreenActivity.this,
									"Main screen not found, problem with configuration!",
									Toast.LENGTH_SHORT).show();
						}
						break;

					case TCP.MSG_BROADCAST:

						try {
							// generate notification
							String[] message = ((String) msg.obj).split(
									String.valueOf((char) 3), -1);
							GenNotification(message[0], message[1]);

						} catch (Exception nex) {

						}

						break;

					default:
						// Message codes not handled above go to the base Handler.
						super.handleMessage(msg);
					}
				}
			};
			
			// Start conn mgr
			if (!TCP.Connected && !TCP.Connecting) {
				TCP.startCBThread();
				TCP.startConnectionManager();
			}

	        mListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
	            @Override
	            public void onOrientationChanged(int degrees) {
	            	// The degree value is ignored; the orientation comes from the current
	            	// configuration, which the sensor callback may read many times per rotation.
	            	int orientation = ScreenActivity.this.getResources().getConfiguration().orientation;
	            	Log.v("HSTOUCH", "Sensor rotation: " + String.valueOf(orientation));
	            	Utils.currentScreenOrientation = orientation;
	            	Utils.win = ScreenActivity.this.getWindow();

	            	// refresh screen size for the current orientation
	            	Point size = new Point();
	            	// Size here comes from getSize with no action bar subtraction, unlike onCreate
	            	// and setOrientation.
	            	Utils.win.getWindowManager().getDefaultDisplay().getSize(size);
	            	Utils.screenHeight = size.y;
	            	Utils.screenWidth = size.x;
	            	Log.v("HSTOUCH", "x,y: " + String.valueOf(size.x) + "->" + String.valueOf(size.y));

	            	// switch to the linked screen when the screen layout does not fit the orientation
	            	if (Utils.lastScreenDisplayed != null) {
	            		// When the last screen was designed for the other orientation and names a
	            		// linked screen, the views are cleared and that screen is built; an empty
	            		// name from BuildSpecialScreen leaves the display empty.
	            		if (orientation == Configuration.ORIENTATION_LANDSCAPE
	            				&& Utils.lastScreenDisplayed.orientation.equals("Portrait")) {
	            			if (!Utils.lastScreenDisplayed.linkedScreen.equals("")) {
	            				Utils.removeAllViews();
	            				String screenName = Utils.BuildSpecialScreen("",
	            						Utils.lastScreenDisplayed.linkedScreen, ScreenActivity.this, 0);
	            				if (!screenName.equals("")) {
	            					Utils.BuildScreen(screenName, ScreenActivity.this, 0, false, false);
	            				}
	            			}
	            		} else if (orientation == Configuration.ORIENTATION_PORTRAIT
	            				&& Utils.lastScreenDisplayed.orientation.equals("Landscape")
	            				&& !Utils.lastScreenDisplayed.linkedScreen.equals("")) {
	            			Utils.removeAllViews();
	            			String screenName = Utils.BuildSpecialScreen("",
	            					Utils.lastScreenDisplayed.linkedScreen, ScreenActivity.this, 0);
	            			if (!screenName.equals("")) {
	            				Utils.BuildScreen(screenName, ScreenActivity.this, 0, false, false);
	            			}
	            		}
	            	}
	            }
	        };
	        mListener.enable();

			// Broadcast receiver for battery info
			registerReceiver(mBatInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));

			// Cleared once the handler, listeners and receiver are in place.
			TCP.startingUp = false;
			
			
			
			// Use thread for this as it takes a bit to init
			(new Thread() {
				public void run() {
					try {
						SharedPreferences mPrefs = ScreenActivity.this.getSharedPreferences("hsprefs",
								MODE_PRIVATE);
						// The "resLoaded11" flag in "hsprefs" marks that first-run setup is done.
						boolean resLoaded = mPrefs.getBoolean("resLoaded11",
								false);

						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(ScreenActivity.this);
						SharedPreferences.Editor preferenceEditor = pref
								.edit();
						String username = pref.getString("username","");
						String password = pref.getString("password","");

						if (!resLoaded) {
							Message mbusy = Message.obtain();
							mbusy.what = TCP.MSG_DIALOG_BUSY;
							mbusy.obj = "START|Performing Initial Setup...";
							TCP.cbHandler.sendMessage(mbusy);
							// load resources
							try {
								ResLoader.unpackResources(ScreenActivity.this);
							} catch (Exception e) {
								Log.d("HSTOUCH",
										"Unable to unpack resources: "
												+ e.getMessage());
							}

							SharedPreferences.Editor edit = mPrefs.edit();
							// The flag is saved even when unpacking threw, so setup is not tried
							// again on the next start.
							edit.putBoolean("resLoaded11", true);
							edit.commit();
							
							// Is there a username entered in the old single-server settings?
							if (!username.equals("")) {
								// Copy this mode to home mode
								preferenceEditor.putString("username","");
								preferenceEditor.putString("password","");
								
								//(was username)
								preferenceEditor.putString("username1", username);
							
								preferenceEditor.putString("username2", username);
								preferenceEditor.putString("username3", username);
								preferenceEditor.putString("username4", username);								
								//(was password)
								preferenceEditor.putString("password1", password);
								
								preferenceEditor.putString("password2", password);
								preferenceEditor.putString("password3", password);
								preferenceEditor.putString("password4", password);
								
								preferenceEditor.commit();
								// Reload prefs
								Preferences.SetPreferences(ScreenActivity.this);
							}
							
		    				Message mbusyStop = Message.obtain();
		    				mbusyStop.what = TCP.MSG_DIALOG_BUSY;
		    				mbusyStop.obj = "DONE|-";
		    				TCP.cbHandler.sendMessage(mbusyStop);
						}
						
						// Now handle auto paths
						Preferences.AutoSetConfigPaths(ScreenActivity.this);

						// Last init task, to start connection
						Message m = Message.obtain();
						// Sent last so connecting starts only after resources and paths are ready.
						m.what = TCP.MSG_RECONNECT;
						TCP.cbHandler.sendMessage(m);
					} catch (Exception e) {

					}
				}
			}).start();
			
			(new Thread() {
				public void run() {
					try {
				        // Every 4000 ms on API 14 and up, re-applies low-profile mode to the main
				        // views while Preferences.dimSystemBar is on; the loop ends only on an
				        // exception.
				        while (true) {
				            Thread.sleep(4000);
				            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				                if (Preferences.dimSystemBar) {
				                    // Runs on the UI thread.
				                    runOnUiThread(new Runnable() {
				                        @Override
				                        public void run() {
				                            if (Utils.MainViewRl != null) {
				                                Utils.MainViewRl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				                            }
				                            if (Utils.MainViewSv != null) {
				                                Utils.MainViewSv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				                            }
				                        }
				                    });
				                }
				            }
				        }
				    } catch (Exception ex) {
				    }
				}        
			}).start();

		} catch (Exception ex) {
			Log.d("HSTOUCH",
					"ScreenActivity OnCreate Exception thrown: "
							+ ex.getMessage());
			ex.printStackTrace();
		}

		// Set even when onCreate threw part way through.
		TCP.screenActivityStarted = true;

	}

	/**
	 * Can be called from any thread; the ListBoxWidget refresh is posted to the UI thread, and the
	 * widget must really be a ListBoxWidget or run throws.
	 */
	void UpdateListView(BaseWidget bwx) {

		class OneShotTask implements Runnable {
			BaseWidget bw;

			OneShotTask(BaseWidget ibw) {
				bw = ibw;
			}

			public void run() {
				((ListBoxWidget) bw).listViewDataChanged();
			}
		}

		runOnUiThread(new OneShotTask(bwx));

	}

	@Override
	  public void openOptionsMenu() {
	    Configuration config = getResources().getConfiguration();
	    // On screens above the large size class, the size is reported as large during the base
	    // call, and the original layout value is put back after; large and smaller screens use the
	    // plain call.
	    if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	      int originalScreenLayout = config.screenLayout;
	      config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	      super.openOptionsMenu();
	      config.screenLayout = originalScreenLayout;
	    } else {
	      super.openOptionsMenu();
	    }
	  }
	  
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		/* The response of the VoiceRecognition Intent */
		if ((requestCode == BaseWidget.REQUEST_OK) && (resultCode == RESULT_OK)) {
			final ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Key words were found, process speech input first result only
			Utils.RecognizePhrase(matches.get(0));
		}
	}

	/**
	 * Shows a message dialog that closes itself after a time parsed from durationText, and posts a
	 * status-bar notification with a running count.
	 */
	private void GenNotification(String message, String durationText) {// Generate an
																// alertbox based
																// on a message
																// recieved from
																// server

		/* generate notify bubble */

		SimpleDateFormat sdf = new SimpleDateFormat("dd.HH:mm:ss");
		Date dateInput = null;
		try {
			// durationText is "dd.HH:mm:ss"; a parse failure leaves dateInput null.
			dateInput = sdf.parse(durationText);
		} catch (Exception ex) {

		}

		int duration = 5000;
		try {
			Calendar cal = Calendar.getInstance();
			// setTime(null) throws and is caught, which keeps the 5000 ms default.
			cal.setTime(dateInput);

			// Only minutes and seconds count: "00.00:01:30" gives 60000 + 30000 = 90000 ms, and
			// "00.02:00:10" gives 10000 ms because hours and days are dropped.
			duration = (cal.get(Calendar.MINUTE) * 60000)
					+ (cal.get(Calendar.SECOND) * 1000);
		} catch (Exception ex) {

		}

		// messageDialog always holds the newest dialog, while the final local lets each timer
		// close its own dialog.
		final AlertDialog shownDialog = messageDialog = (new AlertDialog.Builder(this)).setTitle("Message")
				.setMessage(message).setNeutralButton("Close", null).show();

		new CountDownTimer(duration, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				shownDialog.dismiss();
			}
		}.start();
		
		mBuilder.setContentTitle("Acme Home");
		mBuilder.setContentText(message);
		mBuilder.setTicker("New Message Alert!");
		mBuilder.setSmallIcon(R.drawable.icon);
		// The badge count grows with each message: 1 for the first broadcast, 2 for the second.
		mBuilder.setNumber(++numMessages);
		
		mNotificationManager =
			    (NotificationManager) 
			        getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(
		        notificationID, 
		        mBuilder.build());

	}
	
	/**
	 * Turns a server client action into a TouchAction and runs it through the shared label widget,
	 * so it behaves like a tapped widget action.
	 */
	private void HandleClientAction(String actionName, String param1,
			String param2, Activity activity) {

		// Null parameters become empty strings, so the splits and contains calls below do not
		// throw.
		if (param1 == null) {
			param1 = "";
		}
		if (param2 == null) {
			param2 = "";
		}

		if (ClientActionHSB == null) {
			ClientActionHSB = new LabelWidget();
		}

		// Emptied so that only this call's action runs.
		ClientActionHSB.actionsActive.clear();

		TouchAction ta = new TouchAction();
		int actionInt = 0;
		// The action may arrive as a number or as a name that Utils.ActionStringToEnum maps to the
		// same code.
		if (Utils.isNumeric(actionName)) {
			actionInt = Integer.parseInt(actionName);
		} else {
			actionInt = Utils.ActionStringToEnum(actionName);
		}

		ta.action = actionInt;

		if (actionInt == 43) {
			// Run HS script
			ta.actionString = param2;
		} else if (actionInt == 45) {
			// Launch application
			try {
				// For code 45, actionString is the third ':' part of param1; with fewer parts, the
				// error is swallowed and actionString keeps its default.
				String[] parts = param1.split(":");
				ta.actionString = parts[2];
			} catch (Exception e) {
			}
		} else {
			// Everything else
			ta.actionString = param1;
		}

		/*
		 * We need to find the widget to assign this to it may get used in link
		 * ways
		 */
		if (param1.contains(":")) {
			String[] parts = param1.split(":");
			String hsScreen = parts[0].toLowerCase();
			String hsWidget = parts[1].toLowerCase();

			for (BaseWidget bw : Registry.widgetList) {
				if ((bw.screenName.toLowerCase().equals(hsScreen))
						&& (bw.myName.toLowerCase().equals(hsWidget))) {
					// widget found
					ta.actionControlID = bw.id;

					break;
				}
			}
		}

		ClientActionHSB.actionsActive.add(ta);
		// Runs the action at once through the label widget's normal handling, passing true and
		// false as its two flags.
		ClientActionHSB.HandleAction(true, false, activity);

	}
	
	/**
	 * Maps the config's orientation string to a requested orientation; only "Landscape" and
	 * "Portrait" also update Utils.currentScreenOrientation, and any unknown value asks for
	 * portrait.
	 */
	private void setOrientation() {
		if (Registry.getAppData().orientation.equals("Landscape")) {
			// landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Utils.currentScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			if (Registry.getAppData().orientation.equals("Portrait")) {
				// portrait
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Utils.currentScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				if (Registry.getAppData().orientation.equals("Both")) {
					// unspecified
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
				// default
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		// Screen size is read again afterwards with the same action bar subtraction as onCreate.
		Utils.screenHeight = Utils.win.getWindowManager().getDefaultDisplay()
				.getHeight();
		Utils.screenHeight = Utils.screenHeight - Utils.mActionBarSize;
		Utils.screenWidth = Utils.win.getWindowManager().getDefaultDisplay()
				.getWidth();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	public void onBackPressed() {
		// Back is passed to Utils.handleBackKey rather than closing the activity.
		Utils.handleBackKey(this);
	}

	// Below monitors when we put app into background / foreground
	@Override
	public void onResume() {
		super.onResume();
		Log.d("HSTOUCH", "ScreenActivity onResume");

		// Asks for a full data refresh every time the activity comes back to the foreground.
		Utils.GetAllDataFromEvraVanThreaded();

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("HSTOUCH", "onPause");

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Disconnect errors are ignored so the rest of the teardown still runs.
		try {
			
			TCP.disconnect();
		} catch (Exception ex) {

		}

		Log.d("HSTOUCH", "onDestroy");
		
		unregisterReceiver(mBatInfoReceiver);

		Utils.removeAllViews();
		
		// clear any drawables on screens
				for (Screen value : Registry.screens) {
					if (value.rl!=null) {
						value.rl.removeAllViews();
						value.rl=null;
					}
				}

		if(Utils.widgets!=null) {
			Utils.widgets.clear();
		}
		
		// Widgets are freed while still in widgetList, which is cleared only after this loop.
		for(BaseWidget bw : Registry.widgetList) {
        bw.free(bw);
		}
		
		Registry.widgetList.clear();
		Registry.devMap.clear();
		Registry.eventMap.clear();
		Registry.musicMap.clear();
		Registry.musicZonesMap.clear();
		Registry.rssDataMap.clear();
		Registry.screens.clear();
		Registry.thermMap.clear();
		
		// Ends the process, so none of the cleared static state lives on into a later launch.
		System.exit(1);		
	}
	
	// RELOAD XML
	public void reloadXML(final Activity activity) {

		(new Thread() {
			public void run() {
		try {

			TCP.busyDialogQ.add("START|Loading Configuration...");



			ConfigParser.parseConfig(ScreenActivity.this);

			setOrientation();

			// "DONE|-" is queued on both success and failure, so the busy dialog started here is
			// always closed.
			TCP.busyDialogQ.add("DONE|-");

			// Refresh view with new configuration
			if (TCP.cbHandler != null) {
				// The main screen is shown only after a successful parse, and only if the handler
				// exists.
				Message mp = Message.obtain();
				mp.what = TCP.MSG_SHOW_MAIN_SCREEN;
				TCP.cbHandler.sendMessage(mp);
			}
		} catch (Exception ex) {
			TCP.busyDialogQ.add("DONE|-");
			Log.d("HSTOUCH", "reloadXML: " + ex.getMessage());
		}}}).start();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reloads preferences and rebuilds the whole menu each time it opens, so the server
		// entries match the current settings.
		Preferences.SetPreferences(this);
		menu.clear();
		onCreateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Menu order: Main Screen, the server Connect entries, Settings, the update entry and Exit;
	 * returning true lets the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// *MAIN SCREEN
		MenuItem mainScreen = menu.add("Main Screen");
		mainScreen.setIcon(R.drawable.ic_menu_back);
		mainScreen.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuitem) {

				Message cm = Message.obtain();
				cm.what = TCP.MSG_SHOW_MAIN_SCREEN;
				TCP.cbHandler.sendMessage(cm);
				return false;
			}
		});
		
		
		// Slot 0 is shown when a username is set, while slots 1 to 4 depend on an IP.
		if (!Preferences.getUsername(0).equals("")) {
			MenuItem home = menu.add("Connect " + Preferences.getLabel(0));
			home.setIcon(R.drawable.ic_menu_home);
			home.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuitem) {

					Preferences.SetPreferences(ScreenActivity.this);

					TCP.serverIndex = 0;
					// Clears any earlier chosen local IP and license before reconnecting to slot
					// 0.
					TCP.myHSLocalIp = "";
					TCP.myHSRequestedLicense = "";

					Preferences.selectedConnectionMode = "Server 0";


					Message ni = Message.obtain();
					ni.what = TCP.MSG_RECONNECT;
					TCP.cbHandler.sendMessage(ni);
					return false;
				}

			});
		}

		if (!Preferences.getIP(1).equals("")) {
			MenuItem home = menu.add("Connect " + Preferences.getLabel(1));
			home.setIcon(R.drawable.ic_menu_home);
			home.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuitem) {
					// Autosize is read before SetPreferences so the check below can tell whether
					// it changed.
					boolean asizeValue = Preferences.autosize;
					// reset and reparse prefs
					Preferences.SetPreferences(ScreenActivity.this);

					TCP.serverIndex = 1;
					Preferences.selectedConnectionMode = "Server 1";


					// If autosize is unchanged and the loaded XML is already this slot's saved
					// file, a plain reconnect is enough; otherwise TCP.reloadXML is set before the
					// same reconnect message.
					if ((asizeValue == Preferences.autosize)
							&& (Registry.LoadedXMLFile
									.equals(Preferences.getSavedXMLPath(ScreenActivity.this)))) {
						// Autosize wasn't changed and xml file path is the same
						// force reconnect now
						Message m1 = Message.obtain();
						m1.what = TCP.MSG_RECONNECT;
						TCP.cbHandler.sendMessage(m1);
					} else {

						TCP.reloadXML = true;
						TCP.cbHandler.sendEmptyMessage(TCP.MSG_RECONNECT);
					}
					return false;
				}

			});
		}

		if (!Preferences.getIP(2).equals("")) {
			MenuItem home = menu.add("Connect " + Preferences.getLabel(2));
			home.setIcon(R.drawable.ic_menu_home);
			home.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuitem) {

					boolean asizeValue = Preferences.autosize;
					// reset and reparse prefs
					Preferences.SetPreferences(ScreenActivity.this);

					// Same steps as slot 1, for slot 2.
					TCP.serverIndex = 2;
					Preferences.selectedConnectionMode = "Server 2";


					if ((asizeValue == Preferences.autosize)
							&& (Registry.LoadedXMLFile
									.equals(Preferences.getSavedXMLPath(ScreenActivity.this)))) {
						// Autosize wasn't changed and xml file path is the same
						// force reconnect now
						Message m1 = Message.obtain();
						m1.what = TCP.MSG_RECONNECT;
						TCP.cbHandler.sendMessage(m1);
					} else {

						TCP.reloadXML = true;
						TCP.cbHandler.sendEmptyMessage(TCP.MSG_RECONNECT);
					}
					return false;
				}

			});
		}

		if (!Preferences.getIP(3).equals("")) {
			MenuItem home = menu.add("Connect " + Preferences.getLabel(3));
			home.setIcon(R.drawable.ic_menu_home);
			home.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuitem) {

					boolean asizeValue = Preferences.autosize;
					// reset and reparse prefs
					Preferences.SetPreferences(ScreenActivity.this);

					// Same steps as slot 1, for slot 3.
					TCP.serverIndex = 3;
					Preferences.selectedConnectionMode = "Server 3";


					if ((asizeValue == Preferences.autosize)
							&& (Registry.LoadedXMLFile
									.equals(Preferences.getSavedXMLPath(ScreenActivity.this)))) {
						// Autosize wasn't changed and xml file path is the same
						// force reconnect now
						Message m1 = Message.obtain();
						m1.what = TCP.MSG_RECONNECT;
						TCP.cbHandler.sendMessage(m1);
					} else {

						TCP.reloadXML = true;
						TCP.cbHandler.sendEmptyMessage(TCP.MSG_RECONNECT);
					}
					return false;
				}

			});
		}

		if (!Preferences.getIP(4).equals("")) {
			MenuItem home = menu.add("Connect " + Preferences.getLabel(4));
			home.setIcon(R.drawable.ic_menu_home);
			home.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuitem) {

					boolean asizeValue = Preferences.autosize;
					// reset and reparse prefs
					Preferences.SetPreferences(ScreenActivity.this);

					// Same steps as slot 1, for slot 4.
					TCP.serverIndex = 4;
					Preferences.selectedConnectionMode = "Server 4";


					if ((asizeValue == Preferences.autosize)
							&& (Registry.LoadedXMLFile
									.equals(Preferences.getSavedXMLPath(ScreenActivity.this)))) {
						// Autosize wasn't changed and xml file path is the same
						// force reconnect now
						Message m1 = Message.obtain();
						m1.what = TCP.MSG_RECONNECT;
						TCP.cbHandler.sendMessage(m1);
					} else {

						TCP.reloadXML = true;
						TCP.cbHandler.sendEmptyMessage(TCP.MSG_RECONNECT);
					}
					return false;
				}

			});
		}

		

		// *Settings
		MenuItem settings = menu.add("Settings");
		settings.setIcon(android.R.drawable.ic_menu_preferences);
		settings.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuitem) {
				Intent myIntent = new Intent(ScreenActivity.this,
						PreferenceScreen.class);
				startActivity(myIntent);

				return false;
			}

		});
		// *SETTINGS END

		try {

			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String vname = pinfo.versionName;

			// The update entry appears only when Utils.compareVer returns 1 for the available
			// version against the installed one.
			if (Utils.compareVer(Utils.availableUpdateVersion, vname) == 1) {
				// New version available
				MenuItem update = menu.add("Update " + Utils.availableUpdateVersion
						+ " Available");
				update.setIcon(android.R.drawable.ic_menu_upload);
				update.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menuitem) {

						// The download file name is built from Utils.availableUpdateVersion and
						// handed to UpdateApp with the application context.
						UpdateApp updateTask = new UpdateApp();
						updateTask.setContext(getApplicationContext());

						updateTask.execute("https://updates.acme.example/updates3/hstouch_release_"
								+ Utils.availableUpdateVersion + ".apk");
						return false;
					}

				});

			} else {
				// No update available
				menu.add("No Update Available");
			}
		} catch (Exception ex) {

		}
		// *EXIT
		MenuItem exit = menu.add("Exit");
		exit.setIcon(R.drawable.ic_menu_close_clear_cancel);
		exit.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuitem) {
				// Exit only disconnects and sets TCP.exitApp; this activity is not finished here.
				TCP.disconnect();
				TCP.exitApp = true;

				return false;
			}
		});
		return true;
	}
}
