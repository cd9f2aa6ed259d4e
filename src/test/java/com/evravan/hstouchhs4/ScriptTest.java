package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.TextBoxWidget;

import org.junit.Test;

/** J20: a script action sends a text box's text as its parameter, and a label shows a script's result. */
public class ScriptTest extends AppTestBase {

	@Test
	public void runsScriptsWithParametersAndShowsTheirResult() throws Exception {
		// nine string and nine control parameters: only the first control, the text box, is set
		String params = "";
		for (int i = 0; i < 9; i++) {
			params += "<string></string>" + p("double", i == 0 ? 52 : 0);
		}
		startWithConfig(config(
				screen("Home", true),
				widget("HS_Label", "Home", "run", 51, p("Text", "Run"), actions("Actions_DeActive",
						action(58, p("ActString", "hello.vb"), p("ActScriptProc", "Main"), params))),
				widget("HS_TextBox", "Home", "entry", 52, p("Top", 100)),
				widget("HS_Label", "Home", "result", 53, p("Top", 200), p("Text", "[$SCRIPT=hello.vb|Main|x]"))));

		assertEquals("Hello from Main with x",
				((LabelWidget) Registry.getWidgetByName("Home", "result")).button.getText().toString());

		((TextBoxWidget) Registry.getWidgetByName("Home", "entry")).et.setText("front door");
		tap(((LabelWidget) Registry.getWidgetByName("Home", "run")).button);
		assertTrue(server.received().contains("RUNSCRIPT|hello.vb|Main|front door"));
	}
}
