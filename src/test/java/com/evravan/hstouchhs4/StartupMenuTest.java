/*
 * Checks StartupActivity's options menu in two connection modes. start stores the mode, runs the
 * activity and fills the shared menu field. click and next act on that menu and activity, so start
 * must come first. With Ask, the menu offers Connect, one item per server that has an IP, Settings
 * and Exit. In MyEvraVan mode it begins with a login item that restarts the startup.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J3: the options menu of StartupActivity: log in or connect, the servers with an IP, Settings, Exit. */
public class StartupMenuTest extends AppTestBase {

	/**
	 * Filled by start and read by click; it is replaced on each start.
	 */
	private Menu menu;

	private StartupActivity start(String mode) {
		setting("connection_mode", mode);
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		menu = new RoboMenu(RuntimeEnvironment.getApplication());
		startup.onPrepareOptionsMenu(menu);
		return startup;
	}

	private void click(String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				((RoboMenuItem) menu.getItem(i)).click();
				return;
			}
		}
		// A missing title fails the test instead of clicking nothing.
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only activities
	 * started since the last one.
	 */
	private String next(StartupActivity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuConnectsTheServersOpensSettingsAndExits() throws Exception {
		setting("ip_1", "127.0.0.1");
		setting("ip_3", "127.0.0.1");
		setting("server_3_label", "Cottage");
		StartupActivity startup = start("Ask");
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
		// Only servers 1 and 3 have an IP, so only they are listed, server 3 under its label.
		assertEquals(Arrays.asList("Connect", "Connect Server 1", "Connect Cottage", "Settings", "Exit"), titles);

		click("Settings");
		assertEquals(PreferenceScreen.class.getName(), next(startup));
		assertFalse(startup.isFinishing());
		click("Exit");
		// Exit starts nothing and only finishes the activity.
		assertNull(shadowOf(startup).getNextStartedActivity());
		assertTrue(startup.isFinishing());

		click("Connect Cottage");
		assertEquals(ScreenActivity.class.getName(), next(startup));
		assertEquals(3, TCP.serverIndex);
		// Connecting stores the chosen server as the selected connection mode.
		assertEquals("Server 3", Preferences.getSelectedConnectionMode());
	}

	@Test
	public void myHSModeOffersLogInThatRestartsTheStartup() throws Exception {
		// "Server 0" is the MyEvraVan mode, whose first menu item is the login.
		StartupActivity startup = start("Server 0");
		assertEquals("Log In MyEvraVan", menu.getItem(0).getTitle().toString());

		click("Log In MyEvraVan");
		assertEquals(StartupActivity.class.getName(), next(startup));
		assertTrue(startup.isFinishing());
	}
}
