/*
 * Shows the entry screen with Facebook login, email login or play-now-as-guest choices, each of
 * which plays a click and starts a new activity. On every resume it checks connectivity first.
 * With no connection it shows a dialog whose cancellation repeats the check. With a connection it
 * forwards a stored, logged-in registered user straight to the main menu.
 */
package quavotor.songstars.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import quavotor.songstars.free.additionalclass.TabletOrientationActivity;
import quavotor.songstars.free.helpers.AlertDialogHelper;
import quavotor.songstars.free.helpers.InternetConnectionHelper;
import quavotor.songstars.free.helpers.LoginDataHelper;
import quavotor.songstars.free.login.LoginViaEmailActivity;
import quavotor.songstars.free.login.LoginViaFacebookActivity;

/**
 * This activity is used for UI for Log in or registration by Facebook/ by Email
 *
 */
public class LoginPageActivity extends TabletOrientationActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_page);
		
		Button logInWithFacebookButton = (Button) findViewById(R.id.loginPageLogInWithFacebookButton);
		logInWithFacebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				Intent loginViaFacebookIntent =  new Intent(LoginPageActivity.this, LoginViaFacebookActivity.class);
				startActivity(loginViaFacebookIntent);
			}
		});
		
		Button logInWithEmailButton = (Button) findViewById(R.id.loginPageLogInWithEmailButton);
		logInWithEmailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				Intent loginViaEmailIntent =  new Intent(LoginPageActivity.this, LoginViaEmailActivity.class);
				startActivity(loginViaEmailIntent);
			}
		});
		
		Button playNowSignUpLaterButton = (Button) findViewById(R.id.loginPagePlayNowSignUpLaterButton);
		playNowSignUpLaterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				playClick();
				Intent mainMenuIntent = new Intent(LoginPageActivity.this, MainMenuActivity.class);
				// The guest path stores user id -10 with the name "Tester" and the empty token
				// from getTokenForTester before opening the main menu. The negative id is what the
				// rest of the flow reads as an unregistered user, for example MainMenuActivity
				// hides logout for any id below zero.
				LoginDataHelper.saveUserData(LoginPageActivity.this, -10, "Tester", "", false, getTokenForTester());
				startActivity(mainMenuIntent);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		checkInternetAndLogIn();
	}

	private void checkInternetAndLogIn()
	{
		boolean hasInternetConnection = InternetConnectionHelper.isInternetOn(LoginPageActivity.this);
		if(hasInternetConnection == true)
		{
			checkIfUserAreLoggedIn();
		}
		else
		{
			AlertDialog ad = AlertDialogHelper.showNoConnectionDialog(LoginPageActivity.this);
			// Cancelling the dialog calls this method again, so the user stays in this loop until
			// a connection is detected.
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					checkInternetAndLogIn();
				}
			});
		}
	}
	
	private void checkIfUserAreLoggedIn()
	{
		boolean isLoggedIn = LoginDataHelper.loadUserIsLoggedIn(LoginPageActivity.this);
		if(isLoggedIn)
		{
			int userId = LoginDataHelper.loadUserId(LoginPageActivity.this);
			// A negative id, such as the -10 saved by the guest button, is logged out so the login
			// choices stay on screen instead of reopening the menu as a guest.
			if(userId<0)
			{
				LoginDataHelper.logOutUser(LoginPageActivity.this);
			}
			else
			{
				//user is logged in - open main menu
				Intent mainMenuIntent = new Intent(LoginPageActivity.this, MainMenuActivity.class);
				startActivity(mainMenuIntent);
			}
		}
	}

	private String getTokenForTester()
	{
		return "";
	}
}
