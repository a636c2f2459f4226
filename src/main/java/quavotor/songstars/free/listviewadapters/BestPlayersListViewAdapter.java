/*
 * Binds a list of Player objects to rows built from list_view_players_points, showing each
 * player's name and score. The row of the player whose id matches the userId given at construction
 * is colored with list_highlight. getView reuses the recycled row when the list supplies one and
 * inflates a new row otherwise.
 */
package quavotor.songstars.free.listviewadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavotor.songstars.free.R;
import quavotor.songstars.free.additionalclass.Player;

import java.util.ArrayList;

public class BestPlayersListViewAdapter extends ArrayAdapter<Player> {

	private Activity context;
	private ArrayList<Player> data = null;
	private int userId = -99;

	public BestPlayersListViewAdapter(Activity context, ArrayList<Player> data, int userId) {
		super(context, R.layout.list_view_players_points, data);
		this.context = context;
		this.data = data;
		this.userId = userId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.list_view_players_points, parent, false);
		}

		Player tempPlayer = data.get(position);
		if (tempPlayer != null) {
			TextView playerNameTextView = (TextView) row
					.findViewById(R.id.playerNameTextView);
			if (playerNameTextView != null)
				playerNameTextView.setText(tempPlayer.getName());
			TextView playerPointsTextView = (TextView) row
					.findViewById(R.id.playerPointsTextView);
			if (playerPointsTextView != null)
				playerPointsTextView.setText(tempPlayer.getScore() + "");

			// Both colors are set in each branch because a recycled row keeps the color of the
			// player it last showed; without the reset to white, a reused row could stay
			// highlighted.
			if (this.userId == tempPlayer.getId()) {
				playerNameTextView.setTextColor(context.getResources().getColor(R.color.list_highlight));
				playerPointsTextView.setTextColor(context.getResources().getColor(R.color.list_highlight));
			} else {
				playerNameTextView.setTextColor(context.getResources().getColor(android.R.color.white));
				playerPointsTextView.setTextColor(context.getResources().getColor(android.R.color.white));
			}
		}

		return row;

	}

}
