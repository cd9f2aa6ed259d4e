/*
 * Walks the music library list box bound to reference -409 through its levels by clicking rows,
 * checking each list's names and the level label. A label with action 111 returns to the
 * categories and one with action 113 goes back a level; both carry the PLAYER keys. Picking a
 * track must send PLAYMUSIC, switch to the Now Playing screen and show the track title on the
 * label there bound to -240.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evravan.hstouchhs4.component.LabelWidget;
import com.evravan.hstouchhs4.component.ListBoxWidget;
import com.evravan.utils.Pair;
import com.evravan.utils.Utils;

import org.junit.Test;

/** J23: the music library list: categories, artists, albums, playlists, tracks; a track plays and shows "Now Playing". */
public class MusicLibraryTest extends AppTestBase {

	/**
	 * Player key, second key 1 and control 10, joined into one property string so that the same
	 * keys can be added to both actions.
	 */
	private static final String PLAYER = p("Act_sKey", "Player") + p("Act_iKey2", 1) + p("ActControlID", 10);

	@Test
	public void browsesTheLibraryAndPlaysATrack() throws Exception {
		startWithConfig(config(
				screen("Music", true),
				screen("Now Playing", false),
				widget("HS_ListBox", "Music", "library", 10, p("Width", 300), p("Height", 300), p("HS_Status_Ref_DeSel", -409),
						p("HS_Status_Type_DeSel", 3), p("HS_Status_DeSel_KeyString", "Player"), p("HS_Status_DeSel_KeyNum2", 1),
						p("HS_Status_DeSel_ID", 11)),
				widget("HS_Label", "Music", "level", 11, p("Top", 320)),
				widget("HS_Label", "Music", "mode", 12, p("Left", 400), p("Text", "Categories"),
						actions("Actions_Active", action(111, PLAYER, p("ActString", "Categories")))),
				widget("HS_Label", "Music", "back", 13, p("Left", 400), p("Top", 100), p("Text", "Back"),
						actions("Actions_Active", action(113, PLAYER))),
				widget("HS_Label", "Now Playing", "title", 14, p("HS_Status_Ref_DeSel", -240),
						p("HS_Status_DeSel_KeyString", "Player"), p("HS_Status_DeSel_KeyNum2", 1))));
		ListBoxWidget library = (ListBoxWidget) Registry.getWidgetByName("Music", "library");

		LabelWidget categories = (LabelWidget) Registry.getWidgetByName("Music", "mode");
		tap(categories.button);
		// The list is read straight after the tap with no waitFor, so the categories must be
		// filled before tap returns.
		assertEquals("[Genres, Artists, Albums, Playlists, Tracks]", names(library));
		assertEquals("Categories", level());

		// all tracks, a playlist's tracks, then all tracks again
		clickRow(library, "Tracks");
		String allTracks = "[All Tracks, Blue Morning, Last Mile, Night Train, Open Road]";
		assertEquals(allTracks, names(library));
		tap(categories.button);
		clickRow(library, "Playlists");
		clickRow(library, "Evening");
		assertEquals("[All Tracks, Night Train, Last Mile]", names(library));
		tap(categories.button);
		clickRow(library, "Tracks");
		assertEquals(allTracks, names(library));
		tap(categories.button);

		clickRow(library, "Artists");
		assertEquals("[All Artists, Sample Band, The Examples]", names(library));
		clickRow(library, "The Examples");
		// Every sublevel starts with an All entry; The Examples has one album.
		assertEquals("[All Albums, First Light]", names(library));
		assertEquals("The Examples", level());

		// Back returns from the artist's albums to the artist list.
		tap(((LabelWidget) Registry.getWidgetByName("Music", "back")).button);
		assertEquals("[All Artists, Sample Band, The Examples]", names(library));
		clickRow(library, "The Examples");
		clickRow(library, "First Light");
		assertEquals("[All Tracks, Blue Morning, Night Train]", names(library));

		clickRow(library, "Night Train");
		// The exact line carries the chosen artist, album and track.
		waitFor("PLAYMUSIC", () -> server.received().contains("PLAYMUSIC|1|1|The Examples|First Light||||||Night Train"));
		assertEquals("Now Playing", Utils.lastScreenDisplayed.screenTitle);
		LabelWidget title = (LabelWidget) Registry.getWidgetByName("Now Playing", "title");
		// The title arrives after the play command, so it is polled.
		waitFor("the track played", () -> title.button.getText().toString().equals("Night Train"));
		assertTrue(title.button.isShown());
	}

	/**
	 * Reads each adapter item as a Pair in the order shown and joins their names in the same form
	 * as List.toString.
	 */
	private static String names(ListBoxWidget list) {
		StringBuilder sb = new StringBuilder();
		ListView lv = list.currentListView;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ", ").append(((Pair) lv.getItemAtPosition(i)).Name);
		}
		return "[" + sb + "]";
	}

	/**
	 * Text of the level label that names the list's current level.
	 */
	private static String level() {
		return ((LabelWidget) Registry.getWidgetByName("Music", "level")).button.getText().toString();
	}

}
