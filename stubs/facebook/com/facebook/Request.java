// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * A me-request: answers with the session's user, taken from the stand-in Session. Nothing is sent.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Posts the answer to the main looper: the user when the session is open and has a name,
	 * otherwise a null user.
	 */
	public void executeAsync() {
		final GraphUser user;
		if (session != null && session.isOpened() && session.getUserName() != null) {
			user = new GraphUser(session.getUserId(), session.getUserName());
		} else {
			user = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(user, new Response());
				}
			}
		});
	}

}
