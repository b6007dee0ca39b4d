package com.ixrelin.kiko.playground;

import static com.ixrelin.kiko.playground.Levels.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.playground.PlayLevelScene.tags;
import com.ixrelin.kiko.scenes.LoadingScene;
import com.ixrelin.kiko.settings.KikoTypes.KK_COLOR;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

/** The rules a level rests on: how kikos slide, when a level is solved, what a solve records. */
@RunWith(RobolectricTestRunner.class)
public class GridRulesTest {

	private static final String PACK = "RulesPack";
	private static final int PACK_MODE = KK_MODE_SELECTOR.kkModePack;
	/**
	 * One row of eight empty cells, used to pad a grid written row by row up to eleven rows.
	 */
	private static final String EMPTY = ". . . . . . . .";

	@Before
	public void start() {
		// The helpers write files through MainActivity.mainActivityContext and read
		// GameHost.runningLayer, so the game is started before any level is written.
		GameHost.startMain();
	}

	private void play(int mode, int level) {
		PlayLevelScene.packName = PACK;
		// The pack name is static and must be set before the scene change. The 1000 ms of game
		// time let the loading scene give way to the level before any swipe.
		Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextScenePlay, mode, level);
		GameHost.run(1000);
	}

	private void playMyLevel(String... rows) throws Exception {
		// Callers pass all eleven rows because grid adds none; the file replaces any earlier my
		// level 1.
		writeMyLevel(1, grid(rows));
		play(KK_MODE_SELECTOR.kkModeMyLevels, 1);
	}

	private void assertAt(int colour, int col, int line) {
		KKKikoCharacter k = kiko(colour);
		// Both coordinates are compared as one "col,line" string, so a failure shows where the
		// kiko actually stopped.
		assertEquals(col + "," + line, k.getPosX() + "," + k.getPosY());
	}

	private boolean solved() {
		// A level counts as solved once the end-game dialog has been added to the layer under its
		// tag.
		return layer().getChildByTag(tags.kkTagDialogEndGame.ordinal()) != null;
	}

	@Test
	public void kikosSlideUntilAnEdgeAWallAKikoOrAnObject() throws Exception {
		playMyLevel(
				"tB sP . . . . . sG",
				EMPTY, EMPTY,
				". _ . . . . . .",
				EMPTY,
				". . . . . . . sO",
				". . . # . . . .",
				EMPTY, EMPTY, EMPTY,
				"sB . . | . . . .");
		// Blue starts at 1,1; a positive dx moves right and a positive dy moves up.
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertAt(KK_COLOR.kkColorBlue, 4, 1); // wall on the right of column 4
		swipe(kiko(KK_COLOR.kkColorBlue), 0, 60);
		assertAt(KK_COLOR.kkColorBlue, 4, 4); // rock on line 5
		swipe(kiko(KK_COLOR.kkColorPurple), 0, -60);
		assertAt(KK_COLOR.kkColorPurple, 2, 8); // wall under line 8
		swipe(kiko(KK_COLOR.kkColorGreen), 0, -60);
		assertAt(KK_COLOR.kkColorGreen, 8, 7); // orange kiko on line 6
		swipe(kiko(KK_COLOR.kkColorOrange), -60, 0);
		assertAt(KK_COLOR.kkColorOrange, 1, 6); // left edge
		swipe(kiko(KK_COLOR.kkColorGreen), 60, 0); // against the right edge: nothing happens
		assertAt(KK_COLOR.kkColorGreen, 8, 7);
		assertNull(layer().getChildByTag(tags.kkTagDialogEndGame.ordinal()));
	}

	@Test
	public void aKikoGoesThroughATeleporterOfItsColourWhoseTwinIsFreeAndOverAnyOther() throws Exception {
		// Each teleporter colour appears twice: blue at 4,3 and 2,9, green at 8,11 and 2,3, and
		// orange at 5,5 and 7,7, the last one under the purple kiko.
		playMyLevel(
				"tP . . . . . . pg",
				EMPTY,
				". pb . . . . . .",
				EMPTY,
				". . . . . . sP+po .",
				EMPTY,
				"sO . . . po . . .",
				EMPTY,
				"sB pg . pb . . . .",
				EMPTY, EMPTY);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertAt(KK_COLOR.kkColorBlue, 8, 9); // over green, into blue at 4,3, out at 2,9, on to the edge
		swipe(kiko(KK_COLOR.kkColorOrange), 60, 0);
		assertAt(KK_COLOR.kkColorOrange, 8, 5); // its twin holds the purple kiko: slid over
	}

	@Test
	public void aLevelIsSolvedWhenEveryTargetHoldsAKikoOfItsColour() throws Exception {
		// The targets sit at 8,3 for green and 8,1 for blue; orange starts at 1,5 and has no
		// target of its colour.
		playMyLevel(EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY,
				"sO . . . . . . .",
				EMPTY,
				"sG . . . . . . tG",
				EMPTY,
				"sB . . . . . . tB");
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		// Only the blue target is filled so far, so the level is not yet solved.
		assertEquals(false, solved());
		swipe(kiko(KK_COLOR.kkColorOrange), 60, 0); // a kiko off any target does not matter
		assertEquals(false, solved());
		swipe(kiko(KK_COLOR.kkColorGreen), 60, 0);
		assertEquals(true, solved());
	}

	@Test
	public void anEgyptBoxIsDrawnOnItsCellAtTheScreensFactor() throws Exception {
		ArrayList<ArrayList<HashMap<String, Object>>> g = bottom("sB . . . . . . .", EMPTY, EMPTY);
		g.get(8).get(1).put("egypt-box", true);
		g.get(8).get(1).put("draw_egypt-box", true);
		writeMyLevel(1, g);
		play(KK_MODE_SELECTOR.kkModeMyLevels, 1);
		// The play layer keeps its grid in a private field, reached by reflection to read the
		// egypt box sprite.
		java.lang.reflect.Field f = PlayLevelScene.class.getDeclaredField("grid");
		f.setAccessible(true);
		CGPoint p = ((KKGrid) f.get(layer())).getCell(2, 3).getNodeEgyptBox().getSprite().getPosition();
		assertEquals((40 - 20) * DisplayManager.factor, p.x, 0.01f);
		assertEquals((3 * 40 + 22) * DisplayManager.factor, p.y, 0.01f);
	}

	@Test
	public void loadGridTakesElevenLinesOfEightCellsFromEachSourceAndPlacesNothingOtherwise() throws Exception {
		// This protocol ignores solves and tips, so a KKGrid can be loaded without any play scene.
		KKGridProtocol none = new KKGridProtocol() {
			public void gameSolvedOnGrid(KKGrid theGrid) {}
			public void showTipOnGrid(KKGrid theGrid) {}
		};
		KKGrid grid = new KKGrid().init(none);
		grid.loadGrid(writeMyLevel(1, bottom("sB . . . . . . .")), KK_MODE_SELECTOR.kkModeMyLevels);
		assertNotNull(grid.getCell(1, 1).getKikoCharacter());

		ArrayList<ArrayList<HashMap<String, Object>>> tooFew = bottom("sB . . . . . . .");
		// Dropping the top row leaves ten lines, which loadGrid rejects without placing the kiko.
		tooFew.remove(0);
		grid = new KKGrid().init(none);
		grid.loadGrid(writeMyLevel(2, tooFew), KK_MODE_SELECTOR.kkModeMyLevels);
		assertNull(grid.getCell(1, 1).getKikoCharacter());

		grid = new KKGrid().init(none);
		// A line of seven cells is rejected in the same way.
		grid.loadGrid(writeMyLevel(3, bottom("sB . . . . . .")), KK_MODE_SELECTOR.kkModeMyLevels);
		assertNull(grid.getCell(1, 1).getKikoCharacter());

		writePack(PACK, 7, bottom(". sG . . . . . ."));
		PlayLevelScene.packName = PACK;
		grid = new KKGrid().init(none);
		// Pack levels are found through the static packName and a file name padded with spaces by
		// %6d, which must match the name writePack used.
		grid.loadGrid(String.format("level-%6d.grid", 1), PACK_MODE);
		assertNotNull(grid.getCell(2, 1).getKikoCharacter());
		// writePack stored 7 as the best move count and 1 as the background type, and both are
		// read back on load.
		assertEquals(7, grid.bestMoves);
		assertEquals(1, grid.getBackgroundType());
	}

	@Test
	public void solvingUnlocksTheNextLevelAndKeepsTheShortestSolution() throws Exception {
		writePack(PACK, 1, bottom("sB . . . . . . tB"), bottom("sB . . . . . . tB"));
		play(PACK_MODE, 1);
		// Up to 1,11, right to 8,11, then down onto the target at 8,1: three moves, each recorded
		// as a colour letter followed by a direction letter.
		swipe(kiko(KK_COLOR.kkColorBlue), 0, 60);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		swipe(kiko(KK_COLOR.kkColorBlue), 0, -60);
		assertEquals(true, solved());
		assertEquals(2, Tools.getLastUnlockedLevel(PACK_MODE, PACK));
		assertEquals(2, Tools.getLastPlayedLevel(PACK_MODE, PACK));
		assertEquals("BUBRBD", Tools.getBestMove(Tools.getCurUserId(), PACK_MODE, 1));

		// Unlocked is set past level 2 by hand, to see whether a replay of level 1 lowers it.
		Tools.setLastUnlockedLevel(PACK_MODE, 3, PACK);
		play(PACK_MODE, 1);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertEquals(3, Tools.getLastUnlockedLevel(PACK_MODE, PACK)); // replaying never locks again
		assertEquals("BR", Tools.getBestMove(Tools.getCurUserId(), PACK_MODE, 1));

		play(PACK_MODE, 1);
		// A solve longer than the stored one leaves the best move unchanged.
		swipe(kiko(KK_COLOR.kkColorBlue), 0, 60);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		swipe(kiko(KK_COLOR.kkColorBlue), 0, -60);
		assertEquals("BR", Tools.getBestMove(Tools.getCurUserId(), PACK_MODE, 1));
	}

	@Test
	public void aStoryModeGivesItsTotemPieceWithItsTenthLevel() {
		int easy = KK_MODE_SELECTOR.kkModeEasy;
		assertEquals(0, Tools.getTotemCount(easy, Tools.getCurUserId()));
		play(easy, 10);
		// playMoves reads this string as pairs of a kiko letter and a direction letter.
		playMoves("BLBDGLBUGUGR"); // a shortest solution of easy level 10
		assertEquals(true, solved());
		assertEquals(1, Tools.getTotemCount(easy, Tools.getCurUserId()));
		// Story modes keep their progress under a null pack name.
		assertEquals(11, Tools.getLastUnlockedLevel(easy, null));
	}

	@Test
	public void aLevelPaysItsStarsOnceAndTheMultiplierDoublesWhatIsLeft() throws Exception {
		// The stored best is one move, so three moves earn one star and a single right swipe earns
		// three.
		writePack(PACK, 1, bottom("sB . . . . . . tB"));
		int before = MainActivity.unlocked.totalPoints;
		play(PACK_MODE, 1);
		swipe(kiko(KK_COLOR.kkColorBlue), 0, 60);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		swipe(kiko(KK_COLOR.kkColorBlue), 0, -60);
		assertEquals(before + 1, MainActivity.unlocked.totalPoints); // 3 moves against 1: one star

		play(PACK_MODE, 1);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertEquals(before + 3, MainActivity.unlocked.totalPoints); // three stars: the two not paid yet

		play(PACK_MODE, 1);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertEquals(before + 3, MainActivity.unlocked.totalPoints);

		// The multiplier upgrade is set only in memory. The asserts at the end read the saved data
		// and find the new total there, with nothing left to award.
		MainActivity.unlocked.upgrades.put(MainActivity.res.getString(R.string.upgrade_coins_multiplier_name), true);
		play(PACK_MODE, 1);
		swipe(kiko(KK_COLOR.kkColorBlue), 60, 0);
		assertEquals(before + 6, MainActivity.unlocked.totalPoints);
		assertEquals(0, Tools.getUnlocked(MainActivity.mainActivityContext).toAward);
		assertEquals(before + 6, Tools.getUnlocked(MainActivity.mainActivityContext).totalPoints);
	}
}
