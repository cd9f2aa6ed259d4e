/*
 * Checks the login dialog StartupActivity shows in connection mode Server 0. One test fills in the
 * dialog and checks that Register opens a view intent while the dialog stays. OK must then store
 * the username and password for server 0, start ScreenActivity and finish. The other test checks
 * that Settings opens PreferenceScreen without finishing, and that Cancel finishes without
 * starting anything.
 */
package com.evravan.hstouchhs4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J2: the MyHS login dialog of StartupActivity and its buttons. */
public class MyHSLoginTest extends AppTestBase {

	/**
	 * Kept so that each test can read the activity's started intents after showLogin returns.
	 */
	private StartupActivity startup;

	/**
	 * Sets the connection mode before building the activity, then returns the latest dialog
	 * Robolectric recorded during setup.
	 */
	private Dialog showLogin() {
		setting("connection_mode", "Server 0");
		startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void okSavesTheCredentialsAndConnects() throws Exception {
		setting("password0", "secret");
		Dialog login = showLogin();
		EditText user = login.findViewById(R.id.editTextUser), pass = login.findViewById(R.id.editTextPass);
		// The saved password is filled in while the username starts empty.
		assertEquals("", user.getText().toString());
		assertEquals("secret", pass.getText().toString());

		login.findViewById(R.id.dialogButtonRegister).performClick();
		Intent browser = shadowOf(startup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(login.isShowing());

		user.setText("me@home");
		pass.setText("pw");
		login.findViewById(R.id.dialogButtonOk).performClick();
		assertEquals("me@home", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("username0", ""));
		// The password is read back through Preferences.getPassword and not through a raw settings
		// key.
		assertEquals("pw", Preferences.getPassword(0));
		assertEquals(ScreenActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
		assertFalse(login.isShowing());
		assertTrue(startup.isFinishing());
	}

	@Test
	public void settingsOpensThePreferencesAndCancelLeaves() throws Exception {
		Dialog login = showLogin();
		login.findViewById(R.id.dialogButtonSettings).performClick();
		assertEquals(PreferenceScreen.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
		assertFalse(startup.isFinishing());

		// Settings left the first activity open, so a new activity and dialog are built for
		// Cancel.
		login = showLogin();
		login.findViewById(R.id.dialogButtonCancel).performClick();
		assertNull(shadowOf(startup).getNextStartedActivity());
		assertTrue(startup.isFinishing());
	}
}
