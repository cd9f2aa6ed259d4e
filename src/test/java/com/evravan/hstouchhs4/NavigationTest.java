package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * J11: navigation between screens: go to (60), show on top (70), on top clearing the others (71),
 * close (80), the back key, the "Main Screen" menu item, the return to the main screen after
 * the timeout and the linked screen of the other orientation.
 */
public class NavigationTest extends AppTestBase {

	@Test
	public void navigatesBetweenScreens() throws Exception {
		ScreenActivity activity = startWithConfig(config(
				"<anyType><objtype>AppData</objtype>" + p("DefaultWidth", 800) + p("DefaultHeight", 480) + p("FontScaling", 1)
						+ p("MainScreenTimeout", 1) + p("MainScreenReturn", true) + "</anyType>",
				screen("Home", true, p("Orientation", "Portrait"), p("LinkedScreen", "Wide")), screen("Rooms", false),
				screen("Garage", false), screen("Wide", false),
				screen("Popup", false, p("Width", 400), p("Height", 300)), screen("Info", false, p("Width", 400), p("Height", 300)),
				label("Home", "go", 1, action(60, p("ActString", "Rooms"))),
				label("Rooms", "pop", 2, action(70, p("ActString", "Popup"))),
				label("Rooms", "close", 3, action(80, p("ActString", "Rooms"))),
				label("Popup", "swap", 4, action(71, p("ActString", "Info"))),
				label("Info", "done", 5, action(80, p("ActString", "Info"))),
				label("Rooms", "garage", 6, action(60, p("ActString", "Garage"))),
				label("Garage", "shut", 7, action(80, p("ActString", "Garage")))));
		assertShown("Home");

		tap(button("Home", "go"));
		assertShown("Rooms");

		// a smaller screen on top, in a dialog of its size over Rooms
		tap(button("Rooms", "pop"));
		Dialog popup = Utils.MainViewDl;
		assertTrue(popup.isShowing());
		assertSame(popup.getWindow().getDecorView(), button("Popup", "swap").getRootView());
		assertEquals(Utils.fixSizeW(400), popup.getWindow().getAttributes().width);
		assertShown("Rooms");

		// on top clearing the others, then closed
		tap(button("Popup", "swap"));
		assertFalse(popup.isShowing());
		assertTrue(Utils.MainViewDl.isShowing());
		assertSame(Utils.MainViewDl.getWindow().getDecorView(), button("Info", "done").getRootView());
		tap(button("Info", "done"));
		assertFalse(Utils.MainViewDl.isShowing());
		assertShown("Rooms");
		assertTrue(Utils.widgets.contains(Registry.getWidgetByName("Rooms", "pop")));

		// a closed screen on top is not returned to: closing Garage shows Rooms again
		idle(50);
		tap(button("Rooms", "garage"));
		tap(button("Garage", "shut"));
		assertShown("Rooms");

		// back returns to the screen shown before the screens on top
		activity.onBackPressed();
		assertShown("Home");

		tap(button("Home", "go"));
		tap(button("Rooms", "close"));
		assertShown("Home");

		tap(button("Home", "go"));
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		menu.findMenuItem("Main Screen").click();
		idle(100);
		assertShown("Home");

		// the connection manager's idle count reaching MainScreenTimeout minutes
		tap(button("Home", "go"));
		TCP.returnToMainScreenTimer = 60000 - 500;
		waitFor("the main screen after the timeout", () -> Utils.lastScreenDisplayed.screenTitle.equals("Home"));
		assertShown("Home");

		// turned to landscape, the portrait main screen gives way to its linked screen
		RuntimeEnvironment.setQualifiers("+land");
		activity.mListener.onOrientationChanged(90);
		assertShown("Wide");
	}

	private static String label(String screen, String name, int id, String releaseAction) {
		return widget("HS_Label", screen, name, id, p("Text", name), actions("Actions_DeActive", releaseAction));
	}

	private static Button button(String screen, String name) {
		return ((LabelWidget) Registry.getWidgetByName(screen, name)).button;
	}

	private static void assertShown(String title) {
		assertEquals(title, Utils.lastScreenDisplayed.screenTitle);
		assertEquals(title, Utils.MainViewRl.getChildAt(0).getTag());
		assertEquals(1, Utils.MainViewRl.getChildCount());
	}
}
