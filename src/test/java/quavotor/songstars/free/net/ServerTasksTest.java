/*
 * Starts each of the four server request task kinds against the genres endpoint, cancels it at
 * once, and checks that its processOnCancelled hook ran exactly one time.
 */
package quavotor.songstars.free.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.AsyncTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import quavotor.songstars.free.AppTestCase;

public class ServerTasksTest extends AppTestCase {

	/**
	 * Counts processOnCancelled calls; assertCancelledOnce sets it to zero before each cancel, so
	 * each count belongs to one task.
	 */
	private int cancels;

	@Test
	public void eachKindOfRequestReportsItsCancelOnce() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.baseUrl() + "/api/index/genres";
		assertCancelledOnce(new ServerGetAsyncTask<Void>(url, screen, "", false) {
			protected void processResults(String result) {
			}

			protected void processOnCancelled() {
				cancels++;
			}
		}.execute());
		assertCancelledOnce(new ServerPostAsyncTask<Void>(url, screen, "", false) {
			protected void processResults(String result) {
			}

			protected void processOnCancelled() {
				cancels++;
			}
		}.execute());
		assertCancelledOnce(new ServerPostAsyncTask2<Void>(url, screen, "", false) {
			protected void processResults(String result) {
			}

			protected void processOnCancelled() {
				cancels++;
			}
		}.execute());
		assertCancelledOnce(new ServerDownloadFileToTempAsyncTask(url, screen, "", false, "genres", ".json") {
			protected void processResults(String result) {
			}

			protected void processOnCancelled() {
				cancels++;
			}
		}.execute());
	}

	private void assertCancelledOnce(AsyncTask<?, ?, ?> task) {
		cancels = 0;
		task.cancel(true);
		// Waits for FINISHED instead of asserting right after cancel, because AsyncTask delivers
		// its cancelled callback after the background work ends, not inside cancel itself.
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, cancels);
	}

}
