/*
 * Opens one passcode-protected screen three times: with a wrong code, with the right one, and
 * again inside and then past the timeout. Going from Home to Secret first shows the Passcode
 * screen in a dialog over Home, and the text box is checked when OK closes that dialog. The main
 * looper's clock is advanced so that later visits fall inside and then outside the five-minute
 * PasscodeTimeout. Each step relies on the state the one before it left, so the order matters.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.TextBoxWidget;
import com.evravan.utils.Utils;

import java.time.Duration;

import org.junit.Test;

/**
 * J12: a screen with a passcode is opened through the Passcode screen: a wrong code returns to
 * the previous screen, the right one opens it, and within PasscodeTimeout minutes it is not asked
 * again.
 */
public class PasscodeTest extends AppTestBase {

	@Test
	public void asksThePasscodeOnceWithinTheTimeout() throws Exception {
		ScreenActivity activity = startWithConfig(config(
				"<anyType><objtype>AppData</objtype>" + p("DefaultWidth", 800) + p("DefaultHeight", 480) + p("FontScaling", 1)
						+ p("PasscodeTimeout", 5) + "</anyType>",
				screen("Home", true), screen("Secret", false, p("Passcode", "1234")),
				screen("Passcode", false, p("Width", 300), p("Height", 200)),
				widget("HS_Label", "Home", "lock", 1, p("Text", "Lock"),
						actions("Actions_DeActive", action(60, p("ActString", "Secret")))),
				widget("HS_TextBox", "Passcode", "code", 2),
				widget("HS_Label", "Passcode", "ok", 3, p("Text", "OK"),
						actions("Actions_DeActive", action(80, p("ActString", "Passcode"))))));
		TextBoxWidget code = (TextBoxWidget) Registry.getWidgetByName("Passcode", "code");

		tap(button("Home", "lock"));
		assertTrue(Utils.MainViewDl.isShowing());
		// The text box's root view is the dialog's decor view. This shows the Passcode screen is
		// drawn inside the dialog and not in place of Home.
		assertSame(Utils.MainViewDl.getWindow().getDecorView(), code.et.getRootView());
		assertEquals("Home", Utils.lastScreenDisplayed.screenTitle);

		code.et.setText("9999");
		tap(button("Passcode", "ok"));
		// A wrong code closes the dialog and leaves Home shown, without opening Secret.
		assertFalse(Utils.MainViewDl.isShowing());
		assertEquals("Home", Utils.lastScreenDisplayed.screenTitle);

		tap(button("Home", "lock"));
		assertTrue(Utils.MainViewDl.isShowing());
		code.et.setText("1234");
		tap(button("Passcode", "ok"));
		assertFalse(Utils.MainViewDl.isShowing());
		assertEquals("Secret", Utils.lastScreenDisplayed.screenTitle);
		// Once the right code is accepted, the box is emptied so the next prompt starts blank.
		assertEquals("", code.et.getText().toString());

		// a minute later the code is not asked again
		activity.onBackPressed();
		assertEquals("Home", Utils.lastScreenDisplayed.screenTitle);
		// One minute is inside the five-minute timeout, so the tap opens Secret directly, with no
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		tap(button("Home", "lock"));
		assertFalse(Utils.MainViewDl.isShowing());
		assertEquals("Secret", Utils.lastScreenDisplayed.screenTitle);

		// past the timeout it is
		activity.onBackPressed();
		// Six more minutes makes seven since the code was accepted, beyond five, so the Passcode
		// dialog is shown over Home again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		tap(button("Home", "lock"));
		assertTrue(Utils.MainViewDl.isShowing());
		assertEquals("Home", Utils.lastScreenDisplayed.screenTitle);
	}

	private static Button button(String screen, String name) {
		return ((LabelWidget) Registry.getWidgetByName(screen, name)).button;
	}
}
