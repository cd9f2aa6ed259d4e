package com.evravan.hstouchhs4;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** J6: a server port with nothing listening gives the connection failure message. */
public class UnreachableServerTest extends AppTestBase {

	@Test
	public void closedPortReportsTheFailure() throws Exception {
		pointServer1AtStandIn();
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		setting("port_1", String.valueOf(closed));
		follow(Robolectric.buildActivity(StartupActivity.class).setup().get(), ScreenActivity.class);

		waitFor("the failure message", () -> ShadowToast.showedToast("Connection failed with server, check settings."));
		assertFalse(TCP.Connected);
	}
}
