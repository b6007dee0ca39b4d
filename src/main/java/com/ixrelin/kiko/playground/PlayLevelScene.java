package com.ixrelin.kiko.playground;

import android.view.MotionEvent;

import com.ixrelin.kiko.editor.KKToolbar;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.interfaces.KKDialogProtocol;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.objects.KKDialog;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;

/**
 * Hosts one level: the grid, its background, the toolbar and the dialogs shown while playing.
 */
public class PlayLevelScene extends CCLayer implements KKGridProtocol, KKButtonProtocol, KKDialogProtocol {

	/**
	 * Folder of the pack being played, set by LevelSelectorScene before a pack level opens.
	 */
	public static String packName;

	public static CCScene scene(Integer mode, Integer level) {
		CCScene scene = CCScene.node_2();
		return scene;
	}

	public static CCScene scene(String aFilename, String aName, Boolean isTest) {
		CCScene scene = CCScene.node_2();
		return scene;
	}

	public void gameSolvedOnGrid(KKGrid theGrid) {}
	public void showTipOnGrid(KKGrid theGrid) {}

	public void touchBegan(KKButton aButton, MotionEvent event) {}
	public void touchMoved(KKButton aButton, MotionEvent event) {}
	public void touchEnded(KKButton aButton, MotionEvent event) {}
	public void touchUpInside(KKButton aButton) {}
	public void didFinishShowingToolbar(KKToolbar theToolbar) {}
	public void didFinishHidingToolbar(KKToolbar theToolbar) {}

	public void touchBegan(KKDialog dialog, MotionEvent event) {}
	public void touchMoved(KKDialog dialog, MotionEvent event) {}
	public void touchEnded(KKDialog dialog, MotionEvent event) {}
	public CCNode getBackgroundForDialog(KKDialog theDialog) { return null; }
	public CCNode getDialog(KKDialog theDialog) { return null; }
}
