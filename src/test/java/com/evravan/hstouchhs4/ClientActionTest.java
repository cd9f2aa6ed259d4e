package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.utils.Utils;

import org.junit.Test;

/** J26: CLIENTACTION pushes run actions given by number or by name, on the widget "screen:widget" names. */
public class ClientActionTest extends AppTestBase {

	@Test
	public void runsActionsPushedByTheServer() throws Exception {
		startWithConfig(config(
				screen("Home", true),
				screen("Other", false),
				widget("HS_Label", "Home", "status", 2, p("Text", "Idle")),
				widget("HS_Label", "Other", "title", 3, p("Text", "Other screen"))));
		LabelWidget status = (LabelWidget) Registry.getWidgetByName("Home", "status");
		assertEquals("Idle", status.button.getText().toString());

		// 45 = Control_Set_Text: "screen:widget:text" names the widget and the text
		server.command("action 45|Home:status:Hello|");
		waitFor("the text set", () -> status.button.getText().toString().equals("Hello"));

		server.command("action Screen_Show_Only|Other|");
		waitFor("the other screen", () -> Utils.lastScreenDisplayed.screenTitle.equals("Other"));
		assertEquals("Other screen", ((LabelWidget) Registry.getWidgetByName("Other", "title")).button.getText().toString());
	}
}
