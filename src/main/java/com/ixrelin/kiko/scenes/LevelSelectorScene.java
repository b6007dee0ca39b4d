/*
 * Builds a level-selection screen as a cocos2d layer: a paged grid of level thumbnails inside a
 * horizontally scrolling node, a menu button and, for the user's own levels, edit, delete and
 * share toggles. A static scene factory creates the layer and calls initialize. initialize draws
 * the fixed images, works out how many levels exist from preset counts, a stored pack total or the
 * saved my-level file list, then calls displayList to build the scroll node. The scroll node gets
 * this layer as its protocol delegate; the layer supplies the grid through
 * getContentNodeForScrollNode and, through fixDragOffsets and fixFinalPosition, keeps scrolling
 * horizontal and snapped to whole screens. Button touches arrive through touchBegan, touchMoved,
 * touchEnded and touchUpInside. These share scrollNode.activeTouch and didMove, so a drag across a
 * thumbnail scrolls the grid instead of opening the level.
 */
package com.ixrelin.kiko.scenes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.LevelDownloadingActivity;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.KKToolbar;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.interfaces.KKScrollNodeProtocol;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.objects.KKScrollNode;
import com.ixrelin.kiko.objects.KKShareLevel;
import com.ixrelin.kiko.playground.PlayLevelScene;
import com.ixrelin.kiko.settings.KikoPrefix;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class LevelSelectorScene extends CCLayer implements
		KKButtonProtocol, KKScrollNodeProtocol {
	
    /**
     * Child tags are the ordinals of these constants, so they run from 0 to 11 and stay below
     * kkTagButtonLevel1 (1000). The first three tag overlay sprites inside each thumbnail button;
     * the rest tag buttons added to this layer. Reordering the constants changes every tag value.
     */
    enum tags {
        kkTagButtonDoEdit,
        kkTagButtonDoDelete,
        kkTagButtonDoShare,
        kkTagButtonMenu, 
        kkTagButtonEdit, 
        kkTagButtonEditActive,
        kkTagButtonDelete, 
        kkTagButtonDeleteActive, 
        kkTagButtonShare, 
        kkTagButtonShareActive, 
        kkTagButtonArrowRight,
        kkTagButtonArrowLeft
	}	
	
    /**
     * Sub-modes of the my-levels screen, held in levselMode. Only play mode launches a level; the
     * other three change what tapping a thumbnail does.
     */
    public class KK_TYPE_LEVSEL_MODE {
        public static final int kkLevSelModePlay = 1;
        public static final int kkLevSelModeEdit = 2;
        public static final int kkLevSelModeDelete = 3;
        public static final int kkLevSelModeShare = 4;
    }
	
	/**
	 * Read once, when the class is initialized, from MainActivity's static field, so
	 * MainActivity.res must already be set when this class is first used.
	 */
	private static Resources res 								= MainActivity.res;
	
	private final int NB_LINES_ON_SCREEN 						= 3;
	private final int NB_COLS_ON_SCREEN 						= 4;
	/**
	 * Twelve thumbnails per page, in three rows of four columns. The page, tag and position
	 * arithmetic below all assumes this grid.
	 */
	private final int NB_ITEMS_ON_PAGE 							= (NB_LINES_ON_SCREEN * NB_COLS_ON_SCREEN);
	/**
	 * Touch priority given to every thumbnail button. The scroll node is given one more than this
	 * (-99) through getTouchEventsPriorityForScrollNode.
	 */
	private final int KK_BUTTON_LEVELS_PRIO 					= -100;
	/**
	 * Tag of the first thumbnail. The level at 0-based index i has tag 1000 + i, so the handlers
	 * get the index by subtracting this value and the 1-based level number by adding 1 to that.
	 */
	private final int kkTagButtonLevel1 						= 1000;
	
	/**
	 * One of the KK_MODE_SELECTOR values. It decides where level counts, thumbnails and unlock
	 * state come from.
	 */
	private int playMode;
	/**
	 * Null unless the screen was made with scene(int, String). It is used for the pack's level
	 * count, its thumbnail folder and its progress lookups.
	 */
	private String packName;
	/**
	 * Saved my-level base names in display order, filled only in my-levels mode. Entry i names the
	 * level whose button has tag 1000 + i.
	 */
	private ArrayList<String> myLevelsFilenames;
	private CGPoint movePreviousPoint;
	/**
	 * Number of levels on screen. Every touch handler uses it as the upper bound of the valid
	 * thumbnail tag range.
	 */
	private int nbTotalItems;
	private int levselMode;
	/**
	 * 1-based level number, set just before the launch animation and read by showNextScene.
	 */
	private int selectedLevel;
	private KKScrollNode scrollNode;
	/**
	 * Set by touchMoved and cleared by touchBegan. While it is true, touchUpInside ignores the
	 * release, so a drag that ends over a thumbnail does not open it.
	 */
	private boolean didMove;
	
	/**
	 * Drag start and end points in this layer's space. Both the button touch handlers and the
	 * scroll node callbacks write them, and fixFinalPosition compares their x values to choose a
	 * snap direction.
	 */
	private CGPoint memoDragStartPoint;
	private CGPoint memoDragEndPoint;

	/**
	 * Entry point for modes without a pack; packName stays null, so any pack lookup receives null.
	 */
	public static CCScene scene(int aMode)
	{
		CCScene scene 								= CCScene.node();
		LevelSelectorScene layer 					= new LevelSelectorScene();
		layer.initialize(aMode, null);
		scene.addChild(layer);
		return scene;
	}
	
	/**
	 * Like scene(int), but keeps the pack name, which pack mode needs for its level count and
	 * thumbnail folder.
	 */
	public static CCScene scene(int aMode, String pack)
	{
		CCScene scene 								= CCScene.node();
		LevelSelectorScene layer 					= new LevelSelectorScene();
		layer.initialize(aMode, pack);
		scene.addChild(layer);
		return scene;
	}
	
	/**
	 * Touch input is enabled before any child exists. initialize must still run to build the
	 * screen, as both factories do.
	 */
	protected LevelSelectorScene()
	{
		super();
		this.setIsTouchEnabled(true);
	}
	
	/**
	 * Builds the fixed images and buttons, sets the counts and builds the grid. It must run once
	 * after construction, because displayList and switchMode read the fields it sets.
	 */
	private void initialize(int aMode, String pack)
	{
		CGSize aSize 								= CCDirector.sharedDirector().displaySize();
		
		playMode									= aMode;
		packName									= pack;
		LevelDownloadingActivity.log("initialize LevelSelectorScene: playMode = " + playMode + " , packName = " + packName);
		
		// The background is anchored by its bottom-left corner at the screen origin. Every image
		// path here is DisplayManager.resPref + resource string + DisplayManager.resPostf.
		CCSprite aSprite							= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_background) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 0);
		aSprite.setPosition(0, 0);
		this.addChild(aSprite);		
		
		// Xmas mode gets no title banner. Every other mode pins it top-centre, raised by the
		// display's height offset.
		if (aMode != KK_MODE_SELECTOR.kkModeXmas)
		{
			aSprite										= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_title) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0.5f, 1);
			aSprite.setPosition(aSize.width / 2, aSize.height + DisplayManager.height_offset);
			this.addChild(aSprite);
		}	
		
		// A subtitle appears only outside Xmas and pack modes. Any mode that is not one of the
		// three difficulties gets the my-levels subtitle.
		if (aMode != KK_MODE_SELECTOR.kkModeXmas && aMode != KK_MODE_SELECTOR.kkModePack)
		{
			if (aMode == KK_MODE_SELECTOR.kkModeEasy)
				aSprite									= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_subtitle_easy) + DisplayManager.resPostf);		
			else if (aMode == KK_MODE_SELECTOR.kkModeMedium)
				aSprite									= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_subtitle_medium) + DisplayManager.resPostf);
			else if (aMode == KK_MODE_SELECTOR.kkModeHard)
				aSprite									= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_subtitle_hard) + DisplayManager.resPostf);
			else
				aSprite									= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_subtitle_mylevels) + DisplayManager.resPostf);
			
			aSprite.setAnchorPoint(0, 1);
			aSprite.setPosition(79 * DisplayManager.factor, (aSize.height - 73) * DisplayManager.factor);
			this.addChild(aSprite);
		}
		
		// The menu button is added in every mode; touchUpInside sends it to scene 0.
		KKButton aButton							= new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.global_button_menu) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.global_button_menu_rollover) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonMenu.ordinal());
		aButton.setAnchorPoint(0, 0);
		aButton.setPosition(0, 0);
		this.addChild(aButton);
		
		// Each mode button is added twice at the same spot, once as an idle image and once as an
		// active image, at x offsets 135, 197 and 259 scaled units. switchMode shows at most one
		// image of each pair and looks all six up by tag, so they must exist before it runs.
		if (aMode == KK_MODE_SELECTOR.kkModeMyLevels)
		{
			aButton									= new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.levsel_button_edit) + DisplayManager.resPostf, this, 0);
			aButton.setTag(tags.kkTagButtonEdit.ordinal());
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(135 * DisplayManager.factor, aSize.height + DisplayManager.height_offset - 400 * DisplayManager.factor);
			this.addChild(aButton);				
			
			aButton									= new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.levsel_button_edit_active) + DisplayManager.resPostf, this, 0);
			aButton.setTag(tags.kkTagButtonEditActive.ordinal());
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(135 * DisplayManager.factor, aSize.height + DisplayManager.height_offset - 400 * DisplayManager.factor);
			this.addChild(aButton);
	
			aButton									= new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.levsel_button_delete) + DisplayManager.resPostf, this, 0);
			aButton.setTag(tags.kkTagButtonDelete.ordinal());
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(197 * DisplayManager.factor, aSize.height + DisplayManager.height_offset - 400 * DisplayManager.factor);
			this.addChild(aButton);			
			
			aButton									= new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.levsel_button_delete_active) + DisplayManager.resPostf, this, 0);
			aButton.setTag(tags.kkTagButtonDeleteActive.ordinal());
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(197 * DisplayManager.factor, aSize.height + DisplayManager.height_offset - 400 * DisplayManager.factor);
			this.addChild(aButton);					
			
			aButton									= new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.levsel_button_share) + DisplayManager.resPostf, this, 0);
			aButton.setTag(tags.kkTagButtonShare.ordinal());
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(259 * DisplayManager.factor, aSize.height + DisplayManager.height_offset - 400 * DisplayManager.factor);
			this.addChild(aButton);				
			
			aButton									= new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.levsel_button_share_active) + DisplayManager.resPostf, this, 0);
			aButton.setTag(tags.kkTagButtonShareActive.ordinal());
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(259 * DisplayManager.factor, aSize.height + DisplayManager.height_offset - 400 * DisplayManager.factor);
			this.addChild(aButton);
		}
		
		// The count, sub-mode and file list are reset before the list is filled, so a new layer
		// starts in play mode.
		nbTotalItems								= 0;
		levselMode									= KK_TYPE_LEVSEL_MODE.kkLevSelModePlay;
		myLevelsFilenames							= null;
		
		// My levels are counted from the saved files. The difficulty modes use fixed counts. Every
		// other mode reads a stored integer whose key is the pack name followed by a suffix
		// resource.
		if (playMode == KK_MODE_SELECTOR.kkModeMyLevels)
			this.fillList();
		else
		{
			if (playMode == KK_MODE_SELECTOR.kkModeEasy)
				nbTotalItems						= KikoPrefix.KK_NB_EASY_LEVELS;
			else if (playMode == KK_MODE_SELECTOR.kkModeMedium)
				nbTotalItems						= KikoPrefix.KK_NB_MEDIUM_LEVELS;
			else if (playMode == KK_MODE_SELECTOR.kkModeHard)
				nbTotalItems						= KikoPrefix.KK_NB_HARD_LEVELS;
			else
				nbTotalItems						= Tools.getInt(pack + res.getString(R.string.pack_totalnb_post));
		}
		
		// The grid is built only after nbTotalItems is final, because the content builder and
		// checkIfLevelExists read it.
		this.displayList();
		
		// Runs after the grid exists, so switchMode can set the thumbnail overlays as well as the
		// mode buttons.
		if (aMode == KK_MODE_SELECTOR.kkModeMyLevels)
			switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModePlay);
	}
	
	/**
	 * Removes the scroll node with cleanup and drops the file list; nbTotalItems is left as it is.
	 * The touch handlers dereference scrollNode, so the caller must call fillList and displayList
	 * again before more touches arrive, as the delete path does.
	 */
	public void purge()
	{
		this.removeChild(scrollNode, true);
		scrollNode									= null;
		myLevelsFilenames							= null;
	}
	
	/**
	 * Reorders the saved my-level names, then reads them. Their count goes both into this layer
	 * and into Tools._nbMyLevels_, which displayList uses to cap the last played level.
	 */
	public void fillList()
	{
    	LevelDownloadingActivity.log("fillList starts");
    	Tools.rearrangeMyLevelsFilenames();
		myLevelsFilenames							= Tools.getMyLevelsFilenames();
		nbTotalItems								= myLevelsFilenames.size();
		Tools._nbMyLevels_							= myLevelsFilenames.size();
		LevelDownloadingActivity.log("nbTotalItems (number of levels) = " + String.valueOf(nbTotalItems));
		if (nbTotalItems <= 0)
			{}
		
	}
	
	/**
	 * Makes a new scroll node one screen wide and 280 scaled units tall, placed 94 scaled units
	 * above the bottom, and scrolls it to the page that holds the last played level.
	 */
	public void displayList()
	{
        LevelDownloadingActivity.log("displayList() starts");
		CGSize aSize 								= CCDirector.sharedDirector().displaySize();
		int lastPlayedLevel							= Tools.getLastPlayedLevel(playMode, packName);
		
		// The stored last played level is capped by the mode's level count: 15 in each difficulty
		// mode, the Xmas count, the my-levels count, or the pack total. For example, a stored 20
		// in easy mode becomes 15, which is on page 2.
		lastPlayedLevel								= Math.min(
														lastPlayedLevel, 
														(playMode == KK_MODE_SELECTOR.kkModeEasy || playMode == KK_MODE_SELECTOR.kkModeMedium || playMode == KK_MODE_SELECTOR.kkModeHard) ? 
															15 : 
															(playMode == KK_MODE_SELECTOR.kkModeXmas ? 
																	KikoPrefix.KK_NB_XMAS_LEVELS : 
																	(playMode == KK_MODE_SELECTOR.kkModeMyLevels ? 
																			Tools._nbMyLevels_ : 
																			Tools.getInt(packName + res.getString(R.string.pack_totalnb_post))
																	)
															)
													);
		
		// Integer division already rounds up here, so this is the 1-based page holding lastPlayedLevel. For
		// example, 13 gives (13 + 11) / 12 = 2 and 12 gives 1. Zero gives page 0, which leaves the
		// scroll at its start.
		int pageNum									= (int) Math.floor((lastPlayedLevel + NB_ITEMS_ON_PAGE - 1) / NB_ITEMS_ON_PAGE);
		KKScrollNode aScrollNode					= new KKScrollNode();
		aScrollNode.init(CGSize.make(aSize.width, 280f * DisplayManager.factor), this);
		// The field is set before the node is added. switchMode and the touch handlers reach the
		// grid through it.
		scrollNode									= aScrollNode;
		aScrollNode.setAnchorPoint(0, 0);
		aScrollNode.setPosition(0, 94f * DisplayManager.factor);
		// Page n begins at x = -(n - 1) node widths, so page 1 needs no scroll.
		if (pageNum > 0)
			aScrollNode.scrollTo(CGPoint.make(-(pageNum - 1) * aScrollNode.getContentSize().width, 0));
		this.addChild(aScrollNode);	
        LevelDownloadingActivity.log("displayList() ends");
	}	
	
	/**
	 * Stores the sub-mode and shows, in each of the three button pairs, the active image when its
	 * mode is current and the idle image otherwise. It is called only in my-levels mode, the only
	 * mode that adds these six buttons.
	 */
	public void switchMode(int newMode)
	{
		levselMode									= newMode;
		this.getChildByTag(tags.kkTagButtonEdit.ordinal()).setVisible(newMode != KK_TYPE_LEVSEL_MODE.kkLevSelModeEdit);
		this.getChildByTag(tags.kkTagButtonEditActive.ordinal()).setVisible(newMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeEdit);
		this.getChildByTag(tags.kkTagButtonDelete.ordinal()).setVisible(newMode != KK_TYPE_LEVSEL_MODE.kkLevSelModeDelete);
		this.getChildByTag(tags.kkTagButtonDeleteActive.ordinal()).setVisible(newMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeDelete);
		this.getChildByTag(tags.kkTagButtonShare.ordinal()).setVisible(newMode != KK_TYPE_LEVSEL_MODE.kkLevSelModeShare);
		this.getChildByTag(tags.kkTagButtonShareActive.ordinal()).setVisible(newMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeShare);
		
		// If the level-editor upgrade entry is missing or false, both edit images are hidden
		// whatever the mode.
		if (MainActivity.unlocked.upgrades.get(res.getString(R.string.upgrade_level_editor_name)) == null || !MainActivity.unlocked.upgrades.get(res.getString(R.string.upgrade_level_editor_name)))	
		{	
			this.getChildByTag(tags.kkTagButtonEdit.ordinal()).setVisible(false);
			this.getChildByTag(tags.kkTagButtonEditActive.ordinal()).setVisible(false);
		}
		
		// When levels exist, each thumbnail shows only the overlay that matches the new mode, so
		// play mode shows none. The cast to KKButton holds because the content builder adds only
		// thumbnail buttons to the root node.
		if (nbTotalItems != 0)
		{
			CCNode aRootNode							= scrollNode.getContentNode();
			for (CCNode subNode: aRootNode.getChildren())
			{
				KKButton aButton						= (KKButton) subNode;
				if (aButton != null)
				{
					aButton.getChildByTag(tags.kkTagButtonDoEdit.ordinal()).setVisible(newMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeEdit);
					aButton.getChildByTag(tags.kkTagButtonDoDelete.ordinal()).setVisible(newMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeDelete);
					aButton.getChildByTag(tags.kkTagButtonDoShare.ordinal()).setVisible(newMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeShare);
				}
			}
		}
	}
	
	/**
	 * Converts a 0-based column counted across all pages and a 0-based row into a 0-based level
	 * index, filling each page row by row. It reports whether that index is below the total.
	 * Example: column 5, row 1 is on page 1, giving 12 + 1×4 + (5 - 4) = 17, which exists only
	 * with at least 18 levels.
	 */
	public boolean checkIfLevelExists(int numColumn, int numLine)
	{
        LevelDownloadingActivity.log("checkIfLevelExists");
		// Integer division already truncates here, so the floor does not change the value.
		int numPage									= (int) Math.floor(numColumn / NB_COLS_ON_SCREEN);
        LevelDownloadingActivity.log("numPage = " + String.valueOf(numPage));
		int numLevel								= (numPage * NB_ITEMS_ON_PAGE) + (numLine * NB_COLS_ON_SCREEN) + (numColumn - numPage * NB_COLS_ON_SCREEN);
        LevelDownloadingActivity.log("numLevel = " + String.valueOf(numLevel));
        LevelDownloadingActivity.log("return numLevel < nbTotalItems : " + String.valueOf(numLevel < nbTotalItems));
		return (numLevel < nbTotalItems);
	}
	
	/**
	 * CCCallFunc calls this by name when the button animation ends. Pack mode copies the pack name
	 * to PlayLevelScene before the loading scene is requested with selectedLevel.
	 */
	public void showNextScene()
	{
		if (playMode == KK_MODE_SELECTOR.kkModePack)
			PlayLevelScene.packName 				= packName;
		
		Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextScenePlay, playMode, selectedLevel);
	}
		
	/**
	 * Handles a button release. A release after a drag over a thumbnail is ignored. Level buttons
	 * are recognised by tag range, other buttons by enum ordinal.
	 */
	@Override
	public void touchUpInside(KKButton aButton) {
		CSLog.d("button on scrolling node", "LevelSelectorScene touchUpInside");
		if (didMove)
			CSLog.d("button on scrolling node", "LevelSelectorScene touchUpInside did move");
		else
		{
			Tools.playDenshionSound(R.raw.pop_button);
			
			// A level button counts only if its index is below the total and, outside my levels,
			// below the last unlocked level. With last unlocked level 3, indexes 0 to 2 (levels 1
			// to 3) react. Tag 1003 matches no branch in the chain, so a tap on level 4 does
			// nothing.
			if (aButton.getTag() >= kkTagButtonLevel1 && aButton.getTag() < (kkTagButtonLevel1 + nbTotalItems) && ((playMode == KK_MODE_SELECTOR.kkModeMyLevels) || (Tools.getLastUnlockedLevel(playMode, packName) > (aButton.getTag() - kkTagButtonLevel1))))
			{
				CSLog.d("button on scrolling node", "LevelSelectorScene touchUpInside level button");
				if (playMode == KK_MODE_SELECTOR.kkModeMyLevels)
				{
					// My-level files are named "mylevel-" plus the stored base name, picked by the
					// index taken from the tag.
					String aBasename			= String.format("%s%s", "mylevel-", myLevelsFilenames.get(aButton.getTag() - kkTagButtonLevel1));
					String aFilename			= aBasename + ".plist";
					
					if (levselMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeEdit)
					{	
						// Edit mode opens the editor through the loading scene with the level's
						// plist and returns before the launch animation.
						Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneEdit2, aFilename, aFilename);
						return;	
					}	
					else if (levselMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeDelete)
					{	
						// Delete mode removes the plist, three thumbnail variants and the
						// best-move file from app-private storage. Only the @i2 image is checked
						// for existence first.
						File file = MainActivity.mainActivityContext.getFileStreamPath(aFilename);
						file.delete();
						aFilename = aBasename + ".png";
						file = MainActivity.mainActivityContext.getFileStreamPath(aFilename);
						file.delete();
						aFilename = aBasename + "@2x.png";
						file = MainActivity.mainActivityContext.getFileStreamPath(aFilename);
						file.delete();
						aFilename = aBasename + "@i2.png";
						file = MainActivity.mainActivityContext.getFileStreamPath(aFilename);
						if (file.exists())
							file.delete();
						file = MainActivity.mainActivityContext.getFileStreamPath(aBasename + ".bestmove");
						file.delete();
						
						// Records the deleted slot as the last played level, so the rebuilt grid
						// scrolls to that page, capped by the new count. The rebuild runs purge,
						// fillList and displayList in that order, because displayList needs the
						// new count and file list.
						Tools.setLastPlayedLevel(KK_MODE_SELECTOR.kkModeMyLevels, aButton.getTag() - kkTagButtonLevel1 + 1, null);
						purge();
				    	fillList();
						displayList();
						// Runs last, once the new thumbnails exist, and returns the screen to play
						// mode.
						switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModePlay);
				        return;
					}	
					else if (levselMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeShare)
					{
						// Share mode first returns to play mode, then adds a share node for the
						// level's plist, centred on the screen.
						CGSize aSize 								= CCDirector.sharedDirector().displaySize();
						switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModePlay);
						KKShareLevel aShareNode						= new KKShareLevel();
						aShareNode.initWithFilename(aFilename);
						aShareNode.setAnchorPoint(0.5f, 0.5f);
						aShareNode.setPosition(aSize.width / 2, aSize.height / 2);
						this.addChild(aShareNode);
			            return;
					}
				}
				
				// The level number is stored before the animation because the CCCallFunc callback
				// takes no arguments and showNextScene reads selectedLevel.
				selectedLevel				= aButton.getTag() - kkTagButtonLevel1 + 1;
				
				// Scales the button to 0.5, then 1.2, then 1.0 in 0.15 s steps, then calls
				// showNextScene by name. Renaming that method breaks the callback.
				aButton.runAction(CCSequence.actions(CCScaleTo.action(0.15f, 0.5f), CCScaleTo.action(0.15f, 1.2f), CCScaleTo.action(0.15f, 1.0f), CCCallFunc.action(this, "showNextScene")));
			}	
			else if (aButton.getTag() == tags.kkTagButtonArrowLeft.ordinal())
				scrollNode.animateScrollByWidth(-scrollNode.getContentSize().width, 0);
			else if (aButton.getTag() == tags.kkTagButtonArrowRight.ordinal())
				scrollNode.animateScrollByWidth(scrollNode.getContentSize().width, 0);
			else if (aButton.getTag() == tags.kkTagButtonMenu.ordinal())
				Tools.replaceScene(0, null, null, null);
			else if (aButton.getTag() == tags.kkTagButtonEdit.ordinal())
				switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModeEdit);
			else if (aButton.getTag() == tags.kkTagButtonEditActive.ordinal())
				switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModePlay);
			else if (aButton.getTag() == tags.kkTagButtonDelete.ordinal())
				switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModeDelete);
			else if (aButton.getTag() == tags.kkTagButtonDeleteActive.ordinal())
				switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModePlay);
			else if (aButton.getTag() == tags.kkTagButtonShare.ordinal())
				switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModeShare);
			else if (aButton.getTag() == tags.kkTagButtonShareActive.ordinal())
				switchMode(KK_TYPE_LEVSEL_MODE.kkLevSelModePlay);
		}			
	}
	
	/**
	 * Only one touch drives the grid at a time. The first touch stores its down time in
	 * scrollNode.activeTouch, and touches with another down time are ignored until touchEnded
	 * resets it to 0. Only thumbnail buttons start a drag and record its start point for
	 * fixFinalPosition.
	 */
	@Override
	public void touchBegan(KKButton aButton, MotionEvent event) {
		CSLog.d("button on scrolling node", "LevelSelectorScene touchBegan");
		if (scrollNode.activeTouch == 0)
		{
			CSLog.d("button on scrolling node", "LevelSelectorScene touchBegan scrollNode.activeTouch == 0");
			scrollNode.activeTouch = event.getDownTime();	
			didMove							= false;
			
			if (aButton.getTag() >= kkTagButtonLevel1 && aButton.getTag() < (kkTagButtonLevel1 + nbTotalItems))
			{
				CSLog.d("button on scrolling node", "LevelSelectorScene touchBegan level button");
				//on garde la position pour contrôler le sens du mouvement pour les gestures de swipe & drag
				memoDragStartPoint				= convertTouchToNodeSpace(event);
				scrollNode.beginDrag(event);
			}
		}
	}
	
	/**
	 * Any move of the active touch over a thumbnail sets didMove, so the following touchUpInside
	 * does nothing, and passes the move to the scroll node.
	 */
	@Override
	public void touchMoved(KKButton aButton, MotionEvent event) {
		CSLog.d("button on scrolling node", "LevelSelectorScene touchMoved");
		if (scrollNode.activeTouch == event.getDownTime())
		{
			CSLog.d("button on scrolling node", "LevelSelectorScene touchMoved scrollNode.activeTouch == event.getDownTime()");
			if (aButton.getTag() >= kkTagButtonLevel1 && aButton.getTag() < (kkTagButtonLevel1 + nbTotalItems))
			{
				CSLog.d("button on scrolling node", "LevelSelectorScene touchMoved level button");

				
				didMove						= true;
				scrollNode.doDrag(event);
			}
		}	
	}

	/**
	 * For a thumbnail, stores the end point used by the snap and ends the drag. activeTouch is
	 * cleared for any button, so the next touch can begin.
	 */
	@Override
	public void touchEnded(KKButton aButton, MotionEvent event) {
		CSLog.d("button on scrolling node", "LevelSelectorScene touchEnded");
		if (scrollNode.activeTouch == event.getDownTime())
		{
			CSLog.d("button on scrolling node", "LevelSelectorScene touchEnded scrollNode.activeTouch == event.getDownTime()");
			if (aButton.getTag() >= kkTagButtonLevel1 && aButton.getTag() < (kkTagButtonLevel1 + nbTotalItems))
			{
				CSLog.d("button on scrolling node", "LevelSelectorScene touchEnded level button");
				memoDragEndPoint			= convertTouchToNodeSpace(event);
				
				scrollNode.endDrag(event);
			}
			
			scrollNode.activeTouch			= 0;
		}
	}
	
	/**
	 * Always tells the scroll node to catch touch events itself.
	 */
	@Override
	public boolean doNodeCatchTouchEventsForScrollNode(KKScrollNode aScrollNode)
	{
		return true;
	}
	
	/**
	 * One more than the thumbnails' priority, which is -99.
	 */
	@Override
	public int getTouchEventsPriorityForScrollNode(KKScrollNode aScrollNode)
	{
		return KK_BUTTON_LEVELS_PRIO + 1;
	}
	
	/**
	 * Builds the whole grid at once as children of one root node, with pages laid side by side.
	 * Column c, counted from 1 across all pages, is on page (c - 1) / 4, and each page adds one
	 * screen width to x. Each button gets a thumbnail, a lock if the level is not unlocked, a
	 * number badge and, in my levels, three overlay sprites.
	 */
	@Override
	public CCNode getContentNodeForScrollNode(KKScrollNode aScrollNode)
	{
        LevelDownloadingActivity.log("getContentNodeForScrollNode starts");
		KKButton aButton						= null;
		String aFilename						= null;
		CCSprite aSprite						= null;
		CGSize aSize 							= CCDirector.sharedDirector().displaySize();
		
		CCNode rootNode							= CCNode.node();
		rootNode.setAnchorPoint(0, 0);
		rootNode.setPosition(0, 0);
	
		String numberPadding					= "";
		int nbLines								= 0;
		int nbCols								= 0;
		int numPage								= 0;
		int nbFullPages							= 0;
		int numLevel							= 0;
		int remainCount							= 0;
		
		nbLines									= NB_LINES_ON_SCREEN;
		
		// Full pages and leftover levels. For example, 30 levels give 2 full pages and 6 left
		// over.
		nbFullPages								= (int) Math.floor(nbTotalItems / NB_ITEMS_ON_PAGE);
        LevelDownloadingActivity.log("nbTotalItems = " + String.valueOf(nbTotalItems));
        LevelDownloadingActivity.log("NB_ITEMS_ON_PAGE = " + String.valueOf(NB_ITEMS_ON_PAGE));
        LevelDownloadingActivity.log("nbFullPages = " + String.valueOf(nbFullPages));
		remainCount								= nbTotalItems % NB_ITEMS_ON_PAGE;
        LevelDownloadingActivity.log("remainCount = " + String.valueOf(remainCount));
		
		// Grid width in columns: four per full page, plus as many columns as the first row of the
		// last page fills, up to four. Continuing the example, 6 left over gives 8 + 4 = 12
		// columns; 2 left over would give 10, and 0 gives no extra column.
		nbCols									= nbFullPages * NB_COLS_ON_SCREEN + ((remainCount >= NB_COLS_ON_SCREEN) ? NB_COLS_ON_SCREEN : 
													   ((remainCount >= (NB_COLS_ON_SCREEN - 1)) ? (NB_COLS_ON_SCREEN - 1) : 
													   ((remainCount >= (NB_COLS_ON_SCREEN - 2)) ? (NB_COLS_ON_SCREEN - 2) : 
													   ((remainCount >= (NB_COLS_ON_SCREEN - 3)) ? (NB_COLS_ON_SCREEN - 3) : 0)))); 		            
        LevelDownloadingActivity.log("nbCols = " + String.valueOf(nbCols));
		
		// Rows form the outer loop and columns the inner one. checkIfLevelExists skips cells past
		// the last level, so with 6 left over, row 2 keeps columns 9 and 10 and row 3 stays empty.
		for (int loopLine = 1; loopLine <= nbLines; loopLine++)
		{
			for (int loopCol = 1; loopCol <= nbCols; loopCol++)
			{
		        LevelDownloadingActivity.log("loopLine = " + String.valueOf(loopLine));
		        LevelDownloadingActivity.log("loopCol = " + String.valueOf(loopCol));
				
				if (!checkIfLevelExists(loopCol - 1, loopLine - 1))
				{
			        LevelDownloadingActivity.log("continue");
					continue;	
				}
				
				numPage							= (int) Math.floor((loopCol - 1) / NB_COLS_ON_SCREEN);
		        LevelDownloadingActivity.log("numPage :" + String.valueOf(numPage));
				// numLevel is 1-based, unlike the 0-based index in checkIfLevelExists. Row 2,
				// column 5 gives 12 + 4 + 1 = 17, and its tag becomes 1016.
				numLevel						= numPage * NB_ITEMS_ON_PAGE + (loopLine - 1) * NB_COLS_ON_SCREEN + (loopCol - numPage * NB_COLS_ON_SCREEN);
		        LevelDownloadingActivity.log("numLevel :" + String.valueOf(numLevel));
			
				if (playMode != KK_MODE_SELECTOR.kkModeXmas)
				{
					aButton						= new KKButton();
					 aButton.init(DisplayManager.resPref + res.getString(R.string.levsel_thumbnail) + DisplayManager.resPostf, LevelSelectorScene.this, KK_BUTTON_LEVELS_PRIO);
				}	
                
				// The height is read before any children are added and becomes the top edge of the
				// my-levels overlays.
				float buttonHeight			= aButton.getContentSize().height;
				aButton.setTag(numLevel + kkTagButtonLevel1 - 1);
				aButton.setAnchorPoint(0.5f, 0.5f);
				// The column within the page chooses an x offset of 12, 86, 160 or 234 scaled
				// units past the page start. loopCol % 4 is 0 for the fourth column, which is why
				// that column takes the else branch. The y value falls from 46 + 2×93 in row 1 to
				// 46 in row 3.
				if ((loopCol  % NB_COLS_ON_SCREEN) == 1)
				{	
			        LevelDownloadingActivity.log("(loopCol % 4) == 1");
					aButton.setPosition(numPage * aSize.width + (aButton.getContentSize().width / 2) + 12 * DisplayManager.factor, (3 - loopLine) * DisplayManager.factor * 93.0f + 46 * DisplayManager.factor);
				}	
				else if ((loopCol  % NB_COLS_ON_SCREEN) == 2)
				{	
					LevelDownloadingActivity.log("(loopCol % 4) == 2");
					aButton.setPosition(numPage * aSize.width + (aButton.getContentSize().width / 2) + 86 * DisplayManager.factor, (3 - loopLine) * DisplayManager.factor * 93.0f + 46 * DisplayManager.factor);
				}	
				else if ((loopCol  % NB_COLS_ON_SCREEN) == 3)
				{	
			        LevelDownloadingActivity.log("(loopCol % 4) == 3");
					aButton.setPosition(numPage * aSize.width + (aButton.getContentSize().width / 2) + 160 * DisplayManager.factor, (3 - loopLine) * DisplayManager.factor * 93.0f + 46 * DisplayManager.factor);
				}	
				else
				{	
			        LevelDownloadingActivity.log("(loopCol % 4) == 4");
					aButton.setPosition(numPage * aSize.width + (aButton.getContentSize().width / 2) + 234 * DisplayManager.factor, (3 - loopLine) * DisplayManager.factor * 93.0f + 46 * DisplayManager.factor);		
				}	
				
				// Built-in thumbnail names use the level number padded to six digits; for example,
				// 17 becomes 000017.
				if (playMode == KK_MODE_SELECTOR.kkModeEasy)
				{
					aFilename 					= res.getString(R.string.easy_levels_path)  + res.getString(R.string.easy_levels_prefix) + String.format("%06d", numLevel) + DisplayManager.resPostf;
				}	
				else if (playMode == KK_MODE_SELECTOR.kkModeMedium)
				{
					aFilename 					= res.getString(R.string.medium_levels_path)  + res.getString(R.string.medium_levels_prefix) + String.format("%06d", numLevel) + DisplayManager.resPostf;
				}	
				else if (playMode == KK_MODE_SELECTOR.kkModeHard)
				{
					aFilename 					= res.getString(R.string.hard_levels_path)  + res.getString(R.string.hard_levels_prefix) + String.format("%06d", numLevel) + DisplayManager.resPostf;
				}	
				else if (playMode == KK_MODE_SELECTOR.kkModeMyLevels)
				{
					LevelDownloadingActivity.log("playMode == KikoTypes.KK_MODE_SELECTOR.kkModeMyLevels");
					// numLevel is 1-based, so the file list is indexed with numLevel - 1.
					aFilename					= String.format("%s%s", "mylevel-", myLevelsFilenames.get(numLevel - 1)) + DisplayManager.resPostf;	
					LevelDownloadingActivity.log("aFilename = " + aFilename);
				}	
				
				aSprite							= null;
				// Pack thumbnails are decoded from the pack's folder in app-private storage,
				// my-levels thumbnails through openFileInput, and other modes load bundled images
				// by name. An IOException only prints its stack trace and leaves aSprite null, so
				// the button is shown without a thumbnail.
				if (playMode == KK_MODE_SELECTOR.kkModePack)
				{
		            try {
			            File file_dir_folder = MainActivity.mainActivityContext.getFilesDir();
			            File file_dir_pack = new File(file_dir_folder, packName);
			            String filename_thumbnail = String.format("level-%6d.png", numLevel);
			            File file_dir_pack_thumbnail = new File(file_dir_pack, filename_thumbnail);
			            FileInputStream fi = new FileInputStream(file_dir_pack_thumbnail);
			            Bitmap bmpThumbnail = BitmapFactory.decodeStream(fi);
			            aSprite = CCSprite.sprite(bmpThumbnail, aFilename);
			            fi.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }

				}
				else if (playMode != KK_MODE_SELECTOR.kkModeMyLevels)
				{
	                //TODO try to add a custom KKSprite for levels that cache the texture
					aSprite 					= CCSprite.sprite(aFilename);
				}	
				else
				{	
					try {
			            LevelDownloadingActivity.log("getting bitmap and making sprite");
						FileInputStream fi = MainActivity.mainActivityContext.openFileInput(aFilename);
						Bitmap bmpThumbnail = BitmapFactory.decodeStream(fi);
						aSprite = CCSprite.sprite(bmpThumbnail, aFilename);
						fi.close();
					} catch (IOException e) {
						e.printStackTrace();
					}						
				}

                if (aSprite != null) {
			        LevelDownloadingActivity.log("aSprite != null");
                    aSprite.setAnchorPoint(0, 0);
                    aSprite.setPosition(9 * DisplayManager.factor, 12 * DisplayManager.factor);
                    aButton.addChild(aSprite);	                    
                } else {
                    LevelDownloadingActivity.log("aSprite == null");
                }
				// A lock is drawn on any level numbered above the last unlocked one. My levels
				// never get a lock.
				if (playMode != KK_MODE_SELECTOR.kkModeMyLevels && Tools.getLastUnlockedLevel(playMode, packName) < numLevel)	
				{	
					aSprite						=  CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_locked) + DisplayManager.resPostf);
					aSprite.setAnchorPoint(0, 0);
					aSprite.setPosition(6 * DisplayManager.factor, 12 * DisplayManager.factor);
					aButton.addChild(aSprite);
				}
				
				
				// The badge image sits behind the number labels added after it.
				aSprite						=  CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_blue_circle) + DisplayManager.resPostf);
				aSprite.setAnchorPoint(0, 0);
				aSprite.setPosition(9 * DisplayManager.factor, 11 * DisplayManager.factor);
				aButton.addChild(aSprite);
				
				// A leading space pads single-digit numbers to two characters.
				numberPadding				= "";
				if (numLevel < 10)
					numberPadding			= " ";
				
				LevelDownloadingActivity.log("making label :" + numberPadding + new Integer(numLevel).toString());
				// The number is drawn twice. A dark-blue copy sits one scaled unit right and down,
				// and the default-coloured copy is added after it so it draws on top.
				CCLabel aLabel				= CCLabel.makeLabel(numberPadding + new Integer(numLevel).toString(), "Helvetica", 10 * DisplayManager.factor);
				aLabel.setColor(new ccColor3B(0, 59, 100));
				aLabel.setAnchorPoint(0.5f, 0.5f);
				aLabel.setPosition(40 * DisplayManager.factor, 17 * DisplayManager.factor);
				aButton.addChild(aLabel);
				
				aLabel						= CCLabel.makeLabel(numberPadding + new Integer(numLevel).toString(), "Helvetica", 10 * DisplayManager.factor);					
				aLabel.setAnchorPoint(0.5f, 0.5f);
				aLabel.setPosition(39 * DisplayManager.factor, 18 * DisplayManager.factor);
				aButton.addChild(aLabel);				
				
				// The three overlays share the button's top-left corner. Their visibility starts
				// from the current levselMode, and switchMode later changes it by tag.
				if (playMode == KK_MODE_SELECTOR.kkModeMyLevels)
				{
					LevelDownloadingActivity.log("making buttons edit, delete, share");
					aSprite					= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_button_do_edit) + DisplayManager.resPostf);
					aSprite.setAnchorPoint(0, 1);
					aSprite.setPosition(0 * DisplayManager.factor, buttonHeight);
					aSprite.setTag(tags.kkTagButtonDoEdit.ordinal());
					aSprite.setVisible(levselMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeEdit);
					aButton.addChild(aSprite);	
					
					aSprite					= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_button_do_delete) + DisplayManager.resPostf);
					aSprite.setAnchorPoint(0, 1);
					aSprite.setPosition(0 * DisplayManager.factor, buttonHeight);
					aSprite.setTag(tags.kkTagButtonDoDelete.ordinal());
					aSprite.setVisible(levselMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeDelete);
					aButton.addChild(aSprite);	

					aSprite					= CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.levsel_button_do_share) + DisplayManager.resPostf);
					aSprite.setAnchorPoint(0, 1);
					aSprite.setPosition(0 * DisplayManager.factor, buttonHeight);
					aSprite.setTag(tags.kkTagButtonDoShare.ordinal());
					aSprite.setVisible(levselMode == KK_TYPE_LEVSEL_MODE.kkLevSelModeShare);
					aButton.addChild(aSprite);	
				}
							
				rootNode.addChild(aButton);					
			}
		}
						
		rootNode.setContentSize(CGSize.make(aSize.width * nbFullPages, aSize.height));
        LevelDownloadingActivity.log("getContentNodeForScrollNode ends");
		return rootNode;
	}
	
	/**
	 * Removes the vertical part of a drag, so the grid only scrolls sideways.
	 */
	@Override
	public CGSize fixDragOffsets(CGSize anOffset, KKScrollNode aScrollNode)
	{
		return CGSize.make(anOffset.width, 0);
	}
	
	/**
	 * Snaps the released x to a whole number of screen widths; y is always 0. The drag direction
	 * (start x against end x) and a 40 scaled-unit threshold choose between truncating the page
	 * quotient and rounding it outward by adding width - 1. Both drag points must be set before
	 * this runs.
	 */
	@Override
	public CGPoint fixFinalPosition(CGPoint anOldPosition, KKScrollNode aScrollNode)
	{
		CGSize aSize 							= CCDirector.sharedDirector().displaySize();
		float deltaVal							= aSize.width;
		float tmpPosX							= anOldPosition.x;
		
		// Si on allait dans le sens des x décroissants lorsque l'on a lâché le touch
		if (memoDragStartPoint.x > memoDragEndPoint.x)
		{
			// Si on n'a pas fait de mouvement de 40 px minimum
			if (Math.abs(memoDragStartPoint.x - memoDragEndPoint.x) < (40 * DisplayManager.factor))
			{
				int numPage					= (int)(tmpPosX / deltaVal);
				tmpPosX						= numPage * deltaVal;
			}	
			else
			{		
				//test s'il y a eu passage de frontière idéale
				int numPage					= (int)((tmpPosX + deltaVal - 1) / deltaVal);
				// Page count rounded up; for example, 30 levels give (30 + 11) / 12 = 3 pages, so
				// numPage is clamped to 0 through 2.
				int nbPages					= (nbTotalItems + NB_ITEMS_ON_PAGE - 1) / NB_ITEMS_ON_PAGE;
				if (numPage >= nbPages)
					numPage					= nbPages - 1;
				if (numPage < 0)
					numPage					= 0;
				tmpPosX						= numPage * deltaVal;
			}	
		}
		else
		{
			// Si on n'a pas fait de mouvement de 40 px minimum
			if (Math.abs(memoDragStartPoint.x - memoDragEndPoint.x) < (40 * DisplayManager.factor))
			{
				int numPage					= (int)((tmpPosX + deltaVal - 1) / deltaVal);
				tmpPosX						= numPage * deltaVal;
			}	
			else
			{		
				//test s'il y a eu passage de frontière idéale
				int numPage					= (int)(tmpPosX / deltaVal);
				if (numPage < 0)
					numPage					= 0;
				tmpPosX						= numPage * deltaVal;
			}
		}
		
		return CGPoint.make(tmpPosX, 0);
	}	
	
	/**
	 * These callbacks overwrite the same drag points that the thumbnail handlers set, converted
	 * into this layer's space.
	 */
	@Override
	public void kkScrollNodeBegan(KKScrollNode aScrollNode, MotionEvent event)
	{
		setMemoDragStartPoint(convertTouchToNodeSpace(event));
	}
	
	@Override
	public void kkScrollNodeEnded(KKScrollNode aScrollNode, MotionEvent event)
	{
		setMemoDragEndPoint(convertTouchToNodeSpace(event));
	}

	/**
	 * The toolbar callbacks required by the protocol have empty bodies.
	 */
	@Override
	public void didFinishHidingToolbar(KKToolbar kkToolbar) {	
	}

	@Override
	public void didFinishShowingToolbar(KKToolbar kkToolbar) {
	}

	public int getNbTotalItems() {
		return nbTotalItems;
	}

	/**
	 * Changes only the count; the grid is not rebuilt, but the touch handlers' tag ranges use the
	 * new value at once.
	 */
	public void setNbTotalItems(int nbTotalItems) {
		this.nbTotalItems = nbTotalItems;
	}

	public ArrayList<String> getMyLevelsFilenames() {
		return myLevelsFilenames;
	}

	public void setMyLevelsFilenames(ArrayList<String> myLevelsFilenames) {
		this.myLevelsFilenames = myLevelsFilenames;
	}

	public KKScrollNode getScrollNode() {
		return scrollNode;
	}

	/**
	 * Replaces only the reference; the previous node remains a child of this layer.
	 */
	public void setScrollNode(KKScrollNode scrollNode) {
		this.scrollNode = scrollNode;
	}

	public int getLevselMode() {
		return levselMode;
	}

	public void setLevselMode(int levselMode) {
		this.levselMode = levselMode;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public CGPoint getMovePreviousPoint() {
		return movePreviousPoint;
	}

	public void setMovePreviousPoint(CGPoint movePreviousPoint) {
		this.movePreviousPoint = movePreviousPoint;
	}

	public CGPoint getMemoDragStartPoint() {
		return memoDragStartPoint;
	}

	public void setMemoDragStartPoint(CGPoint memoDragStartPoint) {
		this.memoDragStartPoint = memoDragStartPoint;
	}

	public CGPoint getMemoDragEndPoint() {
		return memoDragEndPoint;
	}

	public void setMemoDragEndPoint(CGPoint memoDragEndPoint) {
		this.memoDragEndPoint = memoDragEndPoint;
	}

	public boolean isDidMove() {
		return didMove;
	}

	public void setDidMove(boolean didMove) {
		this.didMove = didMove;
	}
}
