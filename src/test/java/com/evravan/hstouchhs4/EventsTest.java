/*
 * Checks the two ways the app triggers an event: a list box bound to reference -601, where picking
 * a group and then an event asks for confirmation, and a label's action 57. In both cases the test
 * waits until the server has logged the matching TRIGGEREVENT line.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18: the events list runs an event after confirmation, and an event action runs one directly. */
public class EventsTest extends AppTestBase {

	@Test
	public void listAndActionTriggerEvents() throws Exception {
		startWithConfig(config(
				screen("Home", true),
				widget("HS_ListBox", "Home", "events", 31, p("Height", 300), p("HS_Status_Ref_DeSel", -601), p("HS_Status_Type_DeSel", 3)),
				widget("HS_Label", "Home", "away", 32, p("Top", 400), p("Text", "Away"),
						actions("Actions_DeActive", action(57, p("ActDvEvRef", 2), p("ActString", "Away Mode"))))));
		ListBoxWidget list = (ListBoxWidget) Registry.getWidgetByName("Home", "events");

		// Lighting opens a group; picking the event row inside it shows the confirmation dialog
		// instead of sending at once.
		clickRow(list, "Lighting");
		clickRow(list, "All Lights Off");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Run Event?", shadowOf(dialog).getMessage().toString());
		// Confirming with the positive button is what lets the command reach the server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the event run", () -> server.received().contains("TRIGGEREVENT|1|All Lights Off"));

		// The action's ActDvEvRef 2 and its ActString go into the command without any dialog.
		tap(((LabelWidget) Registry.getWidgetByName("Home", "away")).button);
		waitFor("the action's event run", () -> server.received().contains("TRIGGEREVENT|2|Away Mode"));
	}

}
