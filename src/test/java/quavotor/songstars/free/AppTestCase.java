package quavotor.songstars.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.stub.GameServer;

/**
 * Runs each test against a fresh game-server stand-in that the songstars.server setting points
 * at, and waits for the app's background requests through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected GameServer server;
	protected Application app;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		server = GameServer.start(0);
		System.setProperty("songstars.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("songstars.server");
		server.stop();
		ShadowMediaPlayer.resetStaticState();
	}

	/** Seeded user 1 (7 explore songs still to hear) or another seeded user. */
	protected void logIn(int id, String token) {
		LoginDataHelper.saveUserData(app, id, "Player" + id, "", false, token);
	}

	protected <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(app, activityClass));
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		return controller.get();
	}

	/** Idles the main looper, letting background requests finish, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's clock run on in steps, giving its timer threads time to post. */
	protected void play(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(15);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The newest alert dialog that is showing and is not a progress dialog, or null. */
	protected AlertDialog alert() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if ((dialog instanceof AlertDialog) && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Waits for an alert and returns its message. */
	protected String alertMessage() {
		waitFor(() -> alert() != null);
		return shadowOf(alert()).getMessage().toString();
	}

	/** Waits until no request's progress dialog shows. */
	protected void waitForRequests() {
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if ((dialog instanceof ProgressDialog) && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts that a list's rows show. */
	protected List<String> rows(Activity activity, int listId, int rowTextId) {
		ListView view = activity.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(rowTextId)).getText().toString());
		}
		return rows;
	}

	/** Picks a translation code in the Settings screen's spinner, as a tap on its row does. */
	protected void pickTranslation(SettingsActivity settings, String code) {
		Spinner translations = settings.findViewById(R.id.settingsTranslationSpinner);
		for (int i = 0; i < translations.getCount(); i++) {
			if (code.equals(translations.getItemAtPosition(i))) {
				translations.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

}
