/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network.
 */
package quavotor.songstars.free.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionHelper {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isInternetOn(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline. A network that is
		// still connecting also gives false.
		return (networkInfo != null) && networkInfo.isConnected();
	}

}
