/*
 * Checks that labels and a progress bar bound to the player show its state from the server at
 * start, then update after player commands are tapped. The player record in the server data is
 * edited before the configuration loads, so those values are what the widgets first show. The
 * builders below stack status labels down the left and command buttons at left 400, each at a Top
 * of id × 50. The answers to the commands arrive later, so the final state is polled with waitFor
 * rather than asserted right after the taps.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ProgressWidget;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * J25: labels bound to the player show its state and follow the MUSICCHANGE pushes that answer
 * player commands. Music status references are numbered as Constants.Music_Assoc (-240 title).
 */
public class NowPlayingTest extends AppTestBase {

	/**
	 * Binds a widget to the player whose key string is "Player" and whose second key number is 1;
	 * the status labels and the progress bar all append it.
	 */
	private static final String PLAYER = p("HS_Status_DeSel_KeyString", "Player") + p("HS_Status_DeSel_KeyNum2", 1);

	private static String status(String name, int id, int ref) {
		return widget("HS_Label", "Now Playing", name, id, p("Top", id * 50), p("HS_Status_Ref_DeSel", ref), PLAYER);
	}

	/**
	 * Builds a label whose press action carries the same player keys and the command code in
	 * ActValue.
	 */
	private static String button(String name, int id, int action, int code) {
		return widget("HS_Label", "Now Playing", name, id, p("Left", 400), p("Top", id * 50), p("Text", name),
				actions("Actions_Active", action(action, p("Act_sKey", "Player"), p("Act_iKey2", 1), p("ActValue", code))));
	}

	@Test
	public void labelsFollowThePlayer() throws Exception {
		// The first player in the server data gets a 240 track length and a position of 60 before
		// startup, so the bar must start at 60 of 240.
		JsonObject player = server.data().getAsJsonArray("players").get(0).getAsJsonObject();
		player.addProperty("c10_Track_Length", 240);
		player.addProperty("b02_PlayerPosition", 60);
		startWithConfig(config(
				screen("Now Playing", true),
				status("title", 1, -240),
				status("state", 2, -200),
				status("volume", 3, -220),
				status("zone", 4, -301),
				button("next", 5, 138, 6),
				button("play", 6, 128, 1),
				button("louder", 7, 142, 12),
				widget("HS_Progress", "Now Playing", "position", 8, p("_Orientation", "Horizontal"),
						p("HS_Status_Ref_DeSel", -225), p("HS_Status_Type_DeSel", 3), PLAYER)));

		// The title is still empty and the player stopped until a command changes them.
		assertEquals("", text("title"));
		assertEquals("Stopped", text("state"));
		assertEquals("40", text("volume"));
		assertEquals("Living Room", text("zone"));
		// a bar on the position reads the track length as its maximum
		ProgressWidget position = (ProgressWidget) Registry.getWidgetByName("Now Playing", "position");
		assertEquals(60, position.value);
		assertEquals(240, position.maximum);

		for (String name : new String[] {"next", "play", "louder"}) {
			tap(((LabelWidget) Registry.getWidgetByName("Now Playing", name)).button);
		}
		waitFor("the player's new state", () -> text("title").equals("Blue Morning") && text("state").equals("Playing")
				&& text("volume").equals("45"));
		// The zone is not touched by any of the commands and keeps its first value.
		assertEquals("Living Room", text("zone"));
	}

	private static String text(String name) {
		return ((LabelWidget) Registry.getWidgetByName("Now Playing", name)).button.getText().toString();
	}
}
