/*
 * Runs the level editor as a cocos2d layer. init builds the kind table, grid node, buttons and
 * toolbar, and can load a level file into placed objects. Dragging is driven by KKDraggableObject
 * calling back into the protocol methods here: canDragObject checks placement, the get methods
 * supply sprites, shadow and grid geometry, and didEndDragObject turns a drop into a placed or
 * moved object. Each object's tag encodes its kind index and whether it sits in the toolbar or on
 * the grid. Done validates the level; Test saves a copy and plays it, while Create writes the
 * plist, thumbnails and best-move file.
 */
package com.ixrelin.kiko.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.interfaces.KKDialogProtocol;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.objects.KKDialog;
import com.ixrelin.kiko.scenes.LoadingScene;
import com.ixrelin.kiko.settings.KikoPrefix;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.settings.KikoTypes.KK_TYPE_BACKGROUND;
import com.ixrelin.kiko.settings.KikoTypes.KK_TYPE_TOOLBAR_OBJECT;
import com.ixrelin.kiko.settings.ZOrders;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.utils.PlistParser;

/**
 * The level editor: objects are dragged from the toolbar onto the 8x11 grid, the level is tested
 * and saved as a my level ("mylevel-NNNNNN.plist" in the private files, the format KKGrid.loadGrid
 * reads for my levels).
 */
public class EditorScene extends CCLayer implements KKDraggableObjectProtocol, KKButtonProtocol, KKDialogProtocol {

	/**
	 * Down time of the touch that the draggable objects share; 0 when no object is being touched.
	 */
	public static long activeTouch = 0;

	/**
	 * Tags of the draggable objects are the kind's index in allKinds plus one of these bases, so
	 * the tag alone tells the kind and whether the object sits in the toolbar or on the grid.
	 */
	private static final int KK_TAG_TOOLBAR_OBJECT = 1000;
	/**
	 * Example: kind index 5 has tag 1005 in the toolbar and 2005 on the grid. kindOf takes the tag
	 * modulo 1000 and gets 5 in both cases, and isOnGrid tests tag >= 2000, so fewer than 1000
	 * kinds must exist.
	 */
	private static final int KK_TAG_GRID_OBJECT = 2000;

	/**
	 * Colour letters, in the same order as the sprite arrays in initKinds. Targets and kikos store
	 * the upper case letter and teleporters the lower case one. isLevelValid and saveThumbnail map
	 * either case back to an index 0..3 with toUpperCase and indexOf.
	 */
	private static final String KK_COLOR_CODES = "BGPO";

	private Resources res;
	/** Level read when the scene opens; null for a new level. */
	private String loadFilename;
	/** My level that Create writes; null until a new level takes a free number. */
	private String saveFilename;
	/** The level as read, in the form saveLevel writes; null for a new level. */
	private String loadedLevel;

	/**
	 * Background as stored in the level file. It also decides which protected cells canPlaceObject
	 * keeps free.
	 */
	private int backgroundType;
	private CCSprite backgroundSprite;
	/**
	 * Parent of every placed object. Cell (0, 0), the bottom-left one, is at its origin.
	 */
	private CCNode gridNode;
	private KKToolbar toolbar;
	/**
	 * Cell size in points: the dimension resource multiplied by DisplayManager.factor.
	 */
	private float cellWidth;
	private float cellHeight;

	/**
	 * Built once in init. Object tags index into it, so its order must not change while objects
	 * exist.
	 */
	private ArrayList<ObjectKind> allKinds;
	/** The objects placed on the grid. */
	private ArrayList<KKCustomDraggableObject> allObjects;
	/** The grid object being dragged again, hidden while its copy follows the finger. */
	private KKDraggableObject draggedObject;

	/**
	 * What the editor knows of a kind of object: its toolbar tab, the plist key (and the colour
	 * code for targets, teleporters and kikos), its size in cells, its sprites and the offset the
	 * play scene draws it with.
	 */
	private static class ObjectKind {
		/**
		 * One of the KK_TYPE_TOOLBAR_OBJECT values. It picks the toolbar tab, the save format and
		 * which objects collide with each other.
		 */
		int family;
		/**
		 * Plist key. Items and walls also write "draw_" plus this key.
		 */
		String key;
		/**
		 * Colour letter written as the string value under key. It is null for items and walls, and
		 * a non-null code is how the code tells targets, teleporters and kikos apart.
		 */
		String code;
		/**
		 * Footprint in cells: width here, height in sizeY.
		 */
		int sizeX;
		int sizeY;
		/**
		 * Sprite shown on the grid. iconId is the one shown for the toolbar entry.
		 */
		int spriteId;
		int iconId;
		/**
		 * Offsets in points applied by getTunedPositionOnObject.
		 */
		float posFixX;
		float posFixY;
		/** 0 for the basic objects, else the pack the object comes with: 1 xmas, 2 mine, 3 egypt. */
		int pack;
	}

	/**
	 * Opens an empty new level with an unnamed save file.
	 */
	public static CCScene scene() {
		return scene(null, null);
	}

	/**
	 * Opens aLoadFilename (a level in the private files) to edit; Create saves to aSaveFilename, or
	 * to a free "mylevel-NNNNNN.plist" when it is null.
	 */
	public static CCScene scene(String aLoadFilename, String aSaveFilename) {
		CCScene scene = CCScene.node();
		EditorScene layer = new EditorScene();
		layer.init(aLoadFilename, aSaveFilename);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * res is set before initKinds because dim reads it. initKinds must run before loadLevel, which
	 * matches cells against allKinds, and before initToolbar.
	 */
	public Object init(String aLoadFilename, String aSaveFilename) {
		res = MainActivity.res;
		// The field is static and may still hold a touch from an editor shown earlier, so it is
		// cleared here.
		activeTouch = 0;
		loadFilename = aLoadFilename;
		saveFilename = aSaveFilename;

		CGSize winSize = CCDirector.sharedDirector().winSize();
		cellWidth = DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_WIDTH);
		cellHeight = DisplayManager.factor * res.getDimension(R.dimen.KK_CELL_HEIGHT);

		initKinds();
		allObjects = new ArrayList<KKCustomDraggableObject>();
		// Default for a new level; loadLevel overwrites it.
		backgroundType = KK_TYPE_BACKGROUND.kkBackgroundWood;

		// The grid node sits at the grid offset, since KKDraggableObject zeroes the offsets it is
		// given and places everything relative to this node.
		gridNode = CCNode.node();
		gridNode.setAnchorPoint(0, 0);
		gridNode.setPosition(DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_X), DisplayManager.factor * res.getDimension(R.dimen.KK_GRID_OFFSET_Y));
		gridNode.setContentSize(KikoPrefix.KK_GRID_WIDTH * cellWidth, KikoPrefix.KK_GRID_HEIGHT * cellHeight);
		addChild(gridNode, 1);

		if (loadFilename != null) {
			loadLevel(loadFilename);
			// The text is taken right after loading. Create compares it with the text at save time
			// to tell whether anything was changed.
			loadedLevel = levelText();
		}
		// Comes after loadLevel so that the loaded background is the one shown.
		setBackground(backgroundType);

		KKButton aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.edit_button_menu) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.edit_button_menu_rollover) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonMenu);
		aButton.setAnchorPoint(0, 1);
		// Top-left corner, 5 scaled points in from the window edges; the other two buttons use the
		// top centre and the top right.
		aButton.setPosition(5 * DisplayManager.factor, winSize.height - 5 * DisplayManager.factor);
		addChild(aButton, ZOrders.Z_TOOLBAR);

		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.edit_button_change_background) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonChangeBackground);
		aButton.setAnchorPoint(0.5f, 1);
		aButton.setPosition(winSize.width / 2, winSize.height - 5 * DisplayManager.factor);
		addChild(aButton, ZOrders.Z_TOOLBAR);

		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.edit_button_ok) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.edit_button_ok_rollover) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonDone);
		aButton.setAnchorPoint(1, 1);
		aButton.setPosition(winSize.width - 5 * DisplayManager.factor, winSize.height - 5 * DisplayManager.factor);
		addChild(aButton, ZOrders.Z_TOOLBAR);

		initToolbar();

		// The welcome dialog shows once per player.
		if (!Tools.getUserBool(KikoPrefix.KK_PREFS_EDITOR_USED, Tools.getCurUserId())) {
			Tools.setUserBool(KikoPrefix.KK_PREFS_EDITOR_USED, Tools.getCurUserId(), true);
			showDialog(tags.kkTagDialogWelcome);
		}
		return this;
	}

	/**
	 * Every dimension resource here is scaled by the display factor through this method.
	 */
	private float dim(int anId) {
		return DisplayManager.factor * res.getDimension(anId);
	}

	/**
	 * The kind's position in allKinds becomes its tag offset, so the calls in initKinds must keep
	 * their order.
	 */
	private void addKind(int aFamily, String aKey, String aCode, int aSizeX, int aSizeY, int aSpriteId, int anIconId, float aPosFixX, float aPosFixY, int aPack) {
		ObjectKind aKind = new ObjectKind();
		aKind.family = aFamily;
		aKind.key = aKey;
		aKind.code = aCode;
		aKind.sizeX = aSizeX;
		aKind.sizeY = aSizeY;
		aKind.spriteId = aSpriteId;
		aKind.iconId = anIconId;
		aKind.posFixX = aPosFixX;
		aKind.posFixY = aPosFixY;
		aKind.pack = aPack;
		allKinds.add(aKind);
	}

	/**
	 * Every kind KKGrid.loadGrid reads, with the sizes and offsets KKGrid uses to display it.
	 */
	private void initKinds() {
		allKinds = new ArrayList<ObjectKind>();
		int anItem = KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject;
		int aWall = KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject;
		int aTarget = KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject;
		int aKiko = KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject;

		// Basic items, pack 0, with offsets taken from scaled dimension resources.
		addKind(anItem, "smallbox", null, KikoPrefix.KK_SMALLBOX_WIDTH, KikoPrefix.KK_SMALLBOX_HEIGHT, R.string.pg_smallbox, R.string.edit_mini_smallbox, dim(R.dimen.KK_SMALLBOX_POSFIX_X), dim(R.dimen.KK_SMALLBOX_POSFIX_Y), 0);
		addKind(anItem, "bigbox", null, KikoPrefix.KK_BIGBOX_WIDTH, KikoPrefix.KK_BIGBOX_HEIGHT, R.string.pg_bigbox, R.string.edit_mini_bigbox, dim(R.dimen.KK_BIGBOX_POSFIX_X), dim(R.dimen.KK_BIGBOX_POSFIX_Y), 0);
		addKind(anItem, "well", null, KikoPrefix.KK_WELL_WIDTH, KikoPrefix.KK_WELL_HEIGHT, R.string.pg_well, R.string.edit_mini_well, dim(R.dimen.KK_WELL_POSFIX_X), dim(R.dimen.KK_WELL_POSFIX_Y), 0);
		addKind(anItem, "bush", null, KikoPrefix.KK_BUSH_WIDTH, KikoPrefix.KK_BUSH_HEIGHT, R.string.pg_bush, R.string.edit_mini_bush, dim(R.dimen.KK_BUSH_POSFIX_X), dim(R.dimen.KK_BUSH_POSFIX_Y), 0);
		addKind(anItem, "wood", null, KikoPrefix.KK_WOOD_WIDTH, KikoPrefix.KK_WOOD_HEIGHT, R.string.pg_wood, R.string.edit_mini_wood, dim(R.dimen.KK_WOOD_POSFIX_X), dim(R.dimen.KK_WOOD_POSFIX_Y), 0);
		addKind(anItem, "wood90", null, KikoPrefix.KK_WOOD90_WIDTH, KikoPrefix.KK_WOOD90_HEIGHT, R.string.pg_wood90, R.string.edit_mini_wood90, dim(R.dimen.KK_WOOD90_POSFIX_X), dim(R.dimen.KK_WOOD90_POSFIX_Y), 0);
		addKind(anItem, "barrel", null, KikoPrefix.KK_BARREL_WIDTH, KikoPrefix.KK_BARREL_HEIGHT, R.string.pg_barrel, R.string.edit_mini_barrel, dim(R.dimen.KK_BARREL_POSFIX_X), dim(R.dimen.KK_BARREL_POSFIX_Y), 0);
		addKind(anItem, "waterbarrel", null, KikoPrefix.KK_WATERBARREL_WIDTH, KikoPrefix.KK_WATERBARREL_HEIGHT, R.string.pg_water_barrel, R.string.edit_mini_water_barrel, dim(R.dimen.KK_WATERBARREL_POSFIX_X), dim(R.dimen.KK_WATERBARREL_POSFIX_Y), 0);
		addKind(anItem, "water", null, KikoPrefix.KK_WATER_WIDTH, KikoPrefix.KK_WATER_HEIGHT, R.string.pg_water, R.string.edit_mini_water, dim(R.dimen.KK_WATER_POSFIX_X), dim(R.dimen.KK_WATER_POSFIX_Y), 0);
		addKind(anItem, "trunk", null, KikoPrefix.KK_TRUNK_WIDTH, KikoPrefix.KK_TRUNK_HEIGHT, R.string.pg_trunk, R.string.edit_mini_trunk, dim(R.dimen.KK_TRUNK_POSFIX_X), dim(R.dimen.KK_TRUNK_POSFIX_Y), 0);
		addKind(anItem, "rock", null, KikoPrefix.KK_ROCK_WIDTH, KikoPrefix.KK_ROCK_HEIGHT, R.string.pg_rock, R.string.edit_mini_rock, dim(R.dimen.KK_ROCK_POSFIX_X), dim(R.dimen.KK_ROCK_POSFIX_Y), 0);
		addKind(anItem, "rock2", null, KikoPrefix.KK_ROCK2_WIDTH, KikoPrefix.KK_ROCK2_HEIGHT, R.string.pg_rock2, R.string.edit_mini_rock2, dim(R.dimen.KK_ROCK2_POSFIX_X), dim(R.dimen.KK_ROCK2_POSFIX_Y), 0);
		addKind(anItem, "pot", null, KikoPrefix.KK_POT_WIDTH, KikoPrefix.KK_POT_HEIGHT, R.string.pg_pot, R.string.edit_mini_pot, dim(R.dimen.KK_POT_POSFIX_X), dim(R.dimen.KK_POT_POSFIX_Y), 0);
		addKind(anItem, "dummy", null, KikoPrefix.KK_DUMMY_WIDTH, KikoPrefix.KK_DUMMY_HEIGHT, R.string.pg_dummy, R.string.edit_mini_dummy, dim(R.dimen.KK_DUMMY_POSFIX_X), dim(R.dimen.KK_DUMMY_POSFIX_Y), 0);

		// Pack 1 items, shown only when haveXmassPack is true.
		addKind(anItem, "barrelsnow", null, KikoPrefix.KK_BARREL_SNOW_WIDTH, KikoPrefix.KK_BARREL_SNOW_HEIGHT, R.string.pg_barrel_snow, R.string.edit_mini_barrel_snow, dim(R.dimen.KK_BARREL_SNOW_POSFIX_X), dim(R.dimen.KK_BARREL_SNOW_POSFIX_Y), 1);
		addKind(anItem, "biggift", null, KikoPrefix.KK_BIGGIFT_WIDTH, KikoPrefix.KK_BIGGIFT_HEIGHT, R.string.pg_biggift, R.string.edit_mini_biggift, dim(R.dimen.KK_BIGGIFT_POSFIX_X), dim(R.dimen.KK_BIGGIFT_POSFIX_Y), 1);
		addKind(anItem, "hedge", null, KikoPrefix.KK_HEDGE_WIDTH, KikoPrefix.KK_HEDGE_HEIGHT, R.string.pg_hedge, R.string.edit_mini_hedge, dim(R.dimen.KK_HEDGE_POSFIX_X), dim(R.dimen.KK_HEDGE_POSFIX_Y), 1);
		addKind(anItem, "sleigh", null, KikoPrefix.KK_SLEIGH_WIDTH, KikoPrefix.KK_SLEIGH_HEIGHT, R.string.pg_sleigh, R.string.edit_mini_sleigh, dim(R.dimen.KK_SLEIGH_POSFIX_X), dim(R.dimen.KK_SLEIGH_POSFIX_Y), 1);
		addKind(anItem, "smallgift", null, KikoPrefix.KK_SMALLGIFT_WIDTH, KikoPrefix.KK_SMALLGIFT_HEIGHT, R.string.pg_smallgift, R.string.edit_mini_smallgift, dim(R.dimen.KK_SMALLGIFT_POSFIX_X), dim(R.dimen.KK_SMALLGIFT_POSFIX_Y), 1);
		addKind(anItem, "snowman", null, KikoPrefix.KK_SNOWMAN_WIDTH, KikoPrefix.KK_SNOWMAN_HEIGHT, R.string.pg_snowman, R.string.edit_mini_snowman, dim(R.dimen.KK_SNOWMAN_POSFIX_X), dim(R.dimen.KK_SNOWMAN_POSFIX_Y), 1);
		addKind(anItem, "boot", null, KikoPrefix.KK_BOOT_WIDTH, KikoPrefix.KK_BOOT_HEIGHT, R.string.pg_boot, R.string.edit_mini_boot, dim(R.dimen.KK_BOOT_POSFIX_X), dim(R.dimen.KK_BOOT_POSFIX_Y), 1);
		addKind(anItem, "icecube", null, KikoPrefix.KK_ICECUBE_WIDTH, KikoPrefix.KK_ICECUBE_HEIGHT, R.string.pg_icecube, R.string.edit_mini_icecube, dim(R.dimen.KK_ICECUBE_POSFIX_X), dim(R.dimen.KK_ICECUBE_POSFIX_Y), 1);
		addKind(anItem, "bigicecube", null, KikoPrefix.KK_BIGICECUBE_WIDTH, KikoPrefix.KK_BIGICECUBE_HEIGHT, R.string.pg_bigicecube, R.string.edit_mini_bigicecube, dim(R.dimen.KK_BIGICECUBE_POSFIX_X), dim(R.dimen.KK_BIGICECUBE_POSFIX_Y), 1);
		addKind(anItem, "xmastree", null, KikoPrefix.KK_XMASTREE_WIDTH, KikoPrefix.KK_XMASTREE_HEIGHT, R.string.pg_xmastree, R.string.edit_mini_xmastree, dim(R.dimen.KK_XMASTREE_POSFIX_X), dim(R.dimen.KK_XMASTREE_POSFIX_Y), 1);
		addKind(anItem, "bigxmastree", null, KikoPrefix.KK_BIGXMASTREE_WIDTH, KikoPrefix.KK_BIGXMASTREE_HEIGHT, R.string.pg_bigxmastree, R.string.edit_mini_bigxmastree, dim(R.dimen.KK_BIGXMASTREE_POSFIX_X), dim(R.dimen.KK_BIGXMASTREE_POSFIX_Y), 1);
		addKind(anItem, "stump", null, KikoPrefix.KK_STUMP_WIDTH, KikoPrefix.KK_STUMP_HEIGHT, R.string.pg_stump, R.string.edit_mini_stump, dim(R.dimen.KK_STUMP_POSFIX_X), dim(R.dimen.KK_STUMP_POSFIX_Y), 1);

		// Pack 2 items take their sizes and offsets directly from KikoPrefix constants, without
		// scaling through dim.
		addKind(anItem, KikoPrefix.KK_MINE_BARREL_PLIST_KEY, null, KikoPrefix.KK_MINE_BARREL_WIDTH, KikoPrefix.KK_MINE_BARREL_HEIGHT, R.string.pg_mine_barrel, R.string.edit_mini_mine_barrel, KikoPrefix.KK_MINE_BARREL_POSFIX_X, KikoPrefix.KK_MINE_BARREL_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_BLUE_CRYSTALS_PLIST_KEY, null, KikoPrefix.KK_MINE_BLUE_CRYSTALS_WIDTH, KikoPrefix.KK_MINE_BLUE_CRYSTALS_HEIGHT, R.string.pg_mine_blue_crystals, R.string.edit_mini_mine_blue_crystals, KikoPrefix.KK_MINE_BLUE_CRYSTALS_POSFIX_X, KikoPrefix.KK_MINE_BLUE_CRYSTALS_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_BOX_PLIST_KEY, null, KikoPrefix.KK_MINE_BOX_WIDTH, KikoPrefix.KK_MINE_BOX_HEIGHT, R.string.pg_mine_box, R.string.edit_mini_mine_box, KikoPrefix.KK_MINE_BOX_POSFIX_X, KikoPrefix.KK_MINE_BOX_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_LIGHT_PLIST_KEY, null, KikoPrefix.KK_MINE_LIGHT_WIDTH, KikoPrefix.KK_MINE_LIGHT_HEIGHT, R.string.pg_mine_light, R.string.edit_mini_mine_light, KikoPrefix.KK_MINE_LIGHT_POSFIX_X, KikoPrefix.KK_MINE_LIGHT_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_PLIST_KEY, null, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_WIDTH, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_HEIGHT, R.string.pg_mine_purple_crystals, R.string.edit_mini_mine_purple_crystals, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_POSFIX_X, KikoPrefix.KK_MINE_PURPLE_CRYSTALS_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_WAGON_GOLD_PLIST_KEY, null, KikoPrefix.KK_MINE_WAGON_GOLD_WIDTH, KikoPrefix.KK_MINE_WAGON_GOLD_HEIGHT, R.string.pg_mine_wagon_gold, R.string.edit_mini_mine_wagon_gold, KikoPrefix.KK_MINE_WAGON_GOLD_POSFIX_X, KikoPrefix.KK_MINE_WAGON_GOLD_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_WAGON_GOLD_V_PLIST_KEY, null, KikoPrefix.KK_MINE_WAGON_GOLD_V_WIDTH, KikoPrefix.KK_MINE_WAGON_GOLD_V_HEIGHT, R.string.pg_mine_wagon_gold_v, R.string.edit_mini_mine_wagon_gold_v, KikoPrefix.KK_MINE_WAGON_GOLD_V_POSFIX_X, KikoPrefix.KK_MINE_WAGON_GOLD_V_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_WAGON_METAL_PLIST_KEY, null, KikoPrefix.KK_MINE_WAGON_METAL_WIDTH, KikoPrefix.KK_MINE_WAGON_METAL_HEIGHT, R.string.pg_mine_wagon_metal, R.string.edit_mini_mine_wagon_metal, KikoPrefix.KK_MINE_WAGON_METAL_POSFIX_X, KikoPrefix.KK_MINE_WAGON_METAL_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_WAGON_METAL_V_PLIST_KEY, null, KikoPrefix.KK_MINE_WAGON_METAL_V_WIDTH, KikoPrefix.KK_MINE_WAGON_METAL_V_HEIGHT, R.string.pg_mine_wagon_metal_v, R.string.edit_mini_mine_wagon_metal_v, KikoPrefix.KK_MINE_WAGON_METAL_V_POSFIX_X, KikoPrefix.KK_MINE_WAGON_METAL_V_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_WHEELBARROW_PLIST_KEY, null, KikoPrefix.KK_MINE_WHEELBARROW_WIDTH, KikoPrefix.KK_MINE_WHEELBARROW_HEIGHT, R.string.pg_mine_wheelbarrow, R.string.edit_mini_mine_wheelbarrow, KikoPrefix.KK_MINE_WHEELBARROW_POSFIX_X, KikoPrefix.KK_MINE_WHEELBARROW_POSFIX_Y, 2);
		addKind(anItem, KikoPrefix.KK_MINE_WOOD_PLIST_KEY, null, KikoPrefix.KK_MINE_WOOD_WIDTH, KikoPrefix.KK_MINE_WOOD_HEIGHT, R.string.pg_mine_wood, R.string.edit_mini_mine_wood, KikoPrefix.KK_MINE_WOOD_POSFIX_X, KikoPrefix.KK_MINE_WOOD_POSFIX_Y, 2);

		// Pack 3 items, built the same way as pack 2.
		addKind(anItem, KikoPrefix.KK_EGYPT_BOX_PLIST_KEY, null, KikoPrefix.KK_EGYPT_BOX_WIDTH, KikoPrefix.KK_EGYPT_BOX_HEIGHT, R.string.pg_egypt_box, R.string.edit_mini_egypt_box, KikoPrefix.KK_EGYPT_BOX_POSFIX_X, KikoPrefix.KK_EGYPT_BOX_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_ROCK_PLIST_KEY, null, KikoPrefix.KK_EGYPT_ROCK_WIDTH, KikoPrefix.KK_EGYPT_ROCK_HEIGHT, R.string.pg_egypt_rock, R.string.edit_mini_egypt_rock, KikoPrefix.KK_EGYPT_ROCK_POSFIX_X, KikoPrefix.KK_EGYPT_ROCK_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_SARCOPHAGE_PLIST_KEY, null, KikoPrefix.KK_EGYPT_SARCOPHAGE_WIDTH, KikoPrefix.KK_EGYPT_SARCOPHAGE_HEIGHT, R.string.pg_egypt_sarcophage, R.string.edit_mini_egypt_sarcophage, KikoPrefix.KK_EGYPT_SARCOPHAGE_POSFIX_X, KikoPrefix.KK_EGYPT_SARCOPHAGE_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_SCARAB_PLIST_KEY, null, KikoPrefix.KK_EGYPT_SCARAB_WIDTH, KikoPrefix.KK_EGYPT_SCARAB_HEIGHT, R.string.pg_egypt_scarab, R.string.edit_mini_egypt_scarab, KikoPrefix.KK_EGYPT_SCARAB_POSFIX_X, KikoPrefix.KK_EGYPT_SCARAB_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_SCARAB_V_PLIST_KEY, null, KikoPrefix.KK_EGYPT_SCARAB_V_WIDTH, KikoPrefix.KK_EGYPT_SCARAB_V_HEIGHT, R.string.pg_egypt_scarabv, R.string.edit_mini_egypt_scarabv, KikoPrefix.KK_EGYPT_SCARAB_V_POSFIX_X, KikoPrefix.KK_EGYPT_SCARAB_V_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_SPHYNX_H_PLIST_KEY, null, KikoPrefix.KK_EGYPT_SPHYNX_H_WIDTH, KikoPrefix.KK_EGYPT_SPHYNX_H_HEIGHT, R.string.pg_egypt_sphynxh, R.string.edit_mini_egypt_sphynxh, KikoPrefix.KK_EGYPT_SPHYNX_H_POSFIX_X, KikoPrefix.KK_EGYPT_SPHYNX_H_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_SPHYNX_V_PLIST_KEY, null, KikoPrefix.KK_EGYPT_SPHYNX_V_WIDTH, KikoPrefix.KK_EGYPT_SPHYNX_V_HEIGHT, R.string.pg_egypt_sphynxv, R.string.edit_mini_egypt_sphynxv, KikoPrefix.KK_EGYPT_SPHYNX_V_POSFIX_X, KikoPrefix.KK_EGYPT_SPHYNX_V_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_VASE1_PLIST_KEY, null, KikoPrefix.KK_EGYPT_VASE1_WIDTH, KikoPrefix.KK_EGYPT_VASE1_HEIGHT, R.string.pg_egypt_vase1, R.string.edit_mini_egypt_vase1, KikoPrefix.KK_EGYPT_VASE1_POSFIX_X, KikoPrefix.KK_EGYPT_VASE1_POSFIX_Y, 3);
		addKind(anItem, KikoPrefix.KK_EGYPT_VASE2_PLIST_KEY, null, KikoPrefix.KK_EGYPT_VASE2_WIDTH, KikoPrefix.KK_EGYPT_VASE2_HEIGHT, R.string.pg_egypt_vase2, R.string.edit_mini_egypt_vase2, KikoPrefix.KK_EGYPT_VASE2_POSFIX_X, KikoPrefix.KK_EGYPT_VASE2_POSFIX_Y, 3);

		// Walls have only their "draw_" key, on the top-left cell of their footprint.
		addKind(aWall, "wallh", null, KikoPrefix.KK_WALLH_WIDTH, KikoPrefix.KK_WALLH_HEIGHT, R.string.pg_wall_h, R.string.edit_mini_wall_h, dim(R.dimen.KK_WALLH_POSFIX_X), dim(R.dimen.KK_WALLH_POSFIX_Y), 0);
		addKind(aWall, "wallv", null, KikoPrefix.KK_WALLV_WIDTH, KikoPrefix.KK_WALLV_HEIGHT, R.string.pg_wall_v, R.string.edit_mini_wall_v, dim(R.dimen.KK_WALLV_POSFIX_X), dim(R.dimen.KK_WALLV_POSFIX_Y), 0);
		addKind(aWall, "wallx", null, KikoPrefix.KK_WALLX_WIDTH, KikoPrefix.KK_WALLX_HEIGHT, R.string.pg_wall_x, R.string.edit_mini_wall_x, dim(R.dimen.KK_WALLX_POSFIX_X), dim(R.dimen.KK_WALLX_POSFIX_Y), 0);
		addKind(aWall, "wallt0", null, KikoPrefix.KK_WALLT0_WIDTH, KikoPrefix.KK_WALLT0_HEIGHT, R.string.pg_wall_t0, R.string.edit_mini_wall_t0, dim(R.dimen.KK_WALLT0_POSFIX_X), dim(R.dimen.KK_WALLT0_POSFIX_Y), 0);
		addKind(aWall, "wallt90", null, KikoPrefix.KK_WALLT90_WIDTH, KikoPrefix.KK_WALLT90_HEIGHT, R.string.pg_wall_t90, R.string.edit_mini_wall_t90, dim(R.dimen.KK_WALLT90_POSFIX_X), dim(R.dimen.KK_WALLT90_POSFIX_Y), 0);
		addKind(aWall, "wallt180", null, KikoPrefix.KK_WALLT180_WIDTH, KikoPrefix.KK_WALLT180_HEIGHT, R.string.pg_wall_t180, R.string.edit_mini_wall_t180, dim(R.dimen.KK_WALLT180_POSFIX_X), dim(R.dimen.KK_WALLT180_POSFIX_Y), 0);
		addKind(aWall, "wallt270", null, KikoPrefix.KK_WALLT270_WIDTH, KikoPrefix.KK_WALLT270_HEIGHT, R.string.pg_wall_t270, R.string.edit_mini_wall_t270, dim(R.dimen.KK_WALLT270_POSFIX_X), dim(R.dimen.KK_WALLT270_POSFIX_Y), 0);
		addKind(aWall, "walltl", null, KikoPrefix.KK_WALLTL_WIDTH, KikoPrefix.KK_WALLTL_HEIGHT, R.string.pg_wall_tl, R.string.edit_mini_wall_tl, dim(R.dimen.KK_WALLTL_POSFIX_X), dim(R.dimen.KK_WALLTL_POSFIX_Y), 0);
		addKind(aWall, "walltr", null, KikoPrefix.KK_WALLTR_WIDTH, KikoPrefix.KK_WALLTR_HEIGHT, R.string.pg_wall_tr, R.string.edit_mini_wall_tr, dim(R.dimen.KK_WALLTR_POSFIX_X), dim(R.dimen.KK_WALLTR_POSFIX_Y), 0);
		addKind(aWall, "wallbl", null, KikoPrefix.KK_WALLBL_WIDTH, KikoPrefix.KK_WALLBL_HEIGHT, R.string.pg_wall_bl, R.string.edit_mini_wall_bl, dim(R.dimen.KK_WALLBL_POSFIX_X), dim(R.dimen.KK_WALLBL_POSFIX_Y), 0);
		addKind(aWall, "wallbr", null, KikoPrefix.KK_WALLBR_WIDTH, KikoPrefix.KK_WALLBR_HEIGHT, R.string.pg_wall_br, R.string.edit_mini_wall_br, dim(R.dimen.KK_WALLBR_POSFIX_X), dim(R.dimen.KK_WALLBR_POSFIX_Y), 0);

		// Targets, teleporters and kikos take one cell and have no mini icon: the toolbar shows
		// their play sprite.
		int[] targetSprites = { R.string.pg_target_blue, R.string.pg_target_green, R.string.pg_target_purple, R.string.pg_target_orange };
		int[] teleporterSprites = { R.string.pg_teleporter_blue, R.string.pg_teleporter_green, R.string.pg_teleporter_purple, R.string.pg_teleporter_orange };
		int[] kikoSprites = { R.string.pg_kiko_blue_down, R.string.pg_kiko_green_down, R.string.pg_kiko_purple_down, R.string.pg_kiko_orange_down };
		// The same index selects the letter and the sprite, so each kind's letter and sprite
		// always belong together.
		for (int aLoop = 0; aLoop < 4; aLoop++) {
			String aCode = KK_COLOR_CODES.substring(aLoop, aLoop + 1);
			addKind(aTarget, "target", aCode, 1, 1, targetSprites[aLoop], targetSprites[aLoop], dim(R.dimen.KK_TARGET_POSFIX_X), dim(R.dimen.KK_TARGET_POSFIX_Y), 0);
		}
		for (int aLoop = 0; aLoop < 4; aLoop++) {
			// Teleporters use the lower case letter, so a teleporter's value never equals a
			// target's or kiko's value of the same colour.
			String aCode = KK_COLOR_CODES.substring(aLoop, aLoop + 1).toLowerCase();
			addKind(aTarget, "teleporter", aCode, 1, 1, teleporterSprites[aLoop], teleporterSprites[aLoop], dim(R.dimen.KK_TELEPORTER_POSFIX_X), dim(R.dimen.KK_TELEPORTER_POSFIX_Y), 0);
		}
		for (int aLoop = 0; aLoop < 4; aLoop++) {
			String aCode = KK_COLOR_CODES.substring(aLoop, aLoop + 1);
			addKind(aKiko, "starter", aCode, 1, 1, kikoSprites[aLoop], kikoSprites[aLoop], dim(R.dimen.KK_KIKO_POSFIX_X), dim(R.dimen.KK_KIKO_POSFIX_Y), 0);
		}
	}

	/**
	 * The toolbar with one draggable entry per kind on its tab; the pack objects only with their
	 * pack.
	 */
	private void initToolbar() {
		// The toolbar is a child at Z_TOOLBAR, drawn above the grid node, with its origin at the
		// layer's bottom-left.
		toolbar = new KKToolbar();
		toolbar.init();
		toolbar.setDelegate(this);
		toolbar.initWithPriority(ZOrders.KK_TOUCHPRIO_TOOLBAR);
		toolbar.setAnchorPoint(0, 0);
		toolbar.setPosition(0, 0);
		addChild(toolbar, ZOrders.Z_TOOLBAR);

		ArrayList<String> somePacks = MainActivity.unlocked.lvlPacks;
		// Indexed by ObjectKind.pack. Index 0 is always true, so the basic kinds always appear.
		boolean[] havePack = { true, Tools.haveXmassPack(somePacks), Tools.haveMinePack(somePacks), Tools.haveEgyptianPack(somePacks) };
		// A running count per family gives each entry its slot within its tab. Family values must
		// be below 5 to index this array.
		int[] countPerFamily = new int[5];
		for (int anIndex = 0; anIndex < allKinds.size(); anIndex++) {
			ObjectKind aKind = allKinds.get(anIndex);
			if (!havePack[aKind.pack])
				continue;

			KKCustomDraggableObject anObject = new KKCustomDraggableObject();
			anObject.setObjectFamily(aKind.family);
			// Tag 1000 + index marks a toolbar entry of that kind.
			anObject.init(this, KK_TAG_TOOLBAR_OBJECT + anIndex, ZOrders.KK_TOUCHPRIO_TOOLBAR_ITEMS);
			// Example: the third shown kind in a tab, with count 2, is placed at LEFT_BORDER + 2 *
			// (ITEM_WIDTH + ITEM_MARGIN). Kinds skipped for a missing pack take no slot.
			anObject.setPosition(KKToolbar.KK_TOOLBAR_LEFT_BORDER + countPerFamily[aKind.family] * (KKToolbar.KK_TOOLBAR_ITEM_WIDTH + KKToolbar.KK_TOOLBAR_ITEM_MARGIN), 0);
			countPerFamily[aKind.family]++;

			CCNode aTabNode;
			if (aKind.family == KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject)
				aTabNode = toolbar.getWallsNode();
			else if (aKind.family == KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject)
				aTabNode = toolbar.getTargetsNode();
			else if (aKind.family == KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject)
				aTabNode = toolbar.getKikosNode();
			else
				aTabNode = toolbar.getItemsNode();
			toolbar.addObject(anObject, aTabNode);
		}
	}

	private ObjectKind kindOf(KKDraggableObject anObject) {
		// Works for both toolbar (1000 + i) and grid (2000 + i) tags, because both bases are
		// multiples of 1000.
		return allKinds.get(anObject.getTag() % KK_TAG_TOOLBAR_OBJECT);
	}

	private boolean isOnGrid(KKDraggableObject anObject) {
		return anObject.getTag() >= KK_TAG_GRID_OBJECT;
	}

	private String getSpriteName(int anId) {
		// resPref and resPostf wrap the resource name into the asset name for the current display.
		return DisplayManager.resPref + res.getString(anId) + DisplayManager.resPostf;
	}

	/**
	 * Places a new object of the kind at the 0-based cell of its bottom-left corner.
	 */
	private KKCustomDraggableObject addObjectOnGrid(int aKindIndex, int posX, int posY) {
		KKCustomDraggableObject anObject = new KKCustomDraggableObject();
		anObject.setObjectFamily(allKinds.get(aKindIndex).family);
		// The grid tag lets kindOf and isOnGrid recognise the object. It joins allObjects before
		// sortObjects so that it receives a z order.
		anObject.init(this, KK_TAG_GRID_OBJECT + aKindIndex, ZOrders.KK_TOUCHPRIO_ITEMS_GRID_EDITOR);
		anObject.moveObjectOnGridAtPos(posX, posY);
		allObjects.add(anObject);
		sortObjects();
		return anObject;
	}

	/**
	 * Walls under targets under kikos under items, and within a family the lower rows in front,
	 * as the play scene draws them. The z values stay below the shadow and the dragged object.
	 */
	private void sortObjects() {
		// Uses KKCustomDraggableObject's own ordering. Example: with 3 objects the z values become
		// -3, -2 and -1, so placed objects always stay below any child added at z 0 or above.
		Collections.sort(allObjects);
		int aZ = -allObjects.size();
		for (KKCustomDraggableObject anObject : allObjects) {
			// Each object is taken out without cleanup and added back, because its z can only
			// change by re-adding it.
			if (anObject.getParent() == gridNode)
				gridNode.removeChild(anObject, false);
			gridNode.addChild(anObject, aZ++);
		}
	}

	private void removeObjectFromGrid(KKDraggableObject anObject) {
		// Hides the toolbox, takes the node off the grid and removes the touch delegate so the
		// object gets no more touches. Finally it leaves allObjects, the list used for collisions,
		// validation and saving.
		anObject.hideToolbox();
		anObject.removeFromGrid();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(anObject);
		allObjects.remove(anObject);
	}

	private void hideAllToolboxes() {
		for (KKCustomDraggableObject anObject : allObjects)
			anObject.hideToolbox();
	}

	/**
	 * Cells of the grid (1-based column, line pairs) that a background covers; KKGrid.loadGrid puts
	 * a dummy on each of them.
	 */
	private static int[] getProtectedCells(int aBackgroundType) {
		if (aBackgroundType == KK_TYPE_BACKGROUND.kkBackgroundWater)
			return new int[] { 1, 5, 1, 7, 3, 5, 3, 6, 3, 7, 4, 5, 5, 5, 6, 5, 4, 7, 5, 7, 6, 7, 6, 6, 8, 5, 8, 6, 8, 7 };
		if (aBackgroundType == KK_TYPE_BACKGROUND.kkBackgroundMountain)
			return new int[] { 1, 6, 2, 6, 3, 6, 4, 6, 5, 6, 5, 7, 5, 8, 5, 9, 5, 10, 5, 11 };
		if (aBackgroundType == KK_TYPE_BACKGROUND.kkBackgroundXmas2)
			return new int[] { 5, 1, 5, 2, 5, 3, 5, 4, 6, 4, 7, 4, 8, 4 };
		if (aBackgroundType == KK_TYPE_BACKGROUND.kkBackgroundXmas3)
			return new int[] { 1, 6, 2, 6, 3, 6, 4, 6, 5, 6, 6, 6, 6, 7, 6, 8, 6, 9, 6, 10, 6, 11 };
		if (aBackgroundType == KK_TYPE_BACKGROUND.kkBackgroundEgypt2)
			return new int[] { 4, 11, 4, 10, 4, 9, 4, 8, 5, 8, 6, 8, 7, 8, 8, 8 };
		if (aBackgroundType == KK_TYPE_BACKGROUND.kkBackgroundMine2)
			return new int[] { 1, 6, 1, 7, 2, 6, 2, 7, 3, 6, 3, 7, 4, 6, 4, 7, 5, 6, 5, 7, 6, 6, 6, 7, 7, 6, 7, 7, 8, 6, 8, 7 };
		if (aBackgroundType == KK_TYPE_BACKGROUND.kkBackgroundMine3)
			return new int[] { 5, 1, 6, 1, 5, 2, 6, 2, 5, 3, 6, 3, 5, 4, 6, 4, 5, 5, 6, 5, 5, 6, 6, 6, 7, 5, 7, 6, 8, 5, 8, 6 };
		// Any background not listed protects no cell.
		return new int[0];
	}

	/**
	 * Whether an object of aKind may cover the cells from (posX, posY), its 0-based bottom-left
	 * cell: inside the grid, off the background's protected cells (walls excepted, they lie on the
	 * cell edges) and clear of the other objects. Walls only collide with walls, the other
	 * objects with each other.
	 */
	private boolean canPlaceObject(ObjectKind aKind, KKDraggableObject anObject, int posX, int posY) {
		// Example: a 2-wide kind at posX 7 on the 8-wide grid fails, because 7 + 2 > 8.
		if (posX < 0 || posY < 0 || posX + aKind.sizeX > KikoPrefix.KK_GRID_WIDTH || posY + aKind.sizeY > KikoPrefix.KK_GRID_HEIGHT)
			return false;

		boolean isWall = aKind.family == KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject;
		if (!isWall) {
			int[] someCells = getProtectedCells(backgroundType);
			for (int aLoop = 0; aLoop < someCells.length; aLoop += 2) {
				// The pairs are 1-based and positions are 0-based, so both values are decreased by
				// one before the footprint test.
				int aCol = someCells[aLoop] - 1;
				int aLine = someCells[aLoop + 1] - 1;
				if (aCol >= posX && aCol < posX + aKind.sizeX && aLine >= posY && aLine < posY + aKind.sizeY)
					return false;
			}
		}

		// Two rectangles overlap when each starts before the other ends on both axes. Example:
		// objects at x 2 and x 3, both 2 wide, overlap (2 < 5 and 3 < 4); at x 2 and x 4 they do
		// not. Skipping anObject lets an object move onto its own old place.
		for (KKCustomDraggableObject anOther : allObjects) {
			if (anOther != anObject && (anOther.getObjectFamily() == KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject) == isWall
					&& anOther.getPosX() < posX + aKind.sizeX && posX < anOther.getPosX() + anOther.getSizeX()
					&& anOther.getPosY() < posY + aKind.sizeY && posY < anOther.getPosY() + anOther.getSizeY())
				return false;
		}
		return true;
	}

	private void setBackground(int aBackgroundType) {
		backgroundType = aBackgroundType;
		// The old sprite is removed with cleanup before the new one is added at z 0, under the
		// grid node at z 1.
		if (backgroundSprite != null)
			removeChild(backgroundSprite, true);
		backgroundSprite = Tools.getBackgroundSprite(backgroundType);
		backgroundSprite.setAnchorPoint(0, 0);
		backgroundSprite.setPosition(0, 0);
		addChild(backgroundSprite, 0);
	}

	/**
	 * A level can be played when it has a kiko and a target, a kiko for each target colour, and
	 * its teleporters in pairs of one colour.
	 */
	private boolean isLevelValid() {
		// Counters per colour index 0..3, taken from the kind's letter.
		int[] nbKikos = new int[4];
		int[] nbTargets = new int[4];
		int[] nbTeleporters = new int[4];
		int aTotalKikos = 0;
		int aTotalTargets = 0;
		for (KKCustomDraggableObject anObject : allObjects) {
			ObjectKind aKind = kindOf(anObject);
			// Items and walls have no code and play no part in validity.
			if (aKind.code == null)
				continue;
			// toUpperCase maps a teleporter's lower case letter to the same colour index as a
			// target or kiko.
			int aColor = KK_COLOR_CODES.indexOf(aKind.code.toUpperCase());
			if (aKind.family == KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject) {
				nbKikos[aColor]++;
				aTotalKikos++;
			} else if (aKind.key.equals("target")) {
				nbTargets[aColor]++;
				aTotalTargets++;
			} else {
				// A coloured kind that is neither a kiko nor a target is a teleporter.
				nbTeleporters[aColor]++;
			}
		}

		// Example: one blue kiko with a blue and a green target fails, because the green target
		// has no kiko. Three teleporters of one colour also fail. A kiko with no target of its
		// colour is allowed.
		boolean aResult = aTotalKikos > 0 && aTotalTargets > 0;
		for (int aColor = 0; aColor < 4; aColor++) {
			if (nbTargets[aColor] > 0 && nbKikos[aColor] == 0)
				aResult = false;
			if (nbTeleporters[aColor] != 0 && nbTeleporters[aColor] != 2)
				aResult = false;
		}
		return aResult;
	}

	/**
	 * Takes the first "mylevel-NNNNNN.plist" name not in use.
	 */
	private String getFreeFilename() {
		// Counts up from 1 on every call, so a gap left by a deleted level is filled first.
		// Example: with 1 and 2 taken, 3 is used, padded to six digits by %06d.
		int aNumber = 1;
		while (MainActivity.mainActivityContext.getFileStreamPath(String.format("%s%06d.plist", KikoPrefix.KK_MYLEVEL_FILENAME_PREFIX, aNumber)).exists())
			aNumber++;
		return String.format("%s%06d.plist", KikoPrefix.KK_MYLEVEL_FILENAME_PREFIX, aNumber);
	}

	@SuppressWarnings("unchecked")
	private void loadLevel(String aFilename) {
		HashMap<String, Object> dictionary = null;
		try {
			// Reads from the app's private files. A missing file is only logged; the method then
			// returns early and the editor opens as an empty wood level.
			dictionary = PlistParser.parse(MainActivity.mainActivityContext.openFileInput(aFilename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (dictionary == null)
			return;

		backgroundType = (Integer) dictionary.get(KikoPrefix.KK_GRIDFILE_KEY_BACKGROUND);
		ArrayList<ArrayList<HashMap<String, Object>>> anArray = (ArrayList<ArrayList<HashMap<String, Object>>>) dictionary.get(KikoPrefix.KK_GRIDFILE_KEY_GRID);

		// The first row of the file is the top line, 11; an object is written on the top-left cell
		// of its footprint.
		int numLine = KikoPrefix.KK_GRID_HEIGHT;
		for (ArrayList<HashMap<String, Object>> aLineArray : anArray) {
			int numCol = 0;
			for (HashMap<String, Object> aCell : aLineArray) {
				numCol++;
				// Every kind is tested against every cell, so one cell can yield several objects,
				// such as a wall and an item.
				for (int anIndex = 0; anIndex < allKinds.size(); anIndex++) {
					ObjectKind aKind = allKinds.get(anIndex);
					boolean isThere;
					// A coloured kind matches only when the cell's value under its key equals its
					// own letter. Items and walls match on a true "draw_" key, so the plain key
					// that an item writes on each covered cell does not place it twice.
					if (aKind.code != null)
						isThere = aKind.code.equals(aCell.get(aKind.key));
					else
						isThere = Boolean.TRUE.equals(aCell.get("draw_" + aKind.key));
					if (isThere && numLine - aKind.sizeY >= 0)
						addObjectOnGrid(anIndex, numCol - 1, numLine - aKind.sizeY);
				}
			}
			numLine--;
		}
	}

	/**
	 * Writes the level as an XML plist: "background", "bestmoves", "grid" (11 rows of 8 cells, top
	 * row first) and "version", one tab-indented entry a line, the root dict closing last.
	 */
	private void saveLevel(String aFilename) {
		try {
			// MODE_PRIVATE replaces any existing file of that name.
			Writer aWriter = new OutputStreamWriter(MainActivity.mainActivityContext.openFileOutput(aFilename, Context.MODE_PRIVATE), "UTF-8");
			aWriter.write(levelText());
			aWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String levelText() {
		// Each cell gathers its key and value lines in a StringBuilder, so several objects can
		// write into one cell. A cell left null becomes an empty dict.
		StringBuilder[][] someCells = new StringBuilder[KikoPrefix.KK_GRID_HEIGHT][KikoPrefix.KK_GRID_WIDTH];
		for (KKCustomDraggableObject anObject : allObjects) {
			// Example: a 1x2 item at posY 9 gets file row 11 - (9 + 2) = 0, the first row, which
			// is the inverse of loadLevel.
			ObjectKind aKind = kindOf(anObject);
			// file row of the top line of the object, and its left column
			int aRow = KikoPrefix.KK_GRID_HEIGHT - (anObject.getPosY() + aKind.sizeY);
			int aCol = anObject.getPosX();
			if (aKind.code != null) {
				// A target, teleporter or kiko writes one entry on its single cell.
				addCellEntry(someCells, aRow, aCol, aKind.key, "<string>" + aKind.code + "</string>");
			} else {
				// Example: a 2x2 item at file row 3, column 4 writes "draw_" on (3,4) and its
				// plain key on (3,4), (3,5), (4,4) and (4,5). File rows grow downward, so aRow +
				// aLoopY covers the lines below the top line.
				addCellEntry(someCells, aRow, aCol, "draw_" + aKind.key, "<true/>");
				// an item blocks every cell it covers; a wall only has its "draw_" key
				if (aKind.family == KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject)
					for (int aLoopY = 0; aLoopY < aKind.sizeY; aLoopY++)
						for (int aLoopX = 0; aLoopX < aKind.sizeX; aLoopX++)
							addCellEntry(someCells, aRow + aLoopY, aCol + aLoopX, aKind.key, "<true/>");
			}
		}

		StringBuilder aString = new StringBuilder();
		aString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		aString.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
		aString.append("<plist version=\"1.0\">\n<dict>\n");
		aString.append("\t<key>" + KikoPrefix.KK_GRIDFILE_KEY_BACKGROUND + "</key>\n\t<integer>" + backgroundType + "</integer>\n");
		// A new or changed level always starts with a best of 0 moves.
		aString.append("\t<key>" + KikoPrefix.KK_GRIDFILE_KEY_BESTMOVES + "</key>\n\t<integer>0</integer>\n");
		aString.append("\t<key>" + KikoPrefix.KK_GRIDFILE_KEY_GRID + "</key>\n\t<array>\n");
		for (int aRow = 0; aRow < KikoPrefix.KK_GRID_HEIGHT; aRow++) {
			aString.append("\t\t<array>\n");
			for (int aCol = 0; aCol < KikoPrefix.KK_GRID_WIDTH; aCol++) {
				// Empty cells still get a dict, so every row keeps 8 entries and each column keeps
				// its index.
				if (someCells[aRow][aCol] == null)
					aString.append("\t\t\t<dict/>\n");
				else
					aString.append("\t\t\t<dict>\n").append(someCells[aRow][aCol]).append("\t\t\t</dict>\n");
			}
			aString.append("\t\t</array>\n");
		}
		aString.append("\t</array>\n");
		aString.append("\t<key>" + KikoPrefix.KK_GRIDFILE_KEY_VERSION + "</key>\n\t<integer>" + KikoPrefix.KK_GRIDFILE_VERSION + "</integer>\n");
		aString.append("</dict>\n</plist>\n");
		return aString.toString();
	}

	private void addCellEntry(StringBuilder[][] someCells, int aRow, int aCol, String aKey, String aValue) {
		// The buffer is created on first use; a cell that stays null is written as an empty dict.
		if (someCells[aRow][aCol] == null)
			someCells[aRow][aCol] = new StringBuilder();
		someCells[aRow][aCol].append("\t\t\t\t<key>" + aKey + "</key>\n\t\t\t\t" + aValue + "\n");
	}

	/**
	 * The level selector's thumbnails of a my level, "<basename>.png" and "<basename>@2x.png": the
	 * grid with one plain rectangle per object.
	 */
	private void saveThumbnails(String aFilename) {
		// Strips the 6 characters of ".plist"; for example, "mylevel-000003.plist" gives
		// "mylevel-000003".
		String aBasename = aFilename.substring(0, aFilename.length() - 6);
		// Cells of 6 and 9 pixels give images of 48x66 and 72x99 for the 8x11 grid.
		saveThumbnail(aBasename + ".png", 6);
		saveThumbnail(aBasename + "@2x.png", 9);
	}

	private void saveThumbnail(String aFilename, int aCellSize) {
		Bitmap aBitmap = Bitmap.createBitmap(KikoPrefix.KK_GRID_WIDTH * aCellSize, KikoPrefix.KK_GRID_HEIGHT * aCellSize, Bitmap.Config.ARGB_8888);
		Canvas aCanvas = new Canvas(aBitmap);
		aCanvas.drawColor(Color.rgb(214, 186, 140));
		Paint aPaint = new Paint();
		// In the same order as KK_COLOR_CODES, so the letter's index picks the colour.
		int[] someColors = { Color.BLUE, Color.GREEN, Color.MAGENTA, Color.rgb(255, 140, 0) };
		for (KKCustomDraggableObject anObject : allObjects) {
			ObjectKind aKind = kindOf(anObject);
			if (aKind.code != null)
				aPaint.setColor(someColors[KK_COLOR_CODES.indexOf(aKind.code.toUpperCase())]);
			else if (aKind.family == KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject)
				aPaint.setColor(Color.DKGRAY);
			else
				aPaint.setColor(Color.rgb(120, 72, 30));
			// Bitmap y grows downward, so the rectangle's top is (11 - posY - sizeY) cells down.
			// Example: a 1x1 object at posY 0 fills from 10 to 11 cells down, the bottom line.
			aCanvas.drawRect(anObject.getPosX() * aCellSize, (KikoPrefix.KK_GRID_HEIGHT - anObject.getPosY() - aKind.sizeY) * aCellSize,
					(anObject.getPosX() + aKind.sizeX) * aCellSize, (KikoPrefix.KK_GRID_HEIGHT - anObject.getPosY()) * aCellSize, aPaint);
		}
		try {
			OutputStream anOutput = MainActivity.mainActivityContext.openFileOutput(aFilename, Context.MODE_PRIVATE);
			aBitmap.compress(Bitmap.CompressFormat.PNG, 100, anOutput);
			anOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// the level selector caches thumbnails under their file name
		CCTextureCache.sharedTextureCache().removeTexture(aFilename);
	}

	private void showDialog(int aTag) {
		KKDialog aDialog = new KKDialog();
		aDialog.init(this, aTag, ZOrders.KK_TOUCHPRIO_DIALOG_CREATE);
		// z 10000 keeps the dialog above the toolbar and grid. closeDialog later finds it as a
		// child by the same tag.
		addChild(aDialog, 10000);
		aDialog.show();
	}

	private void closeDialog(int aTag) {
		KKDialog aDialog = (KKDialog) getChildByTag(aTag);
		// Does nothing when no child has that tag.
		if (aDialog != null)
			aDialog.closeDialog();
	}

	/*
	 * KKDraggableObjectProtocol
	 */

	public boolean dragObject(KKDraggableObject anObject, MotionEvent aTouch) {
		// On the down event of any object, the other objects' toolboxes close. Returning true lets
		// the drag go on.
		if (aTouch.getAction() == MotionEvent.ACTION_DOWN) {
			for (KKCustomDraggableObject anOther : allObjects)
				if (anOther != anObject)
					anOther.hideToolbox();
		}
		return true;
	}

	public void didStartDragObject(KKDraggableObject anObject) {
		// A placed object hides while its copy follows the finger. draggedObject tells
		// getTunedPositionOnObject to centre that copy as well.
		anObject.hideToolbox();
		if (isOnGrid(anObject)) {
			draggedObject = anObject;
			anObject.setVisible(false);
		}
	}

	public void didEndDragObject(KKDraggableObject anObject) {
		if (isOnGrid(anObject)) {
			draggedObject = null;
			anObject.setVisible(true);
			// A non-negative drag cell means a valid drop. The object moves there and is sorted
			// again, because its line may have changed.
			if (anObject.getDragPosX() >= 0) {
				anObject.moveObjectOnGridAtPos(anObject.getDragPosX(), anObject.getDragPosY());
				sortObjects();
			} else {
				anObject.removeShadowFromGrid();
				anObject.removeObjectFromGrid();
			}
		} else {
			// A toolbar entry never lands itself: a grid object of its kind (tag minus 1000) is
			// made at the drop cell. The entry's shadow and object are taken off the grid whether
			// or not the drop was valid.
			if (anObject.getDragPosX() >= 0)
				addObjectOnGrid(anObject.getTag() - KK_TAG_TOOLBAR_OBJECT, anObject.getDragPosX(), anObject.getDragPosY());
			anObject.removeShadowFromGrid();
			anObject.removeObjectFromGrid();
		}
	}

	public void didSelectDragObject(KKDraggableObject anObject) {
		// Tapping a placed object toggles its toolbox and closes any other open one first. Toolbar
		// entries ignore taps.
		if (isOnGrid(anObject)) {
			if (anObject.isToolboxVisible()) {
				anObject.hideToolbox();
			} else {
				hideAllToolboxes();
				anObject.showToolboxAtPos(0, anObject.getContentSize().height);
			}
		}
	}

	public boolean canDragObject(KKDraggableObject anObject, int posX, int posY) {
		// The object passes itself, so its own current place does not count as a collision.
		return canPlaceObject(kindOf(anObject), anObject, posX, posY);
	}

	public CCNode getGridNodeForDragObject(KKDraggableObject anObject) {
		return gridNode;
	}

	public KKDraggableObjectShadow getShadowNodeForDragObject(KKDraggableObject anObject) {
		ObjectKind aKind = kindOf(anObject);
		KKDraggableObjectShadow aShadow = new KKDraggableObjectShadow();
		// KKDraggableObject measures the footprint on the shadow's size.
		aShadow.setContentSize(aKind.sizeX * cellWidth, aKind.sizeY * cellHeight);
		// The shadow's size is the footprint; for example, a 2x1 kind gets 2 * cellWidth by
		// cellHeight.
		drawDragShadow(aShadow);
		return aShadow;
	}

	public CCNode getRealObjectNodeForDragObject(KKDraggableObject anObject) {
		return CCSprite.sprite(getSpriteName(kindOf(anObject).spriteId));
	}

	public KKDraggableObjectToolbox getToolboxForDragObject(KKDraggableObject anObject) {
		KKDraggableObjectToolbox aToolbox = new KKDraggableObjectToolbox();
		aToolbox.init();
		// Toolbar entries get an empty toolbox. Placed objects get the single delete item that
		// didTouchToolboxItem acts on.
		if (isOnGrid(anObject))
			aToolbox.addItem(KKDraggableObjectToolboxItem.toolboxItemWithImageName(getSpriteName(R.string.edit_button_delete)), 0, 0);
		return aToolbox;
	}

	public CCNode getGrabNodeForDragObject(KKDraggableObject anObject) {
		ObjectKind aKind = kindOf(anObject);
		// Toolbar entries are grabbed as their mini icon, placed objects as their full sprite.
		return CCSprite.sprite(getSpriteName(isOnGrid(anObject) ? aKind.spriteId : aKind.iconId));
	}

	public ArrayList<Float> getGridSizeForDragObject(KKDraggableObject anObject) {
		// Returned in this order: cell width, cell height, column count, line count, then the grid
		// node's x and y.
		ArrayList<Float> anArray = new ArrayList<Float>();
		anArray.add(cellWidth);
		anArray.add(cellHeight);
		anArray.add((float) KikoPrefix.KK_GRID_WIDTH);
		anArray.add((float) KikoPrefix.KK_GRID_HEIGHT);
		anArray.add(gridNode.getPosition().x);
		anArray.add(gridNode.getPosition().y);
		return anArray;
	}

	public ArrayList<Integer> getSizeForDragObject(KKDraggableObject anObject) {
		ArrayList<Integer> anArray = new ArrayList<Integer>();
		anArray.add(kindOf(anObject).sizeX);
		anArray.add(kindOf(anObject).sizeY);
		return anArray;
	}

	/**
	 * Placed, the object's bottom-left corner is its footprint's plus this offset: the sprite
	 * hangs from the footprint's top-left corner shifted by the kind's offset, as in the play
	 * scene, or is centred on its cell for targets, teleporters and kikos. While dragged, the
	 * sprite is centred on the finger; the offset then keeps it over the shadow.
	 */
	public CGSize getTunedPositionOnObject(KKDraggableObject anObject) {
		ObjectKind aKind = kindOf(anObject);
		CGSize aSize = (isOnGrid(anObject) ? anObject.getGrabNode() : anObject.getObjectNode()).getContentSize();
		float aWidth = aKind.sizeX * cellWidth;
		float aHeight = aKind.sizeY * cellHeight;
		float posX;
		float posY;
		if (aKind.code != null) {
			// Example: a 40x40 cell with a 30x30 sprite and zero offsets gives (5, 5), which
			// centres the sprite on the cell.
			posX = (aWidth - aSize.width) / 2 + aKind.posFixX;
			posY = (aHeight - aSize.height) / 2 + aKind.posFixY;
		} else {
			posX = aKind.posFixX;
			// Example: footprint height 80, sprite height 100 and posFixY 0 give -20. The sprite's
			// top then meets the footprint's top and the sprite hangs below it.
			posY = aHeight + aKind.posFixY - aSize.height;
		}
		// Example: a sprite 30 wide on a 40-wide footprint shifts by -5, because the dragged
		// sprite is centred on the finger rather than anchored at its corner.
		if (!isOnGrid(anObject) || anObject == draggedObject) {
			posX += (aSize.width - aWidth) / 2;
			posY += (aSize.height - aHeight) / 2;
		}
		return CGSize.make(posX, posY);
	}

	/**
	 * The engine does not call draw, so the shadow gets its plain colour as a child sprite.
	 */
	public void drawDragShadow(KKDraggableObjectShadow aShadow) {
		// The sprite is built once per shadow; later calls find the child and do nothing.
		if (aShadow.getChildren() == null || aShadow.getChildren().isEmpty()) {
			// At least 1x1, because a bitmap cannot be created with a zero side.
			int aWidth = Math.max(1, (int) aShadow.getContentSize().width);
			int aHeight = Math.max(1, (int) aShadow.getContentSize().height);
			Bitmap aBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
			aBitmap.eraseColor(Color.argb(120, 255, 255, 255));
			// The key holds the size, so shadows of the same size get the same key.
			CCSprite aSprite = CCSprite.sprite(aBitmap, "edit_shadow_" + aWidth + "x" + aHeight);
			aSprite.setAnchorPoint(0, 0);
			aSprite.setPosition(0, 0);
			aShadow.addChild(aSprite);
		}
	}

	public void didTouchToolboxItem(KKDraggableObjectToolboxItem anItem, KKDraggableObject aDraggableObject) {
		// the toolbox has one item: delete
		removeObjectFromGrid(aDraggableObject);
	}

	/*
	 * KKButtonProtocol
	 */

	public void touchBegan(KKButton aButton, MotionEvent event) {
	}

	public void touchMoved(KKButton aButton, MotionEvent event) {
	}

	public void touchEnded(KKButton aButton, MotionEvent event) {
	}

	public void touchUpInside(KKButton aButton) {
		Tools.playDenshionSound(R.raw.pop_button);
		int aTag = aButton.getTag();

		// Every button of the editor and of its dialogs ends here and is told apart by its tag.
		if (aTag == tags.kkTagButtonMenu) {
			Tools.replaceScene(0, null, null, null);
		} else if (aTag == tags.kkTagButtonChangeBackground) {
			showDialog(tags.kkTagDialogBackground);
		} else if (aTag == tags.kkTagButtonDone) {
			// Done validates first; an invalid level only gets the problem dialog.
			if (isLevelValid())
				showDialog(tags.kkTagDialogCreate);
			else
				showDialog(tags.kkTagDialogProblem);
		} else if (aTag == tags.kkTagButtonWelcomeOk) {
			closeDialog(tags.kkTagDialogWelcome);
		} else if (aTag == tags.kkTagButtonProblemOk) {
			closeDialog(tags.kkTagDialogProblem);
		} else if (aTag == tags.kkTagButtonCreateClose) {
			closeDialog(tags.kkTagDialogCreate);
		} else if (aTag == tags.kkTagButtonBackgroundClose) {
			closeDialog(tags.kkTagDialogBackground);
		} else if (aTag == tags.kkTagButtonTest) {
			// The test plays a copy; the play scene's Modify brings both names back here.
			if (saveFilename == null)
				saveFilename = getFreeFilename();
			// A new level reserves its file name before testing, so the test and a later Create
			// use the same name.
			String aTestFilename = res.getString(R.string.testFilename);
			// The test plays a file with the fixed testFilename name, never saveFilename, so
			// testing leaves the saved level as it was.
			saveLevel(aTestFilename);
			Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneTest, aTestFilename, saveFilename);
		} else if (aTag == tags.kkTagButtonCreate) {
			// Same reservation as for Test, for a level created without testing.
			if (saveFilename == null)
				saveFilename = getFreeFilename();
			saveLevel(saveFilename);
			saveThumbnails(saveFilename);
			// A best move belongs to the level it solved: the opened level's (the test copy's after
			// a test) goes with it unchanged, and none is left to a changed one.
			String aBestmove = saveFilename.substring(0, saveFilename.length() - 6) + ".bestmove";
			// loadedLevel is null for a new level, so the comparison fails and any best-move file
			// already at the new name is deleted.
			if (levelText().equals(loadedLevel))
				MainActivity.mainActivityContext.getFileStreamPath(loadFilename.substring(0, loadFilename.length() - 6) + ".bestmove").renameTo(MainActivity.mainActivityContext.getFileStreamPath(aBestmove));
			else
				MainActivity.mainActivityContext.deleteFile(aBestmove);
			Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, KK_MODE_SELECTOR.kkModeMyLevels, null);
		} else if (aTag >= tags.kkTagButtonBackgroundWood && aTag <= tags.kkTagButtonBackgroundGrass) {
			// Button tags 10 to 14 index BACKGROUND_CHOICES 0 to 4; for example, tag 12 picks
			// water. The loop below walks a copy of allObjects because removeObjectFromGrid
			// removes from it. Walls skip the protected cells, so only items and coloured kinds
			// are removed this way.
			setBackground(BACKGROUND_CHOICES[aTag - tags.kkTagButtonBackgroundWood]);
			// objects left on cells the new background protects are taken away
			for (KKCustomDraggableObject anObject : new ArrayList<KKCustomDraggableObject>(allObjects))
				if (!canPlaceObject(kindOf(anObject), anObject, anObject.getPosX(), anObject.getPosY()))
					removeObjectFromGrid(anObject);
			closeDialog(tags.kkTagDialogBackground);
		}
	}

	public void didFinishShowingToolbar(KKToolbar theToolbar) {
	}

	public void didFinishHidingToolbar(KKToolbar theToolbar) {
	}

	/*
	 * KKDialogProtocol
	 */

	public void touchBegan(KKDialog dialog, MotionEvent event) {
	}

	public void touchMoved(KKDialog dialog, MotionEvent event) {
	}

	public void touchEnded(KKDialog dialog, MotionEvent event) {
	}

	public CCNode getBackgroundForDialog(KKDialog aDialog) {
		CGSize aSize;
		CCNode aNode = CCNode.node();
		CCSprite aSprite;

		aSize = CCDirector.sharedDirector().winSize();
		aNode.setAnchorPoint(CGPoint.ccp(0, 0));
		aNode.setPosition(CGPoint.ccp(0, 0));
		aNode.setContentSize(aSize);

		aSprite = CCSprite.sprite(res.getString(R.string.global_dialog_background));
		aSprite.setContentSize(aNode.getContentSize());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 0));
		aSprite.setPosition(CGPoint.ccp(0, 0));
		// The background is scaled to 1.5 so it covers more than the window-sized node.
		aSprite.setScale(1.5f);
		aNode.addChild(aSprite);

		return aNode;
	}

	private void addDialogSprite(CCNode aNode, int anId, float posX, float posY) {
		CCSprite aSprite = CCSprite.sprite(getSpriteName(anId));
		aSprite.setAnchorPoint(0, 1);
		aSprite.setPosition(DisplayManager.factor * posX, DisplayManager.factor * posY);
		aNode.addChild(aSprite);
	}

	private void addDialogButton(CCNode aNode, int anId, int aRolloverId, int aTag, float posX, float posY) {
		KKButton aButton = new KKButton();
		// A rollover id of 0 builds a single-image button. Every dialog button gets priority
		// -1001.
		if (aRolloverId != 0)
			aButton.init(getSpriteName(anId), getSpriteName(aRolloverId), this, -1001);
		else
			aButton.init(getSpriteName(anId), this, -1001);
		aButton.setTag(aTag);
		aButton.setAnchorPoint(0, 1);
		aButton.setPosition(DisplayManager.factor * posX, DisplayManager.factor * posY);
		aNode.addChild(aButton);
	}

	public CCNode getDialog(KKDialog aDialog) {
		CCNode retour = CCSprite.node();
		CGSize aSize = CCDirector.sharedDirector().winSize();
		CCSprite aSprite = CCSprite.sprite(getSpriteName(R.string.popup_background));
		// The popup is sized and centred on the window height plus DisplayManager.height_offset,
		// and the popup sprite is centred in it.
		retour.setContentSize(aSize.width, aSize.height + DisplayManager.height_offset);
		retour.setAnchorPoint(0.5f, 0.5f);
		retour.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset) / 2);
		aSprite.setAnchorPoint(0.5f, 0.5f);
		aSprite.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset) / 2);
		retour.addChild(aSprite);

		int aTag = aDialog.getTag();
		if (aTag == tags.kkTagDialogWelcome) {
			addDialogSprite(retour, R.string.edit_welcome_title, 50, 323);
			addDialogSprite(retour, R.string.edit_welcome_text, 43, 288);
			addDialogButton(retour, R.string.edit_button_ok, R.string.edit_button_ok_rollover, tags.kkTagButtonWelcomeOk, 130, 160);
		} else if (aTag == tags.kkTagDialogProblem) {
			addDialogSprite(retour, R.string.edit_pb_title, 50, 323);
			addDialogSprite(retour, R.string.edit_pb_text, 43, 288);
			addDialogButton(retour, R.string.edit_button_ok, R.string.edit_button_ok_rollover, tags.kkTagButtonProblemOk, 130, 160);
		} else if (aTag == tags.kkTagDialogCreate) {
			addDialogSprite(retour, R.string.edit_quit_create_title, 50, 323);
			addDialogSprite(retour, R.string.edit_text_create, 43, 288);
			addDialogButton(retour, R.string.edit_quit_button_test, R.string.edit_quit_button_test_rollover, tags.kkTagButtonTest, 40, 180);
			addDialogButton(retour, R.string.edit_quit_button_create, R.string.edit_quit_button_create_rollover, tags.kkTagButtonCreate, 165, 180);
			addDialogButton(retour, R.string.popup_button_close, 0, tags.kkTagButtonCreateClose, 276, 346);
		} else if (aTag == tags.kkTagDialogBackground) {
			int[] someButtons = { R.string.edit_button_bg_wood, R.string.edit_button_bg_lava, R.string.edit_button_bg_water, R.string.edit_button_bg_rock, R.string.edit_button_bg_grass };
			// Three buttons per row, 85 apart, with rows 100 apart. Example: index 3 lands at (40,
			// 200), first in the second row, and index 4 at (125, 200).
			for (int aLoop = 0; aLoop < someButtons.length; aLoop++)
				addDialogButton(retour, someButtons[aLoop], 0, tags.kkTagButtonBackgroundWood + aLoop, 40 + (aLoop % 3) * 85, 300 - (aLoop / 3) * 100);
			addDialogButton(retour, R.string.popup_button_close, 0, tags.kkTagButtonBackgroundClose, 276, 346);
		}
		return retour;
	}

	/**
	 * The backgrounds the chooser offers, in the order of its buttons: wood, lava (the temple),
	 * water, rock (the mountain) and grass.
	 */
	private static final int[] BACKGROUND_CHOICES = { KK_TYPE_BACKGROUND.kkBackgroundWood, KK_TYPE_BACKGROUND.kkBackgroundTemple,
			KK_TYPE_BACKGROUND.kkBackgroundWater, KK_TYPE_BACKGROUND.kkBackgroundMountain, KK_TYPE_BACKGROUND.kkBackgroundGrass };

	/**
	 * Tags of the editor's buttons and dialogs.
	 */
	static class tags {
		public static int kkTagButtonMenu = 1;
		public static int kkTagButtonChangeBackground = 2;
		public static int kkTagButtonDone = 3;
		public static int kkTagButtonWelcomeOk = 4;
		public static int kkTagButtonProblemOk = 5;
		public static int kkTagButtonTest = 6;
		public static int kkTagButtonCreate = 7;
		public static int kkTagButtonCreateClose = 8;
		public static int kkTagButtonBackgroundClose = 9;
		/**
		 * Tags 10 through 14 must stay consecutive and in step with BACKGROUND_CHOICES and with
		 * the button list in getDialog, because touchUpInside only tests the range.
		 */
		public static int kkTagButtonBackgroundWood = 10;
		public static int kkTagButtonBackgroundGrass = 14;

		/**
		 * Dialogs are children of this layer, like the top buttons tagged 1 to 3. Starting at 101
		 * keeps their tags apart, so getChildByTag finds the dialog.
		 */
		public static int kkTagDialogWelcome = 101;
		public static int kkTagDialogProblem = 102;
		public static int kkTagDialogCreate = 103;
		public static int kkTagDialogBackground = 104;
	}
}
