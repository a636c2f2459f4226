/*
 * Starts the app the way a launcher would, inside Robolectric with native graphics on a 360 by 640
 * dp extra-high-density screen, pointed at the test server from AppTestCase. It looks up the
 * package's launch intent and builds and sets up that activity. It then walks the window's view
 * tree to print each visible text that is not empty. Finally it draws the decor view into a bitmap
 * and writes it as a PNG under target.
 */
package quavotor.songstars.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host part (mvn test -Dtest=Start): launches the manifest's launcher activity
 * against the game-server stand-in, prints the visible texts and saves a picture of the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Game-server stand-in at " + server.baseUrl());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class name comes from the manifest, so it is loaded by name and narrowed to
		// Activity before Robolectric builds it.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's size after setup, so drawing the root into it captures
		// the whole window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-screen.png");
	}

	private void printTexts(View view) {
		// A view that is not visible is skipped together with all of its children, so hidden
		// sections print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

}
