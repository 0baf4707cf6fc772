/*
 * Runs a game folder end to end under Robolectric, with the host's life cycle played from the
 * test. start grants INTERNET and ACCESS_NETWORK_STATE, passes the folder as the intent's game
 * extra and runs the activity's setup; LuaLoaderTest reuses it. The test sends log output to
 * stdout, idles the main looper so posted callbacks and events arrive, then pauses, resumes,
 * pauses, stops and destroys the activity.
 */
package plugin.ayext;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host's part for a game folder (system property game, default example): installs the
 * app, runs the game, lets its events arrive, then suspends, resumes and exits it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
	static ActivityController<CoronaActivity> start(String game) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		Intent intent = new Intent(app, CoronaActivity.class).putExtra("game", game);
		return Robolectric.buildActivity(CoronaActivity.class, intent).setup();
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ActivityController<CoronaActivity> game = start(System.getProperty("game", "example"));
		// Idling runs everything posted to the main looper so far, including ad callbacks and
		// queued Lua events.
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().resume().pause().stop().destroy();
	}
}
