package com.ixrelin.kiko.scenes;

import android.content.res.Resources;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;

/**
 * This scene will display a loading screen <br />
 * and then switch to the requested next scene
 */
public class LoadingScene extends CCLayer {
	private Resources res;
	private Object aData1, aData2;
	private int nextScene;
	
	public static CCScene scene(int nextScene, Object aData1, Object aData2) {
        CCScene scene = CCScene.node();

        LoadingScene layer = new LoadingScene();
        layer.init(nextScene, aData1, aData2);

        // add layer as a child to scene
        scene.addChild(layer);

        // return the scene
        return scene;
    }
	
	/**
	 * Returns this; the loading picture shows for 0.5s before showNextScene runs.
	 */
	public Object init(int nextScene, Object aData1, Object aData2) {
		this.res = MainActivity.res;
		this.nextScene = nextScene;
		this.aData1 = aData1;
		this.aData2 = aData2;
		//Get display size
		CCDirector.sharedDirector().displaySize();

		CCSprite aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.global_loading) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 0);
		aSprite.setPosition(0, 0);
		this.addChild(aSprite);
		
		//For the sake of the loading, I prefer to let the program sleep a bit for 0.5 sec
		this.schedule("showNextScene", 0.5f);
		
		return this;
	}
	
	/**
	 * Actually show the next scene here, after the data are loaded
	 * @param dt
	 */
	public void showNextScene(float dt) {
		// Unscheduling first makes the switch happen once rather than every 0.5s.
		this.unschedule("showNextScene");
		// kkNextSceneEdit0 and any value not listed replace nothing, so the loading screen stays.
		if (this.nextScene != LoadingScene.KK_NEXT_SCENE.kkNextSceneEdit0) {
			if (this.nextScene == LoadingScene.KK_NEXT_SCENE.kkNextSceneEdit2) {
				// aData1 and aData2 must match the casts: two Strings for edit and test, two
				// Integers for play, Integer then String for level select, or a ClassCastException
				// is thrown.
				Tools.replaceSceneDirectly(3, (String)this.aData1, (String)this.aData2, null);
			} else if (this.nextScene == LoadingScene.KK_NEXT_SCENE.kkNextScenePlay) {
				Tools.replaceSceneDirectly(1, (Integer)this.aData1, (Integer)this.aData2, null);
			} else if (this.nextScene == LoadingScene.KK_NEXT_SCENE.kkNextSceneTest) {
				Tools.replaceSceneDirectly(1, (String)this.aData1, (String)this.aData2, true);
			} else if (this.nextScene == LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel) {
				Tools.replaceSceneDirectly(4, (Integer)this.aData1, (String)this.aData2, null);
			}
		}
	}
	
	/**
	 * Plain int codes compared with ==; they are not the scene numbers passed to replaceSceneDirectly.
	 */
	public static class KK_NEXT_SCENE {
		public static int kkNextScenePlay = 1; 
		public static int kkNextSceneEdit0 = 2; 
		public static int kkNextSceneEdit2 = 3; 
		public static int kkNextSceneTest = 4; 
		public static int kkNextSceneLevSel = 5; 
	}
}
