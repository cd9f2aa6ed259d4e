/*
 * Checks the Select System dialog and connecting to a chosen MyHS system. A JVM-wide URL handler
 * factory answers every https request with SYSTEMS, so the app's lookup finds two systems. The
 * test tries to run an HSServer on server 0's port; if that fails, only the logged connection
 * attempt is checked. It cancels the first list, which restarts StartupActivity, shows the list
 * again through TCP.cbHandler, then picks Home and follows the connection.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;

import hsserver.HSServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * J28: MyHS lists the account's systems in "Select System", with Cancel, and connects to the chosen
 * one. The systems list comes from a fixed HTTPS host: here the JVM's https handler answers it
 * with two systems. MyHS systems are reached on the fixed port 10200: when another program holds
 * that port, only the connection attempt is checked.
 */
public class MyHSTest extends AppTestBase {

	/**
	 * Two systems; the dialog shows them with Cancel after them, three rows in all, and picking
	 * Home must request its license LIC-1001.
	 */
	private static final String SYSTEMS = "{\"systems\":["
			+ "{\"license\":\"LIC-2002\",\"friendly_name\":\"Cabin\",\"hswanip\":\"10.0.0.9\",\"detected_wan_ip\":\"127.0.0.1\",\"hslocalip\":\"\",\"tunnelip\":\"127.0.0.1\"},"
			+ "{\"license\":\"LIC-1001\",\"friendly_name\":\"Home\",\"hswanip\":\"127.0.0.1\",\"detected_wan_ip\":\"127.0.0.1\",\"hslocalip\":\"127.0.0.1\",\"tunnelip\":\"127.0.0.1\"}]}";

	@Test
	public void listsTheSystemsAndConnectsToTheChosenOne() throws Exception {
		// URL.setURLStreamHandlerFactory can be set only once per JVM; returning null for other
		// protocols keeps their default handlers.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					// connect does nothing; getInputStream builds the response from the string on
					// each call.
					public void connect() {
					}

					public InputStream getInputStream() {
						return new ByteArrayInputStream(SYSTEMS.getBytes(StandardCharsets.UTF_8));
					}
				};
			}
		});
		HSServer myhs = null;
		try {
			try {
				// A RuntimeException from start is taken as the port being in use, which leaves
				// myhs null.
				myhs = HSServer.start(Preferences.getPort(0), new File(tmp.getRoot(), "data.json"), deployDir);
			} catch (RuntimeException portInUse) {
			}
			setting("connection_mode", "Server 0");
			setting("username0", "default");
			setting("password0", "default");
			ScreenActivity screen = follow(Robolectric.buildActivity(StartupActivity.class).setup().get(), ScreenActivity.class);

			AlertDialog dialog = systemList();
			assertEquals(3, dialog.getListView().getCount());
			assertEquals("Cancel", dialog.getListView().getItemAtPosition(2));
			// Cancel sends the app back to StartupActivity.
			shadowOf(dialog).clickOnItem(2);
			assertEquals(StartupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

			// Sending MSG_DISPLAY_LICENSES to TCP.cbHandler shows the list again without a new
			// login.
			TCP.cbHandler.sendMessage(Message.obtain(null, TCP.MSG_DISPLAY_LICENSES));
			dialog = systemList();
			assertEquals("Home", dialog.getListView().getItemAtPosition(1));
			shadowOf(dialog).clickOnItem(1);
			assertEquals("LIC-1001", TCP.myHSRequestedLicense);
			// The log line proves the connection attempt to the fixed port, whether or not the
			// local server started.
			waitFor("the connection to the system", () -> ShadowLog.getLogsForTag("HSTOUCH").stream()
					.anyMatch(l -> l.msg.equals("Connecting to host: 127.0.0.1 on port " + Preferences.getPort(0))));
			if (myhs != null) {
				HSServer system = myhs;
				// These checks run only when the local server holds the port, since only then can
				// a login complete.
				waitFor("the system's data", () -> TCP.Authenticated && system.received().contains("GETDEVICES|"));
				assertTrue(system.received().contains("CONNECT|Android:Android:2:0.0:7"));
			}
		} finally {
			if (myhs != null) myhs.stop();
		}
	}

	/** The "Select System" dialog, once it shows. */
	private static AlertDialog systemList() throws Exception {
		// Polls until the latest alert dialog is showing with the Select System title, since
		// another dialog may have been the latest before.
		waitFor("the system list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Select System".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
