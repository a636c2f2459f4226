// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * A plain dialog showing the action and the "message" param. Nothing is sent: closing or
 * cancelling it reports a FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener onCompleteListener;

	private WebDialog(Context context, String action, Bundle params,
					  OnCompleteListener onCompleteListener) {
		super(context);
		this.onCompleteListener = onCompleteListener;

		String text = action;
		if (params != null && params.getString("message") != null) {
			text = action + "\n\n" + params.getString("message");
		}
		TextView textView = new TextView(context);
		textView.setPadding(32, 32, 32, 32);
		textView.setText(text);
		setContentView(textView);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Called when the shown dialog is dismissed or cancelled.
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(null,
					new FacebookOperationCanceledException("The dialog was closed"));
		}
	}

	public static class Builder {

		private final Context context;
		private final String action;
		private final Bundle params;
		private OnCompleteListener onCompleteListener;

		public Builder(Context context, Session session, String action, Bundle params) {
			this.context = context;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.onCompleteListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, params, onCompleteListener);
		}

	}

}
