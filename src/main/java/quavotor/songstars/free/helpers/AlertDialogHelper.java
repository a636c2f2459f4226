/*
 * Builds Android AlertDialogs for the app's common cases and shows them at once. Each method
 * returns the shown dialog, so the caller can keep it or dismiss it. The message overloads stack
 * up: the shortest passes a null listener to the next one. The no-connection dialog sends the user
 * to the system network settings. The email dialog inflates a layout and copies the edited text
 * into a caller's TextView.
 */
package quavotor.songstars.free.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import quavotor.songstars.free.R;

/**
 * The app's alert dialogs. Each one is built, shown and returned.
 */
public class AlertDialogHelper {

	public static AlertDialog displayAlertDialog(String message, Context context) {
		// With a null listener, pressing OK only dismisses the dialog.
		return displayAlertDialog(message, context, null);
	}

	/**
	 * The OK button runs the listener.
	 */
	public static AlertDialog displayAlertDialog(String message, Context context, DialogInterface.OnClickListener okListener) {
		// Builder.show() creates and displays the dialog in one step, which is why the built
		// dialog can be returned.
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, okListener).show();
	}

	public static AlertDialog displayAlertDialog(String message, String title, Context context, DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, okListener).show();
	}

	/**
	 * The button labels are plain strings here, not resource ids, so the caller passes text it has
	 * already resolved.
	 */
	public static AlertDialog displayAlertDialog(String message, Context context, String negativeText, DialogInterface.OnClickListener negativeListener, String positiveText,
	        DialogInterface.OnClickListener positiveListener) {
		return new AlertDialog.Builder(context).setMessage(message).setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText, positiveListener).show();
	}

	public static AlertDialog displayAutorizationFailedAlertDialog(Context context) {
		// Uses the single-button form with no listener, so the alert only informs the user.
		return displayAlertDialog(context.getString(R.string.failed_to_authorize), context);
	}

	/**
	 * Offers the Wi-Fi and mobile network settings. The dialog can be cancelled, and the caller
	 * decides what a cancel does.
	 */
	public static AlertDialog showNoConnectionDialog(final Context context) {
		// A cancel by the back key or an outside touch runs neither button, so no settings screen
		// opens.
		return new AlertDialog.Builder(context).setCancelable(true).setTitle(R.string.helper_alert_dialog_no_network)
		        .setMessage(R.string.helper_alert_dialog_internet_connection_is_not_detected_turn_it_on_and_try_again)
		        .setPositiveButton(R.string.helper_alert_dialog_wifi_settings, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			        }
		        }).setNegativeButton(R.string.helper_alert_dialog_mobile_network_settings, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        // The negative button opens the data roaming settings screen, where mobile
				        // data can be switched on.
				        context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
			        }
		        }).show();
	}

	/**
	 * Asks for an email address, starting from the given one; OK writes it into the text view.
	 */
	public static AlertDialog showEnterEmailDialog(Context context, String email, Activity activity, final TextView emailTextView) {
		// The view is inflated with no parent because setView places it inside the dialog.
		View view = activity.getLayoutInflater().inflate(R.layout.tpl_email_dialog, null);
		// The field is final so that the OK listener below can read it when it fires.
		final EditText emailDialogEditText = (EditText) view.findViewById(R.id.emailDialogEditText);
		emailDialogEditText.setText(email);
		return new AlertDialog.Builder(context).setTitle(R.string.activity_settings_enter_email).setView(view)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        // The text is copied only on OK. Cancel uses a null listener, which leaves
				        // emailTextView unchanged.
				        emailTextView.setText(emailDialogEditText.getText().toString());
			        }
		        }).setNegativeButton(R.string.cancel, null).show();
	}

}
