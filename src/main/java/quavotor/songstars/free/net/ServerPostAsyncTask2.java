/*
 * Same POST flow as ServerPostAsyncTask without any dialog: the BasicNameValuePair arguments of
 * execute() are added to a ServerConnection, the response string goes to processResults, and
 * cancellation goes to processOnCancelled.
 */
package quavotor.songstars.free.net;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.message.BasicNameValuePair;

public abstract class ServerPostAsyncTask2<Progress> extends
		AsyncTask<BasicNameValuePair, Progress, String> {
	private String targetUrl;
	private Context context;

	public ServerPostAsyncTask2(String url, Context context,
			String progressDialogText, boolean progressDialogCancelable) {
		this.targetUrl = url;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(BasicNameValuePair... params) {

		// The parameter count sizes the connection, and the pairs are added in argument order
		// before the request is sent.
		ServerConnection sc = new ServerConnection(params.length, context);
		for (BasicNameValuePair parameter : params) {
			sc.AddParameter(parameter);
		}

		return sc.PostRequestAndGetResponse(targetUrl);
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("aaaaaaaa " + result);
		super.onPostExecute(result);

		processResults(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		processOnCancelled();
	}

	/**
	 * Runs after a cancel() in place of onPostExecute, so processResults is not called for a
	 * cancelled task.
	 */
	@Override
	protected void onCancelled(String result) {
		// No super call: AsyncTask's version calls onCancelled() as well, which would run this twice.
		processOnCancelled();
	}

	protected abstract void processResults(String result);

	protected abstract void processOnCancelled();

}
