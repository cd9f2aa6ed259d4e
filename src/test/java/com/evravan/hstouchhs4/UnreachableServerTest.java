/*
 * Points server 1 at a port with nothing listening, starts the app, and checks the failure toast,
 * the unconnected TCP state and the retry dialog's message. It then starts an HSServer on that
 * same port and taps OK, expecting a login followed by a GETDEVICES request.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import hsserver.HSServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

/**
 * J6: a server port with nothing listening gives the connection failure message and, with no
 * configuration loaded yet, the retry dialog, whose OK connects once the server is up.
 */
public class UnreachableServerTest extends AppTestBase {

	@Test
	public void closedPortReportsTheFailureAndRetries() throws Exception {
		pointServer1AtStandIn();
		int closed;
		// Binding port 0 and closing the socket at once yields a port number that nothing listens
		// on; the late server reuses it.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		setting("port_1", String.valueOf(closed));
		follow(Robolectric.buildActivity(StartupActivity.class).setup().get(), ScreenActivity.class);

		waitFor("the failure message", () -> ShadowToast.showedToast("Connection failed with server, check settings."));
		assertFalse(TCP.Connected);
		waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unable to connect, click OK to retry.", shadowOf(retry).getMessage().toString());

		// Started only after the retry dialog is up, so the first attempt has already failed; the
		// finally block stops it even when the login wait fails.
		HSServer late = HSServer.start(closed, new File(tmp.getRoot(), "data.json"), deployDir);
		try {
			retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("the login", () -> TCP.Authenticated && late.received().contains("GETDEVICES|"));
		} finally {
			late.stop();
		}
	}
}
