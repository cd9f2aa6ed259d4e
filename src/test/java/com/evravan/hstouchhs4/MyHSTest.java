package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;

import hsserver.HSServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * J28: MyHS from the "Select System" choice on (the systems list itself comes from a fixed HTTPS
 * host). MyHS systems are reached on the fixed port 10200: when another program holds that port,
 * only the connection attempt is checked.
 */
public class MyHSTest extends AppTestBase {

	@Test
	public void connectsToTheChosenSystem() throws Exception {
		HSServer myhs = null;
		try {
			try {
				myhs = HSServer.start(Preferences.getPort(0), new File(tmp.getRoot(), "data.json"), deployDir);
			} catch (RuntimeException portInUse) {
			}
			setting("username0", "default");
			setting("password0", "default");
			startConnected();

			// as ConnectMyHS leaves them after reading a list of two systems
			TCP.myHSLicensesFriendlyNames = new String[] {"Cabin", "Home"};
			TCP.myHSLicenses = new String[] {"LIC-2002", "LIC-1001"};
			TCP.myHSLocalIps = new String[] {"", "127.0.0.1"};
			TCP.myHSTunnelIps = new String[] {"127.0.0.1", "127.0.0.1"};
			TCP.serverIndex = 0;
			TCP.cbHandler.sendMessage(Message.obtain(null, TCP.MSG_DISPLAY_LICENSES));
			waitFor("the system list", () -> ShadowAlertDialog.getLatestDialog() != null
					&& "Select System".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Home", dialog.getListView().getItemAtPosition(1));

			shadowOf(dialog).clickOnItem(1);
			assertEquals("LIC-1001", TCP.myHSRequestedLicense);
			waitFor("the first server left", () -> server.received().contains("DISCONNECT|"));
			waitFor("the connection to the system", () -> ShadowLog.getLogsForTag("HSTOUCH").stream()
					.anyMatch(l -> l.msg.equals("Connecting to host: 127.0.0.1 on port " + Preferences.getPort(0))));
			if (myhs != null) {
				HSServer system = myhs;
				waitFor("the system's data", () -> TCP.Authenticated && system.received().contains("GETDEVICES|"));
				assertTrue(system.received().contains("CONNECT|Android:Android:2:0.0:7"));
			}
		} finally {
			if (myhs != null) myhs.stop();
		}
	}
}
