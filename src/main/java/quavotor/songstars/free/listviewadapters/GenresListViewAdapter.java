/*
 * Shows each Genre in a list_view_genres row, using the genre's toString as the row text. getView
 * reuses the recycled row when one is passed and inflates a new one otherwise, then fills
 * genreNameTextView from the Genre at that position.
 */
package quavotor.songstars.free.listviewadapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.Genre;

import java.util.ArrayList;

public class GenresListViewAdapter extends ArrayAdapter<Genre> {

	private Activity context;
	private ProgressDialog progressDialog;
	ArrayList<Genre> data = null;

	public GenresListViewAdapter(Activity context, ArrayList<Genre> data) {
		super(context, R.layout.list_view_genres, data);
		this.context = context;
		this.data = data;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.list_view_genres, parent, false);
		}

		// A null entry leaves the row as inflated or as recycled, so a reused row keeps the text
		// it showed before.
		Genre tempGenre = data.get(position);
		if (tempGenre != null) {
			TextView genreNameTextView = (TextView) row
					.findViewById(R.id.genreNameTextView);
			if (genreNameTextView != null)
				genreNameTextView.setText(tempGenre.toString());
		}

		return row;

	}

}
