package com.evravan.hstouchhs4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;

import android.widget.ListView;

import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.utils.Pair;
import com.evravan.utils.Utils;

import hsserver.HSServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server (stubs/server) on a loopback port with a copy of its sample data, and
 * the app from StartupActivity with server 1 pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected HSServer server;
	protected File deployDir;

	@Before
	public void startServer() throws Exception {
		File data = tmp.newFile("data.json");
		Files.copy(new File("stubs/server/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		deployDir = tmp.newFolder("deploy");
		server = HSServer.start(0, data, deployDir);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores settings as the settings screen would. */
	protected void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	protected void pointServer1AtStandIn() {
		setting("connection_mode", "Server 1");
		setting("ip_1", "127.0.0.1");
		setting("port_1", String.valueOf(server.port()));
		setting("username1", "default");
		setting("password1", "default");
	}

	/** Runs the UI thread's queue for about the given time. */
	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the UI thread's queue until the condition holds (fails after 20 s). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle(50);
		}
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started", next != null && next.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** StartupActivity, then the ScreenActivity it starts, connected and showing its main screen. */
	protected ScreenActivity startConnected() throws Exception {
		pointServer1AtStandIn();
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		ScreenActivity screen = follow(startup, ScreenActivity.class);
		waitFor("the main screen", () -> Utils.lastScreenDisplayed != null && TCP.Authenticated);
		return screen;
	}

	/** Connects with this configuration file as server 1's configuration. */
	protected ScreenActivity startWithConfig(String xml) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "test.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		setting("XML_PATH_1", "test.xml");
		return startConnected();
	}

	/** A press and release on a view, as a finger gives them. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A click on the row of a list box's current list that shows this text. */
	protected static void clickRow(ListBoxWidget list, String text) {
		ListView lv = list.currentListView;
		for (int i = 0; i < lv.getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			if (item instanceof Pair && ((Pair) item).Name.equals(text)) {
				lv.performItemClick(null, i, i);
				idle(50);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in the list");
	}

	// configuration files: records of name/value elements, as the designer writes them

	protected static String p(String name, Object value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	protected static String config(String... records) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfAnyType>"
				+ "<anyType><objtype>AppData</objtype>" + p("DefaultWidth", 800) + p("DefaultHeight", 480)
				+ p("FontScaling", 1) + "</anyType>" + String.join("", records) + "</ArrayOfAnyType>";
	}

	protected static String screen(String title, boolean main, String... props) {
		return "<anyType><objtype>ScreenData</objtype>" + p("ScreenTitle", title) + p("IsMain", main)
				+ p("Width", 800) + p("Height", 480) + String.join("", props) + "</anyType>";
	}

	/** A widget with a size, a font and no status reference, then the given properties. */
	protected static String widget(String type, String screen, String name, int id, String... props) {
		return "<anyType>" + p("WidgetType", type) + p("ScreenName", screen) + p("MyName", name) + p("ID", id)
				+ p("Width", 100) + p("Height", 40) + p("FontSize", 14) + p("FontName", "sans")
				+ String.join("", props) + "</anyType>";
	}

	/** An action list (Actions_Active, Actions_DeActive or Actions_Change) of TouchActions. */
	protected static String actions(String list, String... touchActions) {
		return "<" + list + ">" + String.join("", touchActions) + "</" + list + ">";
	}

	protected static String action(int code, String... props) {
		return "<TouchAction>" + p("Action", code) + String.join("", props) + "</TouchAction>";
	}
}
