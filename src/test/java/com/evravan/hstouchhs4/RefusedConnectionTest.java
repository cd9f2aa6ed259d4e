package com.evravan.hstouchhs4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** J6: a wrong password is refused with a message; mended in the settings, "Connect Server 1" logs in. */
public class RefusedConnectionTest extends AppTestBase {

	@Test
	public void wrongPasswordIsRefusedAndTheMendedOneReconnects() throws Exception {
		pointServer1AtStandIn();
		setting("password1", "wrong");
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		ScreenActivity screen = follow(startup, ScreenActivity.class);
		waitFor("the refusal", () -> ShadowToast.showedToast("Connected, but unauthorized, check username and password in settings and in EvraVan Setup. If using MyHS, add MyHS user/pass to EvraVan."));
		assertFalse(TCP.Authenticated);
		assertTrue(TCP.serverConnectFailed);

		setting("password1", "default");
		RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
		screen.onPrepareOptionsMenu(menu);
		RoboMenuItem connect = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals("Connect Server 1")) connect = (RoboMenuItem) menu.getItem(i);
		}
		assertNotNull(connect);
		// no configuration was loaded yet, so the item reloads it; the connection manager then retries within 10 s
		connect.click();
		waitFor("the login", () -> TCP.Authenticated);
	}
}
