/*
 * Runs a settings screen that loads the user's profile and the list of available languages from
 * the server, lets the user change the email, reminder intervals, lesson and translation languages
 * and sound effects, and posts profile changes back. onCreate wires every view, then starts up to
 * two background requests: the profile only when a stored user id is zero or more, and the
 * language list always. Each request lives in its own task field, which is non-null only while
 * that request is in flight, so repeated calls cannot start a duplicate. Language, translation and
 * sound choices are saved locally as soon as they change. Reminder values and email reach the
 * server only through the save button, and reminder values are stored locally only when they come
 * from the server.
 */
package quavotor.songstars.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.config.SongsStarsConfig;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.LanguagesAndVulgarismsHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.helpers.SettingsDataHelper;
import quavotor.songstars.free.net.ServerGetAsyncTask;
import quavotor.songstars.free.net.ServerPostAsyncTask;
import quavotor.songstars.free.spinneradapters.LanguagesSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.numberpicker.NumberPicker;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends TabletOrientationActivity {

	/**
	 * Non-null while a profile download is running; reset to null in both processResults and
	 * processOnCancelled so downloadUserInfo can start a new one later.
	 */
	private DownloadUserInfoAsyncTask mDownloadUserInfoAsyncTask = null;
	private DownloadLanguagesAsyncTask mDownloadLanguagesAsyncTask = null;
	private SaveUserDataOnServerAsyncTask mSaveUserDataOnServerAsyncTask = null;
	
	private TextView settingsLanguageTextView;
	private TextView settingsTranslationTextView;
	private TextView settingsEmailTextView;
	private Button settingsRemindDaysButton;
	private Button settingsRemindSongsButton;
	private Spinner settingsLanguageSpinner;
	private Spinner settingsTranslationSpinner;
	private Button settingsSaveButton;
	private Switch settingsSoundEffectsSwitch;
	
	
	/**
	 * Maps short language codes to display names, filled by parseLanguages; it stays null until
	 * the language list has been parsed.
	 */
	private HashMap<String, String> languages;
	/**
	 * Defaults shown in the pickers until server data or a picker choice replaces them; 9 and 60
	 * both lie inside the picker ranges of 1–60 days and 1–90 songs.
	 */
	private int remindDays = 9;
	private int remindSongs = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		settingsLanguageTextView = (TextView) findViewById(R.id.settingsLanguageTextView);
		settingsTranslationTextView = (TextView) findViewById(R.id.settingsTranslationTextView);
		settingsEmailTextView = (TextView) findViewById(R.id.settingsEmailTextView);
		settingsRemindDaysButton = (Button) findViewById(R.id.settingsRemindDaysButton);
		settingsRemindSongsButton = (Button) findViewById(R.id.settingsRemindSongsButton);
		settingsLanguageSpinner = (Spinner) findViewById(R.id.settingsLanguageSpinner);
		settingsTranslationSpinner = (Spinner) findViewById(R.id.settingsTranslationSpinner);
		settingsSaveButton = (Button) findViewById(R.id.settingsSaveButton);
		settingsSoundEffectsSwitch = (Switch) findViewById(R.id.settingsSoundEffectsSwitch);
		
		settingsRemindDaysButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playClick();
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                
                // The layout is inflated against a FrameLayout root with attachToRoot false, so it
                // gets that root's layout params, and is then added by hand; the frame is the
                // dialog's content view.
                FrameLayout rootFrameLayout = new FrameLayout(SettingsActivity.this);
                builder.setView(rootFrameLayout);
                
                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.number_picker_dialog,
                		rootFrameLayout,
                        false);
                rootFrameLayout.addView(ll);
                final NumberPicker numberPicker = (NumberPicker) ll.findViewById(R.id.numberPickerDialogNumberPicker);
                numberPicker.setMinValue(1);
                numberPicker.setMaxValue(60);
                numberPicker.setValue(remindDays);
                numberPicker.setFocusable(true);
                numberPicker.setFocusableInTouchMode(true);
                
                final AlertDialog ad = builder.create();
                ad.setTitle("");
                ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// Only the field and the button label change here; passing false to
                    	// saveAndDisplayRemindValues skips local storage, and the new value
                    	// reaches the server only when the save button sends it.
                    	setRemindDays(numberPicker.getValue());
                    	saveAndDisplayRemindValues(getRemindDays(), getRemindSongs(), false);
                    	
                    	dialog.dismiss();
                    }
                });
                
                ad.show();       
            }
        });
		
		settingsRemindSongsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playClick();
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                
                FrameLayout rootFrameLayout = new FrameLayout(SettingsActivity.this);
                builder.setView(rootFrameLayout);
                
                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.number_picker_dialog,
                		rootFrameLayout,
                        false);

                rootFrameLayout.addView(ll);
                final NumberPicker numberPicker = (NumberPicker) ll.findViewById(R.id.numberPickerDialogNumberPicker);
                numberPicker.setMinValue(1);
                // The song picker allows up to 90, while the day picker stops at 60.
                numberPicker.setMaxValue(90);
                numberPicker.setValue(remindSongs);
                numberPicker.setFocusable(true);
                numberPicker.setFocusableInTouchMode(true);
                
                final AlertDialog ad = builder.create();
                ad.setTitle("");
                ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                    	setRemindSongs(numberPicker.getValue());
                    	saveAndDisplayRemindValues(getRemindDays(), getRemindSongs(), false);
                        dialog.dismiss();
                    }
                });
                
                ad.show();       
            }
        });        
		
		settingsSaveButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playClick();
				sendUserDataToServer();
			}
		});
		
		findViewById(R.id.settingsCancelButton).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playClick();
				finish();
			}
		});
		
		// The stored state is applied before the listener is attached, so restoring it does not
		// play a click or write the same value back.
		settingsSoundEffectsSwitch.setChecked(SettingsDataHelper.loadSoundEffects(this));
		
		settingsSoundEffectsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				playClick();
				SettingsDataHelper.saveSoundEffects(SettingsActivity.this, isChecked);
			}
		});
		
		settingsEmailTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playClick();
				// Hands the current email text, this activity and the email view to the helper,
				// which is expected to put the entered address into the view.
				AlertDialogHelper.showEnterEmailDialog(SettingsActivity.this, settingsEmailTextView.getText().toString(), SettingsActivity.this, settingsEmailTextView);
			}
		});
		
		// A stored user id of zero or more counts as logged in; otherwise the section holding
		// profile fields is hidden and no profile request is made.
		if (LoginDataHelper.loadUserId(this) >= 0)
			downloadUserInfo();
		else
			findViewById(R.id.settingsLoggedInLinearLayout).setVisibility(View.GONE);
		
		// Runs whether or not the user is logged in, because the language pickers need the list in
		// both cases.
		downloadLanguages();
	}
	
	
	
	private void downloadLanguages()
	{
		if (mDownloadLanguagesAsyncTask == null)
		{
			mDownloadLanguagesAsyncTask = new DownloadLanguagesAsyncTask("https://api.example/api/index/languages",
					this,
					getString(R.string.loading_ellipsis),
					false);		
			
			// The user id is posted as its decimal string, even when it is negative for a user who
			// is not logged in.
			mDownloadLanguagesAsyncTask.execute(new BasicNameValuePair("user_id", LoginDataHelper.loadUserId(this) + ""));					
		}
	}
	
	private class DownloadLanguagesAsyncTask extends ServerPostAsyncTask<Void>
	{
		public DownloadLanguagesAsyncTask(String url, Context context, String progressDialogText,
				boolean progressDialogCancelable)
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
					
					// A "status" key marks an error reply: -99 shows the authorization-failed
					// dialog, and any other code is appended to the connection-failure message,
					// e.g. ": #5". A reply without it is treated as the language list.
					if (resultJson.has("status"))
					{
						final int status = resultJson.getInt("status");
						
						if (status == -99)
						{
							AlertDialogHelper.displayAutorizationFailedAlertDialog(SettingsActivity.this);
						}
						else
						{
							AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, SettingsActivity.this);
						}
					}
					else
					{
						parseLanguages(result);
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", SettingsActivity.this);
				}
			}
			else
			{
				AlertDialogHelper.displayAlertDialog(getString(R.string.activity_challenge_mode_failed_to_download_song), SettingsActivity.this);
			}
			
			mDownloadLanguagesAsyncTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			mDownloadLanguagesAsyncTask = null;
		}
	}
	
	private void parseLanguages(String result) throws JSONException
	{
		final JSONObject resultJson = new JSONObject(result);
		final JSONArray ja = resultJson.getJSONArray("languages");
		JSONObject tempJO;
		
		// A fresh map replaces any earlier one, and a repeated "short" code keeps the last "long"
		// name seen.
		languages = new HashMap<String, String>();
		
		for (int i=0; i<ja.length(); i++)
		{
			tempJO = ja.getJSONObject(i);
			languages.put(tempJO.getString("short"), tempJO.getString("long"));
		}
		
		// The map is stored through the helper before the views are built from it.
		LanguagesAndVulgarismsHelper.saveLanguagesHashMap(this, languages);
		
		loadLanguageSettings();
	}
	
	
	
	private void loadLanguageSettings()
	{
		final String selectedLanguage = SettingsDataHelper.loadLanguage(this);
		
		// An empty stored code falls back to the English label; a non-empty code is looked up in
		// the downloaded map.
		if (selectedLanguage.length() > 0)
			settingsLanguageTextView.setText(languages.get(selectedLanguage));
		else
			settingsLanguageTextView.setText(getString(R.string.activity_settings_english));
		
		final String selectedTranslation = SettingsDataHelper.loadTranslation(this);
		
		if (selectedTranslation.length() > 0)
			settingsTranslationTextView.setText(languages.get(selectedTranslation));
		else
			settingsTranslationTextView.setText(getString(R.string.activity_settings_english));
		
		// One adapter backs both spinners, and its items are the short codes in the map's key
		// order, so a position means the same code in both spinners.
		final LanguagesSpinnerAdapter adapter = new LanguagesSpinnerAdapter(this, R.layout.spinner_languages, new ArrayList<String>(languages.keySet()), languages);
		settingsLanguageSpinner.setAdapter(adapter);
		settingsTranslationSpinner.setAdapter(adapter);
		
		settingsLanguageTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playClick();
				// The text views act as the visible controls and open the hidden-style spinner's
				// dropdown on tap.
				settingsLanguageSpinner.performClick();
			}
		});
		
		settingsTranslationTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playClick();
				settingsTranslationSpinner.performClick();
			}
		});
		
		settingsLanguageSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Each selection writes the chosen code to local settings immediately and shows
				// its display name from the map.
				if (parent.getCount() > 0)
				{
					final String selectedItem = parent.getItemAtPosition(position).toString();
					settingsLanguageTextView.setText(languages.get(selectedItem));
					SettingsDataHelper.saveLanguage(SettingsActivity.this, selectedItem);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		settingsTranslationSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (parent.getCount() > 0)
				{
					final String selectedItem = parent.getItemAtPosition(position).toString();
					settingsTranslationTextView.setText(languages.get(selectedItem));
					SettingsDataHelper.saveTranslation(SettingsActivity.this, selectedItem);
					// The translation choice also updates the shared SongsStarsConfig.language
					// value used elsewhere at run time.
					SongsStarsConfig.language = selectedItem;
					System.out.println("test jezyka " + selectedItem + " " + position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		// Each stored code is matched against the adapter items. A match selects that position
		// after the listeners are set, so the listeners see the stored choice. A code missing from
		// the list leaves the spinner at its default position.
		for (int i=0; i<adapter.getCount(); i++)
		{
			if (selectedLanguage.compareTo(adapter.getItem(i)) == 0)
				settingsLanguageSpinner.setSelection(i);
			
			if (selectedTranslation.compareTo(adapter.getItem(i)) == 0)
				settingsTranslationSpinner.setSelection(i);
		}
	}

	
	
	private void downloadUserInfo()
	{
		if (mDownloadUserInfoAsyncTask == null)
		{
			// The profile is fetched by GET, with the user id appended to the path.
			mDownloadUserInfoAsyncTask = new DownloadUserInfoAsyncTask("https://api.example/api/user/edit/" + LoginDataHelper.loadUserId(this),
					this,
					getString(R.string.loading_ellipsis),
					false);		
			
			mDownloadUserInfoAsyncTask.execute();					
		}
	}
	
	private class DownloadUserInfoAsyncTask extends ServerGetAsyncTask<Void>
	{
		public DownloadUserInfoAsyncTask(String url, Context context, String progressDialogText,
				boolean progressDialogCancelable)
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
					
					// Error replies are handled as in the language task; only a reply without
					// "status" is parsed as profile data.
					if (resultJson.has("status"))
					{
						final int status = resultJson.getInt("status");
						
						if (status == -99)
						{
							AlertDialogHelper.displayAutorizationFailedAlertDialog(SettingsActivity.this);
						}
						else
						{
							AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, SettingsActivity.this);
						}
					}
					else
					{
						parseUserinfo(result);
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", SettingsActivity.this);
				}
			}
			else
			{
				// A null result, meaning no usable reply, shows a profile-specific failure message
				// rather than a status code.
				AlertDialogHelper.displayAlertDialog(getString(R.string.activity_settings_failed_to_download_user_data), SettingsActivity.this);
			}
			
			mDownloadUserInfoAsyncTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			mDownloadUserInfoAsyncTask = null;
		}
	}
	
	private void parseUserinfo(String result) throws JSONException
	{
		// Every key read here is required; a missing one throws JSONException, which the task
		// reports as code -3.
		final JSONObject userInfoJO = new JSONObject(result);
		final String email = userInfoJO.getString("email");
		final int song_length = userInfoJO.getInt("song_length");
		// Song length is saved locally but not shown on this screen.
		SettingsDataHelper.saveSongLength(this, song_length);
		final int remind_days = userInfoJO.getInt("remind_days");
		final int remind_songs = userInfoJO.getInt("remind_songs");
		
		int songsToChallenge = userInfoJO.getInt("songs_to_challenge");
		final int listenedExploreSongs = userInfoJO.getInt("listened_explore_songs");
		// The stored count is the server's songs_to_challenge minus listened_explore_songs, e.g.
		// 20 − 5 = 15.
		songsToChallenge -= listenedExploreSongs;
		
		SettingsDataHelper.saveSongsToChallenge(this, songsToChallenge);
		
		saveAndDisplayUserData(email, remind_days, remind_songs);
	}
	
	private void saveAndDisplayUserData(String email, int remind_days, int remind_songs)
	{
		// The email from the server is saved locally and shown; edits made later in the view are
		// not saved locally here.
		SettingsDataHelper.saveEmail(this, email);
		settingsEmailTextView.setText(email);
		
		saveAndDisplayRemindValues(remind_days, remind_songs, true);
	}
	
	/**
	 * The save flag is true only for values from the server. Picker choices pass false, so they
	 * update just the fields and labels.
	 */
	private void saveAndDisplayRemindValues(int remind_days, int remind_songs, boolean save)
	{
		this.remindDays = remind_days;
		this.remindSongs = remind_songs;
		
		if (save)
		{
			SettingsDataHelper.saveRemindDays(this, remindDays);
			SettingsDataHelper.saveRemindSongs(this, remindSongs);
		}
		
		// Labels join the number and a localized word, e.g. 9 becomes "9 " followed by the days
		// string.
		settingsRemindDaysButton.setText(remindDays + " " + getString(R.string.activity_settings_days));
		settingsRemindSongsButton.setText(remindSongs + " " + getString(R.string.activity_settings_songs));
	}
	
	
	
	private void sendUserDataToServer()
	{
		// A tap while a save is still in flight does nothing.
		if (mSaveUserDataOnServerAsyncTask == null)
		{
			// Email entered by the user.
			final String email = settingsEmailTextView.getText().toString();

			boolean cancel = false;
			View focusView = null;

			// Check for a valid email address.
			if (TextUtils.isEmpty(email))
			{
				settingsEmailTextView.setError(getString(R.string.activity_login_via_email_error_field_required));
				focusView = settingsEmailTextView;
				cancel = true;
			}
			else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			{
				settingsEmailTextView.setError(getString(R.string.activity_login_via_email_error_invalid_email));
				focusView = settingsEmailTextView;
				cancel = true;
			}

			if (cancel)
			{
				// There was an error; don't send the data and focus the
				// field with the error.
				focusView.requestFocus();
			}
			else
			{
				mSaveUserDataOnServerAsyncTask = new SaveUserDataOnServerAsyncTask(
						"https://api.example/api/user/edit/" + LoginDataHelper.loadUserId(this),
						this,
						getString(R.string.activity_settings_saving_ellipsis),
						false);
	
				final ArrayList<BasicNameValuePair> bnvr = new ArrayList<BasicNameValuePair>();
				// The form sends email, id and both reminder values, all as strings; the reminder
				// values are whatever the fields hold at this moment.
				bnvr.add(new BasicNameValuePair("email", settingsEmailTextView.getText().toString()));
				bnvr.add(new BasicNameValuePair("id", LoginDataHelper.loadUserId(this) + ""));
				bnvr.add(new BasicNameValuePair("remind_days", remindDays + ""));
				bnvr.add(new BasicNameValuePair("remind_songs", remindSongs + ""));
				final BasicNameValuePair[] params = bnvr.toArray(new BasicNameValuePair[bnvr.size()]);
				
				mSaveUserDataOnServerAsyncTask.execute(params);						
			}
		}
	}
	
	private class SaveUserDataOnServerAsyncTask extends ServerPostAsyncTask<Void>
	{
		public SaveUserDataOnServerAsyncTask(String url, Context context, String progressDialogText,
				boolean progressDialogCancelable)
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
					final JSONObject resultJson = new JSONObject(result);
					// Unlike the download tasks, this reply must carry "status"; without it getInt
					// throws and the -3 message is shown.
					int status = resultJson.getInt("status");
					
					if (status == -99)
					{
						AlertDialogHelper.displayAutorizationFailedAlertDialog(SettingsActivity.this);
					}
					else if (status == 0)
					{
						AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.activity_settings_data_was_successfully_saved),
								SettingsActivity.this,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										finish();
									}
								});
					}
					else
					{
						AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #" + status, SettingsActivity.this);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					AlertDialogHelper.displayAlertDialog(getResources().getString(R.string.failed_to_connect_to_the_server) + ": #-3", SettingsActivity.this);
				}
			}
			else
			{
				// A null result shows the plain connection-failure message with no code.
				AlertDialogHelper.displayAlertDialog(getString(R.string.failed_to_connect_to_the_server), SettingsActivity.this);
			}
			
			// Cleared after every outcome so the user can retry after an error.
			mSaveUserDataOnServerAsyncTask = null;
		}

		@Override
		protected void processOnCancelled()
		{
			mSaveUserDataOnServerAsyncTask = null;
		}
	}

	public int getRemindDays()
	{
		return remindDays;
	}

	/**
	 * Sets only the field; the button label is refreshed only by saveAndDisplayRemindValues.
	 */
	public void setRemindDays(int remindDays)
	{
		this.remindDays = remindDays;
	}

	public int getRemindSongs()
	{
		return remindSongs;
	}

	/**
	 * Sets only the field, like setRemindDays; callers must redisplay it themselves.
	 */
	public void setRemindSongs(int remindSongs)
	{
		this.remindSongs = remindSongs;
	}
}
