/*
 * Hosts the main menu, whose buttons open the explore, challenge, progress summary and settings
 * screens, while logout clears local and cached Facebook session data before finishing. Every
 * resume re-reads the stored login state: it finishes when logged out, hides registered-only
 * buttons for negative user ids, and otherwise starts a download of the user's profile. The inner
 * task's JSON reply is parsed into stored song length and songs-to-challenge values and shown as
 * level and star counts. The field holding the task lets only one download run at a time.
 */
package quavotor.songstars.free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.mode.challenge.ChallengeGenreListActivity;
import quavotor.songstars.free.mode.challenge.ChallengeModeProgressSummaryActivity;
import quavotor.songstars.free.mode.explore.ExploreGenreListActivity;
import quavotor.songstars.free.net.ServerGetAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends TabletOrientationActivity
{
	/**
	 * Non-null while a download is in flight. Both the result and cancel callbacks reset it to
	 * null so a later resume can start a fresh one.
	 */
	private DownloadUserInfoAsyncTask mDownloadUserInfoAsyncTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		
		findViewById(R.id.mainMenuExploreButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				Intent intent = new Intent(MainMenuActivity.this, ExploreGenreListActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.mainMenuChallengeButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				// Challenge mode is gated twice. Guests with a negative id get a login prompt.
				// Registered users still see a locked message, with the count inserted into it,
				// while the stored remaining song count is above zero.
				if(LoginDataHelper.loadUserId(MainMenuActivity.this)<0)
				{
					AlertDialogHelper.displayAlertDialog(getString(R.string.activity_main_menu_login_to_unlock_challenge_mode), MainMenuActivity.this);
				}
				else
				{
					int songsToChallenge = SettingsDataHelper.loadSongsToChallenge(MainMenuActivity.this);
					if(songsToChallenge>0)
					{
						AlertDialogHelper.displayAlertDialog(getString(R.string.activity_main_menu_challenge_locked_text, songsToChallenge), MainMenuActivity.this);
					}
					else
					{
						Intent intent = new Intent(MainMenuActivity.this, ChallengeGenreListActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		findViewById(R.id.mainMenuLogoutButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				//logout user locally and from Facebook
				LoginDataHelper.logOutUser(MainMenuActivity.this.getApplicationContext());
				// Besides the local logout, any Facebook session cached on the device is closed
				// and its token information cleared. finish then returns to the activity below.
				Session session = Session.openActiveSessionFromCache(MainMenuActivity.this);
				if(session != null && session.isOpened())
				{
					session.closeAndClearTokenInformation();
				}
				
				finish();
			}
		});
		
		findViewById(R.id.mainMenuProgressSummaryButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				Intent intent = new Intent(MainMenuActivity.this, ChallengeModeProgressSummaryActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.mainMenuSettingsButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				Intent intent = new Intent(MainMenuActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume()
	{
		// These checks run before super.onResume. A logged-out user finishes the activity, guests
		// lose the logout and progress summary buttons, and registered users get them back and
		// trigger a profile download.
		if(LoginDataHelper.loadUserIsLoggedIn(this) == false)
		{
			finish();
		}
		else
		{
			if(LoginDataHelper.loadUserId(this)<0)
			{
				//user are not registered
	    		findViewById(R.id.mainMenuLogoutButton).setVisibility(View.GONE);
	    		findViewById(R.id.mainMenuProgressSummaryButton).setVisibility(View.GONE);
			}
			else
			{
				//user are registered  
				findViewById(R.id.mainMenuLogoutButton).setVisibility(View.VISIBLE);
				findViewById(R.id.mainMenuProgressSummaryButton).setVisibility(View.VISIBLE);
				downloadUserInfo();
			}
		}
		
		super.onResume();
	};
	
	@Override
	public void onBackPressed()
	{
		if(LoginDataHelper.loadUserIsLoggedIn(this))
		{
			if(LoginDataHelper.loadUserId(this)<0)
			{
				//user are not registered - go back
				super.onBackPressed();
			}
			else
			{
				//registered user are logged in - start HOME activity
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		else
		{
			finish();
		}
	}
	
	private void downloadUserInfo()
	{
		// Prevents overlapping requests when onResume fires again before the previous download has
		// finished.
		if(mDownloadUserInfoAsyncTask == null)
		{
			mDownloadUserInfoAsyncTask = new DownloadUserInfoAsyncTask("https://melody-app.example/api/user/edit/" + LoginDataHelper.loadUserId(this), this, getString(R.string.loading_ellipsis), false);
			mDownloadUserInfoAsyncTask.execute();
		}
	}
	
	private void parseUserinfo(String result) throws JSONException
	{
		JSONObject userInfoJO = new JSONObject(result);
		int userLevelSongLength = userInfoJO.getInt("song_length");
		SettingsDataHelper.saveSongLength(this, userLevelSongLength);
		
		int userEnglishSkills = userInfoJO.getInt("level");
		int userStars = userInfoJO.getInt("stars");
		
		int songsToChallenge = userInfoJO.getInt("songs_to_challenge");
		int listenedExploreSongs = userInfoJO.getInt("listened_explore_songs");
		// The stored value is how many more explore songs are still needed. For example,
		// songs_to_challenge 10 with listened_explore_songs 4 saves 6, keeping challenge locked,
		// while 10 with 12 saves -2, which unlocks it.
		songsToChallenge = songsToChallenge - listenedExploreSongs;
		SettingsDataHelper.saveSongsToChallenge(MainMenuActivity.this, songsToChallenge);
		//displaying results
		displayUserData(userEnglishSkills, userStars);
	}
	
	private void displayUserData(int userEnglishSkills, int userStars)
	{
		TextView mainMenuEnglishSkillsTextView = (TextView) findViewById(R.id.mainMenuEnglishSkillsTextView);
		TextView mainMenuStarsTextView = (TextView) findViewById(R.id.mainMenuStarsTextView);
		
		mainMenuEnglishSkillsTextView.setText(userEnglishSkills + "");
		mainMenuEnglishSkillsTextView.setTextColor(getResources().getColor(android.R.color.white)); 
		mainMenuStarsTextView.setText(userStars + "");
	}
	
	private class DownloadUserInfoAsyncTask extends ServerGetAsyncTask<Void>
	{

		public DownloadUserInfoAsyncTask(String url, Context context, String progressDialogText, boolean progressDialogCancelable)
		{
			super(url, context, progressDialogText, progressDialogCancelable);
		}

		@Override
		protected void processResults(String result)
		{
			if (result != null)
			{
					try
					{
						JSONObject resultJson = new JSONObject(result);
						// A reply carrying a status field is treated as an error. -99 shows the
						// authorization-failed dialog, and any other value is appended to the
						// connection error, so status 5 ends the message with ": #5".
						if(resultJson.has("status"))
						{
							int status  = resultJson.getInt("status");
							if(status == -99)
							{
								AlertDialogHelper.displayAutorizationFailedAlertDialog(MainMenuActivity.this);
							}
							else
							{
								AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server)+": #"+status, MainMenuActivity.this);
							}
						}
						else
						{
							parseUserinfo(result);
						}
					}
					catch (JSONException e)
					{
						// Malformed JSON, or a missing or non-numeric field read by parseUserinfo,
						// is reported as code -3.
						e.printStackTrace();
						AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server)+": #-3", MainMenuActivity.this);
					}
			}
			else
			{
				// A null result gets its own download-failure message.
				AlertDialogHelper.displayAlertDialog(getString(R.string.activity_main_menu_failed_to_download_user_data), MainMenuActivity.this);
			}
			
			// Cleared whatever the outcome, so the next onResume can download again.
			mDownloadUserInfoAsyncTask = null;
		}
		
		@Override
		protected void processOnCancelled()
		{
			mDownloadUserInfoAsyncTask = null;
		}
	}
}
