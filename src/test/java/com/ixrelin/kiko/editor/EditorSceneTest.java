/*
 * Drives the level editor with real taps and drags, starting from a menu whose saved store data
 * holds the editor upgrade. Helpers find the editor layer, its grid and its toolbar, turn 0-based
 * editor cells into screen points, and run the Done dialog flow. The tests build levels, then
 * check what Create writes to the app's files: the plist, the bestmove file and two thumbnails.
 * They check the plist by loading it back through KKGrid or parsing it. Each test closes the
 * welcome dialog before it touches the grid, and the first level created is always named
 * mylevel-000001.
 */
package com.ixrelin.kiko.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.utils.PlistParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.view.MotionEvent;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.playground.KKGrid;
import com.ixrelin.kiko.playground.KKGridProtocol;
import com.ixrelin.kiko.playground.PlayLevelScene;
import com.ixrelin.kiko.scenes.LevelSelectorScene;
import com.ixrelin.kiko.scenes.MenuScene;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.store.StoreData;
import com.ixrelin.kiko.tools.Tools;

/** The level editor: reached from the menu behind the level-editor upgrade. */
@RunWith(RobolectricTestRunner.class)
public class EditorSceneTest {

	private Context context;

	/** The menu of a second run, with the editor upgrade bought as the store saves it. */
	@Before
	public void openTheEditorFromTheMenu() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = GameHost.startMenu();
		// Writes the upgrade flag into the unlocked store data saved by Tools; the pause and
		// resume below happen before the menu's editor button is tapped.
		StoreData data = Tools.getUnlocked(context);
		data.upgrades.put(context.getString(R.string.upgrade_level_editor_name), true);
		Tools.saveUnlocked(context, data);
		main.pause().resume();

		// The menu button's tag is looked up by name through GameHost.tag, so the test follows
		// whatever value MenuScene gives that constant.
		GameHost.tap(GameHost.find(GameHost.runningLayer(), KKButton.class, GameHost.tag(MenuScene.class, "kkTagButtonEditor")));
		// editor() returns null unless the running layer is an EditorScene, so this checks that
		// the tap really changed scenes.
		assertNotNull(editor());
	}

	// --- helpers -----------------------------------------------------------------------------

	private static EditorScene editor() {
		CCNode layer = GameHost.runningLayer();
		return layer instanceof EditorScene ? (EditorScene) layer : null;
	}

	/**
	 * The grid is taken to be the first child whose class is exactly CCNode, not a subclass; it
	 * returns null when there is none.
	 */
	private static CCNode grid() {
		for (CCNode child : editor().getChildren())
			if (child.getClass() == CCNode.class)
				return child;
		return null;
	}

	private static KKToolbar toolbar() {
		for (CCNode child : editor().getChildren())
			if (child instanceof KKToolbar)
				return (KKToolbar) child;
		return null;
	}

	/**
	 * Only children of the grid count as placed, so entries still sitting in the toolbar are never
	 * included.
	 */
	private static List<KKCustomDraggableObject> placed() {
		List<KKCustomDraggableObject> list = new ArrayList<KKCustomDraggableObject>();
		for (CCNode child : grid().getChildren())
			if (child instanceof KKCustomDraggableObject)
				list.add((KKCustomDraggableObject) child);
		return list;
	}

	/** Screen point (origin top-left) of the centre of the 0-based cell (col, line), line 0 at the bottom. */
	private static CGPoint cell(int col, int line) {
		CCNode grid = grid();
		// The grid has 8 columns and 11 lines. For example, with a 320x440 grid at (0,0) in a
		// window 480 high, cell(1,4) gives x = 1.5*40 = 60 and y = 480 - 4.5*40 = 300.
		float w = grid.getContentSize().width / 8, h = grid.getContentSize().height / 11;
		// The grid position has its origin at the bottom-left, so the y value is flipped against
		// the window height to get a touch point measured from the top.
		return CGPoint.ccp(grid.getPosition().x + (col + 0.5f) * w,
				CCDirector.sharedDirector().winSize().height - (grid.getPosition().y + (line + 0.5f) * h));
	}

	/**
	 * Drags from wherever the object is drawn now to the centre of the target cell, so the drop is
	 * judged on that cell.
	 */
	private static void drag(CCNode from, int col, int line) {
		CGPoint p = GameHost.screenPointOf(from);
		CGPoint q = cell(col, line);
		GameHost.drag(p.x, p.y, q.x, q.y);
	}

	/** The n-th entry of a toolbar tab, after showing that tab. */
	private static KKCustomDraggableObject entry(CCNode tab, CCNode tabButton, int n) {
		// The off-state tab button is tapped only while it is visible, so a tab that is already
		// showing is left as it is.
		if (tabButton.getVisible())
			GameHost.tap(tabButton);
		return (KKCustomDraggableObject) tab.getChildren().get(n);
	}

	/** A finger put down and lifted without moving: a tap for a draggable object. */
	private static void touch(CCNode node) {
		// The press ends with ACTION_UP at the same point, which the draggable objects take as a
		// tap; the overload lets a test end it with ACTION_CANCEL instead.
		touch(node, MotionEvent.ACTION_UP);
	}

	private static void touch(CCNode node, int end) {
		CGPoint p = GameHost.screenPointOf(node);
		GameHost.press(p.x, p.y, end);
	}

	private static void tapButton(int tag) {
		GameHost.tap(GameHost.find(editor(), KKButton.class, tag));
	}

	private static void closeWelcome() {
		// Every dialog button tap in these tests follows GameHost.run(1100); the welcome OK button
		// is handled the same way.
		GameHost.run(1100);
		tapButton(EditorScene.tags.kkTagButtonWelcomeOk);
	}

	private static KKGrid loadWithKKGrid(String name) {
		KKGrid grid = new KKGrid().init(new KKGridProtocol() {
			public void gameSolvedOnGrid(KKGrid g) {
			}

			public void showTipOnGrid(KKGrid g) {
			}
		});
		// Loads the saved file through the game's own loader in My levels mode, so the checks see
		// the level exactly as play would read it; the protocol's callbacks are left empty.
		grid.loadGrid(name, KK_MODE_SELECTOR.kkModeMyLevels);
		return grid;
	}

	/** Blue kiko on cell (1,4), blue target on (4,4), small box from (5,4): a kiko moving right solves it. */
	private static void buildASolvableLevel() {
		KKToolbar bar = toolbar();
		drag(entry(bar.getKikosNode(), bar.getTabKikosOff(), 0), 1, 4);
		drag(entry(bar.getTargetsNode(), bar.getTabTargetsOff(), 0), 4, 4);
		drag(entry(bar.getItemsNode(), bar.getTabItemsOff(), 0), 5, 4);
	}

	private static void doneThen(int button) {
		// Done opens a dialog. After the wait, the given button (Test or Create) is tapped, and a
		// second wait lets the following scene take over.
		tapButton(EditorScene.tags.kkTagButtonDone);
		GameHost.run(1100);
		tapButton(button);
		GameHost.run(700);
	}

	private String read(String name) throws Exception {
		// Reads a file from the app's private files dir, where the editor saves its levels.
		return new String(Files.readAllBytes(context.getFileStreamPath(name).toPath()), StandardCharsets.UTF_8);
	}

	// --- jobs ---------------------------------------------------------------------------------

	@Test
	public void aLevelBuiltByDragsIsTestedThenCreatedAsAMyLevel() throws Exception {
		closeWelcome();
		buildASolvableLevel();
		assertEquals(3, placed().size());

		// Test plays it; solved, Modify comes back to the editor with the level
		CGPoint kiko = cell(1, 4), right = cell(3, 4);
		doneThen(EditorScene.tags.kkTagButtonTest);
		assertFalse(GameHost.runningLayer() instanceof EditorScene);
		// Swipes from the kiko's cell two cells to the right; the 2000 wait lets the move finish
		// and the end-of-test dialog with its Modify button appear.
		GameHost.drag(kiko.x, kiko.y, right.x, right.y);
		GameHost.run(2000);
		CCNode play = GameHost.runningLayer();
		GameHost.tap(GameHost.find(play, KKButton.class, GameHost.tag(PlayLevelScene.class, "kkTagDialogEndTestButtonModify")));
		GameHost.run(700);
		assertEquals(3, placed().size());
		// Test play alone saves no My level.
		assertTrue(Tools.getMyLevelsFilenames().isEmpty());

		doneThen(EditorScene.tags.kkTagButtonCreate);
		// Create stores the moves recorded during the test play as the level's bestmove file.
		assertEquals("QlI=", read("mylevel-000001.bestmove")); // the test's moves, blue right
		assertTrue(context.getFileStreamPath("mylevel-000001.png").exists());
		assertTrue(context.getFileStreamPath("mylevel-000001@2x.png").exists());
		// Saved coordinates are 1-based. Editor cell (1,4) reads back as (2,5) and (4,4) as (5,5),
		// and the small box dropped at (5,4) covers the four cells from (6,5) to (7,6).
		KKGrid level = loadWithKKGrid("mylevel-000001.plist");
		assertNotNull(level.getCell(2, 5).getKikoCharacter());
		assertNotNull(level.getCell(5, 5).getNodeTarget());
		for (int[] c : new int[][] { { 6, 5 }, { 7, 5 }, { 6, 6 }, { 7, 6 } })
			assertNotNull(level.getCell(c[0], c[1]).getNodeSmallBox());
		assertEquals(1, Tools.getMyLevelsFilenames().size());
	}

	@Test
	public void anExistingLevelIsEditedAndSavedBackToItsFile() throws Exception {
		closeWelcome();
		buildASolvableLevel();
		doneThen(EditorScene.tags.kkTagButtonCreate);

		// My levels, Edit, the first level
		CCNode selector = GameHost.runningLayer();
		GameHost.tap(GameHost.find(selector, KKButton.class, GameHost.tag(LevelSelectorScene.class, "kkTagButtonEdit")));
		// Level buttons are tagged 1000 plus their index, so 1000 is the first level.
		GameHost.tap(GameHost.find(selector, KKButton.class, 1000));
		GameHost.run(1500);
		assertEquals(3, placed().size());
		assertNull(editor().getChildByTag(EditorScene.tags.kkTagDialogWelcome)); // only on the first visit

		// the kiko moves up two lines
		KKCustomDraggableObject kiko = null;
		// Keeps the last placed object of family 4; only one such object was placed, so the order
		// of placed() does not matter.
		for (KKCustomDraggableObject o : placed())
			if (o.getObjectFamily() == 4)
				kiko = o;
		drag(kiko, 1, 6);
		// A bestmove file is written just before saving, so the check after Create shows whether
		// saving an edited level removes it.
		Files.write(context.getFileStreamPath("mylevel-000001.bestmove").toPath(), "QlI=".getBytes(StandardCharsets.US_ASCII));
		doneThen(EditorScene.tags.kkTagButtonCreate);
		assertFalse(context.getFileStreamPath("mylevel-000001.bestmove").exists()); // it solved the level before the edit

		// There is still a single level, so the edit was saved over mylevel-000001 and not added
		// as a new level.
		assertEquals(1, Tools.getMyLevelsFilenames().size());
		KKGrid level = loadWithKKGrid("mylevel-000001.plist");
		assertNull(level.getCell(2, 5).getKikoCharacter());
		assertNotNull(level.getCell(2, 7).getKikoCharacter());
		assertNotNull(level.getCell(5, 5).getNodeTarget());
	}

	@Test
	public void aTapOnAPlacedObjectOffersItsDeleteButton() {
		closeWelcome();
		KKToolbar bar = toolbar();
		// Item entry 1 is the same entry the rules test calls the big box.
		drag(entry(bar.getItemsNode(), bar.getTabItemsOff(), 1), 3, 3);
		KKCustomDraggableObject box = placed().get(0);
		assertFalse(box.isToolboxVisible());
		touch(box);
		assertTrue(box.isToolboxVisible());
		// The first item of the toolbox is the delete button; a plain touch on it is enough.
		touch(box.getToolbox().getAllItems().get(0).item);
		assertTrue(placed().isEmpty());
		// A touch where the deleted box stood must neither bring it back nor throw.
		touch(box); // gone for touches too
		assertTrue(placed().isEmpty());
	}

	@Test
	public void aTouchTheSystemCancelsLeavesTheObjectsDraggable() {
		closeWelcome();
		KKToolbar bar = toolbar();
		KKCustomDraggableObject kiko = entry(bar.getKikosNode(), bar.getTabKikosOff(), 0);
		// A press that ends with ACTION_CANCEL must not leave the toolbar entry stuck; the drag
		// that follows still has to place it.
		touch(kiko, MotionEvent.ACTION_CANCEL);
		drag(kiko, 1, 4);
		assertEquals(1, placed().size());
	}

	@Test
	public void doneOnALevelThatCannotBePlayedShowsTheProblem() {
		closeWelcome();
		KKToolbar bar = toolbar();
		drag(entry(bar.getTargetsNode(), bar.getTabTargetsOff(), 0), 4, 4); // a blue target
		drag(entry(bar.getKikosNode(), bar.getTabKikosOff(), 1), 1, 4);     // a green kiko
		// A green kiko with only a blue target makes Done show the problem dialog and never the
		// create dialog.
		tapButton(EditorScene.tags.kkTagButtonDone);
		assertNotNull(editor().getChildByTag(EditorScene.tags.kkTagDialogProblem));
		assertNull(editor().getChildByTag(EditorScene.tags.kkTagDialogCreate));
		GameHost.run(1100);
		tapButton(EditorScene.tags.kkTagButtonProblemOk);
		assertNull(editor().getChildByTag(EditorScene.tags.kkTagDialogProblem));

		// with a blue kiko it plays, until a teleporter stands without its twin
		drag(entry(bar.getKikosNode(), bar.getTabKikosOff(), 0), 1, 6);
		// Target entry 4 is a teleporter; one on its own fails Done, and its twin at (6,9) lets
		// the create dialog open.
		drag(entry(bar.getTargetsNode(), bar.getTabTargetsOff(), 4), 6, 8);
		tapButton(EditorScene.tags.kkTagButtonDone);
		assertNotNull(editor().getChildByTag(EditorScene.tags.kkTagDialogProblem));
		GameHost.run(1100);
		tapButton(EditorScene.tags.kkTagButtonProblemOk);
		drag(entry(bar.getTargetsNode(), bar.getTabTargetsOff(), 4), 6, 9);
		tapButton(EditorScene.tags.kkTagButtonDone);
		assertNotNull(editor().getChildByTag(EditorScene.tags.kkTagDialogCreate));
		GameHost.run(1100);
		// Closing the create dialog leaves the editor in front, so its Menu button can be reached.
		tapButton(EditorScene.tags.kkTagButtonCreateClose);

		tapButton(EditorScene.tags.kkTagButtonMenu);
		assertTrue(GameHost.runningLayer() instanceof MenuScene);
	}

	// --- rules --------------------------------------------------------------------------------

	@Test
	public void objectsTakeTheirSizeInFreeCellsInsideTheGrid() {
		closeWelcome();
		EditorScene e = editor();
		KKToolbar bar = toolbar();
		// the tabs without any pack: 14 items, 11 walls, 4 targets and 4 teleporters, 4 kikos
		assertEquals(14, bar.getNbItems());
		assertEquals(11, bar.getNbWalls());
		// Targets and teleporters share one tab, so that tab holds 8 entries.
		assertEquals(8, bar.getNbTargets());
		assertEquals(4, bar.getNbKikos());
		KKCustomDraggableObject smallbox = entry(bar.getItemsNode(), bar.getTabItemsOff(), 0);
		KKCustomDraggableObject bigbox = entry(bar.getItemsNode(), bar.getTabItemsOff(), 1);
		KKCustomDraggableObject wallh = (KKCustomDraggableObject) bar.getWallsNode().getChildren().get(0);
		KKCustomDraggableObject kiko = (KKCustomDraggableObject) bar.getKikosNode().getChildren().get(0);
		// Sizes are cell counts along each axis: 3x3 for the big box, two cells for a horizontal
		// wall, one for a kiko.
		assertEquals(Arrays.asList(3, 3), e.getSizeForDragObject(bigbox));
		assertEquals(Arrays.asList(1, 2), e.getSizeForDragObject(wallh));
		assertEquals(Arrays.asList(1, 1), e.getSizeForDragObject(kiko));
		// The shadow is three cells wide: the grid width divided by 8 columns, times 3.
		assertEquals(3 * grid().getContentSize().width / 8, bigbox.getShadowNode().getContentSize().width, 0.01);

		// outside
		assertTrue(e.canDragObject(bigbox, 5, 8));
		assertFalse(e.canDragObject(bigbox, 6, 8));
		assertFalse(e.canDragObject(bigbox, 5, 9));

		// occupied by a small box from (2,2); walls lie on the cell edges and only meet walls
		drag(smallbox, 2, 2);
		KKCustomDraggableObject placedBox = placed().get(0);
		assertEquals(0, placedBox.compareTo(placedBox)); // the drawing order's sort sees an object equal to itself
		assertFalse(e.canDragObject(kiko, 3, 3));
		assertFalse(e.canDragObject(bigbox, 0, 0));
		assertTrue(e.canDragObject(kiko, 4, 3));
		// Moving the placed box onto its own old cells is allowed, because it does not block
		// itself.
		assertTrue(e.canDragObject(placedBox, 3, 2));
		assertTrue(e.canDragObject(wallh, 2, 2));
		drag(entry(bar.getWallsNode(), bar.getTabWallsOff(), 0), 2, 2);
		// Once a horizontal wall lies at (2,2), a second one at (2,1) is refused.
		assertFalse(e.canDragObject(wallh, 2, 1));
		drag(entry(bar.getKikosNode(), bar.getTabKikosOff(), 0), 3, 3); // refused: nothing placed
		// Two objects remain: the small box and the wall. The kiko dropped at (3,3) was refused
		// because the box is there.
		assertEquals(2, placed().size());
	}

	@Test
	public void aBackgroundsProtectedCellsTakeNoObjectButWalls() {
		closeWelcome();
		EditorScene e = editor();
		KKToolbar bar = toolbar();
		KKCustomDraggableObject kiko = entry(bar.getKikosNode(), bar.getTabKikosOff(), 0);
		KKCustomDraggableObject wallh = (KKCustomDraggableObject) bar.getWallsNode().getChildren().get(0);
		drag(kiko, 0, 4);
		drag(kiko, 1, 4);
		assertEquals(2, placed().size());

		// water protects (1,5) among others; the kiko standing there goes
		tapButton(EditorScene.tags.kkTagButtonChangeBackground);
		GameHost.run(1100);
		// Background buttons use consecutive tags starting from the wood one; an offset of 2 picks
		// the third.
		tapButton(EditorScene.tags.kkTagButtonBackgroundWood + 2);
		// The kiko at editor cell (0,4) is the one removed. That cell now refuses a kiko but still
		// takes a wall, and the cell above it stays free.
		assertEquals(1, placed().size());
		assertFalse(e.canDragObject(kiko, 0, 4));
		assertTrue(e.canDragObject(kiko, 0, 5));
		assertTrue(e.canDragObject(wallh, 0, 4));
	}

	@Test
	public void theSavedLevelIsAnXmlPlistOfElevenLinesOfEightCellsTopFirst() throws Exception {
		closeWelcome();
		buildASolvableLevel();
		KKToolbar bar = toolbar();
		drag(entry(bar.getWallsNode(), bar.getTabWallsOff(), 0), 0, 0); // horizontal wall on cells (0,0)-(0,1)
		doneThen(EditorScene.tags.kkTagButtonCreate);

		String text = read("mylevel-000001.plist");
		// The file ends with the version entry and then closes the root dict, which the splice
		// below depends on.
		assertTrue(text.endsWith("\t<key>version</key>\n\t<integer>1</integer>\n</dict>\n</plist>\n"));
		// sharing inserts its entries before the last </dict>, in the root dict
		int at = text.lastIndexOf("</dict>");
		// A bestmove data entry is spliced in before the last </dict>; the parser must still read
		// the file and return that entry as byte[].
		text = text.substring(0, at) + "\t<key>bestmove</key>\n\t<data>QlI=</data>\n" + text.substring(at);
		HashMap<String, Object> level = PlistParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		// No background was chosen in the editor, and the file stores 1.
		assertEquals(1, level.get("background"));
		assertTrue(level.get("bestmove") instanceof byte[]);
		@SuppressWarnings("unchecked")
		List<List<Map<String, Object>>> rows = (List<List<Map<String, Object>>>) level.get("grid");
		assertEquals(11, rows.size());
		for (List<Map<String, Object>> row : rows)
			assertEquals(8, row.size());
		// file row 0 is line 11: the kiko on line 5 is in row 6, the box's top-left on line 6 in row 5
		assertEquals("B", rows.get(6).get(1).get("starter"));
		assertEquals("B", rows.get(6).get(4).get("target"));
		// Only the box's top-left cell carries draw_smallbox, while all four cells it covers carry
		// smallbox; the indexes are (row, column).
		assertEquals(Boolean.TRUE, rows.get(5).get(5).get("draw_smallbox"));
		for (int[] c : new int[][] { { 5, 5 }, { 5, 6 }, { 6, 5 }, { 6, 6 } })
			assertEquals(Boolean.TRUE, rows.get(c[0]).get(c[1]).get("smallbox"));
		assertNull(rows.get(6).get(5).get("draw_smallbox"));
		// The wall dropped on editor cell (0,0) is recorded in row 9 only; the bottom row's first
		// cell stays empty.
		assertEquals(Boolean.TRUE, rows.get(9).get(0).get("draw_wallh"));
		// The wall's cell holds nothing but its draw flag.
		assertEquals(1, rows.get(9).get(0).size());
		assertTrue(rows.get(10).get(0).isEmpty());
	}
}
