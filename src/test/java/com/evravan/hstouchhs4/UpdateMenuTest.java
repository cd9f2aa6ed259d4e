/*
 * Checks the options menu's update entry against the version the server names, then runs UpdateApp
 * against a local HttpServer and checks the install intent and the saved file. Menu titles come
 * from a fresh RoboMenu that onPrepareOptionsMenu fills on each read, so every read reflects the
 * activity's current state.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.evravan.utils.UpdateApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J29: the menu offers the newer app version the server names, and UpdateApp fetches it for the installer. */
public class UpdateMenuTest extends AppTestBase {

	@Test
	public void offersTheServersNewerVersion() throws Exception {
		ScreenActivity activity = startConnected();
		assertTrue(titles(activity).contains("Update 4.0.2 Available"));

		// the server no longer names a newer version: after connecting again none is offered
		synchronized (server.data()) {
			server.data().addProperty("version", "3.0.0.500");
		}
		item(activity, "Connect Server 1").click();
		// Counting to two waits for the VERSIONS and GETDEVICES frames of the second connection,
		// so frames left over from the first login do not satisfy the wait.
		waitFor("the second login", () -> server.received().stream().filter(f -> f.equals("VERSIONS|")).count() == 2
				&& TCP.Authenticated && server.received().stream().filter(f -> f.equals("GETDEVICES|")).count() == 2);
		List<String> titles = titles(activity);
		assertTrue(titles.toString(), titles.contains("No Update Available"));

		// the menu's download, from a loopback server instead of the fixed update host
		byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers with status 200 and the exact length of apk, so the download reads all seven
		// bytes; any other path gets the HttpServer default, 404.
		http.createContext("/hstouch_release_4.0.2.apk", x -> {
			x.sendResponseHeaders(200, apk.length);
			x.getResponseBody().write(apk);
			x.close();
		});
		http.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			UpdateApp update = new UpdateApp();
			update.setContext(app);
			update.execute("http://127.0.0.1:" + http.getAddress().getPort() + "/hstouch_release_4.0.2.apk");
			// The test polls for the installer intent rather than checking for it right after
			// execute returns.
			waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The APK is handed to the installer through the app's file provider as a content URI
			// for cache/update.apk, not as a file path.
			assertEquals("content://com.evravan.hstouchhs4.fileprovider/cache/update.apk", install.getData().toString());
			assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath()));
		} finally {
			http.stop(0);
		}
	}

	/**
	 * Each call builds a new menu, so the titles show what onPrepareOptionsMenu produces for the
	 * activity's state at that moment.
	 */
	private static List<String> titles(ScreenActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	/**
	 * Returns the first item whose title matches exactly; if no title matches, the test fails with
	 * an AssertionError that names the title.
	 */
	private static RoboMenuItem item(ScreenActivity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem it = menu.getItem(i);
			if (it.getTitle().toString().equals(title)) return (RoboMenuItem) it;
		}
		throw new AssertionError(title + " not in the menu");
	}
}
