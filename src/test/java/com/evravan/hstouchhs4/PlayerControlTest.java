/*
 * Checks that player buttons, two track bars and a playlist list box turn user input into
 * PLAYERCOMMAND strings received by the server. A copied image becomes the bars' pointer, because
 * the bars take touches only with one. Each section waits for the server to record a command, or
 * for a widget to show the server's answer, before the next step. Later steps need values from
 * earlier ones: the layout width, the volume, and the track picked from the playlist.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.hstouchhs4.component.TrackbarWidget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/** J24: player buttons, the volume and position track bars and the current playlist send PLAYERCOMMANDs. */
public class PlayerControlTest extends AppTestBase {

	/**
	 * Binds a widget to player key "Player" with second key number 1, matching the 1|1 fields of
	 * every command expected below.
	 */
	private static final String PLAYER = p("HS_Status_DeSel_KeyString", "Player") + p("HS_Status_DeSel_KeyNum2", 1);

	/**
	 * As the assertions show, a button's ActValue becomes the fourth field of the command, e.g.
	 * play's 1 gives "PLAYERCOMMAND|1|1|1|".
	 */
	private static String button(String name, int id, int action, int code) {
		return widget("HS_Label", "Player", name, id, p("Top", id * 50), p("Text", name),
				actions("Actions_Active", action(action, p("Act_sKey", "Player"), p("Act_iKey2", 1), p("ActValue", code))));
	}

	@Test
	public void buttonsVolumeAndPlaylistSendPlayerCommands() throws Exception {
		// the track bar takes touches only with a pointer image
		Files.copy(new File("src/main/res/drawable/icon.png").toPath(),
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		startWithConfig(config(
				screen("Player", true),
				button("play", 1, 128, 1),
				button("pause", 2, 130, 4),
				button("stop", 3, 136, 2),
				button("quieter", 6, 144, 5),
				widget("HS_Label", "Player", "next", 8, p("Top", 400), p("Text", "next"), actions("Actions_Active",
						action(138, p("Act_sKey", "Player"), p("Act_iKey2", 1), p("ActValue", 6)), action(90, p("ActValue", 100)))),
				widget("HS_TrackBar", "Player", "volume", 4, p("Left", 200), p("Width", 200), p("Height", 40), p("_Orientation", "Horizontal"),
						p("Minimum", 0), p("Maximum", 100), p("PointerImageFile", "thumb.png"), p("HS_Status_Ref_DeSel", -220),
						p("HS_Status_Type_DeSel", 3), PLAYER),
				widget("HS_ListBox", "Player", "playlist", 5, p("Left", 450), p("Width", 300), p("Height", 300),
						p("HS_Status_Ref_DeSel", -408), p("HS_Status_Type_DeSel", 3), PLAYER),
				widget("HS_TrackBar", "Player", "position", 7, p("Left", 200), p("Top", 100), p("Width", 200), p("Height", 40),
						p("_Orientation", "Horizontal"), p("PointerImageFile", "thumb.png"), p("HS_Status_Ref_DeSel", -225),
						p("HS_Status_Type_DeSel", 3), PLAYER)));

		// the actions after a wait run once the wait is over; the ones before it are not sent again
		tap(((LabelWidget) Registry.getWidgetByName("Player", "next")).button);
		// Idling the main looper for 200 ms lets the delayed part of next's action list run before
		// the other buttons are tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		for (String name : new String[] {"play", "pause", "stop"}) {
			tap(((LabelWidget) Registry.getWidgetByName("Player", name)).button);
		}
		waitFor("play, pause and stop", () -> server.received().containsAll(Arrays.asList(
				"PLAYERCOMMAND|1|1|1|", "PLAYERCOMMAND|1|1|4|", "PLAYERCOMMAND|1|1|2|")));
		// Exactly one copy of next's command shows that finishing the wait did not send it a
		// second time.
		assertEquals(1, server.received().stream().filter(c -> c.equals("PLAYERCOMMAND|1|1|6|")).count());

		TrackbarWidget volume = (TrackbarWidget) Registry.getWidgetByName("Player", "volume");
		// The bar starts at the player's reported volume, 40.
		assertEquals(40, volume.getValue());
		// The touch position is taken from the laid-out width, which stays 0 until layout has run.
		waitFor("the track bar laid out", () -> volume.rl.getWidth() > 0);
		// a touch in the middle of the bar sets half the volume
		touchMiddle(volume);
		// With Minimum 0 and Maximum 100, the middle of the bar maps to 50.
		waitFor("the volume", () -> server.received().contains("PLAYERCOMMAND|1|1|16|50"));
		tap(((LabelWidget) Registry.getWidgetByName("Player", "quieter")).button);
		// The value is polled because it follows the server's answer to the quieter command.
		waitFor("the volume down", () -> volume.getValue() == 45);

		clickRow((ListBoxWidget) Registry.getWidgetByName("Player", "playlist"), "Open Road by Sample Band");
		// The row reads "Open Road by Sample Band", yet the command carries only the title "Open
		// Road".
		waitFor("skip to track", () -> server.received().contains("PLAYERCOMMAND|1|1|17|Open Road"));
		// the current track's length (4:10) bounds the position bar: its middle is 125 s
		TrackbarWidget position = (TrackbarWidget) Registry.getWidgetByName("Player", "position");
		// The bar's maximum follows the newly picked track, so the touch has to wait until it
		// reaches 250.
		waitFor("the track length", () -> position.maximum == 250);
		touchMiddle(position);
		// Half of 250 is 125, the position sent for a touch at the middle.
		waitFor("the position", () -> server.received().contains("PLAYERCOMMAND|1|1|18|125"));
	}

	/**
	 * Sends a down and then an up, 50 ms apart, at half the bar's width and y 10, which acts as
	 * one tap at that point.
	 */
	private static void touchMiddle(TrackbarWidget bar) {
		float middle = bar.rl.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.rl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, 10, 0));
		bar.rl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, middle, 10, 0));
	}
}
