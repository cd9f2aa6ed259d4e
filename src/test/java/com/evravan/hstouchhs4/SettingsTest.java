/*
 * Checks that the settings screen builds its lists from stored preferences and the data folder. It
 * also checks that every preference key the startup uses has an entry. A startup run first fills
 * the stored preferences; then files are created in the data folder and the key set is gathered.
 * Destroying the settings activity must lead back to StartupActivity.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.evravan.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** J4: the settings screen lists the server labels and the data folder's configurations, and leads back to the startup. */
public class SettingsTest extends AppTestBase {

	@Test
	public void settingsListLabelsAndConfigurationsAndCoverEveryKey() throws Exception {
		setting("connection_mode", "Ask");
		setting("server_2_label", "Cottage");
		// Running the startup once stores the preference keys collected below and gives the data
		// folder used by the file creation.
		Robolectric.buildActivity(StartupActivity.class).setup();
		// logo.png is there to show the configuration lists keep only the .xml files.
		for (String name : new String[] {"home.xml", "tablet_800x480.xml", "logo.png"}) {
			assertTrue(new File(FileUtils.getActualPath(name)).createNewFile());
		}
		// every key the startup's Preferences.SetPreferences read and wrote back, and those it only reads
		Set<String> keys = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().keySet());
		keys.addAll(Arrays.asList("dim_system_bar", "hide_action_bar", "font_scaling"));

		ActivityController<PreferenceScreen> controller = Robolectric.buildActivity(PreferenceScreen.class).setup();
		PreferenceScreen settings = controller.get();
		ListPreference mode = (ListPreference) settings.findPreference("connection_mode");
		// The list has MyEvraVan, four servers and Ask; server 2 shows its label Cottage, the
		// others a default "Server N".
		assertEquals(Arrays.asList("MyEvraVan", "Server 1", "Cottage", "Server 3", "Server 4", "Ask"), Arrays.asList(mode.getEntries()));
		for (int i = 0; i <= 4; i++) {
			ListPreference files = (ListPreference) settings.findPreference("XML_PATH_" + i);
			// Each of XML_PATH_0 to XML_PATH_4 offers both xml files; order is not checked.
			assertEquals(new HashSet<>(Arrays.asList("home.xml", "tablet_800x480.xml")), new HashSet<>(Arrays.asList(files.getEntryValues())));
		}
		for (String key : keys) {
			assertNotNull("no preference for " + key, settings.findPreference(key));
		}

		// Closing the settings through destroy starts StartupActivity.
		controller.pause().stop().destroy();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
	}
}
