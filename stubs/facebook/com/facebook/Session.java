// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no Facebook here: opening a session fails with a FacebookException, unless a test has
 * set a signed-in user with setSignedInUserForTest. Callbacks are posted to the main looper.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	// Set only by tests. A null id means nobody can sign in.
	private static String signedInUserId = null;
	private static String signedInUserName = null;

	private static Session activeSession = null;

	private final String userId;
	private final String userName;
	private SessionState state;

	private Session(String userId, String userName, SessionState state) {
		this.userId = userId;
		this.userName = userName;
		this.state = state;
	}

	/**
	 * For tests only. With an id, the next openActiveSession opens a session for that user; a null
	 * name makes its me-request fail with a null user. A null id clears the user and closes and
	 * clears the active session.
	 */
	public static void setSignedInUserForTest(String id, String name) {
		signedInUserId = id;
		signedInUserName = name;
		if (id == null) {
			if (activeSession != null) {
				activeSession.closeAndClearTokenInformation();
			}
		}
	}

	/**
	 * Opens a session for the test's signed-in user and makes it the active one, or reports
	 * CLOSED_LOGIN_FAILED when there is none. The callback is posted to the main looper.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
											final StatusCallback callback) {
		final Session session;
		final FacebookException exception;
		if (signedInUserId != null) {
			session = new Session(signedInUserId, signedInUserName, SessionState.OPENED);
			activeSession = session;
			exception = null;
		} else {
			session = new Session(null, null, SessionState.CLOSED_LOGIN_FAILED);
			exception = new FacebookException("Facebook login is not available");
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(session, session.state, exception);
				}
			});
		}
		return session;
	}

	/**
	 * The active session when it is open, else null.
	 */
	public static Session openActiveSessionFromCache(Context context) {
		if (activeSession != null && activeSession.isOpened()) {
			return activeSession;
		}
		return null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/**
	 * Closes this session; when it is the active one it is cleared, so the cache returns null.
	 */
	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		if (activeSession == this) {
			activeSession = null;
		}
	}

	/**
	 * There is no login screen to come back from, so there is nothing to do.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
									Intent data) {
		return false;
	}

	String getUserId() {
		return userId;
	}

	String getUserName() {
		return userName;
	}

}
