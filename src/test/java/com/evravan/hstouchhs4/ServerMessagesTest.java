/*
 * Checks three server-driven effects on a running screen: a $TIME label filled with the current
 * time, and a broadcast that raises both a titled dialog and one notification. The third is a wav
 * command naming a local file, which the app copies into its cache. Each effect is polled with
 * waitFor because it comes from a server push handled asynchronously.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** J9: server pushes: a broadcast message shows a dialog and a notification, a spoken wav is stored, and the clock label ticks. */
public class ServerMessagesTest extends AppTestBase {

	@Test
	public void broadcastWavAndTimeLabel() throws Exception {
		startWithConfig(config(screen("Home", true), widget("HS_Label", "Home", "clock", 1, p("Text", "$TIME"))));
		Button clock = ((LabelWidget) Registry.getWidgetByName("Home", "clock")).button;
		// The expected text is now formatted in the device's short time style, the same form the
		// label must show.
		waitFor("the time in the label", () -> clock.getText().toString().equals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date())));

		server.command("broadcast Hello|00.00:00:05");
		waitFor("the message dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Message".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is the text before the bar in the broadcast command.
		assertEquals("Hello", shadowOf(message).getMessage().toString());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// A single notification shows the broadcast was posted once.
		assertEquals(1, shown.size());
		assertEquals("Hello", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

		File wav = tmp.newFile("say.wav");
		byte[] sound = "RIFF....WAVEfmt fake sound".getBytes("US-ASCII");
		Files.write(wav.toPath(), sound);
		server.command("wav " + wav.getAbsolutePath());
		// The copy lives at cache/speakwav.wav in the data folder; byte-for-byte equality shows
		// the content arrived unchanged.
		File stored = new File(FileUtils.getActualPath("cache/speakwav.wav"));
		waitFor("the stored wav", () -> stored.isFile() && Arrays.equals(sound, Files.readAllBytes(stored.toPath())));
	}
}
