package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;

import com.evravan.hstouchhs4.component.LabelWidget;

import org.junit.Test;

/** J15: labels show the status of their device, and a device change push redraws only the widgets bound to it. */
public class DeviceStatusTest extends AppTestBase {

	@Test
	public void showsDeviceStatusAndRedrawsOnlyTheChangedDevice() throws Exception {
		startWithConfig(config(
				screen("Home", true),
				widget("HS_Label", "Home", "light", 11, p("HS_Status_Ref_DeSel", 1), p("HS_Status_Type_DeSel", 1)),
				widget("HS_Label", "Home", "level", 12, p("HS_Status_Ref_DeSel", 1), p("HS_Status_Type_DeSel", 3),
						p("ValueStatusModifierType", "Multiply"), p("ValueStatusModifierNumber", 2)),
				widget("HS_Label", "Home", "lock", 13, p("HS_Status_Ref_DeSel", 2), p("HS_Status_Type_DeSel", 1))));
		idle(1000);

		assertEquals("Off", text("light"));
		assertEquals("0.0", text("level"));
		assertEquals("Locked", text("lock"));

		// a local change to device 2 without a push must not show
		Registry.devMap.get("K2").Status.status = "Jammed";
		server.command("device 1 100 On");
		waitFor("device 1 redrawn", () -> text("light").equals("On"));

		assertEquals("200.0", text("level"));
		assertEquals("Locked", text("lock"));
	}

	private static String text(String name) {
		return ((LabelWidget) Registry.getWidgetByName("Home", name)).button.getText().toString();
	}
}
