/*
 * Drives a Home screen whose labels are bound to thermostat values by status references, checks
 * the texts they show, then taps two action labels and checks the THERMOSTATCOMMAND frames the
 * server receives. After the heat set point tap, the test waits until Registry.thermMap holds a
 * new Therm_1 object and the heat label redraws with the new value.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.Thermostat;

import org.junit.Test;

/** J19: labels show a thermostat's values, and raising the heat set point goes to the server and comes back. */
public class ThermostatTest extends AppTestBase {

	@Test
	public void showsThermostatValuesAndRaisesTheHeatSetPoint() throws Exception {
		startWithConfig(config(
				screen("Home", true),
				therm("temp", 41, -100), therm("heat", 42, -110), therm("mode", 43, -130), therm("fan", 44, -150),
				widget("HS_Label", "Home", "warmer", 45, p("Top", 300), p("Text", "+"), actions("Actions_DeActive",
						action(153, p("Act_sKey", "Therm"), p("Act_iKey1", 1), p("Act_iKey2", 1), p("ActValue", 1)))),
				widget("HS_Label", "Home", "fan on", 46, p("Top", 350), p("Text", "Fan"), actions("Actions_DeActive",
						action(150, p("Act_sKey", "Therm"), p("Act_iKey1", 1), p("Act_iKey2", 1), p("ActValue", 1))))));

		// the order of Constants.Therm_Assoc: temperature, heat, cool, mode set, mode, fan set, ...
		assertEquals("70.5", text("temp"));
		assertEquals("68", text("heat"));
		assertEquals("Heat", text("mode"));
		assertEquals("Auto", text("fan"));

		// Kept so the test can compare by identity: the server's change is detected when
		// Registry.thermMap holds a different object, not when a field changes.
		Thermostat before = Registry.thermMap.get("Therm_1");
		tap(((LabelWidget) Registry.getWidgetByName("Home", "warmer")).button);
		// One tap on a heat set point shown as 68 gives 69.0, so action 153 with ActValue 1 raises
		// it by one; the fields sent as -1 stay unchanged.
		assertTrue(server.received().contains("THERMOSTATCOMMAND|Therm|1|1|69.0|-1|-1|-1|-1"));
		waitFor("the server's thermostat change", () -> Registry.thermMap.get("Therm_1") != before);
		assertEquals(69, Registry.thermMap.get("Therm_1").Sensors.get("K1").Current_HeatSet);
		waitFor("the heat label", () -> text("heat").equals("69"));

		// the fan mode goes in the fan's place, the rest unchanged
		tap(((LabelWidget) Registry.getWidgetByName("Home", "fan on")).button);
		// The fields after Therm|1|1 are heat, cool, mode, fan and hold. Action 150 puts 1 in the
		// fourth of them and leaves heat at -1, so the fan tap does not resend the heat set point.
		assertTrue(server.received().contains("THERMOSTATCOMMAND|Therm|1|1|-1|-1|-1|1|-1"));
	}

	/**
	 * Builds a label bound to sensor 1 of thermostat Therm 1, with the given status reference. Top
	 * grows by 50 for each id above 40, so temp (41) gets Top 50 and fan (44) gets Top 200.
	 */
	private static String therm(String name, int id, int ref) {
		return widget("HS_Label", "Home", name, id, p("Top", (id - 40) * 50), p("HS_Status_Ref_DeSel", ref),
				p("HS_Status_DeSel_KeyString", "Therm"), p("HS_Status_DeSel_KeyNum1", 1), p("HS_Status_DeSel_KeyNum2", 1));
	}

	/**
	 * The lookup is cast to LabelWidget, so a widget of any other type fails here with
	 * ClassCastException.
	 */
	private static String text(String name) {
		return ((LabelWidget) Registry.getWidgetByName("Home", name)).button.getText().toString();
	}
}
