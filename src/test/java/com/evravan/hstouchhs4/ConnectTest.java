package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.utils.Utils;

import org.junit.Test;

/** J5: connect, authenticate, fetch the data and show the configuration's main screen; refresh and ping. */
public class ConnectTest extends AppTestBase {

	@Test
	public void connectsAuthenticatesAndShowsTheMainScreen() throws Exception {
		ScreenActivity activity = startConnected();

		assertTrue(server.received().contains("CONNECT|Android:Android:2:0.0:7"));
		assertTrue(server.received().contains("GETDEVICES|"));
		assertEquals("Main", Utils.lastScreenDisplayed.screenTitle);
		Button label = ((LabelWidget) Registry.getWidgetByName("Main", "waiting")).button;
		assertEquals("Waiting for a configuration from the server...", label.getText().toString());
		assertTrue(label.isShown());
		assertEquals(3, Registry.devMap.size());

		// coming back to the foreground fetches the data again
		long fetches = server.received().stream().filter(f -> f.equals("GETDEVICES|")).count();
		activity.onResume();
		waitFor("the data fetched again", () -> server.received().stream().filter(f -> f.equals("GETDEVICES|")).count() > fetches);
		// and the connection manager pings every 10 s
		waitFor("the ping", () -> server.received().contains("NULL|"));
	}
}
