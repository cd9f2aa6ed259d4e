/*
 * Loads two screens and one widget of each kind, all but one on Home, and checks what the main
 * screen shows. It counts widgets and child views and checks that the group draws first in its
 * colour. It checks that a grouped label's margin adds its own scaled Left to the group's, that
 * the widget on the other screen is registered but has no view, and that Z order follows Front. A
 * text box must also keep typed text over a redraw.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evravan.hstouchhs4.component.ImageWidget;
import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.TextBoxWidget;
import com.evravan.utils.Utils;

import org.junit.Test;

/** J10: the main screen of a loaded configuration shows its widgets, scaled to the screen. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void showsEveryWidgetTypeScaledAndOrdered() throws Exception {
		ScreenActivity activity = startWithConfig(config(
				screen("Home", true, p("Screen_BackgroundColor", 0xFF102030)),
				screen("Other", false),
				widget("WidgetGroup", "Home", "box", 1, p("Left", 100), p("Top", 50), p("Width", 400), p("Height", 200), p("BackColor", 0xFF00FF00)),
				widget("HS_Label", "Home", "title", 2, p("MemberOfGroupName", "box"), p("Left", 10), p("Top", 20), p("Text", "Hello"), p("FontColor", -1)),
				widget("HS_Image", "Home", "pic", 3, p("Left", 300), p("Top", 300), p("ZOrder", "Front")),
				widget("HS_ListBox", "Home", "list", 4, "<SelectText><string>One</string><string>Two</string></SelectText>",
						"<SelectValue><string>1</string><string>2</string></SelectValue>"),
				widget("HS_TrackBar", "Home", "slider", 5, p("_Orientation", "Horizontal")),
				widget("HS_Progress", "Home", "bar", 6, p("_Orientation", "Horizontal")),
				widget("HS_TextBox", "Home", "entry", 7, p("HS_Status_Type_DeSel", 0), p("Text", "Your name")),
				widget("HS_DropList", "Home", "drop", 8, "<SelectText><string>A</string></SelectText>", "<SelectValue><string>a</string></SelectValue>"),
				widget("HS_Label", "Other", "elsewhere", 9, p("Text", "Not here"))));

		assertEquals("Home", Utils.lastScreenDisplayed.screenTitle);
		ViewGroup shown = Utils.lastScreenDisplayed.rl;
		// Home has eight widgets and so eight child views; the widget on Other counts in neither.
		assertEquals(8, Utils.widgets.size());
		assertEquals(8, shown.getChildCount());
		// the group is drawn first, behind its members
		assertEquals(0xFF00FF00, ((ColorDrawable) shown.getChildAt(0).getBackground()).getColor());

		LabelWidget title = (LabelWidget) Registry.getWidgetByName("Home", "title");
		assertEquals("Hello", title.button.getText().toString());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.button.getLayoutParams();
		// Sizes are scaled from an 800-unit design width. Left 10 inside a group at Left 100 gives
		// round(10*sw)+round(100*sw), each rounded on its own, which can differ by one from
		// round(110*sw).
		float sw = Utils.screenWidth / 800f;
		assertEquals(Math.round(10 * sw) + Math.round(100 * sw), lp.leftMargin);
		assertEquals(View.VISIBLE, title.button.getVisibility());
		assertNotNull(Registry.getWidgetByName("Other", "elsewhere"));
		// A widget of a screen that is not shown is registered, but its view is not created, so
		// button stays null.
		assertTrue(((LabelWidget) Registry.getWidgetByName("Other", "elsewhere")).button == null);

		// the Front image draws above the Back label: the label takes no elevation
		assertTrue(title.button.getZ() <= ((ImageWidget) Registry.getWidgetByName("Home", "pic")).iv.getZ());

		// a text box shows its Text, and what the user typed stays over a redraw
		EditText entry = ((TextBoxWidget) Registry.getWidgetByName("Home", "entry")).et;
		assertEquals("Your name", entry.getText().toString());
		entry.setText("Ann");
		// Draw(false, activity) redraws the widget in place; the configured Text must not come
		// back over the typed one.
		Registry.getWidgetByName("Home", "entry").Draw(false, activity);
		assertEquals("Ann", entry.getText().toString());
	}
}
