/*
 * Checks the options menu of ScreenActivity and what each item does. Server 2 gets an address and
 * the label Cottage before start, so the menu lists it under that label. The test taps a label to
 * reach another screen and uses Main Screen to come back, and checks that Settings starts
 * PreferenceScreen. It then starts a second HSServer and points server 2 at it with its own
 * configuration before connecting. Exit must then disconnect and finish the activity.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.utils.Utils;

import hsserver.HSServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J30: the options menu: main screen, a connect item per server with an address, settings and exit. */
public class MenuTest extends AppTestBase {

	@Test
	public void menuItemsDoWhatTheySay() throws Exception {
		setting("ip_2", "127.0.0.1");
		setting("server_2_label", "Cottage");
		ScreenActivity activity = startWithConfig(config(
				screen("Home", true),
				screen("Other", false),
				widget("HS_Label", "Home", "go", 2, p("Text", "Go"), actions("Actions_Active", action(60, p("ActString", "Other"))))));
		// A RoboMenu filled by calling onPrepareOptionsMenu directly stands in for opening the
		// real options menu.
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
		assertEquals("[Main Screen, Connect Server 1, Connect Cottage, Settings, Update 4.0.2 Available, Exit]", titles.toString());

		tap(((LabelWidget) Registry.getWidgetByName("Home", "go")).button);
		assertEquals("Other", Utils.lastScreenDisplayed.screenTitle);
		item(menu, "Main Screen").click();
		waitFor("the main screen", () -> Utils.lastScreenDisplayed.screenTitle.equals("Home"));

		item(menu, "Settings").click();
		assertEquals(PreferenceScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// another server with its own configuration: the app logs in there and shows that configuration
		HSServer cottage = HSServer.start(0, new File(tmp.getRoot(), "data.json"), deployDir);
		try {
			// The port is set only after the second server has started, since HSServer.start(0,
			// ...) picks a free port known only then.
			setting("port_2", String.valueOf(cottage.port()));
			Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cottage.xml").toPath(),
					config(screen("Cottage", true)).getBytes(StandardCharsets.UTF_8));
			// Server 2's configuration file is written and chosen before connecting, so the
			// Cottage screen shown afterwards proves that configuration was loaded.
			setting("XML_PATH_2", "cottage.xml");
			item(menu, "Connect Cottage").click();
			waitFor("the login at the other server", () -> cottage.received().contains("GETDEVICES|")
					&& "Cottage".equals(Utils.lastScreenDisplayed.screenTitle));
			// Switching servers must first disconnect from the original one.
			assertTrue(server.received().contains("DISCONNECT|"));

			item(menu, "Exit").click();
			waitFor("the disconnection", () -> cottage.received().contains("DISCONNECT|"));
			// The method reference activity::isFinishing is polled as the wait condition.
			waitFor("the activity to finish", activity::isFinishing);
		} finally {
			cottage.stop();
		}
	}

	/**
	 * Finds a menu item by its title. RoboMenu items are RoboMenuItem, so the cast gives access to
	 * click(); a missing title fails the test with that title.
	 */
	private static RoboMenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem it = menu.getItem(i);
			if (it.getTitle().toString().equals(title)) return (RoboMenuItem) it;
		}
		throw new AssertionError(title + " not in the menu");
	}
}
