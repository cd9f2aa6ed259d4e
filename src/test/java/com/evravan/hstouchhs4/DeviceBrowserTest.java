/*
 * Drives a device browser list box on Home through label taps and row clicks. A rooms label
 * switches it to the second location level, and row clicks descend to a control whose frame the
 * server must log. Two taps on a back label climb up again, and a lock device then opens
 * LockPanel, the screen that lists Lock among its Device_Types.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.utils.Utils;

import org.junit.Test;

/** J17: the device browser list walks locations, devices and controls, and opens a device type's screen. */
public class DeviceBrowserTest extends AppTestBase {

	@Test
	public void browsesToAControlAndOpensTheDeviceTypeScreen() throws Exception {
		startWithConfig(config(
				screen("Home", true),
				screen("LockPanel", false, p("Device_Types", "Thermostat#:#Lock")),
				widget("HS_ListBox", "Home", "devices", 21, p("Height", 300), p("HS_Status_Ref_DeSel", -600), p("HS_Status_Type_DeSel", 3)),
				widget("HS_Label", "Home", "back", 22, p("Top", 400), p("Text", "Back"),
						actions("Actions_DeActive", action(59, p("ActControlID", 21)))),
				widget("HS_Label", "Home", "rooms", 25, p("Left", 400), p("Top", 100), p("Text", "Rooms"),
						actions("Actions_DeActive", action(62, p("ActControlID", 21), p("ActString", "location 2")))),
				widget("HS_Label", "LockPanel", "state", 23, p("HS_Status_Ref_DeSel", 99))));
		ListBoxWidget list = (ListBoxWidget) Registry.getWidgetByName("Home", "devices");

		clickRow(list, "First Floor");
		// the rooms mode shows the list of the second location level
		tap(((LabelWidget) Registry.getWidgetByName("Home", "rooms")).button);
		// Tapping rooms runs its action on list 21 with ActString location 2, which should make
		// lvDevicesLocations2 the shown list.
		assertSame(list.lvDevicesLocations2, list.currentListView);
		clickRow(list, "First Floor");
		clickRow(list, "Kitchen");
		clickRow(list, "Ceiling Light");
		clickRow(list, "On");
		waitFor("the control sent", () -> server.received().contains("CONTROLDEVICE|1||100|5|On||"));

		// back to the devices, then to the locations, then into the hall's lock
		LabelWidget back = (LabelWidget) Registry.getWidgetByName("Home", "back");
		tap(back.button);
		tap(back.button);
		clickRow(list, "Hall");
		clickRow(list, "Front Door Lock");
		assertEquals("LockPanel", Utils.lastScreenDisplayed.screenTitle);
		LabelWidget state = (LabelWidget) Registry.getWidgetByName("LockPanel", "state");
		// Opening the device's screen repoints the state label from its configured reference 99 to
		// the lock's reference 2, so the label shows the lock's status.
		assertEquals(2, state.hsStatusRefDeSel);
		assertEquals("Locked", state.button.getText().toString());
	}

}
