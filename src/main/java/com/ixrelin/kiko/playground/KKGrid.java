/*
 * Holds a fixed-size board of KKGridCell objects addressed by 1-based column and row, with row 1
 * at the bottom of the screen, and runs the sliding moves of the coloured characters on it.
 * loadGrid fills the cells from a level dictionary or a saved pack object, turns wall flags into
 * blocked sides on neighbouring cells, and pairs same-coloured teleporters; displayGrid then
 * positions every node and adds them, sorted, to a parent node. A swipe reported through
 * kikoCharacter picks a direction, a moveXxxKiko helper finds where the slide ends, and moveKiko,
 * didFinishAnimation and continueMoveKiko chain the run and teleporter steps one after another.
 * When the chain ends the delegate is asked to show a tip and, if every target holds a character
 * of its own colour, is told the grid is solved. The grid-wide isMoving flag and the single
 * movingKiko slot mean only one character is ever in motion.
 */
package com.ixrelin.kiko.playground;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.playground.nodes.KKNodeDummy;
import com.ixrelin.kiko.playground.nodes.KKNodeTarget;
import com.ixrelin.kiko.playground.nodes.KKNodeTeleporter;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeBarrel;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeBigBox;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeBush;
import com.ixrelin.kiko.playground.nodes.basic.KKNodePot;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeRock;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeRock2;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeSmallBox;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeTrunk;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeWater;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeWaterBarrel;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeWell;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeWood;
import com.ixrelin.kiko.playground.nodes.basic.KKNodeWood90;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptBox;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptRock;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptSarcophage;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptScarab;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptScarabV;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptSphynxH;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptSphynxV;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptVase1;
import com.ixrelin.kiko.playground.nodes.egypt.KKNodeEgyptVase2;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineBarrel;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineBlueCrystals;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineBox;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineLight;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMinePurpleCrystals;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineWagonGold;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineWagonGoldV;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineWagonMetal;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineWagonMetalV;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineWheelbarrow;
import com.ixrelin.kiko.playground.nodes.mine.KKNodeMineWood;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallBL;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallBR;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallH;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallT0;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallT180;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallT270;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallT90;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallTL;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallTR;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallV;
import com.ixrelin.kiko.playground.nodes.walls.KKNodeWallX;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeBarrelSnow;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeBigGift;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeBigIceCube;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeBigXmasTree;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeBoot;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeHedge;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeIceCube;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeSleigh;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeSmallGift;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeSnowMan;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeStump;
import com.ixrelin.kiko.playground.nodes.xmass.KKNodeXmasTree;
import com.ixrelin.kiko.settings.KikoPrefix;
import com.ixrelin.kiko.settings.KikoTypes.KK_COLOR;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.settings.KikoTypes.KK_MOVE_ORIENTATION;
import com.ixrelin.kiko.settings.KikoTypes.KK_TYPE_BACKGROUND;
import com.ixrelin.kiko.settings.KikoTypes.KK_TYPE_TOOLBAR_OBJECT;
import com.ixrelin.kiko.settings.ZOrders;
import com.ixrelin.kiko.store.LevelGridSerializable;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.utils.PlistParser;

/**
 * Implements the character protocol because loadGrid makes this grid the delegate of every
 * KKKikoCharacter it creates, so swipes on a character arrive in kikoCharacter and the character
 * can reach its grid through getGrid.
 */
public class KKGrid implements KKKikoCharacterProtocol
{
	/**
	 * Static, so it is copied from MainActivity.res once, when this class is first initialised;
	 * every dimension, string and sound id below is read through this copy, and a later
	 * reassignment of MainActivity.res is not seen here.
	 */
	private static Resources res = MainActivity.res;
	
	/**
	 * Level files mark a target cell with an upper-case colour letter under the key "target";
	 * teleporters use the lower-case letters and starters reuse the upper-case ones under their
	 * own keys, so one cell map can hold all three without the letters clashing.
	 */
	private final String TARGET_BLUE = "B";
	private final String TARGET_GREEN = "G";
	private final String TARGET_PURPLE = "P";
	private final String TARGET_ORANGE = "O";
	/**
	 * Lower-case letters read from the "teleporter" key; two cells carrying the same letter become
	 * twins in fixTeleporters.
	 */
	private final String TELEPORTER_BLUE = "b";
	private final String TELEPORTER_GREEN = "g";
	private final String TELEPORTER_PURPLE = "p";
	private final String TELEPORTER_ORANGE = "o";
	/**
	 * Same letters as the targets but read from the "starter" key; each creates a KKKikoCharacter
	 * of that colour on the cell.
	 */
	private final String STARTER_BLUE = "B";
	private final String STARTER_GREEN = "G";
	private final String STARTER_PURPLE = "P";
	private final String STARTER_ORANGE = "O";
	
	/**
	 * Cells per second of the slide animation, since moveKiko uses cells travelled divided by this
	 * as the duration. With the speed boost upgrade init raises it to 15, so a 3-cell slide takes
	 * 0.2 s instead of 0.3 s.
	 */
	private float moveSpeed = 10.0f;
	/**
	 * Applied by init with *=, so each init call on the same instance multiplies moveSpeed again;
	 * 10 becomes 15 after one call and 22.5 after two.
	 */
	private final float SPEED_BOOST_MULTIPLIER = 1.5f;
	
	/**
	 * Seconds for each teleporter scale phase; one teleport runs a shrink and a grow phase, adding
	 * 1 s between arriving at the teleporter and sliding on from its twin.
	 */
	private final float TELEPORTER_SPEED = 0.5f;
	
	private boolean inFindBest;
	/**
	 * Set from the level data for bundled levels and pack levels; loadGrid does not touch it in
	 * the my-levels mode, so there it keeps whatever value it had before, 0 for a new instance.
	 */
	public int bestMoves;

	/**
	 * Grid-wide lock: moveKiko refuses to start while it is true. continueMoveKiko clears it first
	 * and every branch that starts another step sets it again, so a false value at the end of
	 * continueMoveKiko means the whole move chain is over.
	 */
	private boolean isMoving;
	/**
	 * Receives showTipOnGrid and gameSolvedOnGrid once a move chain ends; set only by init, so
	 * init must run before any move.
	 */
	private KKGridProtocol	delegate;
	
	/**
	 * Two-character tokens in play order, colour letter then U, D, L or R, appended only for
	 * swipes that found a destination; a blue move up then a green move left read "BUGL".
	 * Teleporter hops and the slide that continues after them add no token.
	 */
	private StringBuilder allMoves;
	/**
	 * Outer list indexed by row minus one, so index 0 is the bottom row; inner list indexed by
	 * column minus one. Built once by init with KK_GRID_HEIGHT rows of KK_GRID_WIDTH cells;
	 * getCell is the only reader.
	 */
	private ArrayList<ArrayList<KKGridCell>> allRows;
	/**
	 * Read by loadGrid before any cell is filled, because it chooses which cells get a protection
	 * dummy and is passed to every character it creates.
	 */
	private int backgroundType;
	
	/**
	 * Always true, so every swipe move animates; the non-animated branches in moveKiko and
	 * continueMoveKiko run the same steps by calling didFinishAnimation directly instead of
	 * through a CCCallFunc.
	 */
	private final boolean ANIMATE_MOVES = true;
	/**
	 * The character whose step is in flight. didFinishAnimation reads it and sets it back to null,
	 * so every path that starts a step, animated or not, stores the character here first.
	 */
	private KKKikoCharacter movingKiko = null;
	
	/**
	 * Leaves every field at its default; init must run before any other method, since getCell and
	 * the move code read allRows and delegate.
	 */
	public KKGrid()
	{
	}
	
	/**
	 * Builds a fresh board of empty cells, stores the delegate, clears the move record and applies
	 * the speed boost upgrade when MainActivity.unlocked.upgrades maps the upgrade's name to true,
	 * raising moveSpeed from 10 to 15. Returns this so creation and setup can be chained. Calling
	 * it again on the same instance discards the cells but multiplies moveSpeed a second time.
	 */
	public KKGrid init(KKGridProtocol aDelegate)
	{
		delegate = aDelegate;
		
		//Init all cells
		ArrayList<ArrayList<KKGridCell>> tmpRows = new ArrayList<ArrayList<KKGridCell>>();
		// Rows are built bottom first, so the list index matches posY - 1 as getCell expects.
		for (int rowLoop=0; rowLoop<KikoPrefix.KK_GRID_HEIGHT; rowLoop++)
		{
			ArrayList<KKGridCell> aRow = new ArrayList<KKGridCell>();
			for (int cellLoop=0; cellLoop<KikoPrefix.KK_GRID_WIDTH; cellLoop++)
			{
				KKGridCell aCell = new KKGridCell();
				// Each cell learns its own 1-based column and row here; the move helpers later
				// read these back through getPosX and getPosY instead of tracking indices
				// themselves.
				aCell.init(cellLoop+1, rowLoop+1);
				aRow.add(aCell);
			}
			tmpRows.add(aRow);
		}
		// The finished board replaces allRows in one assignment, after all rows are filled.
		allRows = tmpRows;
		
		// A new builder, so the move record starts empty on each init.
		allMoves = new StringBuilder();

		//Check if the speed boost is actived
		if (MainActivity.unlocked.upgrades.get(res.getString(R.string.upgrade_speed_boost_name)))
			moveSpeed *= SPEED_BOOST_MULTIPLIER;
		
		return this;
	}
	
	/**
	 * Returns the cell at a 1-based column and row, or null for any coordinate outside
	 * 1..KK_GRID_WIDTH and 1..KK_GRID_HEIGHT, such as column 0 or row KK_GRID_HEIGHT + 1. The wall
	 * code in loadGrid relies on that null at the board edges; the move helpers check the bounds
	 * themselves before stepping, so their neighbour lookups are never null.
	 */
	public KKGridCell getCell(int posX, int posY)
	{
		// Row picks the outer list and column the inner one, so (3, 1) is allRows.get(0).get(2),
		// the third cell of the bottom row.
		if (posX > 0 && posX <= KikoPrefix.KK_GRID_WIDTH && posY > 0 && posY <= KikoPrefix.KK_GRID_HEIGHT)
			return allRows.get(posY-1).get(posX-1);
		else
			return null;
	}
	
	/**
	 * Centres a node on a cell. With a factor of 1, a cell width of 40 and a grid offset of 10,
	 * column 3 gives x = 2*40 + 10 + 20 = 110, the middle of the third column; y is computed the
	 * same way from the row, cell height and vertical offset. Used for targets, teleporters,
	 * characters and their emitters, and after every finished step.
	 */
	public void set(int posX, int posY, CCNode aSprite)
	{
		// A centre anchor makes the position computed below the middle of the cell, unlike
		// displayGrid, which anchors scenery and walls at their top-left corner.
		aSprite.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		aSprite.setPosition(
				CGPoint.ccp(
						(posX-1) * DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_WIDTH) + 
						DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_X) + 
						DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_WIDTH)/2,
						(posY-1) * DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_HEIGHT) +
						DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_Y) +
						DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_HEIGHT)/2
						));
	}
	
	/**
	 * Appends with no separator; the record can still be split because every token written by the
	 * tryToMove methods is exactly two characters.
	 */
	public void addMove(String aMove)
	{
		allMoves.append(aMove);
	}
	
	/**
	 * Returns the record built so far as a new String; later moves do not change a string already
	 * returned.
	 */
	public String getAllMoves()
	{
		return allMoves.toString();
	}
	
	/**
	 * Asks moveUpKiko where an upward slide ends. On null, the character cannot take even one
	 * step, so nothing is recorded, no sound plays and false is returned. Otherwise the token
	 * "<colour>U" is recorded, the launch sound plays and the animated move starts; true is
	 * returned as soon as the move starts, before it ends.
	 */
	public boolean tryToMoveUpKiko(KKKikoCharacter aKiko)
	{
		boolean moved = false;
		KKGridCell aGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		KKGridCell aNewGridCell = moveUpKiko(aKiko, aGridCell);
		if (aNewGridCell != null)
		{
			// The colour letter is chosen by type: purple gives P, orange O, blue B, and any other
			// type G, so a green character writes "GU".
			addMove(String.format(
					"%sU", 
					aKiko.getType() == KK_COLOR.kkColorPurple ? "P" : aKiko.getType() == KK_COLOR.kkColorOrange ? "O" : aKiko.getType() == KK_COLOR.kkColorBlue ? "B" : "G"));
			Tools.playDenshionSound(R.raw.kiko_launch);
			moveKiko(aKiko, aNewGridCell, ANIMATE_MOVES);
			moved = true;
		}
		return moved;
	}
	
	/**
	 * Same steps as tryToMoveUpKiko, using moveDownKiko and the direction letter D.
	 */
	public boolean tryToMoveDownKiko(KKKikoCharacter aKiko)
	{
		boolean moved = false;
		KKGridCell aGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		KKGridCell aNewGridCell = moveDownKiko(aKiko, aGridCell);
		if (aNewGridCell != null)
		{
			addMove(String.format(
					"%sD",
					aKiko.getType() == KK_COLOR.kkColorPurple ? "P" : aKiko.getType() == KK_COLOR.kkColorOrange ? "O" : aKiko.getType() == KK_COLOR.kkColorBlue ? "B" : "G"));
			Tools.playDenshionSound(R.raw.kiko_launch);
			moveKiko(aKiko, aNewGridCell, ANIMATE_MOVES);
			moved = true;
		}
		return moved;
	}
	
	/**
	 * Same steps as tryToMoveUpKiko, using moveLeftKiko and the direction letter L.
	 */
	public boolean tryToMoveLeftKiko(KKKikoCharacter aKiko)
	{
		boolean moved = false;
		KKGridCell aGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		KKGridCell aNewGridCell = moveLeftKiko(aKiko, aGridCell);
		if (aNewGridCell != null)
		{
			addMove(String.format(
					"%sL",
					aKiko.getType() == KK_COLOR.kkColorPurple ? "P" : aKiko.getType() == KK_COLOR.kkColorOrange ? "O" : aKiko.getType() == KK_COLOR.kkColorBlue ? "B" : "G"));
			Tools.playDenshionSound(R.raw.kiko_launch);
			moveKiko(aKiko, aNewGridCell, ANIMATE_MOVES);
			moved = true;
		}
		return moved;
	}
	
	/**
	 * Same steps as tryToMoveUpKiko, using moveRightKiko and the direction letter R.
	 */
	public boolean tryToMoveRightKiko(KKKikoCharacter aKiko)
	{
		boolean moved = false;
		KKGridCell aGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		KKGridCell aNewGridCell = moveRightKiko(aKiko, aGridCell);
		if (aNewGridCell != null)
		{
			addMove(String.format(
					"%sR",
					aKiko.getType() == KK_COLOR.kkColorPurple ? "P" : aKiko.getType() == KK_COLOR.kkColorOrange ? "O" : aKiko.getType() == KK_COLOR.kkColorBlue ? "B" : "G"));
			Tools.playDenshionSound(R.raw.kiko_launch);
			moveKiko(aKiko, aNewGridCell, ANIMATE_MOVES);
			moved = true;
		}
		return moved;
	}
	
	/**
	 * Links teleporters into twins by writing each one's position into the other. A teleporter
	 * whose twin column is still 0, a column outside the 1-based board, counts as unpaired; the
	 * scan then looks at every other cell for a teleporter of the same type. With exactly two of a
	 * colour, the one met first (bottom row first, left to right) pairs both, and the second is
	 * skipped because its twin is already set. Must run after every teleporter is placed, which is
	 * why loadGrid calls it last.
	 */
	public void fixTeleporters()
	{
		// Visits rows bottom to top and columns left to right; this order decides which teleporter
		// of a pair is met first.
		for (int numLine1 = 1; numLine1<= KikoPrefix.KK_GRID_HEIGHT; ++numLine1)
		{
			for (int numCol1 = 1; numCol1<=KikoPrefix.KK_GRID_WIDTH; ++numCol1)
			{
				KKNodeTeleporter aTeleporter1 = getCell(numCol1, numLine1).getNodeTeleporter();
				// The twin check keeps an already linked teleporter from being searched for again.
				if (aTeleporter1 != null && aTeleporter1.getTwinTeleporterPosX() == 0)
				{
					for (int numLine2 = 1; numLine2 <= KikoPrefix.KK_GRID_HEIGHT; ++numLine2)
					{
						for (int numCol2 = 1; numCol2 <= KikoPrefix.KK_GRID_WIDTH; ++numCol2)
						{
							// Skips the teleporter's own cell, which otherwise would match its own
							// type and link to itself.
							if (numLine1 != numLine2 || numCol1 != numCol2)
							{
								KKNodeTeleporter aTeleporter2 = getCell(numCol2, numLine2).getNodeTeleporter();
								// Types are compared with ==, the same way the move helpers
								// compare a character's type with a teleporter's.
								if (aTeleporter2 != null && aTeleporter1.getType() == aTeleporter2.getType())
								{
									// Both directions are written at once, so a slide from either
									// end finds the other end.
									aTeleporter1.setTwinTeleporterPosX(aTeleporter2.getPosX());
									aTeleporter1.setTwinTeleporterPosY(aTeleporter2.getPosY());
									aTeleporter2.setTwinTeleporterPosX(aTeleporter1.getPosX());
									aTeleporter2.setTwinTeleporterPosY(aTeleporter1.getPosY());
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills the dummy slot of a cell with a node anchored there and offset 0 by 0, the same slot
	 * loadGrid fills for a "dummy" entry in a level. The coordinates must lie inside the board,
	 * since the cell is used without a null check.
	 */
	public void addProtectionOnCell(int numCol, int numLine)
	{
		KKGridCell aGridCell = getCell(numCol, numLine);
		KKNodeDummy aNode = new KKNodeDummy();
		aNode.init(numCol, numLine, true, CGSize.make(0, 0));
		aGridCell.setNodeDummy(aNode);
	}
	
	/**
	 * Reads one level and fills the cells. Three sources are chosen by mode: a plist saved under
	 * the app's private files for the my-levels mode, a serialised LevelGridSerializable for the
	 * pack mode, and PlistParser on the name itself otherwise. The grid is then checked to be
	 * exactly KK_GRID_HEIGHT lines of KK_GRID_WIDTH cells; only then are background protections
	 * added, every cell's nodes created and wall flags spread to neighbours, and the teleporters
	 * paired. Cells are not cleared first, so it expects a board fresh from init.
	 */
	@SuppressWarnings("unchecked")
	public void loadGrid(String aFilename, int theMode)
	{	
		ArrayList<ArrayList<HashMap<String, Object>>> anArray;
		
		// Stays null in the pack mode, which reads a serialised object instead of a dictionary.
		HashMap<String, Object> dictionary = null;
		if (theMode == KK_MODE_SELECTOR.kkModeMyLevels)
		{
			try {
				// openFileInput opens a file from the app's own private files directory, where
				// levels made by the player are stored under aFilename.
				dictionary = PlistParser.parse(MainActivity.mainActivityContext.openFileInput(aFilename));
			} catch (FileNotFoundException e) {
				// The exception is only printed; dictionary keeps its null value.
				e.printStackTrace();
			}
		}
		else if (theMode != KK_MODE_SELECTOR.kkModePack)
		{
			// Every mode other than my-levels and pack hands the name straight to PlistParser.
			dictionary = PlistParser.parse(aFilename);
		}
		
		// Every non-pack source has filled dictionary by now, and the same three keys are read
		// from it.
		if (theMode != KK_MODE_SELECTOR.kkModePack)
		{
			// "grid" holds a list of lines, each a list of cell maps. The cast is unchecked, so
			// the element types are only checked when the loops below read them.
			anArray = (ArrayList<ArrayList<HashMap<String, Object>>>) dictionary.get("grid");
			// Unboxed from Integer; the background is stored before the shape check, so it is set
			// even when the grid is rejected.
			backgroundType = (Integer) dictionary.get("background");
			// Saved player levels carry no best score, so "bestmoves" is read only for the other
			// dictionary modes.
			if (theMode != KK_MODE_SELECTOR.kkModeMyLevels)
				bestMoves = (Integer) dictionary.get("bestmoves");
		}
		else
		{
			// Pack levels live in a subfolder of the app's files directory named after
			// PlayLevelScene.packName, and aFilename names the saved object inside it.
			File directory = MainActivity.mainActivityContext.getFilesDir();
			File packDirectory = new File(directory, PlayLevelScene.packName);
			LevelGridSerializable level = LevelGridSerializable.getObject(MainActivity.mainActivityContext, packDirectory, aFilename);
			// The pack object carries the same three values the dictionary holds, under fields
			// rather than keys.
			anArray = level.anArray;
			backgroundType = level.background;
			bestMoves = level.bestMoves;
		}
		/** VALID GRID */
		
			if ( anArray.size() == KikoPrefix.KK_GRID_HEIGHT)
			{ 
				// Shape check: a line count other than KK_GRID_HEIGHT or any line length other
				// than KK_GRID_WIDTH skips all loading below, leaving every cell empty while
				// backgroundType and bestMoves are already set.
				boolean anError = false;
				
				for (ArrayList<HashMap<String, Object>> aLineArray : anArray)
				{
					// The first wrong line ends the scan; one bad line is enough to reject the
					// grid.
					if (aLineArray.size() != KikoPrefix.KK_GRID_WIDTH)
					{
						anError = true;
						break;
					}
				}
				
				// From here on every numCol and numLine used below lies on the board, so getCell
				// for the current cell never returns null.
				if (anError == false)
				{
					/** LOOP ON CELL */
					
					if (backgroundType == KK_TYPE_BACKGROUND.kkBackgroundWater)
					{
						// Each listed background gets a fixed set of (column, row) cells with a
						// protection dummy before the level's own entries are read. For water
						// these are 15 cells in rows 5 to 7, spread over columns 1, 3 to 6 and 8;
						// backgrounds not listed get none.
						addProtectionOnCell(1, 5);
						addProtectionOnCell(1, 7);
						addProtectionOnCell(3, 5);
						addProtectionOnCell(3, 6);
						addProtectionOnCell(3, 7);
						addProtectionOnCell(4, 5);
						addProtectionOnCell(5, 5);
						addProtectionOnCell(6, 5);
						addProtectionOnCell(4, 7);
						addProtectionOnCell(5, 7);
						addProtectionOnCell(6, 7);
						addProtectionOnCell(6, 6);
						addProtectionOnCell(8, 5);
						addProtectionOnCell(8, 6);
						addProtectionOnCell(8, 7);
					}
					else if (backgroundType == KK_TYPE_BACKGROUND.kkBackgroundMountain)
					{
						// Mountain: row 6 from column 1 to 5, then column 5 from row 7 up to row
						// 11, ten cells in an L.
						addProtectionOnCell(1, 6);
						addProtectionOnCell(2, 6);
						addProtectionOnCell(3, 6);
						addProtectionOnCell(4, 6);
						addProtectionOnCell(5, 6);
						addProtectionOnCell(5, 7);
						addProtectionOnCell(5, 8);
						addProtectionOnCell(5, 9);
						addProtectionOnCell(5, 10);
						addProtectionOnCell(5, 11);
					}
					else if (backgroundType == KK_TYPE_BACKGROUND.kkBackgroundXmas2)
					{
						// Second Christmas background: column 5 from row 1 to 4, then row 4 from
						// column 6 to 8, seven cells.
						addProtectionOnCell(5, 1);
						addProtectionOnCell(5, 2);
						addProtectionOnCell(5, 3);
						addProtectionOnCell(5, 4);
						addProtectionOnCell(6, 4);
						addProtectionOnCell(7, 4);
						addProtectionOnCell(8, 4);
					}
					else if (backgroundType == KK_TYPE_BACKGROUND.kkBackgroundXmas3)
					{
						// Third Christmas background: row 6 from column 1 to 6, then column 6 from
						// row 7 up to 11, eleven cells.
						addProtectionOnCell(1, 6);
						addProtectionOnCell(2, 6);
						addProtectionOnCell(3, 6);
						addProtectionOnCell(4, 6);
						addProtectionOnCell(5, 6);
						addProtectionOnCell(6, 6);
						addProtectionOnCell(6, 7);
						addProtectionOnCell(6, 8);
						addProtectionOnCell(6, 9);
						addProtectionOnCell(6, 10);
						addProtectionOnCell(6, 11);
					}
					else if (backgroundType == KK_TYPE_BACKGROUND.kkBackgroundEgypt2)
					{
						// Second Egypt background: column 4 from row 11 down to row 8, then row 8
						// from column 5 to 8, eight cells.
						addProtectionOnCell(4, 11);
						addProtectionOnCell(4, 10);
						addProtectionOnCell(4, 9);
						addProtectionOnCell(4, 8);
						addProtectionOnCell(5, 8);
						addProtectionOnCell(6, 8);
						addProtectionOnCell(7, 8);
						addProtectionOnCell(8, 8);
					}
					else if (backgroundType == KK_TYPE_BACKGROUND.kkBackgroundMine2)
					{
						// Second mine background: both rows 6 and 7 across all columns 1 to 8,
						// sixteen cells, listed in pairs.
						addProtectionOnCell(1, 6);
						addProtectionOnCell(1, 7);
						addProtectionOnCell(2, 6);
						
						addProtectionOnCell(2, 7);
						addProtectionOnCell(3, 6);
						addProtectionOnCell(3, 7);
						
						addProtectionOnCell(4, 6);
						addProtectionOnCell(4, 7);
						addProtectionOnCell(5, 6);
						
						addProtectionOnCell(5, 7);
						addProtectionOnCell(6, 6);
						addProtectionOnCell(6, 7);
						
						addProtectionOnCell(7, 6);
						addProtectionOnCell(7, 7);
						addProtectionOnCell(8, 6);
						addProtectionOnCell(8, 7);			
					}
					else if (backgroundType == KK_TYPE_BACKGROUND.kkBackgroundMine3)
					{
						// Third mine background: columns 5 and 6 for rows 1 to 6, plus columns 7
						// and 8 for rows 5 and 6, sixteen cells.
						addProtectionOnCell(5, 1);
						addProtectionOnCell(6, 1);
						addProtectionOnCell(5, 2);
						
						addProtectionOnCell(6, 2);
						addProtectionOnCell(5, 3);
						addProtectionOnCell(6, 3);
						
						addProtectionOnCell(5, 4);
						addProtectionOnCell(6, 4);
						addProtectionOnCell(5, 5);
						
						addProtectionOnCell(6, 5);
						addProtectionOnCell(5, 6);
						addProtectionOnCell(6, 6);
						
						addProtectionOnCell(7, 5);
						addProtectionOnCell(7, 6);
						addProtectionOnCell(8, 5);
						addProtectionOnCell(8, 6);	
					}
					// The first line of the level is the top row of the board; numLine starts at
					// KK_GRID_HEIGHT and drops by one after each line, so the last line lands on
					// row 1.
					int numLine = KikoPrefix.KK_GRID_HEIGHT;
					// Lines are read in list order; the row they fill comes from numLine, not from
					// an index.
					for (ArrayList<HashMap<String, Object>> aLineArray : anArray)
					{
						// Reset for each line and raised before use, so the first cell of a line
						// is column 1.
						int numCol = 0;
						for (HashMap<String, Object> aCell : aLineArray)
						{
							numCol++;
							// The board cell for this level entry; the shape check above
							// guarantees it exists.
							KKGridCell aGridCell = getCell(numCol, numLine);
							
							/** LOAD SPRITE */
							if (aCell != null)
							{
								// A non-empty "target" letter creates a target of that colour on
								// this cell. A letter that matches none of the four leaves aNode
								// null, and null is what the cell receives.
								String strProperty = (String)aCell.get("target");
								if (strProperty != null && strProperty.length() > 0)
								{
									KKNodeTarget aNode = null;
									if (strProperty.equals(TARGET_BLUE))
									{
										aNode = new KKNodeTarget();
										aNode.init(KK_COLOR.kkColorBlue, numCol, numLine);
									}
									else if (strProperty.equals(TARGET_GREEN))
									{
										aNode = new KKNodeTarget();
										aNode.init(KK_COLOR.kkColorGreen, numCol, numLine);
									}
									else if (strProperty.equals(TARGET_PURPLE))
									{
										aNode = new KKNodeTarget();
										aNode.init(KK_COLOR.kkColorPurple, numCol, numLine);
									}
									else if (strProperty.equals(TARGET_ORANGE))
									{
										aNode = new KKNodeTarget();
										aNode.init(KK_COLOR.kkColorOrange, numCol, numLine);
									}
									// Set inside the non-empty check, so a missing or empty
									// "target" leaves the cell's target slot untouched.
									aGridCell.setNodeTarget(aNode);
								}
								// Teleporters are created with their own position only; the twin
								// position is written later by fixTeleporters, once every
								// teleporter exists.
								strProperty = (String)aCell.get("teleporter");
								if (strProperty != null && strProperty.length() > 0)
								{
									KKNodeTeleporter aNode = null;
									if (strProperty.equals(TELEPORTER_BLUE))
									{
										aNode = new KKNodeTeleporter();
										aNode.init(KK_COLOR.kkColorBlue, numCol, numLine);
									}
									else if (strProperty.equals(TELEPORTER_GREEN))
									{
										aNode = new KKNodeTeleporter();
										aNode.init(KK_COLOR.kkColorGreen, numCol, numLine);
									}
									else if (strProperty.equals(TELEPORTER_PURPLE))
									{
										aNode = new KKNodeTeleporter();
										aNode.init(KK_COLOR.kkColorPurple, numCol, numLine);
									}
									else if (strProperty.equals(TELEPORTER_ORANGE))
									{
										aNode = new KKNodeTeleporter();
										aNode.init(KK_COLOR.kkColorOrange, numCol, numLine);
									}
									// As with targets, an unmatched letter stores null in the
									// cell's teleporter slot.
									aGridCell.setNodeTeleporter(aNode);
								}
								// A starter creates a character of that colour already standing on
								// the cell, with the background type passed on to it.
								strProperty = (String)aCell.get("starter");
								if (strProperty != null && strProperty.length() > 0)
								{
									KKKikoCharacter aNode = null;
									if (strProperty.equals(STARTER_BLUE))
									{
										aNode = new KKKikoCharacter();
										aNode.init(KK_COLOR.kkColorBlue, backgroundType, numCol, numLine);
									}
									else if (strProperty.equals(STARTER_GREEN))
									{
										aNode = new KKKikoCharacter();
										aNode.init(KK_COLOR.kkColorGreen, backgroundType, numCol, numLine);
									}
									else if (strProperty.equals(STARTER_PURPLE))
									{
										aNode = new KKKikoCharacter();
										aNode.init(KK_COLOR.kkColorPurple, backgroundType, numCol, numLine);
									}
									else if (strProperty.equals(STARTER_ORANGE))
									{
										aNode = new KKKikoCharacter();
										aNode.init(KK_COLOR.kkColorOrange, backgroundType, numCol, numLine);
									}
									// The cell owns the character reference;
									// finalizePositionForKiko later moves it from cell to cell as
									// the character slides.
									aGridCell.setKikoCharacter(aNode);
									// Makes this grid the character's delegate, so swipes on it
									// reach kikoCharacter.
									aNode.setDelegate(this);
								}

								// The key is checked for null first because a missing flag means
								// no wall, and unboxing a null Boolean would throw. A horizontal
								// wall under this cell blocks both sides of that edge: this cell's
								// bottom and the top of the cell below. On row 1 there is no cell
								// below, getCell returns null and only this cell's side is set.
								if (aCell.get("draw_wallh") != null && (Boolean)aCell.get("draw_wallh") == true)
								{
									KKNodeWallH aNode = new KKNodeWallH();
									// Walls are always created as anchors; their drawing offset
									// comes from dimension resources scaled by
									// DisplayManager.factor.
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLH_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLH_POSFIX_Y)));
									aGridCell.setNodeWallH(aNode);
									
									aGridCell.setHasBottomWall(true);
									KKGridCell aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								// A vertical wall on the right of this cell blocks this cell's
								// right side and its right neighbour's left side; in the last
								// column there is no neighbour to update.
								if (aCell.get("draw_wallv") != null && (Boolean)aCell.get("draw_wallv") == true)
								{
									KKNodeWallV aNode = new KKNodeWallV();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLV_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLV_POSFIX_Y)));
									aGridCell.setNodeWallV(aNode);
									
									aGridCell.setHasRightWall(true);
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
								}
								// A cross centred on the corner shared by this cell, its right
								// neighbour, the cell below and the cell below-right. Its four
								// arms lie between this cell and the right one, between the cell
								// below and the one below-right, between this cell and the one
								// below, and between the right cell and the one below-right, so
								// each of the four cells gets its two sides on the corner blocked.
								if (aCell.get("draw_wallx") != null && (Boolean)aCell.get("draw_wallx") == true)
								{
									KKNodeWallX aNode = new KKNodeWallX();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLX_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLX_POSFIX_Y)));
									aGridCell.setNodeWallX(aNode);
									
									// Each blocked edge is set from both cells that share it,
									// because the move helpers check both leaving the current cell
									// and entering the next.
									aGridCell.setHasRightWall(true);
									aGridCell.setHasBottomWall(true);
									
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasBottomWall(true);
									aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasRightWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								// A T joint at the same corner with three arms: both vertical
								// ones, between this cell and the right one and between the two
								// cells below, plus the right horizontal one between the right
								// cell and the one below it. The left horizontal arm is missing,
								// so this cell's bottom stays open.
								if (aCell.get("draw_wallt0") != null && (Boolean)aCell.get("draw_wallt0") == true)
								{
									KKNodeWallT0 aNode = new KKNodeWallT0();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT0_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT0_POSFIX_Y)));
									aGridCell.setNodeWallT0(aNode);
									
									aGridCell.setHasRightWall(true);
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasBottomWall(true);
									aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasRightWall(true);
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								// A T joint with the upper vertical arm, between this cell and the
								// right one, and both horizontal arms under this cell and its
								// right neighbour; the lower vertical arm is missing, so the two
								// cells below stay connected.
								if (aCell.get("draw_wallt90") != null && (Boolean)aCell.get("draw_wallt90") == true)
								{
									KKNodeWallT90 aNode = new KKNodeWallT90();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT90_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT90_POSFIX_Y)));
									aGridCell.setNodeWallT90(aNode);
									
									aGridCell.setHasRightWall(true);
									aGridCell.setHasBottomWall(true);
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasBottomWall(true);
									aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
									
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								// A T joint with the upper vertical arm, the left horizontal arm
								// under this cell and the lower vertical arm between the two cells
								// below; the right horizontal arm is missing, so the right
								// neighbour's bottom stays open.
								if (aCell.get("draw_wallt180") != null && (Boolean)aCell.get("draw_wallt180") == true)
								{
									KKNodeWallT180 aNode = new KKNodeWallT180();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT180_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT180_POSFIX_Y)));
									aGridCell.setNodeWallT180(aNode);
									
									aGridCell.setHasRightWall(true);
									aGridCell.setHasBottomWall(true);
									
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									
									aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasRightWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
									
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
								}
								// A T joint with both horizontal arms and the lower vertical arm;
								// the upper vertical arm is missing, so this cell and its right
								// neighbour stay connected.
								if (aCell.get("draw_wallt270") != null && (Boolean)aCell.get("draw_wallt270") == true)
								{
									KKNodeWallT270 aNode = new KKNodeWallT270();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT270_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLT270_POSFIX_Y)));
									aGridCell.setNodeWallT270(aNode);
									
									aGridCell.setHasBottomWall(true);
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasBottomWall(true);
									aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasRightWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								// A corner with only the right horizontal arm and the lower
								// vertical arm, so this cell itself gets no blocked side; only its
								// right, lower and lower-right neighbours change.
								if (aCell.get("draw_walltl") != null && (Boolean)aCell.get("draw_walltl") == true)
								{
									KKNodeWallTL aNode = new KKNodeWallTL();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLTL_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLTL_POSFIX_Y)));
									aGridCell.setNodeWallTL(aNode);
									
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasBottomWall(true);
									
									aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasRightWall(true);
									
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								// A corner with the left horizontal arm under this cell and the
								// lower vertical arm between the two cells below.
								if (aCell.get("draw_walltr") != null && (Boolean)aCell.get("draw_walltr") == true)
								{
									KKNodeWallTR aNode = new KKNodeWallTR();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLTR_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLTR_POSFIX_Y)));
									aGridCell.setNodeWallTR(aNode);
									
									aGridCell.setHasBottomWall(true);
									
									KKGridCell aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasRightWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
									
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
								}
								// A corner with the upper vertical arm beside this cell and the
								// right horizontal arm under its right neighbour.
								if (aCell.get("draw_wallbl") != null && (Boolean)aCell.get("draw_wallbl") == true)
								{
									KKNodeWallBL aNode = new KKNodeWallBL();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLBL_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLBL_POSFIX_Y)));
									aGridCell.setNodeWallBL(aNode);
									
									aGridCell.setHasRightWall(true);
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									if (aGridCell2 != null)
										aGridCell2.setHasBottomWall(true);
									
									aGridCell2 = getCell(numCol+1, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								// A corner with the upper vertical arm beside this cell and the
								// left horizontal arm under it.
								if (aCell.get("draw_wallbr") != null && (Boolean)aCell.get("draw_wallbr") == true)
								{
									KKNodeWallBR aNode = new KKNodeWallBR();
									aNode.init(numCol, numLine, true, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WALLBR_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WALLBR_POSFIX_Y)));
									aGridCell.setNodeWallBR(aNode);
									
									aGridCell.setHasRightWall(true);
									aGridCell.setHasBottomWall(true);
									KKGridCell aGridCell2 = getCell(numCol+1, numLine);
									if (aGridCell2 != null)
										aGridCell2.setHasLeftWall(true);
									aGridCell2 = getCell(numCol, numLine-1);
									if (aGridCell2 != null)
										aGridCell2.setHasTopWall(true);
								}
								
								// Each scenery object uses two flags: the object key creates the
								// node, and its "draw_" twin is passed as the node's anchor
								// argument, false when missing. displayGrid later draws only nodes
								// whose getSprite returns non-null.
								if (aCell.get("smallbox") != null && (Boolean)aCell.get("smallbox") == true)
								{
									KKNodeSmallBox aNode = new KKNodeSmallBox();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_smallbox") != null && (Boolean)aCell.get("draw_smallbox") == true)
										isAnchor = true;
									
									// The offset comes from the small-box dimension resources
									// scaled by DisplayManager.factor, like the other objects in
									// this group.
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_SMALLBOX_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_SMALLBOX_POSFIX_Y)));
									aGridCell.setNodeSmallBox(aNode);
								}
								
								// Same pattern as the small box with the big-box offsets; every
								// object up to the stump below follows it with its own keys,
								// offsets and setter.
								if (aCell.get("bigbox") != null && (Boolean)aCell.get("bigbox") == true)
								{
									KKNodeBigBox aNode = new KKNodeBigBox();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_bigbox") != null && (Boolean)aCell.get("draw_bigbox") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BIGBOX_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BIGBOX_POSFIX_Y)));
									aGridCell.setNodeBigBox(aNode);
								}
								
								if (aCell.get("well") != null && (Boolean)aCell.get("well") == true)
								{
									KKNodeWell aNode = new KKNodeWell();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_well") != null && (Boolean)aCell.get("draw_well") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WELL_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WELL_POSFIX_Y)));
									aGridCell.setNodeWell(aNode);
								}
								
								if (aCell.get("bush") != null && (Boolean)aCell.get("bush") == true)
								{
									KKNodeBush aNode = new KKNodeBush();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_bush") != null && (Boolean)aCell.get("draw_bush") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BUSH_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BUSH_POSFIX_Y)));
									aGridCell.setNodeBush(aNode);
								}
								
								if (aCell.get("wood") != null && (Boolean)aCell.get("wood") == true)
								{
									KKNodeWood aNode = new KKNodeWood();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_wood") != null && (Boolean)aCell.get("draw_wood") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WOOD_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WOOD_POSFIX_Y)));
									aGridCell.setNodeWood(aNode);
								}
								
								if (aCell.get("wood90") != null && (Boolean)aCell.get("wood90") == true)
								{
									KKNodeWood90 aNode = new KKNodeWood90();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_wood90") != null && (Boolean)aCell.get("draw_wood90") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WOOD90_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WOOD90_POSFIX_Y)));
									aGridCell.setNodeWood90(aNode);
								}
								
								if (aCell.get("barrel") != null && (Boolean)aCell.get("barrel") == true)
								{
									KKNodeBarrel aNode = new KKNodeBarrel();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_barrel") != null && (Boolean)aCell.get("draw_barrel") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BARREL_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BARREL_POSFIX_Y)));
									aGridCell.setNodeBarrel(aNode);
								}
								
								if (aCell.get("waterbarrel") != null && (Boolean)aCell.get("waterbarrel") == true)
								{
									KKNodeWaterBarrel aNode = new KKNodeWaterBarrel();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_waterbarrel") != null && (Boolean)aCell.get("draw_waterbarrel") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WATERBARREL_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WATERBARREL_POSFIX_Y)));
									aGridCell.setNodeWaterBarrel(aNode);
								}
								
								if (aCell.get("water") != null && (Boolean)aCell.get("water") == true)
								{
									KKNodeWater aNode = new KKNodeWater();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_water") != null && (Boolean)aCell.get("draw_water") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_WATER_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_WATER_POSFIX_Y)));
									aGridCell.setNodeWater(aNode);
								}
								
								if (aCell.get("trunk") != null && (Boolean)aCell.get("trunk") == true)
								{
									KKNodeTrunk aNode = new KKNodeTrunk();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_trunk") != null && (Boolean)aCell.get("draw_trunk") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_TRUNK_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_TRUNK_POSFIX_Y)));
									aGridCell.setNodeTrunk(aNode);
								}
								
								if (aCell.get("rock") != null && (Boolean)aCell.get("rock") == true)
								{
									KKNodeRock aNode = new KKNodeRock();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_rock") != null && (Boolean)aCell.get("draw_rock") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_ROCK_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_ROCK_POSFIX_Y)));
									aGridCell.setNodeRock(aNode);
								}
								
								if (aCell.get("rock2") != null && (Boolean)aCell.get("rock2") == true)
								{
									KKNodeRock2 aNode = new KKNodeRock2();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_rock2") != null && (Boolean)aCell.get("draw_rock2") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_ROCK2_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_ROCK2_POSFIX_Y)));
									aGridCell.setNodeRock2(aNode);
								}
								
								if (aCell.get("pot") != null && (Boolean)aCell.get("pot") == true)
								{
									KKNodePot aNode = new KKNodePot();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_pot") != null && (Boolean)aCell.get("draw_pot") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_POT_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_POT_POSFIX_Y)));
									aGridCell.setNodePot(aNode);
								}
								
								// A level may also place a dummy itself; it goes into the same
								// slot that addProtectionOnCell fills for the background's cells.
								if (aCell.get("dummy") != null && (Boolean)aCell.get("dummy") == true)
								{
									KKNodeDummy aNode = new KKNodeDummy();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_dummy") != null && (Boolean)aCell.get("draw_dummy") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_DUMMY_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_DUMMY_POSFIX_Y)));
									aGridCell.setNodeDummy(aNode);
								}
								
								// The Christmas objects from here to the stump follow the same
								// flag, anchor and offset pattern as the basic ones.
								if (aCell.get("barrelsnow") != null && (Boolean)aCell.get("barrelsnow") == true)
								{
									KKNodeBarrelSnow aNode = new KKNodeBarrelSnow();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_barrelsnow") != null && (Boolean)aCell.get("draw_barrelsnow") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BARREL_SNOW_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BARREL_SNOW_POSFIX_Y)));
									aGridCell.setNodeBarrelSnow(aNode);
								}
					
								if (aCell.get("biggift") != null && (Boolean)aCell.get("biggift") == true)
								{
									KKNodeBigGift aNode = new KKNodeBigGift();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_biggift") != null && (Boolean)aCell.get("draw_biggift") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BIGGIFT_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BIGGIFT_POSFIX_Y)));
									aGridCell.setNodeBigGift(aNode);
								}
								
								if (aCell.get("hedge") != null && (Boolean)aCell.get("hedge") == true)
								{
									KKNodeHedge aNode = new KKNodeHedge();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_hedge") != null && (Boolean)aCell.get("draw_hedge") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_HEDGE_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_HEDGE_POSFIX_Y)));
									aGridCell.setNodeHedge(aNode);
								}
								
								if (aCell.get("sleigh") != null && (Boolean)aCell.get("sleigh") == true)
								{
									KKNodeSleigh aNode = new KKNodeSleigh();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_sleigh") != null && (Boolean)aCell.get("draw_sleigh") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_SLEIGH_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_SLEIGH_POSFIX_Y)));
									aGridCell.setNodeSleigh(aNode);
								}
								
								if (aCell.get("smallgift") != null && (Boolean)aCell.get("smallgift") == true)
								{
									KKNodeSmallGift aNode = new KKNodeSmallGift();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_smallgift") != null && (Boolean)aCell.get("draw_smallgift") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_SMALLGIFT_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_SMALLGIFT_POSFIX_Y)));
									aGridCell.setNodeSmallGift(aNode);
								}
								
								if (aCell.get("snowman") != null && (Boolean)aCell.get("snowman") == true)
								{
									KKNodeSnowMan aNode = new KKNodeSnowMan();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_snowman") != null && (Boolean)aCell.get("draw_snowman") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_SNOWMAN_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_SNOWMAN_POSFIX_Y)));
									aGridCell.setNodeSnowMan(aNode);
								}
								
								if (aCell.get("boot") != null && (Boolean)aCell.get("boot") == true)
								{
									KKNodeBoot aNode = new KKNodeBoot();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_boot") != null && (Boolean)aCell.get("draw_boot") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BOOT_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BOOT_POSFIX_Y)));
									aGridCell.setNodeBoot(aNode);
								}
								
								if (aCell.get("icecube") != null && (Boolean)aCell.get("icecube") == true)
								{
									KKNodeIceCube aNode = new KKNodeIceCube();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_icecube") != null && (Boolean)aCell.get("draw_icecube") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_ICECUBE_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_ICECUBE_POSFIX_Y)));
									aGridCell.setNodeIceCube(aNode);
								}
								
								if (aCell.get("bigicecube") != null && (Boolean)aCell.get("bigicecube") == true)
								{
									KKNodeBigIceCube aNode = new KKNodeBigIceCube();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_bigicecube") != null && (Boolean)aCell.get("draw_bigicecube") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BIGICECUBE_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BIGICECUBE_POSFIX_Y)));
									aGridCell.setNodeBigIceCube(aNode);
								}
								
								if (aCell.get("xmastree") != null && (Boolean)aCell.get("xmastree") == true)
								{
									KKNodeXmasTree aNode = new KKNodeXmasTree();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_xmastree") != null && (Boolean)aCell.get("draw_xmastree") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_XMASTREE_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_XMASTREE_POSFIX_Y)));
									aGridCell.setNodeXmasTree(aNode);
								}
								
								if (aCell.get("bigxmastree") != null && (Boolean)aCell.get("bigxmastree") == true)
								{
									KKNodeBigXmasTree aNode = new KKNodeBigXmasTree();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_bigxmastree") != null && (Boolean)aCell.get("draw_bigxmastree") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_BIGXMASTREE_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_BIGXMASTREE_POSFIX_Y)));
									aGridCell.setNodeBigXmasTree(aNode);
								}
								
								if (aCell.get("stump") != null && (Boolean)aCell.get("stump") == true)
								{
									KKNodeStump aNode = new KKNodeStump();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_stump") != null && (Boolean)aCell.get("draw_stump") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(DisplayManager.factor * res.getDimension(R.dimen.KK_STUMP_POSFIX_X), DisplayManager.factor * res.getDimension(R.dimen.KK_STUMP_POSFIX_Y)));
									aGridCell.setNodeStump(aNode);
								}
				
								// Mine and egypt objects take their offsets from KikoPrefix
								// constants, already multiplied by DisplayManager.factor, or 0.
								if (aCell.get("mine-barrel") != null && (Boolean)aCell.get("mine-barrel") == true)
								{
									KKNodeMineBarrel aNode = new KKNodeMineBarrel();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-barrel") != null && (Boolean)aCell.get("draw_mine-barrel") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_BARREL_POSFIX_X, KikoPrefix.KK_MINE_BARREL_POSFIX_Y));
									aGridCell.setNodeMineBarrel(aNode);
								}	
								
								if (aCell.get("mine-blue-crystals") != null && (Boolean)aCell.get("mine-blue-crystals") == true)
								{
									KKNodeMineBlueCrystals aNode = new KKNodeMineBlueCrystals();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-blue-crystals") != null && (Boolean)aCell.get("draw_mine-blue-crystals") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_BLUE_CRYSTALS_POSFIX_X, KikoPrefix.KK_MINE_BLUE_CRYSTALS_POSFIX_Y));
									aGridCell.setNodeMineBlueCrystals(aNode);
								}
								
								if (aCell.get("mine-box") != null && (Boolean)aCell.get("mine-box") == true)
								{
									KKNodeMineBox aNode = new KKNodeMineBox();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-box") != null && (Boolean)aCell.get("draw_mine-box") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_BOX_POSFIX_X, KikoPrefix.KK_MINE_BOX_POSFIX_Y));
									aGridCell.setNodeMineBox(aNode);
								}
								
								if (aCell.get("mine-light") != null && (Boolean)aCell.get("mine-light") == true)
								{
									KKNodeMineLight aNode = new KKNodeMineLight();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-light") != null && (Boolean)aCell.get("draw_mine-light") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_LIGHT_POSFIX_X, KikoPrefix.KK_MINE_LIGHT_POSFIX_Y));
									aGridCell.setNodeMineLight(aNode);
								}
								
								if (aCell.get("mine-purple-crystals") != null && (Boolean)aCell.get("mine-purple-crystals") == true)
								{
									KKNodeMinePurpleCrystals aNode = new KKNodeMinePurpleCrystals();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-purple-crystals") != null && (Boolean)aCell.get("draw_mine-purple-crystals") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_PURPLE_CRYSTALS_POSFIX_X, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_POSFIX_Y));
									aGridCell.setNodeMinePurpleCrystals(aNode);
								}
								
								if (aCell.get("mine-gold-wagon") != null && (Boolean)aCell.get("mine-gold-wagon") == true)
								{
									KKNodeMineWagonGold aNode = new KKNodeMineWagonGold();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-gold-wagon") != null && (Boolean)aCell.get("draw_mine-gold-wagon") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_WAGON_GOLD_POSFIX_X, KikoPrefix.KK_MINE_WAGON_GOLD_POSFIX_Y));
									aGridCell.setNodeMineWagonGold(aNode);
								}
								
								if (aCell.get("mine-gold-wagon90") != null && (Boolean)aCell.get("mine-gold-wagon90") == true)
								{
									KKNodeMineWagonGoldV aNode = new KKNodeMineWagonGoldV();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-gold-wagon90") != null && (Boolean)aCell.get("draw_mine-gold-wagon90") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_WAGON_GOLD_V_POSFIX_X, KikoPrefix.KK_MINE_WAGON_GOLD_V_POSFIX_Y));
									aGridCell.setNodeMineWagonGoldV(aNode);
								}

								if (aCell.get("mine-metal-wagon") != null && (Boolean)aCell.get("mine-metal-wagon") == true)
								{
									KKNodeMineWagonMetal aNode = new KKNodeMineWagonMetal();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-metal-wagon") != null && (Boolean)aCell.get("draw_mine-metal-wagon") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_WAGON_METAL_POSFIX_X, KikoPrefix.KK_MINE_WAGON_METAL_POSFIX_Y));
									aGridCell.setNodeMineWagonMetal(aNode);
								}
								
								if (aCell.get("mine-metal-wagon90") != null && (Boolean)aCell.get("mine-metal-wagon90") == true)
								{
									KKNodeMineWagonMetalV aNode = new KKNodeMineWagonMetalV();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-metal-wagon90") != null && (Boolean)aCell.get("draw_mine-metal-wagon90") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_WAGON_METAL_V_POSFIX_X, KikoPrefix.KK_MINE_WAGON_METAL_V_POSFIX_Y));
									aGridCell.setNodeMineWagonMetalV(aNode);
								}
								
								if (aCell.get("mine-wheel-barrow") != null && (Boolean)aCell.get("mine-wheel-barrow") == true)
								{
									KKNodeMineWheelbarrow aNode = new KKNodeMineWheelbarrow();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-wheel-barrow") != null && (Boolean)aCell.get("draw_mine-wheel-barrow") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_WHEELBARROW_POSFIX_X, KikoPrefix.KK_MINE_WHEELBARROW_POSFIX_Y));
									aGridCell.setNodeMineWheelbarrow(aNode);
								}

								if (aCell.get("mine-wood") != null && (Boolean)aCell.get("mine-wood") == true)
								{
									KKNodeMineWood aNode = new KKNodeMineWood();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_mine-wood") != null && (Boolean)aCell.get("draw_mine-wood") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_MINE_WOOD_POSFIX_X, KikoPrefix.KK_MINE_WOOD_POSFIX_Y));
									aGridCell.setNodeMineWood(aNode);
								}
	
								// The Egypt objects follow the same pattern as the mine ones, with
								// offsets read from KikoPrefix.
								if (aCell.get("egypt-box") != null && (Boolean)aCell.get("egypt-box") == true)
								{
									KKNodeEgyptBox aNode = new KKNodeEgyptBox();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-box") != null && (Boolean)aCell.get("draw_egypt-box") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_BOX_POSFIX_X, KikoPrefix.KK_EGYPT_BOX_POSFIX_Y));
									aGridCell.setNodeEgyptBox(aNode);
								}

								if (aCell.get("egypt-rock") != null && (Boolean)aCell.get("egypt-rock") == true)
								{
									KKNodeEgyptRock aNode = new KKNodeEgyptRock();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-rock") != null && (Boolean)aCell.get("draw_egypt-rock") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_ROCK_POSFIX_X, KikoPrefix.KK_EGYPT_ROCK_POSFIX_Y));
									aGridCell.setNodeEgyptRock(aNode);
								}
								
								if (aCell.get("egypt-sarcophage") != null && (Boolean)aCell.get("egypt-sarcophage") == true)
								{
									KKNodeEgyptSarcophage aNode = new KKNodeEgyptSarcophage();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-sarcophage") != null && (Boolean)aCell.get("draw_egypt-sarcophage") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_SARCOPHAGE_POSFIX_X, KikoPrefix.KK_EGYPT_SARCOPHAGE_POSFIX_Y));
									aGridCell.setNodeEgyptSarcophage(aNode);
								}
								
								if (aCell.get("egypt-scarab") != null && (Boolean)aCell.get("egypt-scarab") == true)
								{
									KKNodeEgyptScarab aNode = new KKNodeEgyptScarab();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-scarab") != null && (Boolean)aCell.get("draw_egypt-scarab") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_SCARAB_POSFIX_X, KikoPrefix.KK_EGYPT_SCARAB_POSFIX_Y));
									aGridCell.setNodeEgyptScarab(aNode);
								}
								
								if (aCell.get("egypt-scarab90") != null && (Boolean)aCell.get("egypt-scarab90") == true)
								{
									KKNodeEgyptScarabV aNode = new KKNodeEgyptScarabV();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-scarab90") != null && (Boolean)aCell.get("draw_egypt-scarab90") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_SCARAB_V_POSFIX_X, KikoPrefix.KK_EGYPT_SCARAB_V_POSFIX_Y));
									aGridCell.setNodeEgyptScarabV(aNode);
								}
								
								if (aCell.get("egypt-sphynx") != null && (Boolean)aCell.get("egypt-sphynx") == true)
								{
									KKNodeEgyptSphynxH aNode = new KKNodeEgyptSphynxH();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-sphynx") != null && (Boolean)aCell.get("draw_egypt-sphynx") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_SPHYNX_H_POSFIX_X, KikoPrefix.KK_EGYPT_SPHYNX_H_POSFIX_Y));
									aGridCell.setNodeEgyptSphynxH(aNode);
								}
								
								if (aCell.get("egypt-sphynx90") != null && (Boolean)aCell.get("egypt-sphynx90") == true)
								{
									KKNodeEgyptSphynxV aNode = new KKNodeEgyptSphynxV();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-sphynx90") != null && (Boolean)aCell.get("draw_egypt-sphynx90") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_SPHYNX_V_POSFIX_X, KikoPrefix.KK_EGYPT_SPHYNX_V_POSFIX_Y));
									aGridCell.setNodeEgyptSphynxV(aNode);
								}
								
								if (aCell.get("egypt-vase1") != null && (Boolean)aCell.get("egypt-vase1") == true)
								{
									KKNodeEgyptVase1 aNode = new KKNodeEgyptVase1();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-vase1") != null && (Boolean)aCell.get("draw_egypt-vase1") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_VASE1_POSFIX_X, KikoPrefix.KK_EGYPT_VASE1_POSFIX_Y));
									aGridCell.setNodeEgyptVase1(aNode);
								}
								
								if (aCell.get("egypt-vase2") != null && (Boolean)aCell.get("egypt-vase2") == true)
								{
									KKNodeEgyptVase2 aNode = new KKNodeEgyptVase2();
									boolean isAnchor;
									isAnchor = false;
									if (aCell.get("draw_egypt-vase2") != null && (Boolean)aCell.get("draw_egypt-vase2") == true)
										isAnchor = true;
									
									aNode.init(numCol, numLine, isAnchor, CGSize.make(KikoPrefix.KK_EGYPT_VASE2_POSFIX_X, KikoPrefix.KK_EGYPT_VASE2_POSFIX_Y));
									aGridCell.setNodeEgyptVase2(aNode);
								}
				
								
							}
						}				
						// Moves down one row after each line, matching the top-first order of the
						// level data.
						numLine--;
					}
					// Pairing runs after the whole board is filled, so both teleporters of each
					// colour already exist when they are searched for.
					fixTeleporters();
					/** FIN LOOP ON CELL */
				}
			}
		/** FIN VALID GRID */
	}
	
	/**
	 * The background of the last loadGrid call; 0 before any load, the default for an int field.
	 */
	public int getBackgroundType()
	{
		return backgroundType;
	}

	/**
	 * Positions the node of everything loadGrid placed and adds them to parentNode in sorted order
	 * with their z values. Scenery and walls are anchored at their top-left corner and skipped
	 * when their node returns no sprite; targets, teleporters and characters are centred with set
	 * and used without that check. Call after loadGrid, since an empty board adds nothing.
	 */
	public void displayGrid(CCNode parentNode)
	{
		KKGridObject aGridObject;
		
		// Everything is gathered first so the sort below can order all nodes before any of them is
		// added.
		ArrayList<KKGridObject> anArray = new ArrayList<KKGridObject>();
		// Visits rows bottom to top and columns left to right; the final order comes from the
		// sort, not from this loop.
		for (int numLine=1; numLine<=KikoPrefix.KK_GRID_HEIGHT; numLine++)
		{
			for (int numCol=1; numCol<=KikoPrefix.KK_GRID_WIDTH; numCol++)
			{
				KKGridCell aCell = getCell(numCol, numLine);
				
				CCSprite aSprite;
				CGSize aSize;
				
				// The same block shape repeats for each object type: fetch the sprite, skip when
				// null, anchor top-left, place it, then record it with its footprint and z value.
				if (aCell.getNodeSmallBox() != null)
				{
					aSprite = aCell.getNodeSmallBox().getSprite();
					if (aSprite != null)
					{
						// A top-left anchor lets x be the left edge of the column and y the top
						// edge of the row, each shifted by the object's own offset.
						aSprite.setAnchorPoint(CGPoint.ccp(0, 1));					
						aSize = aCell.getNodeSmallBox().getPosFix();
						// x starts at the left edge of column numCol; y uses numLine rather than
						// numLine - 1, which is the top edge of the row. With a cell height of 40,
						// a factor of 1 and no offset, row 5 spans y 160 to 200 and its top edge
						// is 200.
						aSprite.setPosition(
								CGPoint.ccp(
										(numCol-1)*res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_X) + aSize.width,
										numLine*res.getDimension(R.dimen.KK_CELL_HEIGHT)*DisplayManager.factor + DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_Y) + aSize.height
								));
						// The footprint is recorded from its lowest row: numLine - height + 1. A
						// 2-row object anchored on row 5 starts at row 4 and covers rows 4 and 5,
						// extending right from numCol by its width.
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_SMALLBOX_HEIGHT+1, ZOrders.Z_SMALLBOX, KikoPrefix.KK_SMALLBOX_WIDTH, KikoPrefix.KK_SMALLBOX_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeBigBox() != null)
				{
					aSprite = aCell.getNodeBigBox().getSprite();
					if (aSprite != null)
					{
						// The two-float overload gives the same top-left anchor as the CGPoint
						// form above.
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBigBox().getPosFix();
						aSprite.setPosition(
								(numCol-1)*res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_X) + aSize.width,
								numLine*res.getDimension(R.dimen.KK_CELL_HEIGHT)*DisplayManager.factor + DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_Y) + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BIGBOX_HEIGHT+1, ZOrders.Z_BIGBOX, KikoPrefix.KK_BIGBOX_WIDTH, KikoPrefix.KK_BIGBOX_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeWell() != null)
				{
					aSprite = aCell.getNodeWell().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWell().getPosFix();
						// From here the dimensions are cast to int before scaling, which drops any
						// fractional part; the small and big box blocks above keep the fraction,
						// so fractional dimension values place the two groups slightly
						// differently.
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_WELL_HEIGHT+1, ZOrders.Z_WELL, KikoPrefix.KK_WELL_WIDTH, KikoPrefix.KK_WELL_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeBush() != null)
				{
					aSprite = aCell.getNodeBush().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBush().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BUSH_HEIGHT+1, ZOrders.Z_BUSH, KikoPrefix.KK_BUSH_WIDTH, KikoPrefix.KK_BUSH_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeBarrel() != null)
				{
					aSprite = aCell.getNodeBarrel().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBarrel().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BARREL_HEIGHT+1, ZOrders.Z_BARREL, KikoPrefix.KK_BARREL_WIDTH, KikoPrefix.KK_BARREL_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeWaterBarrel() != null)
				{
					aSprite = aCell.getNodeWaterBarrel().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWaterBarrel().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_WATERBARREL_HEIGHT+1, ZOrders.Z_WATERBARREL, KikoPrefix.KK_WATERBARREL_WIDTH, KikoPrefix.KK_WATERBARREL_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeWater() != null)
				{
					aSprite = aCell.getNodeWater().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWater().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_WATER_HEIGHT+1, ZOrders.Z_WATER, KikoPrefix.KK_WATER_WIDTH, KikoPrefix.KK_WATER_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeWood() != null)
				{
					aSprite = aCell.getNodeWood().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWood().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						// Wood reads its footprint from dimension resources, truncated to int,
						// rather than from KikoPrefix constants like the other objects.
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-(int)res.getDimension(R.dimen.KK_WOOD_HEIGHT)+1, ZOrders.Z_WOOD, (int)res.getDimension(R.dimen.KK_WOOD_WIDTH), (int)res.getDimension(R.dimen.KK_WOOD_HEIGHT) );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeWood90() != null)
				{
					aSprite = aCell.getNodeWood90().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWood90().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						// Wood90 also takes its footprint from dimension resources truncated to
						// int.
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-(int)res.getDimension(R.dimen.KK_WOOD90_HEIGHT)+1, ZOrders.Z_WOOD90, (int)res.getDimension(R.dimen.KK_WOOD90_WIDTH), (int)res.getDimension(R.dimen.KK_WOOD90_HEIGHT) );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeTrunk() != null)
				{
					aSprite = aCell.getNodeTrunk().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeTrunk().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_TRUNK_HEIGHT+1, ZOrders.Z_TRUNK, KikoPrefix.KK_TRUNK_WIDTH, KikoPrefix.KK_TRUNK_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeRock() != null)
				{
					aSprite = aCell.getNodeRock().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeRock().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_ROCK_HEIGHT+1, ZOrders.Z_ROCK, KikoPrefix.KK_ROCK_WIDTH, KikoPrefix.KK_ROCK_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeRock2() != null)
				{
					aSprite = aCell.getNodeRock2().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeRock2().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_ROCK2_HEIGHT+1, ZOrders.Z_ROCK2, KikoPrefix.KK_ROCK2_WIDTH, KikoPrefix.KK_ROCK2_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodePot() != null)
				{
					aSprite = aCell.getNodePot().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodePot().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_POT_HEIGHT+1, ZOrders.Z_POT, KikoPrefix.KK_POT_WIDTH, KikoPrefix.KK_POT_HEIGHT );
						anArray.add(aGridObject);
					}
				}

				if (aCell.getNodeBarrelSnow() != null)
				{
					aSprite = aCell.getNodeBarrelSnow().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBarrelSnow().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BARREL_SNOW_HEIGHT+1, ZOrders.Z_BARRELSNOW, KikoPrefix.KK_BARREL_SNOW_WIDTH, KikoPrefix.KK_BARREL_SNOW_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeBigGift() != null)
				{
					aSprite = aCell.getNodeBigGift().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBigGift().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BIGGIFT_HEIGHT+1, ZOrders.Z_BIGGIFT, KikoPrefix.KK_BIGGIFT_WIDTH, KikoPrefix.KK_BIGGIFT_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeHedge() != null)
				{
					aSprite = aCell.getNodeHedge().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeHedge().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_HEDGE_HEIGHT+1, ZOrders.Z_HEDGE, KikoPrefix.KK_HEDGE_WIDTH, KikoPrefix.KK_HEDGE_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeSleigh() != null)
				{
					aSprite = aCell.getNodeSleigh().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeSleigh().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_SLEIGH_HEIGHT+1, ZOrders.Z_SLEIGH, KikoPrefix.KK_SLEIGH_WIDTH, KikoPrefix.KK_SLEIGH_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeSmallGift() != null)
				{
					aSprite = aCell.getNodeSmallGift().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeSmallGift().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_SMALLGIFT_HEIGHT+1, ZOrders.Z_SMALLGIFT, KikoPrefix.KK_SMALLGIFT_WIDTH, KikoPrefix.KK_SMALLGIFT_HEIGHT );
						anArray.add(aGridObject);
					}
				}	

				if (aCell.getNodeSnowMan() != null)
				{
					aSprite = aCell.getNodeSnowMan().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeSnowMan().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_SNOWMAN_HEIGHT+1, ZOrders.Z_SNOWMAN, KikoPrefix.KK_SNOWMAN_WIDTH, KikoPrefix.KK_SNOWMAN_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeBoot() != null)
				{
					aSprite = aCell.getNodeBoot().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBoot().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BOOT_HEIGHT+1, ZOrders.Z_BOOT, KikoPrefix.KK_BOOT_WIDTH, KikoPrefix.KK_BOOT_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeIceCube() != null)
				{
					aSprite = aCell.getNodeIceCube().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeIceCube().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_ICECUBE_HEIGHT+1, ZOrders.Z_ICECUBE, KikoPrefix.KK_ICECUBE_WIDTH, KikoPrefix.KK_ICECUBE_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeBigIceCube() != null)
				{
					aSprite = aCell.getNodeBigIceCube().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBigIceCube().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BIGICECUBE_HEIGHT+1, ZOrders.Z_BIGICECUBE, KikoPrefix.KK_BIGICECUBE_WIDTH, KikoPrefix.KK_BIGICECUBE_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeXmasTree() != null)
				{
					aSprite = aCell.getNodeXmasTree().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeXmasTree().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_XMASTREE_HEIGHT+1, ZOrders.Z_XMASTREE, KikoPrefix.KK_XMASTREE_WIDTH, KikoPrefix.KK_XMASTREE_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeBigXmasTree() != null)
				{
					aSprite = aCell.getNodeBigXmasTree().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeBigXmasTree().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_BIGXMASTREE_HEIGHT+1, ZOrders.Z_BIGXMASTREE, KikoPrefix.KK_BIGXMASTREE_WIDTH, KikoPrefix.KK_BIGXMASTREE_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeStump() != null)
				{
					aSprite = aCell.getNodeStump().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeStump().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_STUMP_HEIGHT+1, ZOrders.Z_STUMP, KikoPrefix.KK_STUMP_WIDTH, KikoPrefix.KK_STUMP_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeWallH() != null)
				{
					aSprite = aCell.getNodeWallH().getSprite();
					if (aSprite != null)
					{
						// Walls use the same top-left placement but are recorded as wall objects.
						aSprite.setAnchorPoint(CGPoint.ccp(0, 1));					
						aSize = aCell.getNodeWallH().getPosFix();
						aSprite.setPosition(
								CGPoint.ccp(
										(numCol-1)*res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + res.getDimension(R.dimen.KK_GRID_OFFSET_X) * DisplayManager.factor + aSize.width,
										numLine*res.getDimension(R.dimen.KK_CELL_HEIGHT)*DisplayManager.factor + res.getDimension(R.dimen.KK_GRID_OFFSET_Y) * DisplayManager.factor + aSize.height
								));
						// Every wall shares Z_WALL, so the order among walls comes from
						// KKGridObject's comparison alone.
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLH_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLH_WIDTH, KikoPrefix.KK_WALLH_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				// The vertical wall keeps the fraction of its dimensions like the horizontal one;
				// the other wall shapes below truncate them.
				if (aCell.getNodeWallV() != null)
				{
					aSprite = aCell.getNodeWallV().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallV().getPosFix();
						aSprite.setPosition(
								(numCol-1)*res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								numLine*res.getDimension(R.dimen.KK_CELL_HEIGHT)*DisplayManager.factor + res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLV_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLV_WIDTH, KikoPrefix.KK_WALLV_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallX() != null)
				{
					aSprite = aCell.getNodeWallX().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallX().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLX_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLX_WIDTH, KikoPrefix.KK_WALLX_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallT0() != null)
				{
					aSprite = aCell.getNodeWallT0().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallT0().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLT0_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLT0_WIDTH, KikoPrefix.KK_WALLT0_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallT90() != null)
				{
					aSprite = aCell.getNodeWallT90().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallT90().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLT90_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLT90_WIDTH, KikoPrefix.KK_WALLT90_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallT180() != null)
				{
					aSprite = aCell.getNodeWallT180().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallT180().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLT180_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLT180_WIDTH, KikoPrefix.KK_WALLT180_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallT270() != null)
				{
					aSprite = aCell.getNodeWallT270().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallT270().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLT270_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLT270_WIDTH, KikoPrefix.KK_WALLT270_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallTL() != null)
				{
					aSprite = aCell.getNodeWallTL().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallTL().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLTL_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLTL_WIDTH, KikoPrefix.KK_WALLTL_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallTR() != null)
				{
					aSprite = aCell.getNodeWallTR().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallTR().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLTR_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLTR_WIDTH, KikoPrefix.KK_WALLTR_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				if (aCell.getNodeWallBL() != null)
				{
					aSprite = aCell.getNodeWallBL().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallBL().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLBL_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLBL_WIDTH, KikoPrefix.KK_WALLBL_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				if (aCell.getNodeWallBR() != null)
				{
					aSprite = aCell.getNodeWallBR().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeWallBR().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject, numCol, numLine-KikoPrefix.KK_WALLBR_HEIGHT+1, ZOrders.Z_WALL, KikoPrefix.KK_WALLBR_WIDTH, KikoPrefix.KK_WALLBR_HEIGHT );
						anArray.add(aGridObject);
					}
				}	
				
				if (aCell.getNodeTarget() != null)
				{
					// Targets are centred through set and always recorded as 1 by 1; their sprite
					// is not checked for null.
					aSprite = aCell.getNodeTarget().getSprite();
					
					set(numCol, numLine, aSprite);
					// The footprint starts at the target's own row, since it covers a single cell.
					aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject, numCol, numLine, ZOrders.Z_TARGET, 1, 1 );
					anArray.add(aGridObject);
				}
				
				// Teleporters are centred like targets and share their object kind but sit at
				// Z_TELEPORTER.
				if (aCell.getNodeTeleporter() != null)
				{
					aSprite = aCell.getNodeTeleporter().getSprite();
					
					set(numCol, numLine, aSprite);
					aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject, numCol, numLine, ZOrders.Z_TELEPORTER, 1, 1 );
					anArray.add(aGridObject);
				}
				
				CCNode aNode;
				
				// A character is centred on its cell and recorded twice: the node itself at Z_KIKO
				// and its particle emitter as a separate object at Z_KIKO_PARTICLES, so the sort
				// can layer the two independently.
				if (aCell.getKikoCharacter() != null)
				{
					aNode = aCell.getKikoCharacter();
					// Shows the character facing down before it is placed, whatever pose it had
					// before.
					aCell.getKikoCharacter().showKikoDown();
					
					set(numCol, numLine, aNode);
					aGridObject = new KKGridObject(aNode, KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject, numCol, numLine, ZOrders.Z_KIKO, 1, 1);
					anArray.add(aGridObject);

					// The emitter is centred on the same cell as its character.
					CCQuadParticleSystem anEmitter = aCell.getKikoCharacter().getTheEmitter();
					set(numCol, numLine, anEmitter);
					aGridObject = new KKGridObject(anEmitter, KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject, numCol, numLine, ZOrders.Z_KIKO_PARTICLES, 1, 1);
					anArray.add(aGridObject);
				}
				
				// Mine and Egypt objects use the same placement but a fixed z value of 50 instead
				// of a ZOrders constant.
				if (aCell.getNodeMineBarrel() != null)
				{
					aSprite = aCell.getNodeMineBarrel().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineBarrel().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						// Each mine and Egypt object from here on is recorded at z 50.
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_BARREL_HEIGHT+1, 50, KikoPrefix.KK_MINE_BARREL_WIDTH, KikoPrefix.KK_MINE_BARREL_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineBlueCrystals() != null)
				{
					aSprite = aCell.getNodeMineBlueCrystals().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineBlueCrystals().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_BLUE_CRYSTALS_HEIGHT+1, 50, KikoPrefix.KK_MINE_BLUE_CRYSTALS_WIDTH, KikoPrefix.KK_MINE_BLUE_CRYSTALS_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineBox() != null)
				{
					aSprite = aCell.getNodeMineBox().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineBox().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_BOX_HEIGHT+1, 50, KikoPrefix.KK_MINE_BOX_WIDTH, KikoPrefix.KK_MINE_BOX_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineLight() != null)
				{
					aSprite = aCell.getNodeMineLight().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineLight().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_LIGHT_HEIGHT+1, 50, KikoPrefix.KK_MINE_LIGHT_WIDTH, KikoPrefix.KK_MINE_LIGHT_HEIGHT );
						anArray.add(aGridObject);
					}
				}

				if (aCell.getNodeMinePurpleCrystals() != null)
				{
					aSprite = aCell.getNodeMinePurpleCrystals().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMinePurpleCrystals().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_PURPLE_CRYSTALS_HEIGHT+1, 50, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_WIDTH, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineWagonGold() != null)
				{
					aSprite = aCell.getNodeMineWagonGold().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineWagonGold().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_WAGON_GOLD_HEIGHT+1, 50, KikoPrefix.KK_MINE_WAGON_GOLD_WIDTH, KikoPrefix.KK_MINE_WAGON_GOLD_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineWagonGoldV() != null)
				{
					aSprite = aCell.getNodeMineWagonGoldV().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineWagonGoldV().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_WAGON_GOLD_V_HEIGHT+1, 50, KikoPrefix.KK_MINE_WAGON_GOLD_V_WIDTH, KikoPrefix.KK_MINE_WAGON_GOLD_V_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineWagonMetal() != null)
				{
					aSprite = aCell.getNodeMineWagonMetal().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineWagonMetal().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_WAGON_METAL_HEIGHT+1, 50, KikoPrefix.KK_MINE_WAGON_METAL_WIDTH, KikoPrefix.KK_MINE_WAGON_METAL_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineWagonMetalV() != null)
				{
					aSprite = aCell.getNodeMineWagonMetalV().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineWagonMetalV().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_WAGON_METAL_V_HEIGHT+1, 50, KikoPrefix.KK_MINE_WAGON_METAL_V_WIDTH, KikoPrefix.KK_MINE_WAGON_METAL_V_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeMineWheelbarrow() != null)
				{
					aSprite = aCell.getNodeMineWheelbarrow().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineWheelbarrow().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_WHEELBARROW_HEIGHT+1, 50, KikoPrefix.KK_MINE_WHEELBARROW_WIDTH, KikoPrefix.KK_MINE_WHEELBARROW_HEIGHT );
						anArray.add(aGridObject);
					}
				}

				if (aCell.getNodeMineWood() != null)
				{
					aSprite = aCell.getNodeMineWood().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeMineWood().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_MINE_WOOD_HEIGHT+1, 50, KikoPrefix.KK_MINE_WOOD_WIDTH, KikoPrefix.KK_MINE_WOOD_HEIGHT );
						anArray.add(aGridObject);
					}
				}

				if (aCell.getNodeEgyptBox() != null)
				{
					aSprite = aCell.getNodeEgyptBox().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptBox().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_BOX_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_BOX_WIDTH, KikoPrefix.KK_EGYPT_BOX_HEIGHT );
						anArray.add(aGridObject);
					}
				}

				if (aCell.getNodeEgyptRock() != null)
				{
					aSprite = aCell.getNodeEgyptRock().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptRock().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_ROCK_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_ROCK_WIDTH, KikoPrefix.KK_EGYPT_ROCK_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeEgyptSarcophage() != null)
				{
					aSprite = aCell.getNodeEgyptSarcophage().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptSarcophage().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_SARCOPHAGE_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_SARCOPHAGE_WIDTH, KikoPrefix.KK_EGYPT_SARCOPHAGE_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeEgyptScarab() != null)
				{
					aSprite = aCell.getNodeEgyptScarab().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptScarab().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_SCARAB_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_SCARAB_WIDTH, KikoPrefix.KK_EGYPT_SCARAB_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeEgyptScarabV() != null)
				{
					aSprite = aCell.getNodeEgyptScarabV().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptScarabV().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_SCARAB_V_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_SCARAB_V_WIDTH, KikoPrefix.KK_EGYPT_SCARAB_V_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeEgyptSphynxH() != null)
				{
					aSprite = aCell.getNodeEgyptSphynxH().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptSphynxH().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_SPHYNX_H_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_SPHYNX_H_WIDTH, KikoPrefix.KK_EGYPT_SPHYNX_H_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeEgyptSphynxV() != null)
				{
					aSprite = aCell.getNodeEgyptSphynxV().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptSphynxV().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_SPHYNX_V_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_SPHYNX_V_WIDTH, KikoPrefix.KK_EGYPT_SPHYNX_V_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeEgyptVase1() != null)
				{
					aSprite = aCell.getNodeEgyptVase1().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptVase1().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_VASE1_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_VASE1_WIDTH, KikoPrefix.KK_EGYPT_VASE1_HEIGHT );
						anArray.add(aGridObject);
					}
				}
				
				if (aCell.getNodeEgyptVase2() != null)
				{
					aSprite = aCell.getNodeEgyptVase2().getSprite();
					if (aSprite != null)
					{
						aSprite.setAnchorPoint(0, 1);					
						aSize = aCell.getNodeEgyptVase2().getPosFix();
						aSprite.setPosition(
								(numCol-1)*(int)res.getDimension(R.dimen.KK_CELL_WIDTH)*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_X)*DisplayManager.factor + aSize.width,
								(int)res.getDimension(R.dimen.KK_CELL_HEIGHT)*numLine*DisplayManager.factor + (int)res.getDimension(R.dimen.KK_GRID_OFFSET_Y)*DisplayManager.factor + aSize.height
								);
						aGridObject = new KKGridObject(aSprite, KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject, numCol, numLine-KikoPrefix.KK_EGYPT_VASE2_HEIGHT+1, 50, KikoPrefix.KK_EGYPT_VASE2_WIDTH, KikoPrefix.KK_EGYPT_VASE2_HEIGHT );
						anArray.add(aGridObject);
					}
				}
			}
		}
		
		// Collections.sort relies on KKGridObject's own comparison; cocos2d draws children with
		// equal z in the order they were added, so this order decides which nodes overlap which.
		Collections.sort(anArray);
		for (KKGridObject anObject : anArray)
		{
			// Each node is added with the z value it was recorded with.
			parentNode.addChild(anObject.getSprite(), anObject.getPosz());
		}
	}
	
	/**
	 * Finds where a rightward slide from fromCell ends, without changing any state. Each step
	 * needs the current cell to be left of the last column and open on its right, and the next
	 * cell open on its left with no character and no object. A teleporter of the character's
	 * colour whose twin cell holds no character ends the slide on it; other teleporters are
	 * crossed like empty floor. Returns the last cell reached, or null when not even one step is
	 * possible; for example, from column 2 with columns 3 to 5 free and a wall right of 5, the
	 * column-5 cell.
	 */
	private KKGridCell moveRightKiko(KKKikoCharacter aKiko, KKGridCell fromCell)
	{
		KKGridCell loopCell = fromCell;
		
		int posX;
		int posY;
	
		// The only way out of the loop other than a break; it turns true only on a usable
		// teleporter.
		boolean onTeleporter = false;
		
		
		do
		{
			posX = loopCell.getPosX();
			posY = loopCell.getPosY();
					
			// The column check comes first, so the getCell call below never returns null.
			if (posX < KikoPrefix.KK_GRID_WIDTH && loopCell.canLeaveRight() == true)
			{
				KKGridCell tmpCell = getCell(posX+1, posY);
				
				// The next cell must accept entry from its left side and be free of characters and
				// objects; otherwise the slide stops where it is.
				if (tmpCell.canEnterLeft() == true && tmpCell.hasAKiko() == false && tmpCell.hasAnObject() == false)
				{
					// A teleporter on the next cell matters only when its colour matches the
					// character.
					KKNodeTeleporter aTeleporter = tmpCell.getNodeTeleporter();
					if (aTeleporter != null)
					{
						if (aKiko.getType() == aTeleporter.getType())
						{
							// Reads the twin position written by fixTeleporters.
							KKGridCell nextCell = getCell(aTeleporter.getTwinTeleporterPosX(), aTeleporter.getTwinTeleporterPosY());
							// An occupied twin cell means no teleport is possible, so the
							// character passes over this teleporter and keeps sliding.
							if (nextCell.hasAKiko() == false)
							{
								loopCell = tmpCell;
								onTeleporter = true;
							}
							else
							{
								loopCell = tmpCell;
							}
						}
						else
							loopCell = tmpCell;
					}
					else
						loopCell = tmpCell;
				}
				else
					break;
			}
			else
				break;
		} while (onTeleporter == false);
		
		// Returning null rather than fromCell tells the caller that no move happened, so nothing
		// is recorded or animated.
		if (loopCell == fromCell)
			loopCell = null;
		
		return loopCell;
	}
	
	/**
	 * Mirror of moveRightKiko for a leftward slide: it stops at column 1, needs the current cell
	 * open on its left and the next cell open on its right, and applies the same teleporter rules.
	 */
	private KKGridCell moveLeftKiko(KKKikoCharacter aKiko, KKGridCell fromCell)
	{
		KKGridCell loopCell = fromCell;
		
		int posX;
		int posY;
	
		boolean onTeleporter = false;
		
		do
		{
			posX = loopCell.getPosX();
			posY = loopCell.getPosY();
					
			// Column 1 has no left neighbour, so the check keeps getCell inside the board.
			if (posX > 1 && loopCell.canLeaveLeft() == true)
			{
				KKGridCell tmpCell = getCell(posX-1, posY);
				
				// Entering from the right side of the next cell, the side that faces the current
				// one.
				if (tmpCell.canEnterRight() == true && tmpCell.hasAKiko() == false && tmpCell.hasAnObject() == false)
				{
					KKNodeTeleporter aTeleporter = tmpCell.getNodeTeleporter();
					if (aTeleporter != null)
					{
						if (aKiko.getType() == aTeleporter.getType())
						{
							KKGridCell nextCell = getCell(aTeleporter.getTwinTeleporterPosX(), aTeleporter.getTwinTeleporterPosY());
							if (nextCell.hasAKiko() == false)
							{
								loopCell = tmpCell;
								onTeleporter = true;
							}
							else
							{
								loopCell = tmpCell;
							}
						}
						else
							loopCell = tmpCell;
					}
					else
						loopCell = tmpCell;
				}
				else
					break;
			}
			else
				break;
		} while (onTeleporter == false);
		
		if (loopCell == fromCell)
			loopCell = null;
		
		return loopCell;
	}
	
	/**
	 * Mirror of moveRightKiko for a downward slide. Rows count up from the bottom, so down means
	 * the row number falls; it stops at row 1 and applies the same teleporter rules.
	 */
	private KKGridCell moveDownKiko(KKKikoCharacter aKiko, KKGridCell fromCell)
	{
		KKGridCell loopCell = fromCell;
		
		int posX;
		int posY;
		
		boolean onTeleporter = false;
		
		do
		{
			posX = loopCell.getPosX();
			posY = loopCell.getPosY();
					
			// Row 1 is the bottom row and has no cell below, so the check keeps getCell inside the
			// board.
			if (posY > 1 && loopCell.canLeaveDown() == true)
			{
				KKGridCell tmpCell = getCell(posX, posY-1);
				
				// Entering the lower cell through its top side, the side shared with the current
				// cell.
				if (tmpCell.canEnterTop() == true && tmpCell.hasAKiko() == false && tmpCell.hasAnObject() == false)
				{
					KKNodeTeleporter aTeleporter = tmpCell.getNodeTeleporter();
					if (aTeleporter != null)
					{
						if (aKiko.getType() == aTeleporter.getType())
						{
							KKGridCell nextCell = getCell(aTeleporter.getTwinTeleporterPosX(), aTeleporter.getTwinTeleporterPosY());
							if (nextCell.hasAKiko() == false)
							{
								loopCell = tmpCell;
								onTeleporter = true;
							}
							else
							{
								loopCell = tmpCell;
							}
						}
						else
							loopCell = tmpCell;
					}
					else
						loopCell = tmpCell;
				}
				else
				{
					break;
				}
			}
			else
				break;
		} while (onTeleporter == false);
		
		if (loopCell == fromCell)
			loopCell = null;
		
		return loopCell;
	}
	
	/**
	 * Mirror of moveRightKiko for an upward slide: the row number rises until KK_GRID_HEIGHT, with
	 * the same teleporter rules.
	 */
	private KKGridCell moveUpKiko(KKKikoCharacter aKiko, KKGridCell fromCell)
	{
		KKGridCell loopCell = fromCell;
		
		int posX;
		int posY;

		boolean onTeleporter = false;
		
		do
		{
			posX = loopCell.getPosX();
			posY = loopCell.getPosY();
					
			// The top row is KK_GRID_HEIGHT; past it getCell would return null.
			if (posY < KikoPrefix.KK_GRID_HEIGHT && loopCell.canLeaveUp() == true)
			{
				KKGridCell tmpCell = getCell(posX, posY+1);
				
				// Entering the upper cell through its bottom side, the side shared with the
				// current cell.
				if (tmpCell.canEnterBottom() == true && tmpCell.hasAKiko() == false && tmpCell.hasAnObject() == false)
				{
					KKNodeTeleporter aTeleporter = tmpCell.getNodeTeleporter();
					if (aTeleporter != null)
					{
						if (aKiko.getType() == aTeleporter.getType())
						{
							KKGridCell nextCell = getCell(aTeleporter.getTwinTeleporterPosX(), aTeleporter.getTwinTeleporterPosY());
							if (nextCell.hasAKiko() == false)
							{
								loopCell = tmpCell;
								onTeleporter = true;
							}
							else
							{
								loopCell = tmpCell;
							}
						}
						else
							loopCell = tmpCell;
					}
					else
						loopCell = tmpCell;
				}
				else
					break;
			}
			else
				break;
		} while (onTeleporter == false);
		
		if (loopCell == fromCell)
			loopCell = null;

		return loopCell;
	}
	
	/**
	 * Starts one run step to newGridCell, which must be a cell returned by a move helper and so
	 * lie in a straight line from the character. The call is ignored while the grid or this
	 * character is already moving. It stores the destination and direction on the character, marks
	 * it moving and either animates or finishes at once.
	 */
	private void moveKiko(KKKikoCharacter aKiko, KKGridCell newGridCell, boolean doAnimation)
	{
		if (isMoving == false && aKiko.isMoving == false)
		{
			// Taken before anything else, so a second swipe arriving during the animation is
			// refused by the check above.
			isMoving = true;
			KKGridCell curGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		
			// The destination is held on the character until didFinishAnimation commits it;
			// getPosX and getPosY still give the starting cell.
			aKiko.setPosXAfterMove(newGridCell.getPosX());
			aKiko.setPosYAfterMove(newGridCell.getPosY());
			
			// Same column means a vertical move; rows count up from the bottom, so a higher
			// destination row is up.
			if (curGridCell.getPosX() == newGridCell.getPosX())
			{
				if (curGridCell.getPosY() < newGridCell.getPosY())
					aKiko.setCurMoveOrientation(KK_MOVE_ORIENTATION.kkMoveUp);
				else
					aKiko.setCurMoveOrientation(KK_MOVE_ORIENTATION.kkMoveDown);
			}
			else
			{
				// Otherwise the row is the same and a larger column means right.
				if (curGridCell.getPosX() < newGridCell.getPosX())
					aKiko.setCurMoveOrientation(KK_MOVE_ORIENTATION.kkMoveRight);
				else
					aKiko.setCurMoveOrientation(KK_MOVE_ORIENTATION.kkMoveLeft);
			}
			
			// The run type tells continueMoveKiko to check for a teleporter where this step ends.
			aKiko.setIsMoving(true);
			aKiko.setAnimateMove(doAnimation);
			// The orientation set above is kept through the teleporter phases, which is how
			// continueMoveKiko knows which way to resume after a teleport.
			aKiko.setCurMoveType(KKKikoCharacter.KK_MOVE_TYPE.kkMoveTypeRun);
			// Without animation the step is committed at once through the same didFinishAnimation
			// path the action would call.
			if (doAnimation == false)
			{
				movingKiko = aKiko;
				didFinishAnimation(); 
			}
			else
			{
				// Signed cell counts; one of them is always zero because slides are straight.
				int deltaX = aKiko.getPosXAfterMove() - aKiko.getPosX();
				int deltaY = aKiko.getPosYAfterMove() - aKiko.getPosY();
				
				// Tells the character its destination before the action starts.
				aKiko.willStartMoving(aKiko.getPosXAfterMove(), aKiko.getPosYAfterMove());
				// Stored before the action is run so the callback at its end finds the character.
				movingKiko = aKiko;
				// The duration is cells travelled divided by moveSpeed; a 4-cell move at 10 takes
				// 0.4 s. The distance is the cell delta times the scaled cell size, and
				// finalizePositionForKiko snaps the kiko onto the cell centre afterwards.
				aKiko.runAction(CCSequence.actions(
					CCMoveBy.action(
							Math.abs((deltaX != 0 ? deltaX : deltaY)/(moveSpeed)),
							CGPoint.ccp(	deltaX * DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_WIDTH),
											deltaY * DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_HEIGHT)
							)),
					CCCallFunc.action( this, "didFinishAnimation" )));
			}
		}
	}
	
	/**
	 * Called by CCCallFunc, which finds it by name, after each animated step, or called directly
	 * otherwise. It must stay public, take no arguments and keep this name. It reads and clears
	 * movingKiko, commits the position, then lets continueMoveKiko choose the next step.
	 */
	public void didFinishAnimation()
	{
		KKKikoCharacter aKiko = movingKiko;
		movingKiko = null;
		aKiko.setIsMoving(false);
		aKiko.didStopMoving();
		// The destination stored by whichever step started this phase; in the teleporter-out phase
		// it equals the current cell, so finalizePositionForKiko has nothing to move.
		KKGridCell newGridCell = getCell(aKiko.getPosXAfterMove(), aKiko.getPosYAfterMove());
		finalizePositionForKiko(aKiko, newGridCell);
		
		// Passes on the animation choice stored on the character, so a chain started without
		// animation stays without it.
		continueMoveKiko(aKiko, aKiko.animateMove);
	}

	/**
	 * Commits a finished step: moves the character reference from its current cell to newGridCell,
	 * updates its coordinates and snaps its node to the centre of the new cell.
	 */
	public void finalizePositionForKiko(KKKikoCharacter aKiko, KKGridCell newGridCell)
	{
		KKGridCell curGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		
		// Needed because setting the new cell and then clearing the old one would leave the
		// character in no cell if both were the same cell.
		if (curGridCell != newGridCell)
		{
			// The new cell takes the character before the old one is cleared.
			newGridCell.setKikoCharacter(aKiko);
			curGridCell.setKikoCharacter(null);
			// The character's own coordinates follow the cells, so later lookups through getPosX
			// and getPosY find it in its new cell.
			aKiko.setPosX(newGridCell.getPosX());
			aKiko.setPosY(newGridCell.getPosY());
			
			set(newGridCell.getPosX(), newGridCell.getPosY(), aKiko);
		}
	}
	
	/**
	 * Decides what follows a finished step. After a run that stops on a teleporter of the
	 * character's colour with a free twin, it shrinks the character and sends it to the twin;
	 * after that shrink it grows the character back on the twin; after the grow it resumes sliding
	 * in the original direction. When no further step starts, the chain ends: the character is
	 * told all moves are done, the delegate shows a tip and, if every target is filled correctly,
	 * is told the grid is solved.
	 */
	public void continueMoveKiko(KKKikoCharacter aKiko, boolean doAnimation)
	{
		// Cleared first so the check at the end sees false unless one of the branches below starts
		// another step.
		isMoving = false;

		KKGridCell curGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		
		// A finished run step: look for a same-coloured teleporter under the character.
		if (aKiko.getCurMoveType() == KKKikoCharacter.KK_MOVE_TYPE.kkMoveTypeRun)
		{
			KKNodeTeleporter aTeleporter1 = curGridCell.getNodeTeleporter();
			if (aTeleporter1 != null)
			{
				// Teleporters of another colour end the chain with a stop sound.
				if (aTeleporter1.getType() == aKiko.getType())
				{
					// The twin is reached through the position written by fixTeleporters.
					KKNodeTeleporter aTeleporter2 = getCell(aTeleporter1.getTwinTeleporterPosX(),
							aTeleporter1.getTwinTeleporterPosY()).getNodeTeleporter();
					
					// The destination cell is looked up again from the twin teleporter's own
					// position.
					KKGridCell newGridCell = getCell(aTeleporter2.getPosX(), aTeleporter2.getPosY());

					// A character already on the twin blocks the teleport, and the chain ends with
					// the stop or sleep sound.
					if (newGridCell.hasAKiko() == false)
					{

						aKiko.setIsMoving(true);
						aKiko.setAnimateMove(doAnimation);
						// The teleport-in phase targets the twin cell; the jump itself happens
						// when didFinishAnimation commits the destination after the shrink.
						aKiko.setCurMoveType(KKKikoCharacter.KK_MOVE_TYPE.kkMoveTypeTeleporterIn);
						aKiko.setPosXAfterMove(newGridCell.getPosX());
						aKiko.setPosYAfterMove(newGridCell.getPosY());
						
						// Set again because a new step starts here, which keeps the end-of-chain
						// block below from running.
						isMoving = true;

						if (doAnimation == false)
						{
							movingKiko = aKiko;
							didFinishAnimation();
						}
						else
						{
							Tools.playDenshionSound(R.raw.kiko_tele_in);
							movingKiko = aKiko;
							// Shrinks the character to 5% of its size over TELEPORTER_SPEED
							// seconds before it is moved to the twin.
							aKiko.runAction(CCSequence.actions(
									CCScaleTo.action(TELEPORTER_SPEED, 0.05f),
									CCCallFunc.action( this, "didFinishAnimation" )));
						}
					}
					else
					{
						// The sound plays only in animated chains; without animation the chain
						// ends silently.
						if (doAnimation)
							playSoundStop(aKiko);
					}
				}
				else
				{
					if (doAnimation)
						playSoundStop(aKiko);
				}
			}
			else
			{
				if (doAnimation)
					playSoundStop(aKiko);
			}
		}
		else if (aKiko.getCurMoveType() == KKKikoCharacter.KK_MOVE_TYPE.kkMoveTypeTeleporterIn)
		{
			// The character now stands on the twin, so this phase grows it back without moving it.
			isMoving = true;
			aKiko.setIsMoving(true);
			aKiko.setAnimateMove(doAnimation);
			aKiko.setCurMoveType(KKKikoCharacter.KK_MOVE_TYPE.kkMoveTypeTeleporterOut);
			// Destination equals the current cell, so finalizePositionForKiko leaves the character
			// where it is.
			aKiko.setPosXAfterMove(aKiko.getPosX());
			aKiko.setPosYAfterMove(aKiko.getPosY());
			
			if (doAnimation == false)
			{
				movingKiko = aKiko;
				didFinishAnimation();
			}
			else
			{
				Tools.playDenshionSound(R.raw.kiko_tele_out);
				movingKiko = aKiko;
				// Grows the character back to full size over TELEPORTER_SPEED seconds.
				aKiko.runAction(CCSequence.actions(
						CCScaleTo.action(TELEPORTER_SPEED, 1.0f),
						CCCallFunc.action( this, "didFinishAnimation" )));
			}
		}
		else if (aKiko.getCurMoveType() == KKKikoCharacter.KK_MOVE_TYPE.kkMoveTypeTeleporterOut)
		{
			// After the grow, the slide resumes from the twin cell in the direction stored by
			// moveKiko. For example, a character moving right onto a blue teleporter at (3, 2)
			// whose twin is (7, 5) shrinks at (3, 2), reappears at (7, 5), grows, then slides
			// right from (7, 5).
			curGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());

			KKGridCell newGridCell;
			// The orientation has not changed since the run step that reached the teleporter,
			// because the teleporter phases never set it.
			if (aKiko.getCurMoveOrientation() == KK_MOVE_ORIENTATION.kkMoveUp)
				newGridCell = moveUpKiko(aKiko, curGridCell);
			else if (aKiko.getCurMoveOrientation() == KK_MOVE_ORIENTATION.kkMoveDown)
				newGridCell = moveDownKiko(aKiko, curGridCell);
			else if (aKiko.getCurMoveOrientation() == KK_MOVE_ORIENTATION.kkMoveLeft)
				newGridCell = moveLeftKiko(aKiko, curGridCell);
			else 
				newGridCell = moveRightKiko(aKiko, curGridCell);
			
			// When the cell past the twin is blocked, no step starts, isMoving stays false and the
			// chain ends below. This continuation adds no token to allMoves.
			if (newGridCell != null)
			{
				// moveKiko sets the run type again, so the step after this one checks for another
				// teleporter.
				moveKiko(aKiko, getCell(newGridCell.getPosX(), newGridCell.getPosY()), doAnimation);
			}
		}
		// No branch above started a step, so the chain is over.
		if (isMoving == false)
		{
			aKiko.didFinishAllMoves();
			delegate.showTipOnGrid(this);
			if (checkEndGame())
			{
				delegate.gameSolvedOnGrid(this);
			}			
		}
	}
	
	/**
	 * Returns true only when every cell with a target also holds a character of the same type; a
	 * board with no targets counts as solved. It returns false at the first empty target or colour
	 * mismatch, so a blue character on a green target fails even if every other target is right.
	 */
	private boolean checkEndGame()
	{
		// Scans from the top row down; the order does not change the result, only where the scan
		// stops.
		for (int numLine=KikoPrefix.KK_GRID_HEIGHT; numLine>=1; numLine--)
		{
			for (int numCol=1; numCol<=KikoPrefix.KK_GRID_WIDTH; numCol++)
			{
				KKGridCell aCell = getCell(numCol, numLine);
				KKNodeTarget aTargetNode = aCell.getNodeTarget();
				if (aTargetNode != null)
				{
					KKKikoCharacter aKiko = aCell.getKikoCharacter();
					if (aKiko != null)
					{
						if (aTargetNode.getType() != aKiko.getType())
						{
							return false;
						}
					}
					else
					{
						// An empty target is enough to leave the level unsolved.
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Turns a drag on a character into a move. The drag is measured from the character's tracking
	 * point to the current touch in the character's node space; a horizontal distance over 20
	 * picks left or right, otherwise a vertical distance over 20 picks up or down. Horizontal wins
	 * even when the vertical distance is larger: a drag of (25, 30) moves right. Under 20 on both
	 * axes this event does nothing.
	 */
	@Override
	public void kikoCharacter(
			KKKikoCharacter aKiko,
			MotionEvent event)
	{
		CGPoint startPoint = aKiko.getTrackingPoint();
		
		// Converts the touch relative to the character's anchor point, in the same space as the
		// tracking point.
		CGPoint curPoint = aKiko.convertTouchToNodeSpaceAR(event);
		
		float deltaX = curPoint.x - startPoint.x;
		float deltaY = curPoint.y - startPoint.y;
		
		if (Math.abs(deltaX) > 20)
		{
			// Set before the move is tried, whether or not the move then finds a destination.
			aKiko.setSkipTracking(true);
			
			// A positive x distance means the touch went right of the starting point.
			if (deltaX > 0)
				tryToMoveRightKiko(aKiko);
			else
				tryToMoveLeftKiko(aKiko);
		}
		else if (Math.abs(deltaY) > 20)
		{
			aKiko.setSkipTracking(true);
			
			// A positive y distance means the touch went up, which is toward higher rows.
			if (deltaY > 0)
				tryToMoveUpKiko(aKiko);
			else
				tryToMoveDownKiko(aKiko);
		}
	}
	
	/**
	 * Plays the end-of-slide sound for the cell the character stopped on: a target of its own
	 * colour puts it to sleep with the sleep sound, anything else plays the stop sound.
	 */
	public void playSoundStop(KKKikoCharacter aKiko)
	{
		KKGridCell curGridCell = getCell(aKiko.getPosX(), aKiko.getPosY());
		
		// Only the target on the character's current cell is checked, not the whole board.
		KKNodeTarget aTargetNode = curGridCell.getNodeTarget();
		if (aTargetNode != null &&
			aTargetNode.getType() == aKiko.getType())
		{
			aKiko.sleepKiko();
			Tools.playDenshionSound(R.raw.kiko_sleep);
		}
		else
			Tools.playDenshionSound(R.raw.kiko_stop);
	}

	/**
	 * Lets a character obtain the grid that is its delegate; returns this grid itself.
	 */
	@Override
	public KKGrid getGrid()
	{
		return this;
	}
}
