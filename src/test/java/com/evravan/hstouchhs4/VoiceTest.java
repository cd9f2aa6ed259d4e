/*
 * Taps a label with action 103, checks that it starts speech recognition for a result, feeds back
 * two candidate phrases and expects the server to receive the first as a VOICECOMMAND. It also
 * checks that no CAMERAACTION frame has reached the server.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

/** J27: the voice prompt action starts speech recognition and sends the phrase heard to the server. */
public class VoiceTest extends AppTestBase {

	@Test
	public void sendsTheRecognisedPhrase() throws Exception {
		ScreenActivity activity = startWithConfig(config(
				screen("Home", true),
				widget("HS_Label", "Home", "speak", 2, p("Text", "Speak"), actions("Actions_Active", action(103)))));
		// The test expects Utils.majorVersion to be 3 once this configuration has loaded.
		assertEquals(3, Utils.majorVersion);

		tap(((LabelWidget) Registry.getWidgetByName("Home", "speak")).button);
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("lights on", "light son")));
		// Returns RESULT_OK with two candidates in EXTRA_RESULTS; only the first, lights on,
		// should reach the server.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		waitFor("the phrase", () -> server.received().contains("VOICECOMMAND|lights on"));
		// the voice prompt no longer runs into the camera action below it
		for (String frame : server.received()) assertFalse(frame, frame.startsWith("CAMERAACTION"));
	}
}
