/*
 * Opens UMTSManagerActivity under Robolectric after creating its data folder, runs the main looper
 * for six simulated seconds so timed work can fire, then prints each view from greeting_field to
 * textLog as its resource name and shown value.
 */
package umts.manager.jk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: makes the app's data folder (the installer's part on a phone), opens
 * UMTSManagerActivity, lets it poll three rounds and prints the screen.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		new File("/data/data/umts.manager.jk").mkdirs();
		Activity activity = Robolectric.buildActivity(UMTSManagerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Walks ids as consecutive integers, so every id in this range must belong to a view in
		// the layout; findViewById returns null for any other id, and getText on it would throw.
		for (int id = R.id.greeting_field; id <= R.id.textLog; id++) {
			View view = activity.findViewById(id);
			// Spinners print their selected item, and check boxes print their label followed by
			// [x] or [ ].
			String shown = view instanceof Spinner ? String.valueOf(((Spinner) view).getSelectedItem())
					: ((TextView) view).getText() + (view instanceof CheckBox ? " [" + (((CheckBox) view).isChecked() ? "x" : " ") + "]" : "");
			System.out.println(activity.getResources().getResourceEntryName(id) + ": " + shown);
		}
	}
}
