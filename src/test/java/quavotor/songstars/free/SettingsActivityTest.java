/*
 * Exercises the settings screen for a logged-in user and for a guest. It checks the values loaded
 * from the server, the two language spinners, the translation and sound choices stored on the
 * device, and the save flow that sends the picked reminder values and email to the server. The
 * helpers share the settings field, so open must run first. Every click or dialog button is
 * followed by idling the main looper, so posted work runs before the next assertion. pick and ok
 * act on whatever alert() returns, so a dialog must be showing when they are called.
 */
package quavotor.songstars.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;

import quavotor.songstars.free.config.SongsStarsConfig;
import quavotor.songstars.free.helpers.SettingsDataHelper;

public class SettingsActivityTest extends AppTestCase {

	/**
	 * Set by open and replaced when a test opens the screen a second time.
	 */
	private SettingsActivity settings;

	private void open(int id, String token) {
		logIn(id, token);
		settings = start(SettingsActivity.class);
		waitForRequests();
	}

	/**
	 * Idling after the click runs what the click posts, such as showing a dialog, so alert() can
	 * find it.
	 */
	private void click(int id) {
		settings.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ok() {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the number dialog behind a button, sets its picker and confirms. For example, pick
	 * with the days button and 20 should leave that button reading 20, a space, then the days
	 * unit.
	 */
	private void pick(int button, int value) {
		click(button);
		((NumberPicker) alert().findViewById(R.id.numberPickerDialogNumberPicker)).setValue(value);
		ok();
	}

	/**
	 * Builds a reminder button's label: the number, one space, then the unit string, as in 9
	 * followed by the days text.
	 */
	private String remind(int value, int unit) {
		return value + " " + app.getString(unit);
	}

	@Test
	public void showsTheUserAndTheLanguages() {
		open(1, "token-anna");
		assertEquals("anna@example.com", text(settings, R.id.settingsEmailTextView));
		assertEquals(remind(9, R.string.activity_settings_days), text(settings, R.id.settingsRemindDaysButton));
		assertEquals(remind(60, R.string.activity_settings_songs), text(settings, R.id.settingsRemindSongsButton));
		assertEquals("English", text(settings, R.id.settingsLanguageTextView));
		// Both spinners must offer the same three language names. They are compared as sets, so
		// the order of the rows does not matter.
		for (int id : new int[] { R.id.settingsLanguageSpinner, R.id.settingsTranslationSpinner }) {
			Spinner spinner = settings.findViewById(id);
			Set<String> labels = new HashSet<>();
			for (int i = 0; i < spinner.getCount(); i++) {
				labels.add(((TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.languageNameTextView)).getText().toString());
			}
			assertEquals(Set.of("English", "Polski", "Deutsch"), labels);
		}
	}

	@Test
	public void translationAndSoundChoicesAreStored() {
		open(1, "token-anna");
		// Choosing pl must reach both the stored translation and the static config language, and
		// the shown label must change to match.
		pickTranslation(settings, "pl");
		assertEquals("pl", SettingsDataHelper.loadTranslation(app));
		assertEquals("pl", SongsStarsConfig.language);
		assertEquals("Polski", text(settings, R.id.settingsTranslationTextView));

		assertTrue(SettingsDataHelper.loadSoundEffects(app));
		// Sound effects start switched on, and one tap on the switch must store them as off.
		click(R.id.settingsSoundEffectsSwitch);
		assertFalse(SettingsDataHelper.loadSoundEffects(app));
	}

	@Test
	public void pickedValuesAndEmailAreSavedOnTheServer() {
		open(1, "token-anna");
		pick(R.id.settingsRemindDaysButton, 20);
		assertEquals(remind(20, R.string.activity_settings_days), text(settings, R.id.settingsRemindDaysButton));
		pick(R.id.settingsRemindSongsButton, 30);
		assertEquals(remind(30, R.string.activity_settings_songs), text(settings, R.id.settingsRemindSongsButton));
		click(R.id.settingsEmailTextView);
		((EditText) alert().findViewById(R.id.emailDialogEditText)).setText("anna@new.example.com");
		ok();
		assertEquals("anna@new.example.com", text(settings, R.id.settingsEmailTextView));

		// Saving shows a success alert while the screen stays open. Only confirming that alert
		// finishes the screen.
		click(R.id.settingsSaveButton);
		assertEquals(app.getString(R.string.activity_settings_data_was_successfully_saved), alertMessage());
		assertFalse(settings.isFinishing());
		ok();
		assertTrue(settings.isFinishing());

		// Opening the screen again reloads from the server. This proves the new email and both
		// reminder values were stored there and not only shown.
		open(1, "token-anna");
		assertEquals("anna@new.example.com", text(settings, R.id.settingsEmailTextView));
		assertEquals(remind(20, R.string.activity_settings_days), text(settings, R.id.settingsRemindDaysButton));
		assertEquals(remind(30, R.string.activity_settings_songs), text(settings, R.id.settingsRemindSongsButton));
	}

	@Test
	public void emptyOrInvalidEmailIsNotSent() {
		open(1, "token-anna");
		TextView email = settings.findViewById(R.id.settingsEmailTextView);
		// An empty email and then a malformed one must each set their own error on the field.
		email.setText("");
		click(R.id.settingsSaveButton);
		assertEquals(app.getString(R.string.activity_login_via_email_error_field_required), email.getError().toString());
		email.setText("anna@");
		click(R.id.settingsSaveButton);
		assertEquals(app.getString(R.string.activity_login_via_email_error_invalid_email), email.getError().toString());
		// Waiting here lets any save that did go out finish and show its alert before the check
		// that no alert exists.
		waitForRequests();
		assertNull(alert());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void guestSeesNoUserSectionAndCancelCloses() {
		// This is the guest login: the user section is hidden, and cancel finishes the screen.
		open(-10, "");
		assertEquals(View.GONE, settings.findViewById(R.id.settingsLoggedInLinearLayout).getVisibility());
		click(R.id.settingsCancelButton);
		assertTrue(settings.isFinishing());
	}

}
