/*
 * Checks a server deployment from start to finish. After connecting, the test writes a
 * configuration and a small PNG into the deploy folder, then sends two hand-made SENDFILE frames
 * whose file name climbs out of the data folder. It then starts the deployment and waits for the
 * deployed main screen. Finally it compares the stored files byte for byte with their sources, and
 * checks the selected configuration setting, the widget text, and that the hand-made frames left
 * no file.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.evravan.utils.FileUtils;
import com.evravan.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J8: the server deploys a configuration and its image; the app stores them, selects and shows it. A name leaving the data folder is refused. */
public class DeployTest extends AppTestBase {

	@Test
	public void deployedConfigurationIsStoredSelectedAndShown() throws Exception {
		startConnected();
		File xml = new File(deployDir, "cottage.xml");
		Files.write(xml.toPath(), config(screen("Cottage", true), widget("HS_Label", "Cottage", "hello", 1, p("Text", "Hi"))).getBytes(StandardCharsets.UTF_8));
		File png = new File(deployDir, "logo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 4 by 4 bitmap gives a real PNG for the image part of the deployment.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The create frame carries a base64 payload for ../evil.txt and the commit frame carries
		// none; both reach the app before the deploy command.
		server.command("raw SENDFILE|create|4|../evil.txt|QUJD");
		server.command("raw SENDFILE|commit|4|../evil.txt|");
		server.command("deploy");
		waitFor("the deployed main screen", () -> "Cottage".equals(Utils.lastScreenDisplayed.screenTitle));

		assertArrayEquals(Files.readAllBytes(xml.toPath()), Files.readAllBytes(new File(FileUtils.getActualPath("cottage.xml")).toPath()));
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(FileUtils.getActualPath("logo.png")).toPath()));
		assertEquals("cottage.xml", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("XML_PATH_1", ""));
		assertEquals("Hi", ((com.evravan.hstouchhs4.component.LabelWidget) Registry.getWidgetByName("Cottage", "hello")).button.getText().toString());
		// the frames before the deployment were handled first: nothing was written outside the data folder
		assertFalse(new File(new File(Utils.datapath).getParentFile(), "evil.txt").exists());
		assertFalse(new File(FileUtils.getActualPath("evil.txt.part")).exists());
	}
}
