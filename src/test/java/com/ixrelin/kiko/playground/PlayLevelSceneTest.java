/*
 * Plays pack levels, the first easy level and an editor test level from start to end, through the
 * level selector, the play scene's buttons and its dialogs. Each test checks which scene runs next
 * and what gets saved. Every test starts the game and writes a fresh two-level pack with a best of
 * one move, so a single right swipe solves either level with three stars. Dialogs are found on the
 * running layer by the ordinal of their PlayLevelScene tag, and each tap or swipe is followed by
 * enough game time for its result to appear.
 */
package com.ixrelin.kiko.playground;

import static com.ixrelin.kiko.playground.Levels.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.EditorScene;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.objects.KKDialog;
import com.ixrelin.kiko.objects.KKScrollNode;
import com.ixrelin.kiko.playground.PlayLevelScene.tags;
import com.ixrelin.kiko.scenes.LevelSelectorScene;
import com.ixrelin.kiko.scenes.LoadingScene;
import com.ixrelin.kiko.scenes.MenuScene;
import com.ixrelin.kiko.settings.KikoTypes.KK_COLOR;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.tools.Tools;

/** The jobs of a level, played as a player does: taps on buttons and swipes on kikos. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PlayLevelSceneTest {

	private static final String PACK = "TestPack";
	private static final int PACK_MODE = KK_MODE_SELECTOR.kkModePack;
	/**
	 * Kept so a test can pause and resume the activity.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void startGameWithAPack() throws Exception {
		main = GameHost.start();
		// Level 1: blue slides right onto its target. Level 2: green does.
		writePack(PACK, 1, bottom("sB . . . . . . tB"), bottom("sG . . . . . . tG"));
	}

	private void openPackLevel(int level) {
		// The play scene loads from the static pack name, so it is set before the scene change.
		PlayLevelScene.packName = PACK;
		Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextScenePlay, PACK_MODE, level);
		GameHost.run(1000);
	}

	private KKDialog dialog(tags tag) {
		// Returns null when no dialog has that tag, which the asserts on closed dialogs rely on.
		return (KKDialog) layer().getChildByTag(tag.ordinal());
	}

	@Test
	public void selectorOpensAnOpenLevelAndASwipeSolvesItThenNextOpensTheNextLevel() {
		// Scene 4 is the level selector, opened here on the test pack; its level buttons are
		// tagged from 1000, with 1001 for level 2.
		Tools.replaceScene(4, PACK_MODE, PACK, null);
		GameHost.run(500);
		// the pack has no thumbnails: each level button keeps its own parts
		KKButton first = GameHost.find(layer(), KKButton.class, 1000);
		for (CCNode part : first.getChildren())
			assertTrue(part.getParent() == first);
		// Tapping a locked level leaves the selector running.
		tap(1001); // level 2 is locked
		assertTrue(layer() instanceof LevelSelectorScene);
		tap(1000);
		assertTrue(layer() instanceof PlayLevelScene);
		int coins = MainActivity.unlocked.totalPoints;

		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertEquals(8, kiko(KK_COLOR.kkColorBlue).getPosX());
		assertNotNull(dialog(tags.kkTagDialogEndGame));
		assertEquals(2, Tools.getLastUnlockedLevel(PACK_MODE, PACK));
		// One move against a best of one earns three stars, so three points.
		assertEquals(coins + 3, MainActivity.unlocked.totalPoints);

		// Next opens level 2, whose kiko is green.
		tap(tags.kkTagDialogEndGameButtonNext.ordinal());
		assertTrue(layer() instanceof PlayLevelScene);
		assertNotNull(kiko(KK_COLOR.kkColorGreen));
	}

	@Test
	public void selectorPagesSnapToAPageAndMenuGoesBack() throws Exception {
		// Thirteen copies of one grid; the same list object fills every slot, which is enough
		// because each is only written out.
		ArrayList<ArrayList<HashMap<String, Object>>>[] levels = new ArrayList[13];
		Arrays.fill(levels, bottom("sB . . . . . . tB"));
		writePack(PACK, 1, levels);
		Tools.replaceScene(4, PACK_MODE, PACK, null);
		GameHost.run(500);
		CGPoint p = GameHost.screenPointOf(GameHost.find(layer(), KKButton.class, 1000));
		GameHost.drag(p.x, p.y, p.x - 150, p.y);
		GameHost.run(1500);
		// A 150 pixel drag to the left settles the content exactly one page along, at x -480.
		assertEquals(-480, GameHost.find(layer(), KKScrollNode.class, -1).getContentNode().getPosition().x, 1);
		assertTrue(layer() instanceof LevelSelectorScene);
		tap(3); // Menu
		assertTrue(layer() instanceof MenuScene);
	}

	@Test
	public void firstEasyLevelShowsTheHowToArrowByArrowUntilTheCongratulation() {
		Tools.replaceScene(4, KK_MODE_SELECTOR.kkModeEasy, null, null);
		GameHost.run(500);
		tap(1000);
		// For each pair, the arrow is checked before the swipe: the last child of the how-to node
		// sits one swipe vector from the kiko, for example 60 to its right for R.
		String moves = PlayLevelScene.HOWTO_MOVES;
		for (int i = 0; i < moves.length(); i += 2) {
			KKKikoCharacter k = kiko(moves.charAt(i));
			int[] d = swipeFor(moves.charAt(i + 1));
			List<CCNode> howTo = layer().getChildByTag(tags.kkTagHowTo.ordinal()).getChildren();
			CGPoint arrow = howTo.get(howTo.size() - 1).getPosition();
			assertEquals(k.getPosition().x + d[0], arrow.x, 1);
			assertEquals(k.getPosition().y + d[1], arrow.y, 1);
			swipe(k, d[0], d[1]);
		}
		assertNotNull(dialog(tags.kkTagDialogEndGame));
		assertEquals(2, layer().getChildByTag(tags.kkTagHowTo.ordinal()).getChildren().size()); // background and congratulation
		// The how-to level is easy level 1, so solving it unlocks level 2.
		assertEquals(2, Tools.getLastUnlockedLevel(KK_MODE_SELECTOR.kkModeEasy, null));
	}

	@Test
	public void lastLevelOfAModeEndsWithTheModeCompleteTextThenTheSelector() {
		// Level 2 is the last level of the two-level pack.
		openPackLevel(2);
		swipe(kiko(KK_COLOR.kkColorGreen), 60, 0);
		assertEquals(2, Tools.getLastUnlockedLevel(PACK_MODE, PACK)); // no level 3 to unlock
		assertEquals(2, Tools.getLastPlayedLevel(PACK_MODE, PACK));
		// Next on the last level closes the end-game dialog and opens the mode-complete dialog
		// instead of another level.
		tap(tags.kkTagDialogEndGameButtonNext.ordinal());
		assertNull(dialog(tags.kkTagDialogEndGame));
		assertNotNull(dialog(tags.kkTagDialogModeComplete));
		tap(tags.kkTagDialogModeCompleteButtonNext.ordinal());
		assertTrue(layer() instanceof LevelSelectorScene);
	}

	@Test
	public void quitDialogRetriesTheLevelOrGoesToTheMenu() {
		openPackLevel(1);
		swipe(kiko(KK_COLOR.kkColorBlue), 0, 60); // up, to the top line
		assertEquals(11, kiko(KK_COLOR.kkColorBlue).getPosY());
		tap(tags.kkTagButtonQuit.ordinal());
		assertNotNull(dialog(tags.kkTagDialogQuit));
		tap(tags.kkTagDialogQuitButtonRetry.ordinal());
		assertEquals(1, kiko(KK_COLOR.kkColorBlue).getPosY());

		tap(tags.kkTagButtonQuit.ordinal());
		tap(tags.kkTagDialogQuitButtonMenu.ordinal());
		assertTrue(layer() instanceof MenuScene);
	}

	@Test
	public void soundButtonSwitchesAllSoundOffAndOn() {
		openPackLevel(1);
		tap(tags.kkTagButtonSound.ordinal());
		assertTrue(SoundEngine.sharedEngine().isMute());
		assertTrue(!Tools.mainThemePlayer.isPlaying());
		// The mute must survive the activity pausing and resuming, and the theme must not start
		// again.
		main.pause().resume(); // home and back
		assertTrue(SoundEngine.sharedEngine().isMute());
		assertTrue(!Tools.mainThemePlayer.isPlaying());
		tap(tags.kkTagButtonSound.ordinal());
		assertTrue(!SoundEngine.sharedEngine().isMute());
		assertTrue(Tools.mainThemePlayer.isPlaying());
	}

	@Test
	public void skipSpendsASkipOnTheNextLevelAndWithNoneLeftOffersTheStore() {
		openPackLevel(1);
		// A fresh game has no skips, so Skip opens the store dialog.
		tap(tags.kkTagButtonSkip.ordinal());
		assertNotNull(dialog(tags.kkTagDialogStore));
		tap(tags.kkTagDialogStoreButtonVisit.ordinal());
		// Visit sends a broadcast, the first one the application has sent, and its action is
		// checked.
		assertEquals("goToStoreIntent", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// One skip is given in memory only; the check below reads the saved data, so spending the
		// skip also saves it.
		MainActivity.unlocked.skips = 1;
		tap(tags.kkTagButtonSkip.ordinal());
		tap(tags.kkTagDialogSkipButtonSkip.ordinal());
		assertEquals(0, Tools.getUnlocked(MainActivity.mainActivityContext).skips);
		// The skipped level counts as passed: level 2 unlocks and opens.
		assertEquals(2, Tools.getLastUnlockedLevel(PACK_MODE, PACK));
		assertNotNull(kiko(KK_COLOR.kkColorGreen));
		assertNull(GameHost.find(layer(), KKButton.class, tags.kkTagButtonSkip.ordinal())); // last level: nothing to skip to
	}

	@Test
	public void testPlayWritesTheMovesAsBestAndModifyReturnsToTheEditor() throws Exception {
		// the editor's test copy, to be saved as my level 1
		assertTrue(new File(MainActivity.mainActivityContext.getFilesDir(), writeMyLevel(1, bottom("sB . . . . . . tB"))).renameTo(file("testlevel.plist")));
		// The level was written as my level 1 and then renamed, so only the test copy exists when
		// the test scene starts. The scene gets the file to play and the name the level would be
		// saved under.
		Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneTest, "testlevel.plist", "mylevel-000001.plist");
		GameHost.run(1000);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertNotNull(dialog(tags.kkTagDialogEndTest));
		// The solve's single move is written to the test copy's best-move file as a fixed ASCII
		// text.
		assertEquals("QlI=", Tools.readFile(file("testlevel.bestmove"), "US-ASCII"));
		assertTrue(!file("mylevel-000001.bestmove").exists()); // left unsaved, no best move waits under its name
		tap(tags.kkTagDialogEndTestButtonModify.ordinal());
		assertTrue(layer() instanceof EditorScene);
	}

	/**
	 * The game's files live in the app's files folder, which is also where writeMyLevel writes.
	 */
	private static File file(String name) {
		return new File(MainActivity.mainActivityContext.getFilesDir(), name);
	}
}
