package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ProgressWidget;
import com.evravan.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/** J15: labels and gauges show the status of their device, and a device change push redraws only the widgets bound to it. */
public class DeviceStatusTest extends AppTestBase {

	@Test
	public void showsDeviceStatusAndRedrawsOnlyTheChangedDevice() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB), "png", new File(files, "dial.png"));
		ImageIO.write(new BufferedImage(10, 100, BufferedImage.TYPE_INT_ARGB), "png", new File(files, "needle.png"));
		// device 3 reads 21.5
		startWithConfig(config(
				screen("Home", true),
				widget("HS_Label", "Home", "light", 11, p("HS_Status_Ref_DeSel", 1), p("HS_Status_Type_DeSel", 1)),
				widget("HS_Label", "Home", "level", 12, p("HS_Status_Ref_DeSel", 1), p("HS_Status_Type_DeSel", 3),
						p("ValueStatusModifierType", "Multiply"), p("ValueStatusModifierNumber", 2)),
				widget("HS_Label", "Home", "lock", 13, p("HS_Status_Ref_DeSel", 2), p("HS_Status_Type_DeSel", 1)),
				widget("HS_Label", "Home", "share", 14, p("HS_Status_Ref_DeSel", 3), p("HS_Status_Type_DeSel", 3),
						p("ValueStatusModifierType", "Divide"), p("ValueStatusModifierNumber", 20)),
				widget("HS_Label", "Home", "page", 15, p("_IsHTML", true), p("HS_Status_Ref_DeSel", 3), p("HS_Status_Type_DeSel", 3)),
				widget("HS_Label", "Home", "icon", 16, p("_IsHTML", true), p("HS_Status_Ref_DeSel", 3), p("HS_Status_Type_DeSel", 2)),
				gauge("dial", 17, p("ImageBackgroundFile", "dial.png"), p("ImagePointerFile", "needle.png")),
				gauge("bare", 18, p("ImagePointerFile", "needle.png")),
				gauge("blank", 19, p("ImageBackgroundFile", "dial.png"))));
		idle(1000);

		assertEquals("Off", text("light"));
		assertEquals("0.0", text("level"));
		assertEquals("Locked", text("lock"));
		assertEquals("1.075", text("share"));
		// both HTML labels show; the numeric one as its page
		List<String> pages = new ArrayList<String>();
		ViewGroup shown = Utils.lastScreenDisplayed.rl;
		for (int i = 0; i < shown.getChildCount(); i++) {
			if (!(shown.getChildAt(i) instanceof WebView)) continue;
			ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) shown.getChildAt(i)).getLastLoadDataWithBaseURL();
			pages.add(page == null ? "-" : page.data);
		}
		assertEquals("[21.5, -]", pages.toString());
		// 21.5 on a 10 to 30 gauge stops within a step of the middle: upright, as wide as the scaled needle
		ProgressWidget dial = (ProgressWidget) Registry.getWidgetByName("Home", "dial");
		assertEquals((int) (10 * (double) dial.width / 200), dial.pointer.getLayoutParams().width);
		// without a background the needle shows unscaled; without a needle the dial shows alone
		assertNotNull(((ProgressWidget) Registry.getWidgetByName("Home", "bare")).pointer.getParent());
		assertNotNull(((ProgressWidget) Registry.getWidgetByName("Home", "blank")).rl.getParent());

		// a local change to device 2 without a push must not show
		Registry.devMap.get("K2").Status.status = "Jammed";
		server.command("device 1 100 On");
		waitFor("device 1 redrawn", () -> text("light").equals("On"));

		assertEquals("200.0", text("level"));
		assertEquals("Locked", text("lock"));
	}

	private static String gauge(String name, int id, String... images) {
		return widget("HS_Progress", "Home", name, id, p("Width", 100), p("Height", 100), p("_Format", "Gauge"),
				p("Minimum", 10), p("Maximum", 30), p("HS_Status_Ref_DeSel", 3), p("HS_Status_Type_DeSel", 3), String.join("", images));
	}

	private static String text(String name) {
		return ((LabelWidget) Registry.getWidgetByName("Home", name)).button.getText().toString();
	}
}
