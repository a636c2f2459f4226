/*
 * Shows each Song in a list_view_songs row by writing the song's toString into songNameTextView.
 * Rows handed back by the list are reused rather than inflated again, and only the text is
 * rewritten for each position.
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
import quavotor.songstars.free.additionalclass.Song;

import java.util.ArrayList;

public class SongsListViewAdapter extends ArrayAdapter<Song> {

	private Activity context;
	private ProgressDialog progressDialog;
	ArrayList<Song> data = null;

	public SongsListViewAdapter(Activity context, ArrayList<Song> data) {
		super(context, R.layout.list_view_songs, data);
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
			row = inflater.inflate(R.layout.list_view_songs, parent, false);
		}

		// data is the same list passed to the ArrayAdapter constructor, so position indexes the
		// entries the adapter reports; a null entry keeps the row's old text.
		Song tempSong = data.get(position);
		if (tempSong != null) {
			TextView songNameTextView = (TextView) row
					.findViewById(R.id.songNameTextView);
			if (songNameTextView != null)
				songNameTextView.setText(tempSong.toString());
		}

		return row;

	}

}
