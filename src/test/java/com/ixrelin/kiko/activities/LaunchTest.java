/*
 * Robolectric tests of the launch chain. They check the activity the launcher intent names, each
 * splash handing off to the next activity, and MainActivity choosing the intro on a first run and
 * the menu after. next runs the looper past the splash delay, then checks which activity was
 * started and that the splash is finishing. The second test starts the splash with a level link
 * whose server never answers, and then with a malformed link, and checks the splash still moves
 * on.
 */
package com.ixrelin.kiko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.scenes.IntroScene;
import com.ixrelin.kiko.scenes.MenuScene;

/** The game's start, as the launcher runs it; also the README's start command, which prints what it sees. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Intent next(Activity a, Class<?> expected) {
		// 2100 ms of looper time must cover the splash's delay before it starts the next activity.
		GameHost.run(2100);
		// getNextStartedActivity takes the recorded intent off the shadow's list, so each call
		// sees the next start.
		Intent started = shadowOf(a).getNextStartedActivity();
		System.out.println("started: " + started.getComponent().getClassName());
		assertEquals(expected.getName(), started.getComponent().getClassName());
		assertTrue(a.isFinishing());
		return started;
	}

	@Test
	public void launcherGoesThroughBothSplashesToTheIntroThenTheMenu() {
		GameHost.setUpDevice();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixrelin.kiko");
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent tapjoy = next(splash, TapJoySplashActivity.class);
		Activity tapjoySplash = Robolectric.buildActivity(TapJoySplashActivity.class, tapjoy).setup().get();
		Intent main = next(tapjoySplash, MainActivity.class);

		// The first MainActivity is destroyed before the second is built, so the second run sees
		// what the first one saved.
		ActivityController<MainActivity> firstRun = Robolectric.buildActivity(MainActivity.class, main).setup();
		Object first = GameHost.runningLayer();
		System.out.println("MainActivity running scene (first run): " + first.getClass().getSimpleName());
		assertTrue(first instanceof IntroScene);
		firstRun.pause().stop().destroy();

		Robolectric.buildActivity(MainActivity.class, main).setup();
		Object later = GameHost.runningLayer();
		System.out.println("MainActivity running scene (next run): " + later.getClass().getSimpleName());
		assertTrue(later instanceof MenuScene);
	}

	@Test
	public void aLinkInTheSplashIntentIsFetchedOffTheMainThreadAndTheSplashGoesOn() throws Exception {
		GameHost.setUpDevice();
		Activity splash;
		try (ServerSocket silent = GameHost.silentServer(0)) {
			// Port 0 picks a free port. The silent server accepts connections but never replies,
			// so a fetch made on the main thread would block setup.
			splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://levels.example:" + silent.getLocalPort() + "/kkgetlevel.php?code=ABCDEF"))).setup().get();
			// the splash did not wait for the server's answer
			assertFalse(silent.isClosed());
		}
		next(splash, TapJoySplashActivity.class);
		// nor does a link that is no address stop it
		splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://levels.example/kkgetlevel.php?code=A B"))).setup().get();
		next(splash, TapJoySplashActivity.class);
	}
}
