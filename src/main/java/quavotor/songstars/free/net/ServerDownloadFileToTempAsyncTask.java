package quavotor.songstars.free.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a temp file in the app cache dir and shows percent progress in a dialog.
 * processResults gets the file path, or null for a non-200 reply or on any exception.
 */
public abstract class ServerDownloadFileToTempAsyncTask extends AsyncTask<Void, Integer, String> {
	private ProgressDialog progressDialog;
	private String targetUrl;
	private Context context;
	private String progressDialogText;

	private String filename, extension;

	public ServerDownloadFileToTempAsyncTask(
			String url, 
			Context context, 
			String progressDialogText, 
			boolean progressDialogCancelable,
			String filename,
			String extension)
	{
		this.targetUrl=url;
		this.context = context;
		this.progressDialogText = progressDialogText;
		this.filename = filename;
		this.extension = extension;

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(progressDialogCancelable);
		progressDialog.setMessage(progressDialogText);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void...params) {

		//does not support spaces in url but replaces them with %20
		String encodedUrl = targetUrl.replace(" ", "%20");

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		String result = null;

		try {
			URL url = new URL(encodedUrl);
			connection = (HttpURLConnection) url.openConnection();

			connection.connect();
			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = new BufferedInputStream(connection.getInputStream());

			File outputDir = context.getCacheDir();

			// createTempFile inserts a unique part between filename and extension, so repeated
			// downloads never overwrite each other. A filename shorter than three characters
			// throws, and the result is then null.
			File outputFile = File.createTempFile(filename, extension, outputDir);

			output = new FileOutputStream(outputFile);

			// Read access is granted to everyone, not only the owner.
			outputFile.setReadable(true, false);

			byte data[] = new byte[4096];
			// Long, so total*100 cannot overflow for files over about 21 MB. For example, 2048 of
			// 4096 bytes publishes 50.
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}

			result = outputFile.getAbsolutePath();

		} catch (Exception e) {
			// Any failure, whether a malformed URL, an I/O error or a bad filename, leaves result
			// null.
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String filePath) {
		super.onPostExecute(filePath);

		processResults(filePath);

		progressDialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		processOnCancelled();

		progressDialog.dismiss();
	}

	@Override
	protected void onCancelled(String filePath) {
		// No super call: AsyncTask's version calls onCancelled() as well, which would run this twice.
		processOnCancelled();

		progressDialog.dismiss();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// A progress update may arrive after the dialog is gone, and is then ignored.
		if(progressDialog.isShowing()){
			progressDialog.setMessage(progressDialogText+"\n"+values[0]+"%");
		}
	}

	protected abstract void processResults(String result);
	protected abstract void processOnCancelled();

}
