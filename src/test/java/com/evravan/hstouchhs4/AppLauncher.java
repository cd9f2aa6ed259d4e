package com.evravan.hstouchhs4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from StartupActivity under Robolectric, the host here, and runs its UI thread for
 * a while; it does only the host's part. Not one of the tests: the README's start command runs it,
 * with server 1's settings on the command line:
 * -Dserver=127.0.0.1 -Dport=10200 -Duser=default -Dpass=default -Dseconds=15 -Dpicture=target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("connection_mode", System.getProperty("mode", "Server 1"))
				.putString("ip_1", System.getProperty("server", "127.0.0.1"))
				.putString("port_1", System.getProperty("port", "10200"))
				.putString("username1", System.getProperty("user", "default"))
				.putString("password1", System.getProperty("pass", "default"))
				.commit();
		Activity shown = Robolectric.buildActivity(StartupActivity.class).setup().get();
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "15"));
		while (System.currentTimeMillis() < end) {
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		String picture = System.getProperty("picture", "");
		if (!picture.equals("")) {
			View root = shown.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			FileOutputStream out = new FileOutputStream(new File(picture));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture of " + shown.getClass().getSimpleName() + " saved to " + picture);
		}
	}
}
