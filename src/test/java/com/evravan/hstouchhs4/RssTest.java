package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.utils.Pair;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J21: a label shows a row of an RSS item and a list box all its rows; both follow the server's changes, the label steps through the rows. */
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
						actions("Actions_DeActive", action(46, p("ActControlID", 61)))),
				widget("HS_ListBox", "Home", "feed", 64, p("Left", 400), p("Width", 300), p("Height", 300), p("HS_Status_Ref_DeSel", -500),
						p("HS_Status_Type_DeSel", 3), p("RSSURLDeSel", URL), p("RSSTableDeSel", "channel"), p("RSSItemDeSel", "title")),
				widget("HS_Label", "Home", "tagged", 65, p("Top", 300), p("Text", "[$RSS]"), p("HS_Status_Ref_DeSel", -500),
						p("HS_Status_Type_DeSel", 0), p("RSSURLDeSel", URL), p("RSSTableDeSel", "channel"), p("RSSItemDeSel", "title"),
						p("BackColor", 0xFF0000FF), p("BackColorSelected", 0xFFFF0000))));
		assertEquals("Second headline", text("news"));
		assertEquals("[First headline, Second headline, Third headline]", rows().toString());

		server.command("rss " + URL + "|channel|title|Alpha\u0004Beta");
		waitFor("the changed feed", () -> text("news").equals("Beta") && rows().toString().equals("[Alpha, Beta]"));
		// a label that is not pressed is redrawn in its normal colours
		assertEquals(0xFF0000FF, ((ColorDrawable) label("tagged").button.getBackground()).getColor());

		tap(label("first").button);
		assertEquals("Alpha", text("news"));
		tap(label("next").button);
		assertEquals("Beta", text("news"));
		// past the last row the label starts again at the first
		tap(label("next").button);
		assertEquals("Alpha", text("news"));
	}

	/** The rows of the list box that its RSS properties bind. */
	private static List<String> rows() {
		ListView lv = ((ListBoxWidget) Registry.getWidgetByName("Home", "feed")).currentListView;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof Pair) rows.add(((Pair) lv.getItemAtPosition(i)).Name);
		}
		return rows;
	}

	private static LabelWidget label(String name) {
		return (LabelWidget) Registry.getWidgetByName("Home", name);
	}

	private static String text(String name) {
		return label(name).button.getText().toString();
	}
}
