/*
 * Checks, in one run on a single Home screen, that widgets bound to devices send device commands
 * to the server and show what it sends back. It first writes a small pointer image for the track
 * bars and adds two level controls to device 3 in the server's data, then starts the app with
 * labels, track bars, list boxes and a drop list. Each step acts on one widget and then polls with
 * waitFor, because commands and status changes arrive asynchronously.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Spinner;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.hstouchhs4.component.TrackbarWidget;
import com.evravan.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/** J16: a control action, a dimmer track bar, a device's list and a drop list send device commands, and the server's change shows. */
public class DeviceControlTest extends AppTestBase {

	@Test
	public void controlActionAndTrackBarControlDevices() throws Exception {
		// The track bars name thumb.png as their pointer image, so the file is written to the
		// files directory before the configuration loads.
		ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_ARGB), "png",
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.png"));
		// device 3's range: -50 to 49.5
		JsonArray controls = server.data().getAsJsonArray("devices").get(2).getAsJsonObject().getAsJsonArray("Control");
		// Both added controls use ControlType 5 and ControlUse 3 with values -50 and 49.5; the
		// setback bar later takes its bounds from them, and the asserts expect 49 for the 49.5
		// end.
		for (String level : new String[] {"-50", "49.5"}) {
			controls.add(JsonParser.parseString("{\"Label\":\"" + level + "\",\"ControlType\":5,\"ControlUse\":3,\"ControlValue\":\""
					+ level + "\",\"ControlData\":\"\",\"PairType\":1,\"RangeStart\":0,\"RangeEnd\":0}"));
		}
		// The server data is changed before the app starts, so the devices the app loads already
		// carry the two added controls.
		startWithConfig(config(
				screen("Home", true),
				widget("HS_Label", "Home", "unlock", 11, p("Text", "Unlock"), actions("Actions_DeActive",
						action(55, p("ActDvEvRef", 2), p("ActControl_Value", "0"), p("ActControl_Label", "Unlock"),
								p("ActControl_Type", 5), p("ActControl_Data", ""), p("ActString", ""), p("ActStringValue", "")))),
				widget("HS_Label", "Home", "lock", 12, p("Top", 100), p("HS_Status_Ref_DeSel", 2)),
				widget("HS_TrackBar", "Home", "dimmer", 13, p("Top", 200), p("Width", 300), p("_Orientation", "Horizontal"),
						p("HS_Status_Ref_DeSel", 1), p("PointerImageFile", "thumb.png")),
				widget("HS_ListBox", "Home", "levels", 14, p("Left", 400), p("Width", 300), p("Height", 150), p("HS_Status_Ref_DeSel", 1),
						p("HS_Status_Type_DeSel", 3)),
				widget("HS_ListBox", "Home", "quiet", 15, p("Left", 400), p("Top", 200), p("Width", 300), p("Height", 150),
						p("HS_Status_Ref_DeSel", 2), p("HS_Status_Type_DeSel", 3), p("SuppressAssociationAction", true)),
				widget("HS_DropList", "Home", "preset", 16, p("Top", 300), p("HS_Status_Ref_DeSel", 1), p("HS_Status_Type_DeSel", 1),
						"<SelectText><string>Off</string><string>Low</string></SelectText>",
						"<SelectValue><string>0</string><string>25</string></SelectValue>"),
				widget("HS_TrackBar", "Home", "setback", 17, p("Top", 400), p("Width", 300), p("_Orientation", "Horizontal"),
						p("_InvertMinMax", true), p("HS_Status_Ref_DeSel", 3), p("PointerImageFile", "thumb.png"))));
		LabelWidget lock = (LabelWidget) Registry.getWidgetByName("Home", "lock");
		// Before any action, the lock label bound to device 2 shows Locked from the server's
		// initial data.
		assertEquals("Locked", lock.button.getText().toString());

		// Tapping the unlock label runs its deactivate action 55.
		tap(((LabelWidget) Registry.getWidgetByName("Home", "unlock")).button);
		// Waiting for the lock label to read Unlock shows the server applied the command and
		// pushed the change back; only then is the exact command line checked.
		waitFor("the lock's new status", () -> lock.button.getText().toString().equals("Unlock"));
		assertTrue(server.received().contains("CONTROLDEVICE|2||0|5|Unlock||"));

		// device 1's only dim control (50) bounds the bar; releasing it sends that level
		tap(((TrackbarWidget) Registry.getWidgetByName("Home", "dimmer")).rl);
		// Waiting on the device map's status text, not only on the sent command, also proves that
		// the server's reply reached the app.
		waitFor("the dimmer level", () -> Registry.devMap.get("K1").Status.status.equals("Dim 50%"));
		assertTrue(server.received().contains("SETDEVICEVALUE|1|50"));

		// a list bound by its DeSel reference sets that device; one that suppresses the association sends nothing
		clickRow((ListBoxWidget) Registry.getWidgetByName("Home", "quiet"), "Lock");
		// quiet is clicked before levels, so waiting for the levels command also gives quiet's
		// click time to send anything before the check below.
		clickRow((ListBoxWidget) Registry.getWidgetByName("Home", "levels"), "On");
		waitFor("the level", () -> server.received().contains("SETDEVICEVALUE|1|100"));
		assertFalse(server.received().stream().anyMatch(c -> c.startsWith("SETDEVICEVALUE|2|")));

		// a drop list of its own entries sets its device to the value of the one picked
		ViewGroup shown = Utils.lastScreenDisplayed.rl;
		// The drop list's Spinner is found by type among the shown screen's child views; index 1
		// picks Low, whose value is 25.
		for (int i = 0; i < shown.getChildCount(); i++) {
			if (shown.getChildAt(i) instanceof Spinner) ((Spinner) shown.getChildAt(i)).setSelection(1);
		}
		waitFor("the preset level", () -> server.received().contains("SETDEVICEVALUE|1|25"));

		// an inverted bar bounded by device 3's range: its low end is the maximum
		TrackbarWidget setback = (TrackbarWidget) Registry.getWidgetByName("Home", "setback");
		// Neither bound is in the bar's configuration: -50 and 49 come from device 3's added
		// controls.
		assertEquals(-50, setback.minimum);
		assertEquals(49, setback.maximum);
		// The tap is made only once the bar has a real width to read its position against.
		waitFor("the track bar laid out", () -> setback.rl.getWidth() > 0);
		tap(setback.rl);
		// Waiting for any device 3 command before the exact check lets a wrong value fail the
		// assertion instead of timing out.
		waitFor("the level", () -> server.received().stream().anyMatch(c -> c.startsWith("SETDEVICEVALUE|3|")));
		assertTrue(server.received().contains("SETDEVICEVALUE|3|49"));
	}
}
