/*
 * Plays the first-run intro on a clock the test moves. GameHost.start on a fresh game opens the
 * intro, and until advances game time to an absolute second since then. This lines the checks up
 * with the story's schedule of panels, narration and theme volume. The Skip button is tapped
 * through GameHost, and the scene that follows is checked.
 */
package com.ixrelin.kiko.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.scenes.IntroScene.tags;
import com.ixrelin.kiko.tools.Tools;

/** The intro story of a first run: panels on schedule, Skip, then the menu. */
@RunWith(RobolectricTestRunner.class)
public class IntroSceneTest {

	private ActivityController<MainActivity> main;
	private IntroScene intro;

	@Before
	public void firstRun() {
		main = GameHost.start();
		intro = (IntroScene) GameHost.runningLayer();
	}

	@After
	public void leave() {
		// Each test ends the activity it started by taking it through the rest of its lifecycle.
		main.pause().stop().destroy();
	}

	private int opacity(tags cell) {
		return ((CCSprite) intro.getChildByTag(cell.ordinal())).getOpacity();
	}

	/** Runs the story up to the given second since it started. */
	private long now = 0;

	private void until(double seconds) {
		// Only the gap since the last call is run, so calls must come in rising order: until(1.1)
		// followed by until(4.8) runs 3700 ms.
		GameHost.run((long) (seconds * 1000) - now);
		now = (long) (seconds * 1000);
	}

	@Test
	public void storyShowsItsPanelsOnScheduleThenTheButtonGoesToTheMenu() {
		tags[] cells = { tags.kkTagCell2, tags.kkTagCell3, tags.kkTagCell4, tags.kkTagCell5, tags.kkTagCell6 };
		// Each panel must still be hidden 0.2 s before its time and fully shown 1.7 s after it.
		double[] shown = { 5, 9, 12, 19, 24.5 };
		until(1.1);
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.kiko_story1));
		for (int i = 0; i < cells.length; i++) {
			until(shown[i] - 0.2);
			assertEquals(cells[i].name(), 0, opacity(cells[i]));
			until(shown[i] + 1.7);
			assertEquals(cells[i].name(), 255, opacity(cells[i]));
		}
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.kiko_story2));
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.kiko_story3));
		// the theme, at 0.1 under the narration, is raised again after the last panel
		assertEquals(0.1f, Tools.soundVolume, 0.001f);
		until(40);
		assertTrue(Tools.soundVolume > 0.99f);
		assertTrue(GameHost.runningLayer() == intro);

		GameHost.tap(intro.getChildByTag(tags.kkTagButtonSkip.ordinal()));
		assertTrue(GameHost.runningLayer() instanceof MenuScene);
	}

	@Test
	public void skipStopsTheNarrationAndGoesToTheMenuAfterTheVolumeRamp() {
		// At 6 s the first narration is still playing, and panel 3, due at 9 s, is still hidden.
		until(6);
		GameHost.tap(intro.getChildByTag(tags.kkTagButtonSkip.ordinal()));
		assertFalse(SoundEngine.sharedEngine().isPlaying(R.raw.kiko_story1));
		GameHost.run(500);
		// The menu follows more than 500 ms after the tap and within 1500 ms of it.
		assertTrue(GameHost.runningLayer() == intro);
		GameHost.run(1000);
		assertTrue(GameHost.runningLayer() instanceof MenuScene);
		// Because the schedule was skipped, panel 3 is never shown.
		assertEquals(0, opacity(tags.kkTagCell3));
		assertTrue(Tools.soundVolume > 0.99f);
	}
}
