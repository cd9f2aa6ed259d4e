/*
 * Checks the first start through StartupActivity. The old single-server login is stored as default
 * and each per-server login as old. After the app logs in, servers 1 to 4 must all hold default,
 * the single-server key must be emptied, default.xml must be unpacked and chosen for server 1, and
 * the initial setup progress dialog must have been shown.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evravan.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J7: the first start unpacks the bundled configuration, moves the old single-server login to every server and picks the configuration files. */
public class InitialSetupTest extends AppTestBase {

	@Test
	public void firstStartMigratesTheLoginAndUnpacksTheDefaults() throws Exception {
		pointServer1AtStandIn();
		setting("username", "default");
		setting("password", "default");
		// The per-server values start as old, so the assertions show they were overwritten and not
		// just left in place.
		for (int i = 1; i <= 4; i++) {
			setting("username" + i, "old");
			setting("password" + i, "old");
		}
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		follow(startup, ScreenActivity.class);
		waitFor("the login with the moved credentials", () -> TCP.Authenticated);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 4; i++) {
			assertEquals("default", prefs.getString("username" + i, ""));
			assertEquals("default", prefs.getString("password" + i, ""));
		}
		// A null default tells an emptied value from a missing key: the old key must still exist,
		// holding an empty string.
		assertEquals("", prefs.getString("username", null));
		assertTrue(new File(FileUtils.getActualPath("default.xml")).isFile());
		assertEquals("default.xml", prefs.getString("XML_PATH_1", ""));

		boolean busyShown = false;
		// Every dialog shown is scanned, because the progress dialog may already have been
		// dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			busyShown |= d instanceof ProgressDialog && "Performing Initial Setup...".equals(String.valueOf(shadowOf((ProgressDialog) d).getTitle()));
		}
		assertTrue(busyShown);
	}
}
