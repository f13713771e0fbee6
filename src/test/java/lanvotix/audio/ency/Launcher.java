/*
 * Follows the chain of screens that the app opens by itself. It builds IntroActivity, and while
 * the current screen has started another activity, it builds that one from its intent. The loop
 * ends at the first screen that starts nothing. That screen's decor view is then printed
 * depth-first, measured and laid out at exactly 480 by 800 pixels, and drawn into a bitmap saved
 * as PNG.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start of the program. Robolectric is the host here: this does the host's part, as a
 * launcher would. It starts IntroActivity, follows each activity that it starts, prints the
 * texts of the screen it ends on and writes that screen's picture to target/screen.png.
 * Not a test: run it with mvn -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
		Intent next;
		// Only one pending start is taken from each screen. Any further starts from the same
		// screen stay unread.
		while ((next = Shadows.shadowOf(screen).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(root);
		// Measure and layout must come before draw. Without them, a view built off-screen has zero
		// size and draws nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
	}

	private static void print(View view) {
		// Prints only visible TextViews that have text, buttons included because they are
		// TextViews. Children of a hidden group are still visited.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
