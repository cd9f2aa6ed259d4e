/*
 * Builds a configuration with three list boxes on Home, a camera-action label, and two viewer
 * screens. It connects to the test server and clicks list rows, checking which screen each click
 * shows. The private list, row and click helpers read rows straight from a list box's current
 * ListView, so each step depends on the rows in the server's sample data. Back presses return to
 * Home before the next list is used.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evravan.hstouchhs4.component.ImageWidget;
import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.utils.Pair;
import com.evravan.utils.Utils;

import org.junit.Test;

/** J22: camera and energy lists open their viewer screens; a camera action and the energy graph list. */
public class CameraEnergyTest extends AppTestBase {

	@Test
	public void camerasAndEnergyOpenTheirViewers() throws Exception {
		ScreenActivity activity = startWithConfig(config(
				screen("Home", true),
				screen("CamView", false),
				screen("energy_viewer", false),
				list("cams", 71, -602, 0), list("meters", 72, -603, 0), list("graphs", 73, -603, 3),
				widget("HS_Label", "Home", "pan", 74, p("Top", 400), p("Text", "Left"),
						actions("Actions_DeActive", action(160, p("ActString", "PanLeft"), p("ActValue", 1)))),
				widget("HS_Image", "CamView", "cam", 75, p("_Camera", "0")),
				widget("HS_Label", "energy_viewer", "reading", 76, p("HS_Status_Ref_DeSel", -603))));

		assertEquals("Daily Usage", row(list("graphs"), 0).Name);
		tap(((LabelWidget) Registry.getWidgetByName("Home", "pan")).button);
		// Releasing the pan label runs its deactivate action. The wait passes once the server has
		// logged a camera action frame carrying the label's ActString and ActValue.
		waitFor("the camera action", () -> server.received().contains("CAMERAACTION|PanLeft|1"));

		click(list("cams"), 0);
		assertEquals("CamView", Utils.lastScreenDisplayed.screenTitle);
		// The image widget on CamView now holds 1, the id from the clicked camera row, in place of
		// its configured 0.
		assertEquals("1", ((ImageWidget) Registry.getWidgetByName("CamView", "cam")).Camera);

		activity.onBackPressed();
		assertEquals("Home", Utils.lastScreenDisplayed.screenTitle);
		Pair meter = row(list("meters"), 0);
		assertEquals("Basement Utility Whole House", meter.Name);
		click(list("meters"), 0);
		assertEquals("energy_viewer", Utils.lastScreenDisplayed.screenTitle);
		String shown = ((LabelWidget) Registry.getWidgetByName("energy_viewer", "reading")).button.getText().toString();
		// The meter value in the first row decides the expected text: 10_watts gives 1520.5 W, and
		// any other value gives 12.3 kWh.
		assertEquals(meter.Value.equals("10_watts") ? "1520.5 W" : "12.3 kWh", shown);

		// a graph row (its value 1 is also a camera's id) shows the energy viewer, not a camera
		activity.onBackPressed();
		click(list("graphs"), 0);
		assertEquals("energy_viewer", Utils.lastScreenDisplayed.screenTitle);
	}

	/**
	 * Places each list 100 px below the last, by id: cams (71) at Top 0, meters (72) at 100,
	 * graphs (73) at 200.
	 */
	private static String list(String name, int id, int ref, int kind) {
		return widget("HS_ListBox", "Home", name, id, p("Top", (id - 71) * 100), p("HS_Status_Ref_DeSel", ref),
				p("HS_Status_Type_DeSel", 3), p("HS_Status_DeSel_KeyNum1", kind));
	}

	private static ListBoxWidget list(String name) {
		return (ListBoxWidget) Registry.getWidgetByName("Home", name);
	}

	private static Pair row(ListBoxWidget list, int i) {
		return (Pair) list.currentListView.getItemAtPosition(i);
	}

	private static void click(ListBoxWidget list, int i) {
		ListView lv = list.currentListView;
		// Checks that the row is a Pair before clicking. performItemClick passes no view, and idle
		// lets the screen change from the click run.
		assertTrue(lv.getItemAtPosition(i) instanceof Pair);
		lv.performItemClick(null, i, i);
		idle(50);
	}
}
