/*
 * Runs an HTTP GET off the main thread through ServerConnection while a ProgressDialog is shown,
 * then hands the response string to the subclass. The dialog is shown in onPreExecute and
 * dismissed after processResults or processOnCancelled has run. The first constructor also makes
 * cancelling the dialog cancel the task. Subclasses supply only the two callbacks and start the
 * task with execute().
 */
package quavotor.songstars.free.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public abstract class ServerGetAsyncTask<Progress> extends AsyncTask<Void, Progress, String> {
    private ProgressDialog progressDialog;
    private String targetUrl;
    private Context context;
    private String charset;

    public ServerGetAsyncTask(
            String url,
            Context context,
            String progressDialogText,
            boolean progressDialogCancelable,
            String charset)
    {
        this.targetUrl=url;
        this.context = context;
        this.charset = charset;

        //create a ProgressDialog that is shown in onPreExecute()
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(progressDialogCancelable);
        progressDialog.setMessage(progressDialogText);

        // When the user cancels the dialog (possible only if progressDialogCancelable was true),
        // the task is cancelled with interruption, so onCancelled(String) runs in place of
        // onPostExecute and processResults is never called.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ServerGetAsyncTask.this.cancel(true);
            }
        });
    }

    public ServerGetAsyncTask(
            String url,
            Context context,
            String progressDialogText,
            boolean progressDialogCancelable)
    {
        this.targetUrl=url;
        this.context = context;
        // Charset defaults to UTF-8. No cancel listener is attached here, so cancelling the dialog
        // only closes it.
        this.charset = "UTF-8";

        //create a ProgressDialog that is shown in onPreExecute()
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
    protected String doInBackground(Void... params) {
        // The first argument matches the number of parameters added, as in the POST tasks; none
        // are added for a GET.
        ServerConnection sc = new ServerConnection(0, context);

        return sc.GetResponse(targetUrl, charset);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Results are handed over before the dialog is dismissed, so the dialog stays visible
        // while they are processed.
        processResults(result);

        try{
            progressDialog.dismiss();
        }catch(Exception e){
            Log.i("ServerGetAsyncTask", "Can't dismiss ProgressDialog. Context was destroyed.");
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
            Log.i("ServerGetAsyncTask", "Can't dismiss ProgressDialog. Context was destroyed.");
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
            Log.i("ServerGetAsyncTask", "Can't dismiss ProgressDialog. Context was destroyed.");
            e.printStackTrace();
        }
    }

    protected abstract void processResults(String result);

    protected abstract void processOnCancelled();



}
