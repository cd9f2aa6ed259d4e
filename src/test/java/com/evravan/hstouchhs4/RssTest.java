package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;

import com.evravan.hstouchhs4.component.LabelWidget;

import org.junit.Test;

/** J21: a label shows a row of an RSS item, follows the server's changes and steps through the rows. */
public class RssTest extends AppTestBase {

	private static final String URL = "http://news.example/feed.xml";

	@Test
	public void showsRssRowsAndFollowsChanges() throws Exception {
		startWithConfig(config(
				screen("Home", true),
				widget("HS_Label", "Home", "news", 61, p("Width", 400), p("HS_Status_Ref_DeSel", -500), p("RSSURLDeSel", URL),
						p("RSSTableDeSel", "channel"), p("RSSItemDeSel", "title"), p("RSSRowDeSel", 1)),
				widget("HS_Label", "Home", "first", 62, p("Top", 100), p("Text", "First"),
						actions("Actions_DeActive", action(44, p("ActControlID", 61), p("ActString", "0")))),
				widget("HS_Label", "Home", "next", 63, p("Top", 200), p("Text", "Next"),
						actions("Actions_DeActive", action(46, p("ActControlID", 61))))));
		assertEquals("Second headline", text("news"));

		server.command("rss " + URL + "|channel|title|Alpha\u0004Beta");
		waitFor("the changed feed", () -> text("news").equals("Beta"));

		tap(label("first").button);
		assertEquals("Alpha", text("news"));
		tap(label("next").button);
		assertEquals("Beta", text("news"));
		// past the last row the label starts again at the first
		tap(label("next").button);
		assertEquals("Alpha", text("news"));
	}

	private static LabelWidget label(String name) {
		return (LabelWidget) Registry.getWidgetByName("Home", name);
	}

	private static String text(String name) {
		return label(name).button.getText().toString();
	}
}
