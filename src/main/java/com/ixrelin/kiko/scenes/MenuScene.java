/*
 * Builds the game's main menu as a cocos2d layer and handles the button presses, drags and dialog
 * requests raised on it. scene() constructs the layer, whose constructor registers an
 * accelerometer listener that slides the background sprite, then calls init() to place the sprites
 * and top-level buttons. Button callbacks dispatch on node tags taken from the tags enum ordinals,
 * or 1000 plus an index for level-pack buttons, and several of them open KKDialog instances whose
 * contents getDialog builds on demand. The user selector dialog embeds a KKScrollNode filled by
 * getContentNodeForScrollNode and snapped by fixFinalPosition; the button touch handlers share the
 * scrollNode field and the recorded drag start and end points with it.
 */
package com.ixrelin.kiko.scenes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.KKToolbar;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.interfaces.KKDialogProtocol;
import com.ixrelin.kiko.interfaces.KKScrollNodeProtocol;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.objects.KKDialog;
import com.ixrelin.kiko.objects.KKScrollNode;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.settings.ZOrders;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;
import com.ixrelin.kiko.twitter.TwitterUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Acts as delegate for its own KKButtons, KKDialogs and the user-selector KKScrollNode, so their
 * callbacks all arrive in this one object and have to tell their senders apart by tag.
 */
public class MenuScene  extends CCLayer  implements KKButtonProtocol, KKDialogProtocol, KKScrollNodeProtocol
{
	CCSprite aSprite;
	/**
	 * Background wall sprite, set by init(); the accelerometer listener moves it sideways and
	 * returns early while it is still null.
	 */
	private CCSprite spBackground;

	/**
	 * The ordinals of these constants are used directly as cocos2d node tags, so inserting,
	 * removing or reordering entries changes tag values. The range checks in touchUpInside and the
	 * touch handlers rely on kkTagButtonUser1..4 and kkTagButtonSelectUser1..4 staying consecutive
	 * and in this order.
	 */
	enum tags
	{
		kTagParallax,
		kTagLabel,
		
		kkTagButtonStore,
		kkTagButtonPlay,
		kkTagButtonPlayMyXmasLevels,
		kkTagButtonEditor,
		kkTagButtonOptions,
		kkTagButtonGetFull,
		kkTagButtonUsers,
		kkTagButtonMoreGames,
		kkTagButtonGameCenter,
		kkTagButtonUser1,
		kkTagButtonUser2,
		kkTagButtonUser3,
		kkTagButtonUser4,
		kkTagButtonSelectUser1,
		kkTagButtonSelectUser2,
		kkTagButtonSelectUser3,
		kkTagButtonSelectUser4,
		
		kkTagDialogButtonEasy,
		kkTagDialogButtonMedium,
		kkTagDialogButtonHard,
		kkTagDialogButtonMyLevels,
		kkTagDialogButtonXmas,
		kkTagDialogButtonClose,
		kkTagDialogButtonCloseUsers,
		kkTagDialogModeSelector,
		kkTagDialogUserSelector,
		kkTagDialogOptions,
		kkTagDialogOptionsButtonClose,
		kkTagDialogOptionsButtonSliderBar1,
		kkTagDialogOptionsButtonSlider1,
		kkTagDialogOptionsButtonSliderBar2,
		kkTagDialogOptionsButtonSlider2,
		
		kkTagDialogOptionsButtonPlayStory,
		kkTagDialogOptionsButtonReset,
		kkTagButtonResetTwFb,
		kkTagDialogOptionsNodeOptions,
		kkTagDialogOptionsNodeCredits,
		kkTagDialogOptionsButtonCredits,
		kkTagDialogReset,
		kkTagDialogResetButtonYes,
		kkTagDialogResetButtonNo,
		kkTagDialogRateIt,
		kkTagDialogRateItButtonLater,
		kkTagDialogRateItButtonYes,
		kkTagDialogRateItButtonNo,
		kkTagDialogGameCenter,
		kkTagDialogGameCenterButtonClose,
		kkTagDialogButtonGameCenterLeaderboards,
		kkTagDialogButtonGameCenterAchievements,
		kkTagFullScreenProtectedNode,
		
		kkTagDialogModeSelLeftArrow,
		kkTagDialogModeSelRightArrow,
		kkTagDialogUnlockEditor,
		kkTagDialogUnlockEditorClose,
		kkTagDialogUnlockEditorGoToStore
	}
	/**
	 * Set true when a user box is dragged and cleared by every button touchBegan. touchUpInside
	 * ignores the release while it is true, so lifting the finger after a drag does not also
	 * select the user under it.
	 */
	private boolean didMove;
	/**
	 * Resources taken from MainActivity; every image name, dimension and label text in this layer
	 * is looked up through it.
	 */
	private Resources res;
	/**
	 * Scroll node of the open user selector, set by getDialog and set to null when that dialog is
	 * closed. The user-box branches of touchBegan, touchMoved and touchEnded call it directly, so
	 * they expect it to be set whenever those buttons exist.
	 */
	private KKScrollNode scrollNode;
	/**
	 * Touch points in this layer's space at the start and end of the last user-row drag.
	 * fixFinalPosition compares their x values to choose the snap direction, and init sets both to
	 * zero before any drag.
	 */
	private CGPoint memoDragStartPoint;
	private CGPoint memoDragEndPoint;
	
	/**
	 * Tag of the mode button currently shown in the mode selector: the ordinal of
	 * kkTagDialogButtonEasy, Medium, Hard or MyLevels, or packButtonBaseTag plus a level-pack
	 * index. The arrow handlers read it to know which child to remove and which button comes next.
	 */
	private int visibleModeInSel;	// kkTagDialog
	/**
	 * Root node of the open mode-selector dialog, set by getDialog; the addModSel* helpers add the
	 * newly shown button to it.
	 */
	private CCNode modSelNode;
	/**
	 * Level-pack buttons are tagged 1000 plus the pack index, well above the enum ordinals, so
	 * both kinds of tag share one numeric space without clashing; pack 2 gets tag 1002.
	 */
	private final int packButtonBaseTag = 1000;
	
	private SensorManager sensorManager;
	private Sensor sensor;
	
	/**
	 * Horizontal distance between neighbouring user boxes in the scroll content, also the step
	 * fixFinalPosition snaps to and the unit of the initial scroll offset. With factor 1 the
	 * fourth box centre sits 588 to the right of the first.
	 */
	private final float DELTA_BETWEEN_USERS_LD = 196.0f * DisplayManager.factor;	// px
	
	/**
	 * Height of a user box; buildUserBox uses it as the box node height and as the top edge for
	 * its top-anchored buttons.
	 */
	private final float KK_TMP_H1 = 242.0f * DisplayManager.factor;
	private final float KK_TMP_H2 = 484.0f * DisplayManager.factor;
	private final float KK_TMP_H3 = 484.0f * DisplayManager.factor;
	/**
	 * Base y for the sprites and labels placed inside a user box's background button; each child
	 * sits a fixed scaled offset below or above it.
	 */
	private final float KK_TMP_H1BIS = 192.0f * DisplayManager.factor;
	private final float KK_TMP_H2BIS = 384.0f * DisplayManager.factor;
	private final float KK_TMP_H3BIS = 384.0f * DisplayManager.factor;
	
	/**
	 * Unscaled position shared by every mode button in the selector, so a newly shown button lands
	 * exactly where the removed one was; it is multiplied by DisplayManager.factor where used.
	 */
	private float visibleModeInSelXPos = 55.0f;
	private float visibleModeInSelYPos = 160.0f;
	
	/**
	 * Registers the accelerometer listener before init() has created the background sprite, which
	 * is why onSensorChanged checks spBackground for null. getSensorList(...).get(0) takes the
	 * first accelerometer the device reports.
	 */
	protected MenuScene() 
	{
		res = MainActivity.res;
		
		sensorManager = (SensorManager) MainActivity.mainActivityContext.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		// SENSOR_DELAY_GAME asks for a fast event rate; onSensorChanged then thins the events to
		// at most one background update per 20 ms.
		sensorManager.registerListener(accelerationListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		
		//
		// Enable touch for this layer
		//
		this.setIsTouchEnabled( true );

	}
	
	/**
	 * Wraps a new MenuScene in a CCScene. init() has to run after the constructor and before the
	 * scene is shown, because it creates the sprites and buttons the listener and the callbacks
	 * rely on.
	 */
	public static CCScene scene() 
	{
		CCScene scene = CCScene.node();
		CCLayer layer = new MenuScene();
		((MenuScene) layer).init();
		scene.addChild(layer);
		
		return scene;
	}
	
	/**
	 * Unregisters the listener registered in the constructor, before the superclass exit runs, so
	 * the sensor stops moving a background that is leaving the screen.
	 */
	@Override
	public void onExit() 
	{
		sensorManager.unregisterListener(accelerationListener);
		super.onExit();
	}

	/**
	 * Tilt handler that slides the background left or right around the screen centre according to
	 * a running average of the X acceleration.
	 */
	private SensorEventListener accelerationListener = new SensorEventListener()
	{
		// State kept between events: the timestamp of the last applied update, the gap to the
		// current event and the latest raw X reading.
		private long now = 0;
		private long timeDiff = 0;
		private long lastUpdate = 0;
		private float x = 0;
		
		// we average the X accelerometer values over the last 10 samples to smoothen motion
		int size = 10;
		// Window of recent X samples for runAverage; index 9 is only a staging slot that receives
		// the newest value just before the shift.
		float[] xVals = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Running average of the window, kept up to date by adding and subtracting tenths rather
		// than summing the array on every call.
		float xAvg = 0;
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		
		}

		// The first event only records its timestamp. Later events are applied only when more than
		// 20,000,000 ns have passed since the last applied one, which is 20 ms because SensorEvent
		// timestamps are in nanoseconds; events in between are dropped and never enter the running
		// average.
		public void onSensorChanged(SensorEvent event) 
		{
			if (spBackground == null)
			{
				return;
			}
			
			// use the event timestamp as reference
			// so the manager precision won't depends 
			// on the AccelerometerListener implementation
			// processing time
			now = event.timestamp;
		
			// values[0] is the acceleration along the device's X axis.
			x = event.values[0];
			
			if (lastUpdate == 0)
			{
				lastUpdate = now;
			}
			else
			{
				timeDiff = now - lastUpdate;
				if (timeDiff > 20000000L )
				{
					CGSize aSize;
					float delta;
					aSize = CCDirector.sharedDirector().displaySize();
					
					delta = x;
					
					// The averaged reading is negated and divided by 5, then clamped to the range
					// -1 to 1: an average of 2.5 gives -0.5, and anything at or beyond plus or
					// minus 5 saturates at the limit.
					delta = runAverage(delta);
					delta = -delta / 5.0f;
					
					
					if (delta > 1)
					{
						delta = 1.0f;
					}
					else
					if (delta < -1)
					{
						delta = -1.0f;
					}
					
					// Moves the bottom-centre anchored background up to 25 * factor either side of
					// the screen centre; with delta -0.5, factor 1 and a 480-wide display it is
					// placed at x 227.5 while y stays 0.
					spBackground.setPosition(aSize.width / 2 + 25 * delta * DisplayManager.factor, 0);
					
					// Updated only when an event is applied, so the 20 ms spacing is measured from
					// the last applied event, not from the last one received.
					lastUpdate = now;
				}
			}
		}
		
		// Updates the average incrementally: it adds a tenth of the new value, subtracts a tenth
		// of the value at the front of the window, then shifts each slot left by one so the new
		// value ends up at index 8. Starting from all zeros, a first call with 5 returns 0.5.
		private float runAverage(float newX)
		{
			xAvg += newX / size;
			
			xVals[9] = newX;
			
			xAvg -= xVals[0] / size;
			xVals[0] = xVals[1];
			xVals[1] = xVals[2];
			xVals[2] = xVals[3];
			xVals[3] = xVals[4];
			xVals[4] = xVals[5];
			xVals[5] = xVals[6];
			xVals[6] = xVals[7];
			xVals[7] = xVals[8];
			xVals[8] = xVals[9];
			
			return xAvg;
		}
	};
	
	/**
	 * Builds the static menu: background, logo, leaves, the character sprite and the store, play,
	 * editor, options and users buttons. Children share one z order, so they are drawn in the
	 * order added and later ones cover earlier ones where they overlap. Resource and literal
	 * positions are multiplied by DisplayManager.factor; corner-anchored pieces use the display
	 * size instead.
	 */
	public void init()
	{
		CGSize aSize;
		CCSprite aSprite;
		KKButton aButton;
		
		
		// The drag points start at zero so fixFinalPosition has values to compare even before the
		// first drag.
		memoDragStartPoint = CGPoint.zero();
		memoDragEndPoint = CGPoint.zero();

		aSize = CCDirector.sharedDirector().displaySize();
		
		// background walls
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_background) + DisplayManager.resPostf);
		// Kept in the field for the accelerometer listener; anchored at bottom centre so its x
		// position is simply the screen centre plus the tilt offset.
		spBackground = aSprite;
		aSprite.setAnchorPoint(CGPoint.ccp(0.5f, 0));
		aSprite.setPosition(CGPoint.ccp(aSize.width / 2, 0));
		addChild(aSprite);
		
		
		// logo
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_logo) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(CGPoint.ccp(0, 1));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_logo_xpos),
										DisplayManager.factor  * res.getDimension(R.dimen.menu_logo_ypos)));
		addChild(aSprite);
		
		// top leaves
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_leaves_top) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(CGPoint.ccp(1, 1));
		// Anchored by its top-right corner to the top-right of the screen, raised by
		// DisplayManager.height_offset.
		aSprite.setPosition(CGPoint.ccp(aSize.width, aSize.height + DisplayManager.height_offset));
		addChild(aSprite);
		
		// left leaves
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_leaves_bottom_left) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(CGPoint.ccp(0, 0));
		aSprite.setPosition(CGPoint.ccp(0, 0));
		addChild(aSprite);
		
		// kiko
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_kiko) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(CGPoint.ccp(0, 0));
		aSprite.setPosition(CGPoint.ccp(DisplayManager.factor  * res.getDimension(R.dimen.menu_kiko_xpos),
										DisplayManager.factor  * res.getDimension(R.dimen.menu_kiko_ypos)));
		addChild(aSprite);

		// button store
		aButton = new KKButton();
		// The two images are the normal and rollover states, and passing this layer makes it the
		// button's delegate for touchUpInside and the touch callbacks.
		aButton.init(DisplayManager.resPref + res.getString(R.string.menu_store_button) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.menu_store_button_rollover) + DisplayManager.resPostf, this, 0);
		// Buttons are told apart in touchUpInside only by this tag, so each top-level button needs
		// its own enum constant.
		aButton.setTag(tags.kkTagButtonStore.ordinal());
		aButton.setAnchorPoint(0.0f, 0);
		aButton.setPosition(DisplayManager.factor * 0.0f, DisplayManager.factor * 32.0f);
		addChild(aButton);
		
		// bottom right leaves
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_leaves_bottom_right) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(CGPoint.ccp(1, 0));
		aSprite.setPosition(CGPoint.ccp(aSize.width, 0));
		addChild(aSprite);

		
		// button play
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.menu_button_play) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.menu_button_play_rollover) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonPlay.ordinal());
		aButton.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
		aButton.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_play_button_xpos), DisplayManager.factor  * res.getDimension(R.dimen.menu_play_button_ypos)));
		addChild(aButton);
		
		// button edit
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.menu_button_editor) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.menu_button_editor_rollover) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonEditor.ordinal());
		aButton.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
		aButton.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_edit_button_xpos), DisplayManager.factor  * res.getDimension(R.dimen.menu_edit_button_ypos)));
		addChild(aButton);
		
		// button options
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.menu_button_options) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.menu_button_options_rollover) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonOptions.ordinal());
		aButton.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
		aButton.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_options_button_xpos), DisplayManager.factor  * res.getDimension(R.dimen.menu_options_button_ypos)));
		addChild(aButton);
	

		// button user
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.menu_button_users) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.menu_button_users_rollover) + DisplayManager.resPostf, this, 0);
		aButton.setTag(tags.kkTagButtonUsers.ordinal());
		// Anchored by its bottom-right corner so it sits flush in the bottom-right corner of the
		// screen whatever its image size.
		aButton.setAnchorPoint(CGPoint.ccp(1, 0));
		aButton.setPosition(CGPoint.ccp(aSize.width, 0));
		addChild(aButton);
		
	}
	
	/**
	 * @param event The motion event.
	 * @return boolean that indicates if event should be passed on to other
	 *         handlers
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		CSLog.d("touch", "ccTouchesBegan in MenuScene");
		
		// Returning false leaves the touch unclaimed; this layer does nothing with it beyond the
		// log line.
		return false;
	}

	/**
	 * @param event The motion event.
	 * @return boolean that indicates if event should be passed on to other
	 *         handlers
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		CSLog.d("touch", "ccTouchesEnded in MenuScene");
		
		return false;
	}
	
	public void finishedDisplayMenu()
	{
	}
	
	/**
	 * Dispatches a released button by tag through a single if/else chain, after the didMove check
	 * drops any release that ends a user-box drag. Branch order matters: the user-box range checks
	 * near the end use base ordinal + 4 as their upper bound, which reaches the next enum
	 * constant, and they stay limited to the four user buttons only because that constant's branch
	 * comes earlier in the chain.
	 */
	@Override
	public void touchUpInside(KKButton aButton) 
	{
		if (didMove == false)
		{
			// The pop sound plays for every accepted release, before the tag is examined.
			Tools.playDenshionSound(R.raw.pop_button);
			KKDialog aDialog;
			
			// editor
			if (aButton.getTag() == tags.kkTagButtonEditor.ordinal())
			{
				// The upgrades map yields a Boolean; the null check comes first because comparing
				// a null Boolean with == true would unbox it and throw a NullPointerException.
				if ((MainActivity.unlocked.upgrades.get(res.getString(R.string.upgrade_level_editor_name)) != null) && (MainActivity.unlocked.upgrades.get(res.getString(R.string.upgrade_level_editor_name)) == true))
				{
					// Clears this layer's children before replacing the scene with selector 3.
					removeAllChildren(true);
					Tools.replaceScene(3, null, null, null);
				}
				else
				{
					aDialog = new KKDialog();
					// Opens the unlock prompt instead; -1000 goes in the argument slot that the
					// other dialogs fill from ZOrders constants.
					aDialog.init(this, tags.kkTagDialogUnlockEditor.ordinal(), -1000);
					addChild(aDialog, 10000);
					
					aDialog.show();
				}
			}
			else
			if (aButton.getTag() == tags.kkTagButtonUsers.ordinal())
			{
				// create the dialog
				aDialog = new KKDialog();
				// Dialogs are found again later only through this tag, so the close handlers
				// depend on it matching the one looked up with getChildByTag.
				aDialog.init(this, tags.kkTagDialogUserSelector.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_USER_SELECTOR);
				addChild(aDialog, 10000);
			}
			else
			if (aButton.getTag() == tags.kkTagDialogButtonCloseUsers.ordinal())
			{
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogUserSelector.ordinal());
				if (aDialog != null)
				{
					// Drops the scroll node reference together with the dialog that holds it.
					scrollNode = null;
					aDialog.closeDialog();
				}
			}
			else
			if (aButton.getTag() == tags.kkTagButtonResetTwFb.ordinal())
			{
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
				// Clears both stored social logins; logout exceptions are only printed, so the
				// options dialog still closes if logout fails.
				MainActivity.clearTwitterCredentials();
				try 
				{
					MainActivity.mFacebook.logout(MainActivity.mainActivityContext);
				} 
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				if (aDialog != null)
				{
					aDialog.closeDialog();
				}
			}
			else
			if (aButton.getTag() == tags.kkTagDialogOptionsButtonPlayStory.ordinal())
			{
				KKDialog optionsDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
				if (optionsDialog != null)
				{
					optionsDialog.closeDialog();
				}
				// Stops the theme music before replacing the scene with selector 5.
				Tools.stopTheme();
				Tools.replaceScene(5, null, null, null);
			}
			else
			if (aButton.getTag() == tags.kkTagDialogOptionsButtonReset.ordinal())
			{
				// create the dialog
				aDialog = new KKDialog();
				// Opens a confirmation rather than resetting at once; the reset itself only
				// happens on kkTagDialogResetButtonYes.
				aDialog.init(this, tags.kkTagDialogReset.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_OPTIONS_RESET);
				addChild(aDialog, 10000);
				aDialog.show();
			}
			else
			if (aButton.getTag() == tags.kkTagDialogOptionsButtonCredits.ordinal())
			{
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
				// Swaps the visibility of the credits and options pages inside the options dialog,
				// so each press flips between the two; the credits button itself sits outside both
				// pages and stays visible.
				CCNode aNodeCredits = aDialog.getRootNode().getChildByTag(tags.kkTagDialogOptionsNodeCredits.ordinal());
				CCNode aNodeOptions = aDialog.getRootNode().getChildByTag(tags.kkTagDialogOptionsNodeOptions.ordinal());
				if (aNodeCredits.getVisible() == false)
				{
					aNodeCredits.setVisible(true);
					aNodeOptions.setVisible(false);
				}
				else
				{
					aNodeCredits.setVisible(false);
					aNodeOptions.setVisible(true);
				}
			}
			else
			if (aButton.getTag()== tags.kkTagDialogResetButtonYes.ordinal())
			{
				// Looks up the confirmation dialog by its tag and closes it before the current
				// user's data is reset below.
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogReset.ordinal());
				if (aDialog != null)
				{
					aDialog.closeDialog();
				}
				
				// Resets the data of whichever user is current at the time of the press.
				Tools.razUser(Tools.getCurUserId());
			}
			else
			if (aButton.getTag()== tags.kkTagDialogResetButtonNo.ordinal())
			{
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogReset.ordinal());
				if (aDialog != null)
				{
					aDialog.closeDialog();
				}
			}
			else
			if (aButton.getTag() == tags.kkTagDialogOptionsButtonClose.ordinal())
			{
				KKDialog optionsDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
				if (optionsDialog != null)
				{
					optionsDialog.closeDialog();
				}
			}
			else
			if (aButton.getTag()== tags.kkTagButtonStore.ordinal())
			{
				// Requests the store by broadcasting the goToStoreIntent action through the main
				// activity.
				MainActivity.getInstance().sendBroadcast(new Intent("goToStoreIntent"));
			}
			else
			if (aButton.getTag()== tags.kkTagDialogButtonEasy.ordinal())
			{
				KKDialog modeSelectorDialog = (KKDialog) getChildByTag(tags.kkTagDialogModeSelector.ordinal());
				if (modeSelectorDialog != null)
				{
					modeSelectorDialog.closeDialog();
				}
				// Selector 2 with kkNextSceneLevSel leads to the level selector for the chosen
				// mode; the last argument is null here and only carries a pack name for pack
				// buttons.
				Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, KikoTypes.KK_MODE_SELECTOR.kkModeEasy, null);
			}
			else
			if (aButton.getTag()== tags.kkTagDialogButtonMedium.ordinal())
			{
				KKDialog modeSelectorDialog = (KKDialog) getChildByTag(tags.kkTagDialogModeSelector.ordinal());
				if (modeSelectorDialog != null)
				{
					modeSelectorDialog.closeDialog();
				}
				Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, KikoTypes.KK_MODE_SELECTOR.kkModeMedium, null);
			}
			else
			if (aButton.getTag()== tags.kkTagDialogButtonHard.ordinal())
			{
				KKDialog modeSelectorDialog = (KKDialog) getChildByTag(tags.kkTagDialogModeSelector.ordinal());
				if (modeSelectorDialog != null)
				{
					modeSelectorDialog.closeDialog();
				}
				Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, KikoTypes.KK_MODE_SELECTOR.kkModeHard, null);
			}
			else
			if (aButton.getTag()== tags.kkTagDialogButtonMyLevels.ordinal())
			{
				KKDialog modeSelectorDialog = (KKDialog) getChildByTag(tags.kkTagDialogModeSelector.ordinal());
				if (modeSelectorDialog != null)
				{
					modeSelectorDialog.closeDialog();
				}
				Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, KikoTypes.KK_MODE_SELECTOR.kkModeMyLevels, null);
			}
			else
			if ((aButton.getTag()>= packButtonBaseTag) && (aButton.getTag() < packButtonBaseTag + MainActivity.unlocked.lvlPacks.size()))
			{
				KKDialog modeSelectorDialog = (KKDialog) getChildByTag(tags.kkTagDialogModeSelector.ordinal());
				if (modeSelectorDialog != null)
				{
					modeSelectorDialog.closeDialog();
				}
				// Reached for tags from 1000 up to but not including 1000 plus the pack count: tag
				// 1001 maps to lvlPacks entry 1, whose name goes to the level selector together
				// with kkModePack.
				Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, KikoTypes.KK_MODE_SELECTOR.kkModePack, MainActivity.unlocked.lvlPacks.get(aButton.getTag()-packButtonBaseTag));
			}
			else
			if (aButton.getTag() == tags.kkTagDialogButtonClose.ordinal())
			{
				// The mode selector's close button only closes the dialog; the visible mode is
				// reset the next time getDialog builds it.
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogModeSelector.ordinal());
				if (aDialog != null)
				{
					aDialog.closeDialog();
				}
			}
			else
			if ((aButton.getTag() >= tags.kkTagButtonSelectUser1.ordinal()) && (aButton.getTag() <= tags.kkTagButtonSelectUser1.ordinal() + 4))
			{
				// The range test above spans five ordinals; the fifth is kkTagDialogButtonEasy,
				// already taken by an earlier branch, so only the four select buttons get here.
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogUserSelector.ordinal());
				// Tag minus the first ordinal plus one gives user ids 1 to 4:
				// kkTagButtonSelectUser3 yields 3, which is both stored in Tools and persisted
				// through setUserId.
				Tools._curUserId_ = aButton.getTag() - tags.kkTagButtonSelectUser1.ordinal() + 1;
				Tools.setUserId(Tools._curUserId_);
				if (aDialog != null)
				{
					scrollNode = null;
					aDialog.closeDialog();
				}
			}
			else
			if ((aButton.getTag() >= tags.kkTagButtonUser1.ordinal()) && (aButton.getTag() <= tags.kkTagButtonUser1.ordinal() + 4))
			{
				// Tapping the box itself also selects that user; the fifth ordinal in its range is
				// kkTagButtonSelectUser1, which the previous branch already handled.
				aDialog = (KKDialog) getChildByTag(tags.kkTagDialogUserSelector.ordinal());
				// kkTagButtonUser1 yields user 1, kkTagButtonUser4 yields user 4.
				Tools._curUserId_ = aButton.getTag() - tags.kkTagButtonUser1.ordinal() + 1;
				Tools.setUserId(Tools._curUserId_);
				if (aDialog != null)
				{
					scrollNode = null;
					aDialog.closeDialog();
				}
			}
			else
			if (aButton.getTag()== tags.kkTagButtonOptions.ordinal())
			{
				// create the dialog
				aDialog = new KKDialog();
				aDialog.init(this, tags.kkTagDialogOptions.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_OPTIONS);
				addChild(aDialog, 10000);
				
				aDialog.show();
			}
			else
			if (aButton.getTag()== tags.kkTagButtonPlay.ordinal())
			{
				
				// create the dialog
				aDialog = new KKDialog();
				// Each opening rebuilds the selector through getDialog, which shows Easy again and
				// resets visibleModeInSel and modSelNode.
				aDialog.init(this, tags.kkTagDialogModeSelector.ordinal(), ZOrders.KK_TOUCHPRIO_DIALOG_MODE_SELECTOR);
				addChild(aDialog, 10000);
				
				aDialog.show();
			}
			else
			if (aButton.getTag() == tags.kkTagDialogModeSelLeftArrow.ordinal())
			{
				// The left arrow walks the cycle backwards: Easy goes to the last pack, or to My
				// Levels when no pack is unlocked; Medium goes to Easy, Hard to Medium and My
				// Levels to Hard.
				if (visibleModeInSel == tags.kkTagDialogButtonEasy.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonEasy.ordinal(), true);
					if (MainActivity.unlocked.lvlPacks.size() > 0)
					{
						addModSelPackButton(MainActivity.unlocked.lvlPacks.size() - 1);
					}
					else
					{
						addModSelMyButton();
					}
				}
				else
				if (visibleModeInSel == tags.kkTagDialogButtonMedium.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonMedium.ordinal(), true);
					addModSelEasyButton();
				}
				else
				if (visibleModeInSel == tags.kkTagDialogButtonHard.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonHard.ordinal(), true);
					addModSelMediumButton();
				}
				else
				if (visibleModeInSel == tags.kkTagDialogButtonMyLevels.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonMyLevels.ordinal(), true);
					addModSelHardButton();
				}
				else
				{
					// Otherwise a pack is shown: pack 0 (tag 1000) goes back to My Levels and any
					// higher one to the previous pack, so tag 1002 shows pack 1.
					modSelNode.removeChildByTag(visibleModeInSel, true);
					if (visibleModeInSel > packButtonBaseTag)
					{
						addModSelPackButton(visibleModeInSel - packButtonBaseTag - 1);
					}
					else
					{
						addModSelMyButton();
					}
					
				}
			}
			else
			if (aButton.getTag() == tags.kkTagDialogModeSelRightArrow.ordinal())
			{
				// The right arrow walks forwards: Easy, Medium, Hard, My Levels, then each pack in
				// index order, then back to Easy; with no packs My Levels goes straight to Easy.
				if (visibleModeInSel == tags.kkTagDialogButtonEasy.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonEasy.ordinal(), true);
					addModSelMediumButton();
				}
				else
				if (visibleModeInSel == tags.kkTagDialogButtonMedium.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonMedium.ordinal(), true);
					addModSelHardButton();
				}
				else
				if (visibleModeInSel == tags.kkTagDialogButtonHard.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonHard.ordinal(), true);
					addModSelMyButton();
				}
				else
				if (visibleModeInSel == tags.kkTagDialogButtonMyLevels.ordinal())
				{
					modSelNode.removeChildByTag(tags.kkTagDialogButtonMyLevels.ordinal(), true);
					
					if (MainActivity.unlocked.lvlPacks.size() > 0)
					{
						addModSelPackButton(0);
					}
					else
					{
						addModSelEasyButton();
					}
				}
				else
				{
					modSelNode.removeChildByTag(visibleModeInSel, true);
					// With 3 packs the last tag is 1002: tags 1000 and 1001 move on to the next
					// pack, while 1002 wraps to Easy.
					if (visibleModeInSel < packButtonBaseTag + MainActivity.unlocked.lvlPacks.size() - 1)
					{
						addModSelPackButton(visibleModeInSel - packButtonBaseTag + 1);
					}
					else
					{
						addModSelEasyButton();
					}
				}
			}
			else
			if (aButton.getTag() == tags.kkTagDialogUnlockEditorClose.ordinal())
			{
				KKDialog unlockEditorDialog = (KKDialog) getChildByTag(tags.kkTagDialogUnlockEditor.ordinal());
				if (unlockEditorDialog != null)
				{
					// Closing the unlock prompt leaves the player on the menu without changing any
					// upgrade.
					unlockEditorDialog.closeDialog();
				}
			}
			else
			if (aButton.getTag() == tags.kkTagDialogUnlockEditorGoToStore.ordinal())
			{
				KKDialog unlockEditorDialog = (KKDialog) getChildByTag(tags.kkTagDialogUnlockEditor.ordinal());
				if (unlockEditorDialog != null)
				{
					unlockEditorDialog.closeDialog();
				}
				
				// Closes the prompt first, then requests the store the same way as the menu's
				// store button.
				MainActivity.getInstance().sendBroadcast(new Intent("goToStoreIntent"));
				
			}
			
		}
	}

	/**
	 * Shows the button for level pack number pack: its image comes from a file inside that pack's
	 * directory under the app's files directory rather than from bundled images. It is placed in
	 * the shared mode-button slot, and both its tag and visibleModeInSel become 1000 plus pack.
	 */
	private void addModSelPackButton(int pack)
	{
		File filesDir = MainActivity.mainActivityContext.getFilesDir();
		File packDir = new File(filesDir, MainActivity.unlocked.lvlPacks.get(pack));
		File file; 
		file = new File(packDir, MainActivity.mainActivityContext.getResources().getString(R.string.pack_level_selector_button));
		String absolutePath = file.getAbsolutePath();
		KKButton aButton = new KKButton();
		// This init overload takes the absolute file path plus an extra false argument, unlike the
		// bundled-image mode buttons.
		aButton.init(absolutePath, this, -1001, false);
		aButton.setTag(packButtonBaseTag + pack);
		aButton.setAnchorPoint(0.0f, 0);
		aButton.setPosition(DisplayManager.factor * visibleModeInSelXPos, DisplayManager.factor * visibleModeInSelYPos);
		modSelNode.addChild(aButton);
		visibleModeInSel = packButtonBaseTag + pack;
	}
	
	/**
	 * Shows the Easy button in the shared mode-button slot and records it as visible; the caller
	 * removes the previous button first, and the Medium, Hard and My Levels helpers below follow
	 * the same pattern.
	 */
	private void addModSelEasyButton()
	{
		KKButton aButton;
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.modsel_easy_levels), this, -1001);
		aButton.setTag(tags.kkTagDialogButtonEasy.ordinal());
		aButton.setAnchorPoint(0.0f, 0);
		aButton.setPosition(DisplayManager.factor * visibleModeInSelXPos, DisplayManager.factor * visibleModeInSelYPos);
		modSelNode.addChild(aButton);
		visibleModeInSel = tags.kkTagDialogButtonEasy.ordinal();
	}
	
	private void addModSelMediumButton()
	{
		KKButton aButton;
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.modsel_medium_levels), this, -1001);
		aButton.setTag(tags.kkTagDialogButtonMedium.ordinal());
		aButton.setAnchorPoint(0.0f, 0);
		aButton.setPosition(DisplayManager.factor * visibleModeInSelXPos, DisplayManager.factor * visibleModeInSelYPos);
		modSelNode.addChild(aButton);
		visibleModeInSel = tags.kkTagDialogButtonMedium.ordinal();
	}
	
	private void addModSelHardButton()
	{
		KKButton aButton;
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.modsel_hard_levels), this, -1001);
		aButton.setTag(tags.kkTagDialogButtonHard.ordinal());
		aButton.setAnchorPoint(0.0f, 0);
		aButton.setPosition(DisplayManager.factor * visibleModeInSelXPos, DisplayManager.factor * visibleModeInSelYPos);
		modSelNode.addChild(aButton);
		visibleModeInSel = tags.kkTagDialogButtonHard.ordinal();
	}

	/**
	 * Reached after Hard when stepping right, and from Easy without packs or from pack 0 when
	 * stepping left.
	 */
	private void addModSelMyButton()
	{
		KKButton aButton;
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.modsel_my_levels), this, -1001);
		aButton.setTag(tags.kkTagDialogButtonMyLevels.ordinal());
		aButton.setAnchorPoint(0.0f, 0);
		aButton.setPosition(DisplayManager.factor * visibleModeInSelXPos, DisplayManager.factor * visibleModeInSelYPos);
		modSelNode.addChild(aButton);
		visibleModeInSel = tags.kkTagDialogButtonMyLevels.ordinal();
	}
	
	
	/**
	 * Builds the selection box of one user, with its progression and totems.
	 * 
	 * @param numUser
	 * @return
	 */
	public CCNode buildUserBox(int numUser)
	{
		// The box is a node 184 * factor wide and KK_TMP_H1 tall holding two buttons: a select
		// button near the bottom and a background button covering the top, both tagged by user
		// number. The background button carries the title, character, progress percentage and
		// totem count.
		CCNode aNode = CCNode.node();
		aNode.setContentSize(CGSize.make(184.0f * DisplayManager.factor, KK_TMP_H1));
		
		KKButton aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.menu_usersel_button_bottom) + DisplayManager.resPostf,
						DisplayManager.resPref + res.getString(R.string.menu_usersel_button_bottom_rollover) + DisplayManager.resPostf,
					this, -1002);
		// Tag = kkTagButtonSelectUser1 + numUser - 1, so user 4 maps to kkTagButtonSelectUser4;
		// touchUpInside turns the tag back into the user id.
		aButton.setTag(tags.kkTagButtonSelectUser1.ordinal() + numUser - 1);
		aButton.setAnchorPoint(CGPoint.ccp(0.0f, 1.0f));
		aButton.setPosition(DisplayManager.factor * 18.0f, KK_TMP_H1 - DisplayManager.factor * 157.0f);
		// The current user's box shows the selected text image, every other box the select one.
		CCSprite aSprite = CCSprite.sprite(DisplayManager.resPref +
										   (Tools.getCurUserId() == numUser ? res.getString(R.string.menu_usersel_selected_text) : res.getString(R.string.menu_usersel_select_text))
										   +
										   DisplayManager.resPostf);
		aSprite.setAnchorPoint(0.5f, 0.5f);
		// kkSetCenteredPosition resets the anchor to (0, 0) and offsets by half the size, so the
		// 0.5 anchor set just above does not survive.
		kkSetCenteredPosition(CGPoint.make(DisplayManager.factor * 73.0f, DisplayManager.factor * 32.0f), aSprite);
		aButton.addChild(aSprite);
		aNode.addChild(aButton);
		
		aButton = new KKButton();
		aButton.init(DisplayManager.resPref + res.getString(R.string.menu_usersel_background_user) + DisplayManager.resPostf, this, -1002);
		// Tags in kkTagButtonUser1..4 also make touchBegan, touchMoved and touchEnded forward
		// drags on this button to the scroll node.
		aButton.setTag(tags.kkTagButtonUser1.ordinal() + numUser - 1);
		aButton.setAnchorPoint(CGPoint.ccp(0.0f, 1.0f));
		aButton.setPosition(DisplayManager.factor * 0.0f, KK_TMP_H1);
		
		// Only numbers 1 to 4 pick a title image; getContentNodeForScrollNode passes exactly those
		// four.
		if (numUser == 1)
		{
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_usersel_user1_title) + DisplayManager.resPostf);
		}
		else
		if (numUser == 2)
		{
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_usersel_user2_title) + DisplayManager.resPostf);
		}
		else
		if (numUser == 3)
		{
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_usersel_user3_title) + DisplayManager.resPostf);
		}
		else
		if (numUser == 4)
		{
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_usersel_user4_title) + DisplayManager.resPostf);
		}
		aSprite.setAnchorPoint(0, 1.0f);
		aSprite.setPosition(DisplayManager.factor * 57.0f, KK_TMP_H1BIS - DisplayManager.factor * 21.0f);
		aButton.addChild(aSprite);
		
		
		// The selected badge is drawn only on the current user's box.
		if (Tools.getCurUserId() == numUser)
		{
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_usersel_badge_selected) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 2.0f, KK_TMP_H1BIS + DisplayManager.factor * 8.0f);
			aButton.addChild(aSprite);
		}
		
		// Character colour by number: 1 orange, 2 green, 3 blue and any other number purple.
		aSprite = CCSprite.sprite(DisplayManager.resPref +
				   (numUser == 1 ?
						res.getString(R.string.menu_usersel_kiko_orange) :
						(
						numUser == 2 ?
								res.getString(R.string.menu_usersel_kiko_green) :
								(numUser == 3 ?
										res.getString(R.string.menu_usersel_kiko_blue) :
										res.getString(R.string.menu_usersel_kiko_purple)
										)
						)
						)
						+
				   DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 1.0f);
		aSprite.setPosition(DisplayManager.factor * 56.0f, KK_TMP_H1BIS - DisplayManager.factor * 47.0f);

		aButton.addChild(aSprite);
		
		
		//
		// Level data
		//
		// text
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_usersel_progression_text) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 1.0f);
		aSprite.setPosition(DisplayManager.factor * 44.0f, KK_TMP_H1BIS - DisplayManager.factor * 128.0f);
		aButton.addChild(aSprite);
		
		// badge
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_usersel_totem_mini) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 1.0f);
		aSprite.setPosition(DisplayManager.factor * 88.0f, KK_TMP_H1BIS - DisplayManager.factor * 146.0f);
		aButton.addChild(aSprite);
		
		// number
		int levelsDone = Tools.getLastUnlockedLevel(numUser, KikoTypes.KK_MODE_SELECTOR.kkModeEasy, null)-1 +
							Tools.getLastUnlockedLevel(numUser, KikoTypes.KK_MODE_SELECTOR.kkModeMedium, null)-1 +
							Tools.getLastUnlockedLevel(numUser, KikoTypes.KK_MODE_SELECTOR.kkModeHard, null)-1;
		
		// Integer percentage over a divisor of 3*14 = 42: last unlocked levels 8, 5 and 1 give 7 +
		// 4 + 0 = 11, and 1100 / 42 shows as 26%; %% prints the literal percent sign.
		CCLabel aLabel = CCLabel.makeLabel(String.format("%d%%", levelsDone * 100 / (3*14)), "Helvetica-Bold", DisplayManager.factor * 11.0f );
		aLabel.setColor(new ccColor3B(119, 66, 23));
		aLabel.setAnchorPoint(0, 1.0f);
		aLabel.setPosition(DisplayManager.factor * 49.0f, KK_TMP_H1BIS - DisplayManager.factor * 149.0f);
		aButton.addChild(aLabel);
		
		
		// totem
		int nbTotems = 0;
		int nbTotalTotems = 0;
		// Each of the three loops runs once, for totem index 1 of its mode, so nbTotalTotems
		// always ends at 3 and the label reads for example 2/3.
		for (int loop = 1; loop<=1; loop++)
		{
			nbTotalTotems++;
			if (Tools.getUserTagBool("easy", numUser, "totem", loop))
			{
				nbTotems++;
			}
		}
		for (int loop = 1; loop<=1; loop++)
		{
			nbTotalTotems++;
			if (Tools.getUserTagBool("medium", numUser, "totem", loop))
			{
				nbTotems++;
			}
		}
		for (int loop = 1; loop<=1; loop++)
		{
			nbTotalTotems++;
			if (Tools.getUserTagBool("hard", numUser, "totem", loop))
			{
				nbTotems++;
			}
		}
		aLabel = CCLabel.makeLabel(String.format("%d/%d", nbTotems, nbTotalTotems), "Helvetica-Bold", DisplayManager.factor * 11.0f );
		aLabel.setColor(new ccColor3B(119, 66, 23));
		aLabel.setAnchorPoint(0, 1.0f);
		aLabel.setPosition(DisplayManager.factor * 115.0f, KK_TMP_H1BIS - DisplayManager.factor * 149.0f);
		aButton.addChild(aLabel);
		
		aNode.addChild(aButton);
		
		// Switches the whole box to aliased texture filtering before it is returned.
		Tools.setAliasOnTree(aNode);
		
		return aNode;
	}
	
	/**
	 * Positions a node so that it is centered on a point
	 * 
	 * @param aPoint
	 * @param aNode
	 */
	public void kkSetCenteredPosition(CGPoint aPoint, CCNode aNode)
	{
		// Changes the passed point in place, so callers pass a freshly made point. Half sizes are
		// rounded through (size + 1) / 2 truncated to int: a node 51 wide centred on x 73 is
		// placed at 73 - 26 = 47.
		aNode.setAnchorPoint(0.0f, 0.0f);
		
		// find the object original size
		aPoint.x -= (int) ((aNode.getContentSize().width + 1.0f) / 2.0f);
		aPoint.y -= (int) ((aNode.getContentSize().height + 1.0f) / 2.0f);
		
		aNode.setPosition(aPoint);
	}
	
	@Override
	public void touchBegan(KKButton aButton, MotionEvent event) 
	{
		// Every button press clears didMove, so only a drag that happens after this press can
		// suppress the following release.
		didMove = false;
		if ((aButton.getTag() >= tags.kkTagButtonUser1.ordinal()) && (aButton.getTag() <= tags.kkTagButtonUser4.ordinal()))
		{
			// For user-box buttons the press starts the scroll node drag and records the start
			// point in this layer's space for fixFinalPosition.
			scrollNode.beginDrag(event);
			memoDragStartPoint = convertTouchToNodeSpace(event);
		}
	}

	@Override
	public void touchMoved(KKButton aButton, MotionEvent event) 
	{
		if ((aButton.getTag() >= tags.kkTagButtonUser1.ordinal()) && (aButton.getTag() <= tags.kkTagButtonUser4.ordinal()))
		{
			// Dragging a user box marks the gesture as a move and forwards the motion to the
			// scroll node.
			didMove = true;
			scrollNode.doDrag(event);
		}
		else
		if (aButton.getTag() == tags.kkTagDialogOptionsButtonSlider1.ordinal())
		{
			// Music slider: the knob follows the touch along the bar, clamped to the bar's two
			// ends, and the background volume is set live from the knob's fraction of the bar.
			KKDialog aDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
			if (aDialog != null)
			{
				CCSprite aSliderBarSprite;
				CCNode optionsNode = aDialog.getRootNode().getChildByTag(tags.kkTagDialogOptionsNodeOptions.ordinal());
				aSliderBarSprite = (CCSprite) optionsNode.getChildByTag(tags.kkTagDialogOptionsButtonSliderBar1.ordinal());
				
				if (aSliderBarSprite != null)
				{
					// Converted into the dialog root's space because the options page sits at (0,
					// 0) inside it, so the bar's position is in the same coordinates.
					CGPoint aPoint = aDialog.getRootNode().convertTouchToNodeSpace(event);
					
					if (aPoint.x < aSliderBarSprite.getPosition().x)
					{
						aPoint.x = aSliderBarSprite.getPosition().x;
					}
					else	
					if (aPoint.x > aSliderBarSprite.getPosition().x + aSliderBarSprite.getContentSize().width)
					{
						aPoint.x = aSliderBarSprite.getPosition().x + aSliderBarSprite.getContentSize().width;
					}
					// Keeps the knob's current y so it only ever slides horizontally.
					aPoint.y = aButton.getPosition().y;
					aButton.setPosition(aPoint.x, aPoint.y);
					
					// Fraction = (knob x - bar left) / bar width, which lies between 0 and 1 after
					// the clamp: a bar at 114 that is 100 wide and a touch at 164 give 0.5. false
					// is passed while dragging and touchEnded passes true.
					Tools.setBackgroundVolume((aPoint.x - aSliderBarSprite.getPosition().x)	/	aSliderBarSprite.getContentSize().width, false);
				}
				

			}
		}
		else
		if (aButton.getTag() == tags.kkTagDialogOptionsButtonSlider2.ordinal())
		{
			// Sound-effects slider: the same clamping and fraction as the music slider, using the
			// second bar and setEffectsVolume.
			KKDialog aDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
			if (aDialog != null)
			{
				CCSprite aSliderBarSprite;
				CCNode optionsNode = aDialog.getRootNode().getChildByTag(tags.kkTagDialogOptionsNodeOptions.ordinal());
				aSliderBarSprite = (CCSprite) optionsNode.getChildByTag(tags.kkTagDialogOptionsButtonSliderBar2.ordinal());
				
				if (aSliderBarSprite != null)
				{
					CGPoint aPoint = aDialog.getRootNode().convertTouchToNodeSpace(event);
					
					if (aPoint.x < aSliderBarSprite.getPosition().x)
					{
						aPoint.x = aSliderBarSprite.getPosition().x;
					}
					else	
					if (aPoint.x > aSliderBarSprite.getPosition().x + aSliderBarSprite.getContentSize().width)
					{
						aPoint.x = aSliderBarSprite.getPosition().x + aSliderBarSprite.getContentSize().width;
					}
					aPoint.y = aButton.getPosition().y;
					aButton.setPosition(aPoint.x, aPoint.y);
					
					Tools.setEffectsVolume((aPoint.x - aSliderBarSprite.getPosition().x)	/	aSliderBarSprite.getContentSize().width, false);
				}
				

			}
		}
	}

	@Override
	public void touchEnded(KKButton aButton, MotionEvent event) 
	{
		if ((aButton.getTag() >= tags.kkTagButtonUser1.ordinal()) && (aButton.getTag() <= tags.kkTagButtonUser4.ordinal()))
		{
			// Stores the end point before ending the drag, so fixFinalPosition can compare it with
			// the start point when the scroll node settles.
			memoDragEndPoint = convertTouchToNodeSpace(event);
			scrollNode.endDrag(event);
		}
		else
		if (aButton.getTag() == tags.kkTagDialogOptionsButtonSlider1.ordinal())
		{
			// On release the volume is recomputed from the knob's final position and applied with
			// true.
			KKDialog aDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
			if (aDialog != null)
			{
				CCNode optionsNode = aDialog.getRootNode().getChildByTag(tags.kkTagDialogOptionsNodeOptions.ordinal());
				CCSprite aSliderBarSprite = (CCSprite) optionsNode.getChildByTag(tags.kkTagDialogOptionsButtonSliderBar1.ordinal());
				CCNode aSliderSprite = optionsNode.getChildByTag(tags.kkTagDialogOptionsButtonSlider1.ordinal());
				
				Tools.setBackgroundVolume((aSliderSprite.getPosition().x - aSliderBarSprite.getPosition().x) / aSliderBarSprite.getContentSize().width, true);
			}
		}
		else
		if (aButton.getTag() == tags.kkTagDialogOptionsButtonSlider2.ordinal())
		{
			KKDialog aDialog = (KKDialog) getChildByTag(tags.kkTagDialogOptions.ordinal());
			if (aDialog != null)
			{
				CCNode optionsNode = aDialog.getRootNode().getChildByTag(tags.kkTagDialogOptionsNodeOptions.ordinal());
				CCSprite aSliderBarSprite = (CCSprite) optionsNode.getChildByTag(tags.kkTagDialogOptionsButtonSliderBar2.ordinal());
				CCNode aSliderSprite = optionsNode.getChildByTag(tags.kkTagDialogOptionsButtonSlider2.ordinal());
				
				Tools.setEffectsVolume((aSliderSprite.getPosition().x - aSliderBarSprite.getPosition().x) / aSliderBarSprite.getContentSize().width, true);
			}
		}
	}

	@Override
	public CCNode getBackgroundForDialog(KKDialog aDialog) 
	{
		// Backdrop used behind each dialog from this layer: a window-sized node at the origin
		// holding the dialog background sprite, scaled by 1.5 from its bottom-left corner.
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
		aSprite.setScale(1.5f);
		aNode.addChild(aSprite);
		
		return aNode;
	}

	@Override
	public CCNode getDialog(KKDialog aDialog) 
	{
		// Builds the content for the dialog whose tag was passed to KKDialog.init; a tag that
		// matches none of the branches returns null.
		CCNode retour = null;
		CCNode aNode;
		CCSprite aSprite;
		CGSize aSize;
		KKButton aButton;
	
		if (aDialog.getTag() == tags.kkTagDialogModeSelector.ordinal())
		{
			retour = CCSprite.node();
			
			aSize = CCDirector.sharedDirector().winSize();
			aSprite = CCSprite.sprite(DisplayManager.resPref +
					res.getString(R.string.popup_background) +
					DisplayManager.resPostf);
			// The frame is sized to the window plus height_offset and centred, with the popup
			// background centred on the same point.
			retour.setContentSize(aSize.width, aSize.height + DisplayManager.height_offset);
			retour.setAnchorPoint(0.5f, 0.5f);
			retour.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset) / 2);
			
			aSprite.setAnchorPoint(0.5f, 0.5f);
			aSprite.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset) / 2);
			retour.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref +
					res.getString(R.string.menu_modsel_title) +
					DisplayManager.resPostf);
			aSprite.setAnchorPoint(0, 0);
			aSprite.setPosition(DisplayManager.factor * 60.0f, DisplayManager.factor * 300.0f);
			retour.addChild(aSprite);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
					res.getString(R.string.left_button) , this, -1001);
			// Both arrows are handled in touchUpInside, which swaps the visible mode button using
			// visibleModeInSel.
			aButton.setTag(tags.kkTagDialogModeSelLeftArrow.ordinal());
			aButton.setAnchorPoint(0.0f, 0);
			aButton.setPosition(DisplayManager.factor * 12.0f, DisplayManager.factor * 200.0f);
			retour.addChild(aButton);

			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
					res.getString(R.string.right_button) , this, -1001);
			aButton.setTag(tags.kkTagDialogModeSelRightArrow.ordinal());
			aButton.setAnchorPoint(0.0f, 0);
			aButton.setPosition(DisplayManager.factor * 275.0f, DisplayManager.factor * 200.0f);
			retour.addChild(aButton);
			
			
			// The selector always opens on Easy; the arrows then replace this button through the
			// addModSel* helpers, which rely on modSelNode and visibleModeInSel set here.
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
					res.getString(R.string.modsel_easy_levels) , this, -1001);
			aButton.setTag(tags.kkTagDialogButtonEasy.ordinal());
			aButton.setAnchorPoint(0.0f, 0);
			aButton.setPosition(DisplayManager.factor * visibleModeInSelXPos, DisplayManager.factor * visibleModeInSelYPos);
			retour.addChild(aButton);
			visibleModeInSel = tags.kkTagDialogButtonEasy.ordinal();
			modSelNode = retour;
			
			// button close
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.popup_button_close) + DisplayManager.resPostf, this, -1001);
			aButton.setTag(tags.kkTagDialogButtonClose.ordinal());
			aButton.setAnchorPoint(1.0f, 1.0f);
			aButton.setPosition(DisplayManager.factor * 315.0f, DisplayManager.factor * 345.0f);
			retour.addChild(aButton);
			
		}
		else if (aDialog.getTag() == tags.kkTagDialogUserSelector.ordinal())
		{
			retour = CCSprite.node();
			aSize = CCDirector.sharedDirector().winSize();
			retour.setContentSize(aSize);
			retour.setAnchorPoint(0.0f, 0.0f);
			retour.setPosition(0.0f, 0.0f);
			
			// Scroll node sized to the window and pre-scrolled to the current user's box: user 3
			// starts at x equal to -2 * DELTA_BETWEEN_USERS_LD, which is -392 with factor 1.
			KKScrollNode aScrollNode = new KKScrollNode();
			aScrollNode.init(CGSize.make(aSize.width, aSize.height), this);
			aScrollNode.scrollTo(CGPoint.make(-DELTA_BETWEEN_USERS_LD  * (Tools.getCurUserId()-1), 0));
			// Stored so the user-box button handlers drive this same scroll node.
			scrollNode = aScrollNode;
			aScrollNode.setAnchorPoint(0.0f, 0.0f);
			aScrollNode.setPosition(0.0f, 0.0f);
			retour.addChild(aScrollNode);
			
			// button back to menu
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
					res.getString(R.string.global_button_menu) +
					DisplayManager.resPostf,
					
					DisplayManager.resPref +
					res.getString(R.string.global_button_menu_rollover) +
					DisplayManager.resPostf,this, -1002);
			// Closing through this button also clears scrollNode in touchUpInside.
			aButton.setTag(tags.kkTagDialogButtonCloseUsers.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0, 0));
			aButton.setPosition(DisplayManager.factor * 0.0f, DisplayManager.factor * 0.0f);
			retour.addChild(aButton);
			
		}
		else
		if (aDialog.getTag() == tags.kkTagDialogOptions.ordinal())
		{
			// Options dialog: a node sized to its background image and centred, holding a hidden
			// credits page and a visible options page at the same origin. The two page tags let
			// the credits button toggle them and let the slider handlers find their bars.
			retour = CCNode.node();
			aSize = CCDirector.sharedDirector().winSize();
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_options_background) + DisplayManager.resPostf);
			retour.setContentSize(aSprite.getContentSize());
			retour.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
			retour.setPosition(aSize.width / 2, aSize.height / 2);
			
			aSprite.setAnchorPoint(0.0f, 0.0f);
			aSprite.setPosition(0, 0);
			retour.addChild(aSprite);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
							res.getString(R.string.popup_button_close) +
						DisplayManager.resPostf,
						this, -1001);
			aButton.setTag(tags.kkTagDialogOptionsButtonClose.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aButton.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_options_popup_close_button_xpos),
											DisplayManager.factor  * res.getDimension(R.dimen.menu_options_popup_close_button_ypos)));
			retour.addChild(aButton);
			
			// credits page
			aNode = CCNode.node();
			aNode.setAnchorPoint(CGPoint.ccp(0, 0));
			aNode.setPosition(CGPoint.ccp(0, 0));
			aNode.setContentSize(retour.getContentSize());
			aNode.setVisible(false);
			aNode.setTag(tags.kkTagDialogOptionsNodeCredits.ordinal());
			retour.addChild(aNode);

			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_options_credits) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 91.0f, DisplayManager.factor * 281.0f);
			aNode.addChild(aSprite);
			
			// options page
			aNode = CCNode.node();
			aNode.setAnchorPoint(CGPoint.ccp(0, 0));
			aNode.setPosition(CGPoint.ccp(0, 0));
			aNode.setContentSize(retour.getContentSize());
			aNode.setTag(tags.kkTagDialogOptionsNodeOptions.ordinal());
			retour.addChild(aNode);
			
			
			// The social reset button is added only while a Facebook session is valid or Twitter
			// reports stored authentication.
			if (((MainActivity.mFacebook != null && MainActivity.mFacebook.isSessionValid()) || (TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivityContext))))  == true)
			{
				aButton = new KKButton();
				aButton.init(DisplayManager.resPref +
							 res.getString(R.string.menu_options_button_reset_twfb)+
							 DisplayManager.resPostf,
							 DisplayManager.resPref + res.getString(R.string.menu_options_button_reset_twfb_rollover) + DisplayManager.resPostf,
						this, -1001);
				aButton.setTag(tags.kkTagButtonResetTwFb.ordinal());
				aButton.setAnchorPoint(0.0f, 1.0f);
				aButton.setPosition(DisplayManager.factor * 27.0f, DisplayManager.factor * 291.0f);
				aNode.addChild(aButton);
			}
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_options_title) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_options_popup_title_xpos),
											DisplayManager.factor  * res.getDimension(R.dimen.menu_options_popup_title_ypos)));
			aNode.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_musnd_music_text) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aSprite.setPosition(DisplayManager.factor * 45.0f, DisplayManager.factor * 225.0f);
			aNode.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_musnd_slider_bar) + DisplayManager.resPostf);
			aSprite.setTag(tags.kkTagDialogOptionsButtonSliderBar1.ordinal());
			aSprite.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aSprite.setPosition(DisplayManager.factor * 114.0f, DisplayManager.factor * 222.0f);
			// The bar width is read before the knob is placed, so the knob starts at bar left plus
			// volume times width: volume 0.5 on a 100-wide bar puts it 50 to the right of 114 *
			// factor.
			float aWidth = aSprite.getContentSize().width;
			aNode.addChild(aSprite);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.pg_musnd_slider) + DisplayManager.resPostf, this, -1001);
			aButton.setTag(tags.kkTagDialogOptionsButtonSlider1.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
			aButton.setPosition(DisplayManager.factor * 114.0f + (int)(Tools.getBackgroundVolume() * aWidth), DisplayManager.factor * 218.0f);
			aNode.addChild(aButton);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_musnd_sounds_text) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aSprite.setPosition(DisplayManager.factor * 44.0f, DisplayManager.factor * 183.0f);
			aNode.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_musnd_slider_bar) + DisplayManager.resPostf);
			aSprite.setTag(tags.kkTagDialogOptionsButtonSliderBar2.ordinal());
			aSprite.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aSprite.setPosition(DisplayManager.factor * 114.0f, DisplayManager.factor * 180.0f);
			// Width of the second bar, used the same way for the effects knob.
			aWidth = aSprite.getContentSize().width;
			aNode.addChild(aSprite);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.pg_musnd_slider) + DisplayManager.resPostf, this, -1001);
			aButton.setTag(tags.kkTagDialogOptionsButtonSlider2.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
			aButton.setPosition(DisplayManager.factor * 114.0f + (int)(Tools.getEffectsVolume() * aWidth), DisplayManager.factor * 175.0f);
			aNode.addChild(aButton);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
							res.getString(R.string.menu_options_button_playstory) +
						DisplayManager.resPostf,
						
						DisplayManager.resPref +
						res.getString(R.string.menu_options_button_playstory_rollover) +
						DisplayManager.resPostf,
						this, -1001);
			aButton.setTag(tags.kkTagDialogOptionsButtonPlayStory.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aButton.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_options_popup_button_playstory_xpos),
											DisplayManager.factor  * res.getDimension(R.dimen.menu_options_popup_button_playstory_ypos)));
			aNode.addChild(aButton);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
							res.getString(R.string.menu_options_button_reset) +
						DisplayManager.resPostf,
						
						DisplayManager.resPref +
						res.getString(R.string.menu_options_button_reset_rollover) +
						DisplayManager.resPostf, this, -1001);
			aButton.setTag(tags.kkTagDialogOptionsButtonReset.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aButton.setPosition(DisplayManager.factor * 164.0f, DisplayManager.factor * 145.0f);
			aNode.addChild(aButton);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref +
						res.getString(R.string.menu_options_text_ixrelin) +
						DisplayManager.resPostf);
			aSprite.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aSprite.setPosition(CGPoint.ccp(DisplayManager.factor * res.getDimension(R.dimen.menu_options_text_ixrelin_xpos),
											DisplayManager.factor  * res.getDimension(R.dimen.menu_options_text_ixrelin_ypos)));
			aNode.addChild(aSprite);
			
			// end options page
			
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
							res.getString(R.string.menu_options_button_credits) +
						DisplayManager.resPostf, this, -1001);
			aButton.setTag(tags.kkTagDialogOptionsButtonCredits.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aButton.setPosition(DisplayManager.factor * 44.0f, DisplayManager.factor * 63.0f);
			// Added to the dialog root rather than to either page, so it stays visible whichever
			// page is shown.
			retour.addChild(aButton);
			
		}
		else if (aDialog.getTag() == tags.kkTagDialogReset.ordinal())
		{
			// Confirmation dialog: a node sized to the popup background and centred, with yes and
			// no buttons whose handlers find it by its tag and close it.
			retour = CCSprite.node();
			aSize = CCDirector.sharedDirector().winSize();
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.popup_background) + DisplayManager.resPostf);
			retour.setContentSize(aSprite.getContentSize());
			retour.setAnchorPoint(0.5f, 0.5f);
			retour.setPosition(aSize.width / 2, aSize.height / 2);
	
			aSprite.setAnchorPoint(0, 0);
			aSprite.setPosition(0, 0);
			retour.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref +
										res.getString(R.string.global_areyousure) +
										DisplayManager.resPostf);
			aSprite.setAnchorPoint(0, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 13.0f, DisplayManager.factor * 270.0f);
			retour.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.menu_options_reset_title) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 89.0f, DisplayManager.factor * 204.0f);
			retour.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref +
										res.getString(R.string.menu_options_reset_text) +
										DisplayManager.resPostf);
			aSprite.setAnchorPoint(0, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 59.0f, DisplayManager.factor * 152.0f);
			retour.addChild(aSprite);
			
			// button yes
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
							res.getString(R.string.global_button_yes) +
							DisplayManager.resPostf,
						DisplayManager.resPref +
							res.getString(R.string.global_button_yes_rollover) +
							DisplayManager.resPostf,
						this, -1101);
			// The yes and no buttons pass -1101 in the slot where the other dialog buttons here
			// pass -1001.
			aButton.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aButton.setTag(tags.kkTagDialogResetButtonYes.ordinal());
			aButton.setPosition(DisplayManager.factor * 171.0f, DisplayManager.factor * 95.0f);
			retour.addChild(aButton);
			
			// button no
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref +
						res.getString(R.string.global_button_no) +
						DisplayManager.resPostf,
						DisplayManager.resPref +
							res.getString(R.string.global_button_no_rollover) +
							DisplayManager.resPostf,
					this, -1101);
			aButton.setTag(tags.kkTagDialogResetButtonNo.ordinal());
			aButton.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			aButton.setPosition(DisplayManager.factor * 37.0f, DisplayManager.factor * 95.0f);
			retour.addChild(aButton);
		}
		else if (aDialog.getTag() == tags.kkTagDialogUnlockEditor.ordinal())
		{
			// Unlock prompt for the level editor, framed like the mode selector, with store and
			// close buttons and a cost line made of a label, the price string resource and a coin
			// icon.
			retour = CCSprite.node();
			aSize = CCDirector.sharedDirector().winSize();
			aSprite = CCSprite.sprite(DisplayManager.resPref +
					res.getString(R.string.popup_background) +
					DisplayManager.resPostf);
			retour.setContentSize(aSize.width, aSize.height + DisplayManager.height_offset);
			retour.setAnchorPoint(0.5f, 0.5f);
			retour.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset)/ 2);
			
			aSprite.setAnchorPoint(0.5f, 0.5f);
			aSprite.setPosition(aSize.width / 2, (aSize.height + DisplayManager.height_offset)/ 2);
			retour.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref +
												res.getString(R.string.unlock_editor_title));
			aSprite.setAnchorPoint(0.0f, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 50.0f, DisplayManager.factor * 323.0f);
			retour.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref +
					   res.getString(R.string.icon_leveleditor));
			aSprite.setAnchorPoint(0.0f, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 43.0f, DisplayManager.factor * 288.0f);
			retour.addChild(aSprite);

			aSprite = CCSprite.sprite(DisplayManager.resPref +
											res.getString(R.string.unlock_editor_text));
			aSprite.setAnchorPoint(0.0f, 1.0f);
			aSprite.setPosition(DisplayManager.factor * 155.0f, DisplayManager.factor * 288.0f);
			retour.addChild(aSprite);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.gotostore_button),
										DisplayManager.resPref + res.getString(R.string.gotostore_button_rollover), this, -1001);
			aButton.setTag(tags.kkTagDialogUnlockEditorGoToStore.ordinal());
			aButton.setAnchorPoint(0.0f, 1.0f);
			aButton.setPosition(DisplayManager.factor * 150.0f, DisplayManager.factor * 195.0f);
			retour.addChild(aButton);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.popup_button_close) + DisplayManager.resPostf, this, -1001);
			aButton.setTag(tags.kkTagDialogUnlockEditorClose.ordinal());
			aButton.setAnchorPoint(0.0f, 1.0f);
			aButton.setPosition(DisplayManager.factor * 276.0f, DisplayManager.factor * 346.0f);
			retour.addChild(aButton);
			
			CCLabel coinsLabel;
			coinsLabel = CCLabel.makeLabel("Cost:", "HeadlineNEWS", DisplayManager.factor * 14.0f);
			// Aliased texture parameters keep the label text hard-edged instead of filtered.
			coinsLabel.getTexture().setAliasTexParameters();
			
			coinsLabel.setAnchorPoint(0.0f, 1.0f);
			coinsLabel.setPosition(DisplayManager.factor * 45.0f, DisplayManager.factor * 182.0f);
			retour.addChild(coinsLabel);
			
			coinsLabel = CCLabel.makeLabel(res.getString(R.string.upgrade_level_editor_price), "HeadlineNEWS", DisplayManager.factor * 13.0f);
			coinsLabel.getTexture().setAliasTexParameters();
			coinsLabel.setColor(new ccColor3B(200, 154, 88));
			coinsLabel.setAnchorPoint(0.0f, 1.0f);
			coinsLabel.setPosition(DisplayManager.factor * 85.0f, DisplayManager.factor * 182.0f);
			retour.addChild(coinsLabel);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref +
										res.getString(R.string.pg_popup_store_kikocoin_icon));
			aSprite.setAnchorPoint(0.0f, 1.0f);
			aSprite.setPosition(111.0f * DisplayManager.factor, 184.0f * DisplayManager.factor);
			retour.addChild(aSprite);
			
		}
		
		return retour;
	}

	@Override
	public boolean doNodeCatchTouchEventsForScrollNode(KKScrollNode aScrollNode) 
	{
		// Always claims touches for the user selector's scroll node.
		return true;
	}

	@Override
	public int getTouchEventsPriorityForScrollNode(KKScrollNode aScrollNode) 
	{
		// Same value the mode and options dialog buttons pass, while the user-box buttons pass
		// -1002.
		return -1001;
	}

	@Override
	public CCNode getContentNodeForScrollNode(KKScrollNode aScrollNode) 
	{
		// Lays the four boxes out in a row with box k centred at width/2 + k * deltaVal, and sizes
		// the content to end at the right edge of box 4: with factor 1 on a 480-wide window, 240 +
		// 588 + 92 = 920.
		float deltaVal = DELTA_BETWEEN_USERS_LD;
		
		CGSize aSize = CCDirector.sharedDirector().winSize();
		CCNode rootNode = CCNode.node();
		rootNode.setAnchorPoint(0, 0);
		rootNode.setPosition(0, 0);
		float aWidth;
		
		// the four user boxes are laid out side by side, deltaVal apart
		CCNode aNode = buildUserBox(1);
		aWidth = aNode.getContentSize().width;
		aNode.setAnchorPoint(0.5f, 0.5f);
		aNode.setPosition(aSize.width/2, aSize.height/2);
		rootNode.addChild(aNode);
		
		aNode = buildUserBox(2);
		aNode.setAnchorPoint(0.5f, 0.5f);
		aNode.setPosition(aSize.width/2 + deltaVal, aSize.height / 2);
		rootNode.addChild(aNode);
		
		aNode = buildUserBox(3);
		aNode.setAnchorPoint(0.5f, 0.5f);
		aNode.setPosition(aSize.width/2 +2*deltaVal, aSize.height / 2);
		rootNode.addChild(aNode);
		
		aNode = buildUserBox(4);
		aNode.setAnchorPoint(0.5f, 0.5f);
		aNode.setPosition(aSize.width/2 +3*deltaVal, aSize.height / 2);
		rootNode.addChild(aNode);

		rootNode.setContentSize(CGSize.make(aSize.width/2 + 3 * deltaVal + aWidth/2, aSize.height));
		
		return rootNode;
	}

	@Override
	public CGPoint fixFinalPosition(CGPoint anOldPosition, KKScrollNode aScrollNode) 
	{
		// Snaps the scroll position to a multiple of deltaVal, keeping y at 0. A drag whose end
		// lies left of its start rounds up, limited to 3 steps for the fourth box; any other drag
		// rounds down, no lower than 0. With deltaVal 196 and x 200, rounding up gives 392 and
		// rounding down 196.
		float tmpPosX = anOldPosition.x;
		float deltaVal = DELTA_BETWEEN_USERS_LD;
		
		if (memoDragStartPoint.x > memoDragEndPoint.x)
		{
			// user forced a scrolling to right, we will take the next item
			int numItem = (int)((tmpPosX + deltaVal - 1.0f) / deltaVal);
			if (numItem >= 4)
			{// cap to maximum 3
				numItem = 3;
			}
			tmpPosX = numItem * deltaVal;
		}
		else
		{// cap to children
			int numItem = (int)(tmpPosX / deltaVal);
			if (numItem < 0)
			{
				numItem = 0;
			}
			tmpPosX = numItem * deltaVal;
		}
		
		return CGPoint.make(tmpPosX, 0);
	}
	
	public void didFinishScrollingforScrollNode(KKScrollNode aScrollNode)
	{
		// Returns to aliased filtering once scrolling stops, the same state buildUserBox leaves
		// the boxes in.
		Tools.setAliasOnTree(aScrollNode);
	}
	
	/**
	 * Paired with didFinishScrollingforScrollNode: the boxes are anti-aliased while moving and
	 * aliased at rest.
	 */
	public void willStartScrollingforScrollNode(KKScrollNode aScrollNode)
	{
		// make the edges anti aliased
		Tools.setAntiAliasOnTree(aScrollNode);
	}
	
	/**
	 * The dialog-level touch callbacks are left empty; presses inside dialogs arrive through the
	 * button callbacks instead.
	 */
	@Override
	public void touchBegan(KKDialog aDialog, MotionEvent event) 
	{

	}
	
	@Override
	public void touchMoved(KKDialog aDialog, MotionEvent event) 
	{

	}

	@Override
	public void touchEnded(KKDialog aDialog, MotionEvent event) 
	{

	}

	@Override
	public CGSize fixDragOffsets(CGSize anOffset, KKScrollNode aScrollNode)
	{
		// Drops vertical drag movement so the user row only scrolls sideways.
		return CGSize.make(anOffset.width, 0);
	}

	@Override
	public void kkScrollNodeBegan(KKScrollNode kkScrollNode, MotionEvent event) 
	{
		// Scroll-node-level touches record the same drag points as the user-box button handlers,
		// so the snap direction is known whichever of them receives the gesture.
		memoDragStartPoint = convertTouchToNodeSpace(event);
	}

	@Override
	public void kkScrollNodeEnded(KKScrollNode kkScrollNode, MotionEvent event) 
	{
		// The end point recorded here is the one fixFinalPosition compares with the start point.
		memoDragEndPoint = convertTouchToNodeSpace(event);
	}

	@Override
	public void didFinishHidingToolbar(KKToolbar kkToolbar) 
	{
		// do nothing
	}

	@Override
	public void didFinishShowingToolbar(KKToolbar kkToolbar) 
	{
		// do nothing
	}
	
}
