/*
 * Builds a Home screen whose AppData record sets the global variable room to Kitchen, plus widgets
 * whose tap actions change other widgets chosen by ActControlID. The test checks the replaced
 * texts at startup, then taps garage, off and on in turn and checks the note, the entry text and
 * the lamp's visibility. The second tap on off shows that action 51 disabled off itself.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.TextBoxWidget;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * J13: actions on widgets (161 set variable, 45 set text, 53/54 append/clear text, 40/50 hide/show,
 * 51/52 disable/enable) and the [#name], $DATE and $TIME replacements in labels.
 */
public class WidgetActionsTest extends AppTestBase {

	@Test
	public void actionsChangeOtherWidgets() throws Exception {
		// Read before startup, so the clock label, which is formatted during startup, matches
		// either this reading or the one taken after it.
		String before = now();
		startWithConfig(config(
				"<anyType><objtype>AppData</objtype>" + p("DefaultWidth", 800) + p("DefaultHeight", 480) + p("FontScaling", 1)
						+ p("Name", "room") + p("Value", "Kitchen") + "</anyType>",
				screen("Home", true),
				widget("HS_Label", "Home", "title", 1, p("Text", "Room: [#room]")),
				widget("HS_Label", "Home", "clock", 2, p("Text", "$DATE $TIME")),
				widget("HS_Label", "Home", "note", 3, p("Text", "-")),
				widget("HS_TextBox", "Home", "entry", 4),
				widget("HS_Label", "Home", "lamp", 5, p("Text", "Lamp")),
				widget("HS_Label", "Home", "garage", 6, p("Text", "Garage"), actions("Actions_DeActive",
						action(161, p("ActString", "room"), p("ActStringValue", "Garage")),
						action(45, p("ActControlID", 3), p("ActString", "Welcome to [#room]")))),
				widget("HS_Label", "Home", "off", 7, p("Text", "Off"), actions("Actions_DeActive",
						action(53, p("ActControlID", 4), p("ActString", "12")),
						action(40, p("ActControlID", 5)),
						action(51, p("ActControlID", 7)))),
				widget("HS_Label", "Home", "on", 8, p("Text", "On"), actions("Actions_DeActive",
						action(54, p("ActControlID", 4)),
						action(50, p("ActControlID", 5)),
						action(52, p("ActControlID", 7))))));
		String clock = text("clock");
		// Accepts both readings, since the minute can roll over while the screen loads.
		assertTrue(clock, clock.equals(before) || clock.equals(now()));
		assertEquals("Room: Kitchen", text("title"));
		EditText entry = ((TextBoxWidget) Registry.getWidgetByName("Home", "entry")).et;

		// 161 sets the variable and redraws the labels that show it
		tap(button("garage"));
		// Action 45 runs after 161 in the same tap, so [#room] in its text already reads Garage.
		assertEquals("Welcome to Garage", text("note"));
		// The title's redraw is polled for, because the test does not expect it to be done when
		// tap returns.
		waitFor("the labels redrawn with the new value", () -> text("title").equals("Room: Garage"));

		tap(button("off"));
		assertEquals("12", entry.getText().toString());
		assertEquals(View.INVISIBLE, button("lamp").getVisibility());
		tap(button("off"));
		// The first off tap ran action 51 on control 7, which is off itself, so this tap must not
		// append 12 a second time.
		assertEquals("disabled: no second append", "12", entry.getText().toString());

		tap(button("on"));
		// Action 54 clears the entry, 50 shows the lamp and 52 re-enables off, so the next off tap
		// appends 12 again.
		assertEquals("", entry.getText().toString());
		assertEquals(View.VISIBLE, button("lamp").getVisibility());
		tap(button("off"));
		assertEquals("12", entry.getText().toString());
	}

	/**
	 * Formats the date and time in the default locale's SHORT styles, joined by one space, which
	 * is the form the test expects for $DATE $TIME.
	 */
	private static String now() {
		Date d = new Date();
		return DateFormat.getDateInstance(DateFormat.SHORT).format(d) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(d);
	}

	private static Button button(String name) {
		return ((LabelWidget) Registry.getWidgetByName("Home", name)).button;
	}

	private static String text(String name) {
		return button(name).getText().toString();
	}
}
