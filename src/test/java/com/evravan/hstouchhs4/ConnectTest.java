package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.utils.Utils;

import org.junit.Test;

/** J5: connect, authenticate, fetch the data and show the configuration's main screen. */
public class ConnectTest extends AppTestBase {

	@Test
	public void connectsAuthenticatesAndShowsTheMainScreen() throws Exception {
		startConnected();

		assertTrue(server.received().contains("CONNECT|Android:Android:2:0.0:7"));
		assertTrue(server.received().contains("GETDEVICES|"));
		assertEquals("Main", Utils.lastScreenDisplayed.screenTitle);
		Button label = ((LabelWidget) Registry.getWidgetByName("Main", "waiting")).button;
		assertEquals("Waiting for a configuration from the server...", label.getText().toString());
		assertTrue(label.isShown());
		assertEquals(3, Registry.devMap.size());
	}
}
