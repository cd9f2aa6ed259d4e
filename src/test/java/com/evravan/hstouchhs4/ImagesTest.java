/*
 * Checks that an image widget shows a file from the app's files directory at its own size, and an
 * image fetched over HTTP scaled to the widget. It writes a 30 by 20 PNG to the files directory,
 * serves a 64 by 48 PNG from a local JDK HttpServer, starts a screen with one widget of each kind
 * and waits for each ImageView to get a drawable. The server is stopped in finally, so a failed
 * assertion does not leave it bound.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evravan.hstouchhs4.component.ImageWidget;
import com.evravan.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J14: images of a data folder file and of a URL are loaded in the background and shown, the
 * file at its own size, the URL's scaled to the widget.
 */
public class ImagesTest extends AppTestBase {

	@Test
	public void showsImagesFromTheDataFolderAndFromAUrl() throws Exception {
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.png").toPath(), png(30, 20));
		byte[] served = png(64, 48);
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, and the widget's URL reads it back through
		// getAddress().getPort().
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/x.png", exchange -> {
			requests.incrementAndGet();
			// The body length is sent up front, so the client gets a fixed-length response.
			exchange.sendResponseHeaders(200, served.length);
			exchange.getResponseBody().write(served);
			exchange.close();
		});
		http.start();
		try {
			startWithConfig(config(screen("Home", true),
					widget("HS_Image", "Home", "pic", 1, p("ImageFile", "pic.png")),
					widget("HS_Image", "Home", "web", 2, p("Top", 100),
							p("ImageFileURL", "http://127.0.0.1:" + http.getAddress().getPort() + "/x.png"))));

			Bitmap pic = shownBitmap("pic");
			assertEquals(30, pic.getWidth());
			assertEquals(20, pic.getHeight());
			Bitmap web = shownBitmap("web");
			// The expected sizes go through the same Utils size helpers the app uses for widgets,
			// so the check holds on any screen size; they are not the served 64 by 48.
			assertEquals(Utils.fixSizeW(100), web.getWidth());
			assertEquals(Utils.fixSizeH(40), web.getHeight());
			// At least one request is required, since the image may be fetched more than once.
			assertTrue(requests.get() >= 1);
		} finally {
			http.stop(0);
		}
	}

	private static Bitmap shownBitmap(String name) throws Exception {
		ImageView iv = ((ImageWidget) Registry.getWidgetByName("Home", name)).iv;
		// Loading runs in the background, so this polls until a drawable is set, then reads its
		// bitmap.
		waitFor("the image of " + name, () -> iv.getDrawable() != null);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}
}
