/*
 * Checks the three startup paths chosen by connection_mode. With Ask, the startup offers a server
 * list whose row picks serverIndex. A fixed server starts ScreenActivity at once. MyHS mode with
 * no stored user name shows the login dialog and waits. Every path sets TCP.serverIndex to the
 * server chosen.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.evravan.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J1: startup clears the cache and offers the servers, connects a fixed server or asks for the MyHS login. */
public class StartupTest extends AppTestBase {

	@Test
	public void askModeListsServersAndStartsTheChosenOne() throws Exception {
		setting("connection_mode", "Ask");
		setting("server_2_label", "Cottage");
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();

		// The startup makes sure the cache folder exists.
		assertTrue(new File(FileUtils.getActualPath("cache")).isDirectory());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Select Server", shadowOf(dialog).getTitle().toString());
		ListView list = dialog.getListView();
		assertEquals(7, list.getCount());
		// Row 2 holds server 2's label, and choosing it sets serverIndex to 2, so rows line up
		// with server numbers.
		assertEquals("Cottage", list.getItemAtPosition(2));

		shadowOf(dialog).clickOnItem(2);
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(ScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, TCP.serverIndex);
		assertTrue(startup.isFinishing());
	}

	@Test
	public void fixedServerModeGoesStraightToTheScreen() throws Exception {
		setting("connection_mode", "Server 1");
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();

		// A fixed server needs no choice, so no dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(ScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, TCP.serverIndex);
		assertTrue(startup.isFinishing());
	}

	@Test
	public void myHSModeWithoutUserNameShowsTheLogin() throws Exception {
		setting("connection_mode", "Server 0");
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();

		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertNotNull(login.findViewById(R.id.editTextUser));
		assertEquals(0, TCP.serverIndex);
		// Nothing is started until the login dialog is answered.
		assertNull(shadowOf(startup).getNextStartedActivity());
	}
}
