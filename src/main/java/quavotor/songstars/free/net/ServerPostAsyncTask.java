/*
 * Sends a POST off the main thread through ServerConnection, with the BasicNameValuePair arguments
 * given to execute() as request parameters, and hands the response string to the subclass. A
 * ProgressDialog is shown in onPreExecute and dismissed after processResults or
 * processOnCancelled. A dismiss failure is logged and swallowed.
 */
package quavotor.songstars.free.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;

public abstract class ServerPostAsyncTask<Progress> extends AsyncTask<BasicNameValuePair, Progress, String> {
	private ProgressDialog progressDialog;
	private String targetUrl;
	private Context context;

	public ServerPostAsyncTask(
			String url,
			Context context,
			String progressDialogText,
			boolean progressDialogCancelable)
	{
		this.targetUrl=url;
		this.context = context;

		progressDialog = new ProgressDialog(context);
		// No cancel listener is set, so cancelling the dialog closes it but leaves the request
		// running, and processResults is still called.
		progressDialog.setCancelable(progressDialogCancelable);
		progressDialog.setMessage(progressDialogText);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog.show();
	}

	@Override
	protected String doInBackground(BasicNameValuePair... params) {

		// The connection is sized with the parameter count, then each pair is added in argument
		// order before the single request is sent.
		ServerConnection sc = new ServerConnection(params.length, context);
		for(BasicNameValuePair parameter : params){
			sc.AddParameter(parameter);
		}

		return sc.PostRequestAndGetResponse(targetUrl);
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("aaaaaaaa "+result);
		super.onPostExecute(result);

		processResults(result);

		try{
			progressDialog.dismiss();
		}catch(Exception e){
			Log.i("ServerPostAsyncTask", "Can't dismiss ProgressDialog. Context was destroyed.");
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		processOnCancelled();

		try{
			progressDialog.dismiss();
		}catch(Exception e){
			Log.i("ServerPostAsyncTask", "Can't dismiss ProgressDialog. Context was destroyed.");
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled(String result) {
		// No super call: AsyncTask's version calls onCancelled() as well, which would run this twice.
		processOnCancelled();

		try{
			progressDialog.dismiss();
		}catch(Exception e){
			Log.i("ServerPostAsyncTask", "Can't dismiss ProgressDialog. Context was destroyed.");
			e.printStackTrace();
		}
	}

	protected abstract void processResults(String result);

	protected abstract void processOnCancelled();

}
