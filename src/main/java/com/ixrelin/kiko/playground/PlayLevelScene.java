/*
 * Builds the play screen for one level (story, pack, my level or editor test) and handles
 * everything after a solve. A static scene() factory creates the layer and calls initialize, which
 * resolves the level file, loads and shows the grid, then adds the toolbar and the first how-to
 * tip. The grid calls back gameSolvedOnGrid and showTipOnGrid. gameSolvedOnGrid records progress,
 * best moves, coins and totem pieces and sets nbStars and newTotem, which getDialog reads when the
 * end-game KKDialog asks for its content. Toolbar and dialog buttons all report to touchUpInside,
 * which tells them apart by tag.
 */
package com.ixrelin.kiko.playground;

import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.KKToolbar;
import com.ixrelin.kiko.facebook.FacebookPost;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.interfaces.KKDialogProtocol;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.objects.KKDialog;
import com.ixrelin.kiko.scenes.KikoTapjoyNotifierGame;
import com.ixrelin.kiko.scenes.LoadingScene;
import com.ixrelin.kiko.settings.KikoPrefix;
import com.ixrelin.kiko.settings.KikoTypes.KK_COLOR;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.settings.ZOrders;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;
import com.ixrelin.kiko.twitter.TwitterActivity;
import com.tapjoy.TapjoyConnect;

import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2d.utils.Base64;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Hosts one level: the grid, its background, the toolbar and the dialogs shown while playing.
 * The kikos take their own touches; this layer only hears about finished moves through
 * KKGridProtocol.
 */
public class PlayLevelScene extends CCLayer implements KKGridProtocol, KKButtonProtocol, KKDialogProtocol {

	/**
	 * Ordinals serve as node tags.
	 */
	enum tags {
		/**
		 * Tags are matched by ordinal, so inserting a value before others would shift every later
		 * tag; new values go at the end.
		 */
		kkTagToolbar,
		kkTagButtonQuit,
		kkTagButtonSound,
		kkTagButtonSkip,
		kkTagDialogQuit,
		kkTagDialogQuitButtonMenu,
		kkTagDialogQuitButtonRetry,
		kkTagDialogButtonClose,
		kkTagDialogEndGame,
		kkTagDialogEndGameButtonNext,
		kkTagDialogModeComplete,
		kkTagDialogModeCompleteButtonNext,
		kkTagDialogEndTest,
		kkTagDialogEndTestButtonModify,
		kkTagDialogSkip,
		kkTagDialogSkipButtonSkip,
		kkTagDialogStore,
		kkTagDialogStoreButtonVisit,
		kkTagHowTo,
		kkTagHowToButtonNext,
		kkTagDialogEndGameButtonFacebook,
		kkTagDialogEndGameButtonTwitter
	}

	/**
	 * Folder of the pack being played, set by LevelSelectorScene before a pack level opens.
	 */
	public static String packName;

	/**
	 * Kept for the whole session, so the next level, and the game when it is back in front, have
	 * the sound as the player left it.
	 */
	public static boolean soundsOff							= false;

	/**
	 * The move to show at each step of the how-to on the first easy level, colour letter then
	 * direction letter, as KKGrid records them. Easy level 1 is solved by exactly these moves.
	 */
	static final String HOWTO_MOVES					= "BUBR";
	/**
	 * Coins for each star of a solve; gameSolvedOnGrid doubles the total when the coins multiplier
	 * upgrade is owned.
	 */
	private static final int COINS_PER_STAR					= 1;

	/**
	 * Read once when the class is first loaded, so MainActivity.res has to be set before any scene
	 * of this class is built.
	 */
	private static Resources res								= MainActivity.res;

	/**
	 * The level being played; getDialog reads its move string and bestMoves after the solve.
	 */
	private KKGrid grid;
	/**
	 * A KK_MODE_SELECTOR value; it decides file naming, level count, rewards, totems and whether
	 * the skip button appears.
	 */
	private int playMode;
	/**
	 * 1-based level number. My levels index getMyLevelsFilenames with level - 1, and test plays
	 * carry 0.
	 */
	private int playLevel;
	/**
	 * True when a test filename was given. Test plays skip unlocking, best moves, coins, totems
	 * and the how-to.
	 */
	private boolean isTest;
	private String testFilename;
	private String testName;
	/**
	 * Set in gameSolvedOnGrid just before the end-game dialog is built, which draws that many gold
	 * stars.
	 */
	private int nbStars;
	/**
	 * Set in gameSolvedOnGrid when this solve won a totem piece; the end-game dialog then shows
	 * the piece.
	 */
	private boolean newTotem;

	/**
	 * Normal play: with no filename, initialize leaves isTest false.
	 */
	public static CCScene scene(Integer mode, Integer level)
	{
		CCScene scene 								= CCScene.node();
		PlayLevelScene layer						= new PlayLevelScene();
		layer.initialize(mode, level, null, null);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * Test play from the editor: aFilename is the my-level file to play, aName the my level it is
	 * saved as, which takes the solving moves; both go back to the editor when the player chooses
	 * to modify the level.
	 */
	public static CCScene scene(String aFilename, String aName, Boolean isTest)
	{
		// A play counts as a test because aFilename is non-null. The mode is my levels, with level
		// 0 never used to build a file name.
		CCScene scene 								= CCScene.node();
		PlayLevelScene layer						= new PlayLevelScene();
		layer.initialize(KK_MODE_SELECTOR.kkModeMyLevels, 0, aFilename, aName);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * The order matters: the grid is loaded before its background type is read, and the background
	 * is added before the grid so that the grid draws above it.
	 */
	private void initialize(int aMode, int aLevel, String aFilename, String aName)
	{
		playMode									= aMode;
		playLevel									= aLevel;
		isTest										= (aFilename != null);
		testFilename								= aFilename;
		testName									= aName;

		String aLevelFilename;
		// Story levels are padded with zeros to six digits: easy level 7 reads the easy path, then
		// the easy prefix, then 000007.plist.
		if (isTest)
			aLevelFilename							= aFilename;
		else if (aMode == KK_MODE_SELECTOR.kkModeEasy)
			aLevelFilename							= res.getString(R.string.easy_levels_path) + res.getString(R.string.easy_levels_prefix) + String.format("%06d", aLevel) + ".plist";
		else if (aMode == KK_MODE_SELECTOR.kkModeMedium)
			aLevelFilename							= res.getString(R.string.medium_levels_path) + res.getString(R.string.medium_levels_prefix) + String.format("%06d", aLevel) + ".plist";
		else if (aMode == KK_MODE_SELECTOR.kkModeHard)
			aLevelFilename							= res.getString(R.string.hard_levels_path) + res.getString(R.string.hard_levels_prefix) + String.format("%06d", aLevel) + ".plist";
		else if (aMode == KK_MODE_SELECTOR.kkModeMyLevels)
			aLevelFilename							= String.format("%s%s.plist", "mylevel-", Tools.getMyLevelsFilenames().get(aLevel - 1));
		else
			// Pack levels are named with a space-padded number, as DownloadPackageTask writes them.
			aLevelFilename							= String.format("level-%6d.grid", aLevel);

		// The grid is created with this layer as its callback target, so solves and tips come back
		// to gameSolvedOnGrid and showTipOnGrid.
		grid										= new KKGrid().init(this);
		grid.loadGrid(aLevelFilename, aMode);

		// The background is chosen by the loaded grid, so it can only be made after loadGrid.
		CCSprite aSprite							= Tools.getBackgroundSprite(grid.getBackgroundType());
		aSprite.setAnchorPoint(0, 0);
		aSprite.setPosition(0, 0);
		this.addChild(aSprite);

		// Adds the cells to this layer after the background, so at equal z-order they draw on top
		// of it.
		grid.displayGrid(this);

		// Added with Z_TOOLBAR so the toolbar stays above the grid.
		displayToolbar();

		// The how-to of the first easy level shows its first move before any is made.
		showTipOnGrid(grid);
	}

	/**
	 * All toolbar parts share one parent node tagged kkTagToolbar, so they can be found or removed
	 * together.
	 */
	private void displayToolbar()
	{
		CCNode aToolbar								= CCNode.node();
		aToolbar.setTag(tags.kkTagToolbar.ordinal());
		aToolbar.setAnchorPoint(0, 0);
		aToolbar.setPosition(0, 0);
		this.addChild(aToolbar, ZOrders.Z_TOOLBAR);

		// The bar lies along the top of the grid; the button positions are screen positions.
		CCSprite aSprite							= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_toolbar) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 0);
		// The bar's bottom edge sits 11 cell heights plus the grid's y offset above the screen
		// bottom; 11 matches the grid lines scanned in showTipOnGrid. The value is scaled by
		// DisplayManager.factor like every position here.
		aSprite.setPosition(0, DisplayManager.factor * (11 * res.getDimension(R.dimen.KK_CELL_HEIGHT) + res.getDimension(R.dimen.KK_GRID_OFFSET_Y)));
		aToolbar.addChild(aSprite);

		KKButton aButton							= new KKButton();
		// Normal and rollover images, this layer as delegate, and the play-level touch priority
		// shared by all toolbar buttons.
		aButton.init(DisplayManager.resPref + res.getString(R.string.pg_toolbar_button_quit) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.pg_toolbar_button_quit_rollover) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_BUTTONS_PLAYLEVEL);
		aButton.setTag(tags.kkTagButtonQuit.ordinal());
		aButton.setAnchorPoint(0, 0);
		aButton.setPosition(DisplayManager.factor * res.getDimension(R.dimen.pg_toolbar_button_quit_xpos), DisplayManager.factor * res.getDimension(R.dimen.pg_toolbar_button_quit_ypos));
		aToolbar.addChild(aButton);

		aButton										= new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.pg_toolbar_button_sound) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.pg_toolbar_button_sound_rollover) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_BUTTONS_PLAYLEVEL);
		aButton.setTag(tags.kkTagButtonSound.ordinal());
		aButton.setAnchorPoint(0, 0);
		aButton.setPosition(DisplayManager.factor * res.getDimension(R.dimen.pg_toolbar_button_sound_xpos), DisplayManager.factor * res.getDimension(R.dimen.pg_toolbar_button_sound_ypos));
		aToolbar.addChild(aButton);

		// A skip opens the next level, so it is offered only where there is a next level to
		// unlock: story and pack levels other than the last one.
		if (!isTest && playMode != KK_MODE_SELECTOR.kkModeMyLevels && playLevel < getNbLevels())
		{
			aButton									= new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.pg_skip_toolbar_button_skip) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.pg_skip_toolbar_button_skip_rollover) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_BUTTONS_PLAYLEVEL);
			aButton.setTag(tags.kkTagButtonSkip.ordinal());
			aButton.setAnchorPoint(0.5f, 0);
			// Centred horizontally and placed at the quit button's height.
			aButton.setPosition(CCDirector.sharedDirector().winSize().width / 2, DisplayManager.factor * res.getDimension(R.dimen.pg_toolbar_button_quit_ypos));
			aToolbar.addChild(aButton);
		}
	}

	/**
	 * Number of levels in the mode being played: 15 for each story mode, the files for my levels,
	 * the stored count for a pack.
	 */
	private int getNbLevels()
	{
		// For packs, the count is read from a stored value keyed by packName plus the
		// pack_totalnb_post suffix, so packName must be set.
		if (playMode == KK_MODE_SELECTOR.kkModeEasy)
			return KikoPrefix.KK_NB_EASY_LEVELS;
		else if (playMode == KK_MODE_SELECTOR.kkModeMedium)
			return KikoPrefix.KK_NB_MEDIUM_LEVELS;
		else if (playMode == KK_MODE_SELECTOR.kkModeHard)
			return KikoPrefix.KK_NB_HARD_LEVELS;
		else if (playMode == KK_MODE_SELECTOR.kkModeMyLevels)
			return Tools.getMyLevelsFilenames().size();
		else
			return Tools.getInt(packName + res.getString(R.string.pack_totalnb_post));
	}

	/**
	 * Three stars for a solution as short as the level's best, two within half as many moves
	 * again, one otherwise. A level without a best (my levels) always gives three.
	 */
	private int getStars(int nbMoves, int bestMoves)
	{
		// With bestMoves 6: up to 6 moves give 3 stars, up to 6 + 3 = 9 give 2, and 10 or more
		// give 1. With bestMoves 5 the limit is 5 + 3 = 8, because the + 1 rounds the half up.
		if (bestMoves <= 0 || nbMoves <= bestMoves)
			return 3;
		else if (nbMoves <= bestMoves + (bestMoves + 1) / 2)
			return 2;
		return 1;
	}

	/**
	 * Added at z 10000 so the dialog covers the grid, toolbar and how-to. The tag given to init is
	 * what getDialog switches on and what closeDialog looks up.
	 */
	private void showDialog(int aTag, int aPriority)
	{
		KKDialog aDialog							= new KKDialog();
		aDialog.init(this, aTag, aPriority);
		addChild(aDialog, 10000);
		aDialog.show();
	}

	/**
	 * Does nothing when no child has this tag, which lets the shared Close button try all three
	 * closable dialogs.
	 */
	private void closeDialog(int aTag)
	{
		KKDialog aDialog							= (KKDialog) getChildByTag(aTag);
		if (aDialog != null)
			aDialog.closeDialog();
	}

	/**
	 * Loads through LoadingScene in the same mode; pack levels rely on the static packName still
	 * naming the pack.
	 */
	private void goToLevel(int aLevel)
	{
		Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextScenePlay, playMode, aLevel);
	}

	@Override
	public void gameSolvedOnGrid(KKGrid theGrid)
	{
		// Two letters per move (colour, then direction), so the number of moves is length / 2.
		String aMoves								= theGrid.getAllMoves();

		if (isTest)
		{
			// The moves that solved the test copy become its best, Base64-encoded: the share path
			// inserts the file as-is into a <data> element and the download path cuts it out again.
			// The editor's Create hands it on to the saved level only if that is the level solved.
			String aBasename						= testFilename.substring(0, testFilename.length() - ".plist".length());
			// Example: a test file foo.plist gets its moves written to foo.bestmove in app-private
			// storage (mode 0), replacing any earlier file.
			try {
				FileOutputStream anOutput			= MainActivity.mainActivityContext.openFileOutput(aBasename + ".bestmove", 0);
				// The moves become bytes in the configured ASCII charset, are Base64-encoded, and
				// the encoded text is written in the same charset.
				anOutput.write(Base64.encodeBytes(aMoves.getBytes(res.getString(R.string.ascii_charset_name))).getBytes(res.getString(R.string.ascii_charset_name)));
				anOutput.close();
			} catch (IOException e) {
				// A write failure is only logged, and the end-test dialog still appears.
				CSLog.d("PlayLevelScene", e.getMessage());
			}
			// Test plays stop here, before any unlock, best-move, coin or totem bookkeeping.
			showDialog(tags.kkTagDialogEndTest.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_ENDTEST);
			return;
		}

		// Next level unlocked, never lowering what an earlier play already unlocked, nor going
		// past the mode's last level.
		int aNextLevel								= Math.min(playLevel + 1, getNbLevels());
		// Example: solving easy level 15 when the mode has 15 levels gives aNextLevel 15, so the
		// last level stays both last unlocked and last played.
		if (Tools.getLastUnlockedLevel(playMode, packName) < aNextLevel)
			Tools.setLastUnlockedLevel(playMode, aNextLevel, packName);
		// Last played is set every time, so replaying an earlier level moves it back even though
		// last unlocked never goes down.
		Tools.setLastPlayedLevel(playMode, aNextLevel, packName);

		int aUserId									= Tools.getCurUserId();
		String aBestMove							= Tools.getBestMove(aUserId, playMode, playLevel);
		// Best moves are kept per user, mode and level. An empty string means no earlier solve,
		// and only a strictly shorter move string replaces the stored one.
		if (aBestMove.length() == 0 || aMoves.length() < aBestMove.length())
			Tools.setBestMove(aUserId, aMoves, playMode, playLevel);

		// Example: a 10-letter move string is 5 moves, compared against the level's bestMoves.
		nbStars										= getStars(aMoves.length() / 2, theGrid.bestMoves);

		// My levels pay nothing: they can be made at will.
		if (playMode != KK_MODE_SELECTOR.kkModeMyLevels)
		{
			// Example: three stars with the multiplier owned give 3 * 1 * 2 = 6 coins.
			int aCoins								= nbStars * COINS_PER_STAR;
			if (MainActivity.unlocked.upgrades.get(res.getString(R.string.upgrade_coins_multiplier_name)))
				aCoins								*= 2;

			// Only what this level has not paid before is paid now.
			int anAlreadyPaid						= Tools.getAwardedForSolvingLevel(playMode, playLevel, packName);
			// Example: a level first paid 2 coins and now earning 6 pays 4 more and records 6; a
			// later 2-star solve pays nothing and keeps 6.
			if (aCoins > anAlreadyPaid)
			{
				Tools.setAwardedForSolvingLevel(playMode, playLevel, packName, aCoins);
				// toAward holds what Tapjoy has not confirmed yet; the notifier clears it once
				// the award is confirmed, and a failed award is sent again with the next one.
				MainActivity.unlocked.toAward		+= aCoins - anAlreadyPaid;
				// Saved before the award call, so the pending amount is stored even if the award
				// never completes.
				Tools.saveUnlocked(MainActivity.mainActivityContext, MainActivity.unlocked);
				// The whole pending toAward is sent, not only this level's share, with a notifier
				// built over the same unlocked object.
				TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(MainActivity.unlocked.toAward, new KikoTapjoyNotifierGame(MainActivity.mainActivityContext, MainActivity.unlocked));
			}
		}

		// Totem piece n of a story mode is won with its level n * KK_PREFS_STEPS_BETWEEN_TOTEMS.
		newTotem									= false;
		// Only story modes have totems; packs and my levels never set newTotem.
		if (playMode == KK_MODE_SELECTOR.kkModeEasy || playMode == KK_MODE_SELECTOR.kkModeMedium || playMode == KK_MODE_SELECTOR.kkModeHard)
		{
			int aTotem								= playLevel / KikoPrefix.KK_PREFS_STEPS_BETWEEN_TOTEMS;
			String aStrMode							= Tools.getStringMode(playMode, packName);
			// A piece is granted once: the stored flag stops a replay from winning it again, and
			// pieces above getMaxTotemsForMode are never granted.
			if (playLevel % KikoPrefix.KK_PREFS_STEPS_BETWEEN_TOTEMS == 0 && aTotem <= Tools.getMaxTotemsForMode(playMode)
					&& !Tools.getUserTagBool(aStrMode, aUserId, KikoPrefix.KK_PREFS_TOTEM_PART, aTotem))
			{
				Tools.setUserTagBool(aStrMode, KikoPrefix.KK_PREFS_TOTEM_PART, aTotem, true);
				newTotem							= true;
			}
		}

		// Shown last, because getDialog reads the nbStars and newTotem values set above.
		showDialog(tags.kkTagDialogEndGame.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_ENDGAME);
	}

	/**
	 * The how-to of the first easy level: after each move it points at the next move of
	 * HOWTO_MOVES with an arrow beside the kiko to slide, and congratulates once solved.
	 */
	@Override
	public void showTipOnGrid(KKGrid theGrid)
	{
		// Called at the end of initialize and again through KKGridProtocol; only easy level 1
		// outside tests has a how-to.
		if (isTest || playMode != KK_MODE_SELECTOR.kkModeEasy || playLevel != 1)
			return;

		// The previous tip is always removed first, so it disappears even when the player has left
		// the shown way.
		removeChildByTag(tags.kkTagHowTo.ordinal(), true);

		String aMoves								= theGrid.getAllMoves();
		// Example: after the move BU the string has two letters, aStep is 1, and HOWTO_MOVES
		// starts with it, so step 1 is shown.
		int aStep									= aMoves.length() / 2;
		// Once the player leaves the shown way, the how-to has nothing more to show.
		if (!HOWTO_MOVES.startsWith(aMoves))
			return;

		CGSize aSize								= CCDirector.sharedDirector().winSize();
		CCNode aHowTo								= CCNode.node();
		aHowTo.setTag(tags.kkTagHowTo.ordinal());
		aHowTo.setAnchorPoint(0, 0);
		aHowTo.setPosition(0, 0);
		this.addChild(aHowTo, ZOrders.Z_HOWTO);

		CCSprite aSprite							= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_howto_background) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0.5f, 1);
		aSprite.setPosition(aSize.width / 2, DisplayManager.factor * 430);
		aHowTo.addChild(aSprite);

		// Once both moves of BUBR are made, aStep * 2 reaches 4 and only the congratulation is
		// shown, with no button or arrow.
		if (aStep * 2 >= HOWTO_MOVES.length())
		{
			aSprite									= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_howto_congrat) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0.5f, 1);
			aSprite.setPosition(aSize.width / 2, DisplayManager.factor * 430);
			aHowTo.addChild(aSprite);
			return;
		}

		int[] someTexts								= {R.string.pg_howto_text_1, R.string.pg_howto_text_2, R.string.pg_howto_text_3, R.string.pg_howto_text_4};
		// Math.min keeps any step past the last text on the fourth image instead of indexing
		// beyond the array.
		aSprite										= CCSprite.sprite(DisplayManager.resPref + res.getString(someTexts[Math.min(aStep, someTexts.length - 1)]) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0.5f, 1);
		aSprite.setPosition(aSize.width / 2, DisplayManager.factor * 430);
		aHowTo.addChild(aSprite);

		KKButton aButton							= new KKButton();
		// This button has only one image, with no rollover.
		aButton.init(DisplayManager.resPref + res.getString(R.string.pg_howto_button_next) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_BUTTONS_PLAYLEVEL);
		aButton.setTag(tags.kkTagHowToButtonNext.ordinal());
		aButton.setAnchorPoint(0.5f, 0);
		aButton.setPosition(aSize.width / 2, DisplayManager.factor * 270);
		aHowTo.addChild(aButton);

		// The arrow goes on the cell next to the kiko, on the side it has to slide to.
		char aColor									= HOWTO_MOVES.charAt(aStep * 2);
		// Example: at step 1 the letters are B and R, so the arrow points right of the blue kiko.
		char aDirection								= HOWTO_MOVES.charAt(aStep * 2 + 1);
		// Maps the colour letter to a kiko type; any letter other than P, O or B falls to green.
		int aType									= aColor == 'P' ? KK_COLOR.kkColorPurple : aColor == 'O' ? KK_COLOR.kkColorOrange : aColor == 'B' ? KK_COLOR.kkColorBlue : KK_COLOR.kkColorGreen;
		for (int numLine = 1; numLine <= 11; numLine++)
		{
			for (int numCol = 1; numCol <= 8; numCol++)
			{
				KKKikoCharacter aKiko				= theGrid.getCell(numCol, numLine).getKikoCharacter();
				if (aKiko != null && aKiko.getType() == aType)
				{
					int anArrow;
					int aCol						= numCol;
					int aLine						= numLine;
					if (aDirection == 'U')
					{
						anArrow						= R.string.pg_howto_up_arrow;
						// Up raises the line number, and the arrow's cell is clamped so that it
						// never leaves the 8 by 11 grid.
						aLine						= Math.min(numLine + 1, 11);
					}
					else if (aDirection == 'D')
					{
						anArrow						= R.string.pg_howto_down_arrow;
						aLine						= Math.max(numLine - 1, 1);
					}
					else if (aDirection == 'L')
					{
						anArrow						= R.string.pg_howto_left_arrow;
						aCol						= Math.max(numCol - 1, 1);
					}
					else
					{
						anArrow						= R.string.pg_howto_right_arrow;
						aCol						= Math.min(numCol + 1, 8);
					}
					// The arrow is placed through theGrid.set on the chosen cell, then added under
					// the how-to node so that removing kkTagHowTo removes it too.
					aSprite							= CCSprite.sprite(DisplayManager.resPref + res.getString(anArrow) + DisplayManager.resPostf);
					theGrid.set(aCol, aLine, aSprite);
					aHowTo.addChild(aSprite);
					// One arrow per step, for the first matching kiko only.
					return;
				}
			}
		}
	}

	@Override
	public void touchUpInside(KKButton aButton)
	{
		// Every button plays the pop sound before its own action.
		Tools.playDenshionSound(R.raw.pop_button);

		if (aButton.getTag() == tags.kkTagButtonQuit.ordinal())
		{
			showDialog(tags.kkTagDialogQuit.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_QUITGAME);
		}
		else if (aButton.getTag() == tags.kkTagButtonSound.ordinal())
		{
			// Flips the flag kept for the whole session, then applies the new state through Tools.
			soundsOff								= !soundsOff;
			if (soundsOff)
				Tools.setSoundsOff();
			else
				Tools.setSoundsOn();
		}
		else if (aButton.getTag() == tags.kkTagButtonSkip.ordinal())
		{
			// With no skip left the store popup is offered instead.
			if (MainActivity.unlocked.skips > 0)
				showDialog(tags.kkTagDialogSkip.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_ENDGAME);
			else
				showDialog(tags.kkTagDialogStore.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_ENDGAME);
		}
		else if (aButton.getTag() == tags.kkTagHowToButtonNext.ordinal())
		{
			// Next only hides the tip; showTipOnGrid draws the following one.
			removeChildByTag(tags.kkTagHowTo.ordinal(), true);
		}
		else if (aButton.getTag() == tags.kkTagDialogButtonClose.ordinal())
		{
			// Close is shared by the quit, skip and store dialogs, and closeDialog skips the ones
			// that are not open.
			closeDialog(tags.kkTagDialogQuit.ordinal());
			closeDialog(tags.kkTagDialogSkip.ordinal());
			closeDialog(tags.kkTagDialogStore.ordinal());
		}
		else if (aButton.getTag() == tags.kkTagDialogQuitButtonMenu.ordinal())
		{
			closeDialog(tags.kkTagDialogQuit.ordinal());
			// Back to the menu; nothing is saved for an unfinished level.
			Tools.replaceScene(0, null, null, null);
		}
		else if (aButton.getTag() == tags.kkTagDialogQuitButtonRetry.ordinal())
		{
			closeDialog(tags.kkTagDialogQuit.ordinal());
			// A test is retried through the test loader with the same file and name, because a
			// test has no level number to reload.
			if (isTest)
				Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneTest, testFilename, testName);
			else
				goToLevel(playLevel);
		}
		else if (aButton.getTag() == tags.kkTagDialogSkipButtonSkip.ordinal())
		{
			closeDialog(tags.kkTagDialogSkip.ordinal());
			// The skip is spent and saved first. The skip button only exists when playLevel <
			// getNbLevels, so playLevel + 1 is a real level to unlock and open.
			MainActivity.unlocked.skips				-= 1;
			Tools.saveUnlocked(MainActivity.mainActivityContext, MainActivity.unlocked);
			if (Tools.getLastUnlockedLevel(playMode, packName) < playLevel + 1)
				Tools.setLastUnlockedLevel(playMode, playLevel + 1, packName);
			goToLevel(playLevel + 1);
		}
		else if (aButton.getTag() == tags.kkTagDialogStoreButtonVisit.ordinal())
		{
			closeDialog(tags.kkTagDialogStore.ordinal());
			// The store is reached by broadcasting goToStoreIntent from the main activity.
			MainActivity.getInstance().sendBroadcast(new Intent("goToStoreIntent"));
		}
		else if (aButton.getTag() == tags.kkTagDialogEndGameButtonNext.ordinal())
		{
			// On the mode's last level, Next replaces the end-game dialog with the mode-complete
			// one instead of loading a level.
			if (playLevel < getNbLevels())
				goToLevel(playLevel + 1);
			else
			{
				closeDialog(tags.kkTagDialogEndGame.ordinal());
				showDialog(tags.kkTagDialogModeComplete.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_ENDGAME);
			}
		}
		else if (aButton.getTag() == tags.kkTagDialogModeCompleteButtonNext.ordinal())
		{
			// Back to the level selector for this mode, with packName passed only for packs.
			Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, playMode, playMode == KK_MODE_SELECTOR.kkModePack ? packName : null);
		}
		else if (aButton.getTag() == tags.kkTagDialogEndTestButtonModify.ordinal())
		{
			// Hands the test file and its saved name back to the editor.
			Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneEdit2, testFilename, testName);
		}
		// Sharing the solved level: the posts run outside the game, which stays on this dialog.
		else if (aButton.getTag() == tags.kkTagDialogEndGameButtonFacebook.ordinal())
		{
			// FacebookPost handles its own threading and errors; this dialog stays open.
			FacebookPost.post(MainActivity.getInstance());
		}
		else if (aButton.getTag() == tags.kkTagDialogEndGameButtonTwitter.ordinal())
		{
			// Opens TwitterActivity over the game.
			MainActivity.mainActivityContext.startActivity(new Intent(MainActivity.mainActivityContext, TwitterActivity.class));
		}
	}

	/**
	 * Full-screen layer that KKDialog places behind a dialog. Its image name is used without
	 * resPref or resPostf, sized to the window and scaled 1.5 times.
	 */
	@Override
	public CCNode getBackgroundForDialog(KKDialog aDialog)
	{
		CGSize aSize								= CCDirector.sharedDirector().winSize();
		CCNode aNode								= CCNode.node();
		aNode.setAnchorPoint(CGPoint.ccp(0, 0));
		aNode.setPosition(CGPoint.ccp(0, 0));
		aNode.setContentSize(aSize);

		CCSprite aSprite							= CCSprite.sprite(res.getString(R.string.global_dialog_background));
		aSprite.setContentSize(aNode.getContentSize());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 0));
		aSprite.setPosition(CGPoint.ccp(0, 0));
		aSprite.setScale(1.5f);
		aNode.addChild(aSprite);

		return aNode;
	}

	/**
	 * Adds a sprite of the named image to aParent, anchored top-left at base coordinates (x, y).
	 */
	private CCSprite addSprite(CCNode aParent, int aStringId, float x, float y)
	{
		CCSprite aSprite							= CCSprite.sprite(DisplayManager.resPref + res.getString(aStringId) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0.5f, 1);
		aSprite.setPosition(DisplayManager.factor * x, DisplayManager.factor * y);
		aParent.addChild(aSprite);
		return aSprite;
	}

	/**
	 * aRolloverId 0 means no rollover image. All dialog buttons use touch priority -1001 instead
	 * of a ZOrders value.
	 */
	private KKButton addButton(CCNode aParent, int aStringId, int aRolloverId, int aTag, float x, float y)
	{
		KKButton aButton							= new KKButton();
		if (aRolloverId != 0)
			aButton.init(DisplayManager.resPref + res.getString(aStringId) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(aRolloverId) + DisplayManager.resPostf, this, -1001);
		else
			aButton.init(DisplayManager.resPref + res.getString(aStringId) + DisplayManager.resPostf, this, -1001);
		aButton.setTag(aTag);
		aButton.setAnchorPoint(0.5f, 1);
		aButton.setPosition(DisplayManager.factor * x, DisplayManager.factor * y);
		aParent.addChild(aButton);
		return aButton;
	}

	private CCLabel addLabel(CCNode aParent, String aText, float x, float y)
	{
		// Labels use the HeadlineNEWS font at 16 base points, scaled by DisplayManager.factor like
		// the positions.
		CCLabel aLabel								= CCLabel.makeLabel(aText, "HeadlineNEWS", DisplayManager.factor * 16.0f);
		aLabel.setAnchorPoint(0.5f, 1);
		aLabel.setPosition(DisplayManager.factor * x, DisplayManager.factor * y);
		aParent.addChild(aLabel);
		return aLabel;
	}

	/**
	 * Every dialog sits on the popup background, centred on the 320 x 480 base screen; contents
	 * are placed in base coordinates from its bottom-left corner.
	 */
	@Override
	public CCNode getDialog(KKDialog aDialog)
	{
		// The root node and the popup background are both centred at half the window height plus
		// height_offset, so the 320 x 480 base coordinates below line up with the background.
		CGSize aSize								= CCDirector.sharedDirector().winSize();
		CCNode retour								= CCNode.node();
		retour.setContentSize(aSize.width, aSize.height + DisplayManager.height_offset);
		retour.setAnchorPoint(0.5f, 0.5f);
		retour.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset) / 2);

		CCSprite aSprite							= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.popup_background) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0.5f, 0.5f);
		aSprite.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset) / 2);
		retour.addChild(aSprite);

		if (aDialog.getTag() == tags.kkTagDialogQuit.ordinal())
		{
			addSprite(retour, R.string.pg_quit_title, 160, 340);
			addSprite(retour, R.string.pg_quit_text, 160, 290);
			addButton(retour, R.string.pg_quit_button_menu, R.string.pg_quit_button_menu_rollover, tags.kkTagDialogQuitButtonMenu.ordinal(), 100, 200);
			addButton(retour, R.string.pg_quit_button_retry, R.string.pg_quit_button_retry_rollover, tags.kkTagDialogQuitButtonRetry.ordinal(), 220, 200);
			addButton(retour, R.string.popup_button_close, 0, tags.kkTagDialogButtonClose.ordinal(), 290, 350);
		}
		else if (aDialog.getTag() == tags.kkTagDialogEndGame.ordinal())
		{
			int aMoves								= grid.getAllMoves().length() / 2;
			int aTitle;
			// With bestMoves 6: 5 moves gives incredible, 6 amazing, 8 fantastic (two stars), 11
			// awesome (within 12), and 13 great. With no best, the stars are always 3, so the
			// title is amazing.
			if (grid.bestMoves > 0 && aMoves < grid.bestMoves)
				aTitle								= R.string.pg_levcomp_title_incredible;
			else if (nbStars == 3)
				aTitle								= R.string.pg_levcomp_title_amazing;
			else if (nbStars == 2)
				aTitle								= R.string.pg_levcomp_title_fantastic;
			else if (aMoves <= 2 * grid.bestMoves)
				aTitle								= R.string.pg_levcomp_title_awesome;
			else
				aTitle								= R.string.pg_levcomp_title_great;
			addSprite(retour, R.string.pg_levcomp_title, 160, 350);
			addSprite(retour, aTitle, 160, 320);
			addSprite(retour, R.string.pg_levcomp_kiko, 70, 290);
			// Gold for the first nbStars slots, blank for the rest, at base x 165, 210 and 255.
			for (int aLoop = 1; aLoop <= 3; aLoop++)
				addSprite(retour, aLoop <= nbStars ? R.string.pg_levcomp_star_gold : R.string.pg_levcomp_star_blank, 120 + 45 * aLoop, 290);
			addSprite(retour, R.string.pg_levcomp_text_solved, 160, 240);
			// The number of moves of this solve, the same count the stars were based on.
			addLabel(retour, String.format("%d", aMoves), 160, 215);
			if (newTotem)
			{
				addSprite(retour, R.string.pg_levcomp_new_totem_piece, 110, 185);
				addSprite(retour, R.string.pg_levcomp_totem_piece, 230, 185);
			}
			addButton(retour, R.string.pg_levcomp_button_next, R.string.pg_levcomp_button_next_rollover, tags.kkTagDialogEndGameButtonNext.ordinal(), 160, 130);
			// Share buttons on either side of Next.
			addButton(retour, R.string.pg_levcomp_share_facebook, 0, tags.kkTagDialogEndGameButtonFacebook.ordinal(), 50, 130);
			addButton(retour, R.string.pg_levcomp_share_twitter, 0, tags.kkTagDialogEndGameButtonTwitter.ordinal(), 270, 130);
		}
		else if (aDialog.getTag() == tags.kkTagDialogModeComplete.ordinal())
		{
			int aText;
			if (playMode == KK_MODE_SELECTOR.kkModeEasy)
				aText								= R.string.pg_modecomp_text_easy;
			else if (playMode == KK_MODE_SELECTOR.kkModeMedium)
				aText								= R.string.pg_modecomp_text_medium;
			else if (playMode == KK_MODE_SELECTOR.kkModeHard)
				aText								= R.string.pg_modecomp_text_hard;
			else
				aText								= R.string.pg_modecomp_text_no_more;
			addSprite(retour, R.string.pg_modecomp_kiko, 160, 350);
			addSprite(retour, aText, 160, 250);
			addButton(retour, R.string.pg_levcomp_button_next, R.string.pg_levcomp_button_next_rollover, tags.kkTagDialogModeCompleteButtonNext.ordinal(), 160, 130);
		}
		else if (aDialog.getTag() == tags.kkTagDialogEndTest.ordinal())
		{
			addSprite(retour, R.string.pg_testok_congrat, 160, 340);
			addSprite(retour, R.string.pg_testok_level_playable, 160, 280);
			addButton(retour, R.string.pg_testok_button_modify, R.string.pg_testok_button_modify_rollover, tags.kkTagDialogEndTestButtonModify.ordinal(), 160, 180);
		}
		else if (aDialog.getTag() == tags.kkTagDialogSkip.ordinal())
		{
			addSprite(retour, R.string.pg_skip_level_title, 160, 340);
			addSprite(retour, R.string.pg_skip_icon_popup, 80, 290);
			addSprite(retour, R.string.pg_skip_bubble_text, 200, 290);
			// Shows the skips left before this one is spent.
			addLabel(retour, String.format("%d", MainActivity.unlocked.skips), 80, 230);
			addButton(retour, R.string.pg_skip_button, R.string.pg_skip_button_rollover, tags.kkTagDialogSkipButtonSkip.ordinal(), 160, 180);
			addButton(retour, R.string.popup_button_close, 0, tags.kkTagDialogButtonClose.ordinal(), 290, 350);
		}
		else if (aDialog.getTag() == tags.kkTagDialogStore.ordinal())
		{
			addSprite(retour, R.string.pg_popup_store_bar_coins, 160, 300);
			// This icon name carries its own extension, as in MenuScene.
			aSprite									= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_popup_store_kikocoin_icon));
			aSprite.setAnchorPoint(0.5f, 1);
			aSprite.setPosition(DisplayManager.factor * 110, DisplayManager.factor * 295);
			retour.addChild(aSprite);
			// The player's coin total, shown when no skip is left.
			addLabel(retour, String.format("%d", MainActivity.unlocked.totalPoints), 180, 295);
			addButton(retour, R.string.pg_popup_store_visitstore_button, R.string.pg_popup_store_visitstore_button_rollover, tags.kkTagDialogStoreButtonVisit.ordinal(), 160, 220);
			addButton(retour, R.string.popup_button_close, 0, tags.kkTagDialogButtonClose.ordinal(), 290, 350);
		}

		return retour;
	}

	/**
	 * Only touchUpInside acts. These button, toolbar and dialog callbacks are required by the
	 * implemented interfaces and do nothing here.
	 */
	public void touchBegan(KKButton aButton, MotionEvent event) {}
	public void touchMoved(KKButton aButton, MotionEvent event) {}
	public void touchEnded(KKButton aButton, MotionEvent event) {}
	public void didFinishShowingToolbar(KKToolbar theToolbar) {}
	public void didFinishHidingToolbar(KKToolbar theToolbar) {}

	public void touchBegan(KKDialog dialog, MotionEvent event) {}
	public void touchMoved(KKDialog dialog, MotionEvent event) {}
	public void touchEnded(KKDialog dialog, MotionEvent event) {}
}
