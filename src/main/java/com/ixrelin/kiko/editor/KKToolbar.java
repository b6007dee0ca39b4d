/*
 * Builds and runs a cocos2d editor toolbar with four tabbed rows of draggable objects, a pair of
 * paging arrows and a pair of buttons that slide the whole toolbar down or back up. init must run
 * first because it creates every child node, selects the first tab and zeroes the counters. Every
 * button reports to this object, and touchUpInside dispatches by tag to tab switching, paging or
 * showing and hiding. Paging and sliding are animated with CCSequence actions that end by calling
 * doneWithScrolling or doneWithShowingOrHidding by name. Busy flags block new requests until that
 * callback runs, and the show/hide callback then notifies the delegate.
 */
package com.ixrelin.kiko.editor;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.settings.ZOrders;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class KKToolbar extends KKTouchProtectedNode implements KKButtonProtocol{

	/**
	 * Used both as the page size in the page-count formula and as the multiplier for the scroll
	 * distance: one page move is (45 + 8) * 5 = 265 units times DisplayManager.factor.
	 */
	public static final int KK_TOOLBAR_PAGE_STEPS			= 5; //5 items per page before scrolling
	public static final float KK_TOOLBAR_LEFT_BORDER 	= 6 * DisplayManager.factor; //space on the left
	public static final float KK_TOOLBAR_ITEM_WIDTH 	= 45 * DisplayManager.factor;
	public static final float KK_TOOLBAR_ITEM_HEIGHT 	= 45 * DisplayManager.factor;
	public static final float KK_TOOLBAR_ITEM_MARGIN 	= 8 * DisplayManager.factor; //space between objects in the toolbar tabs
	/**
	 * Hiding subtracts this from the y position and showing adds it back, so the toolbar returns
	 * to its start only because isHidden lets each hide be undone by exactly one show.
	 */
	public static final float KK_TOOLBAR_HIDE_OFFSET	= 110 * DisplayManager.factor; //how far the toolbar moves down when hidden
	
	/**
	 * Receives didFinishHidingToolbar and didFinishShowingToolbar from doneWithShowingOrHidding,
	 * which calls it without a null check, so it must be set before any show or hide request.
	 */
	private KKButtonProtocol delegate;
	/**
	 * Holds one of the four content nodes, not a tab sprite; touchUpInside compares it by identity
	 * to pick which page counter to change and which node to move.
	 */
	private CCNode activeTab; //Items, Walls, Targets or Kikos
	/**
	 * Set by activateTab to the KikoTypes value matching the selected tab; -1 only until init
	 * calls activateTab.
	 */
	private int activeToolsType; //items, walls...
	private boolean isHidden; //whether the toolbox is currently hidden
	
	/**
	 * One flag shared by all four tabs, so while any content node is sliding, both arrows are
	 * ignored even after a tab switch.
	 */
	private boolean isScrolling;
	
	/*
	 * Called when a scroll animation ends.
	 * 
	 */
	public void doneWithScrolling(){
		// Runs from the CCCallFunc at the end of the page-move sequence; until it runs, every
		// arrow tap is dropped.
		isScrolling = false;
	}
	
	/**
	 * Set only for animated show and hide; the instant versions never set it.
	 */
	private boolean isShowingOrHidding;

	/**
	 * Reached either from the CCCallFunc after the slide or directly when the requested state
	 * already holds, so the delegate is told even when nothing moved.
	 */
	public void doneWithShowingOrHidding(){

		isShowingOrHidding = false;
		// isHidden was already flipped when the move started, so this reports the state the
		// toolbar has just reached.
		if (isHidden){
			
			delegate.didFinishHidingToolbar(this);
		}else{
			delegate.didFinishShowingToolbar(this);
		}

	}

	
	/**
	 * Counts of objects added through addObject to each content node; they bound the Next arrow
	 * through the page-count formula.
	 */
	private int nbItems;
	private int nbWalls;
	private int nbTargets;
	private int nbKikos;
	
	/**
	 * Zero-based page index for each tab; each tab keeps its own because each content node is
	 * moved separately and keeps its offset while hidden.
	 */
	private int curPageItems;
	private int curPageWalls;
	private int curPageTargets;
	private int curPageKikos;
	

	private CCNode tabItems; //sprite for the Items tab
	private CCNode tabItemsOff; //button for the Items tab
	private CCNode itemsNode; //the node that will contain the items' sprites that will be added
	private CCNode tabWalls; //sprite for the Walls tab
	private CCNode tabWallsOff; //button for the Walls tab
	private CCNode wallsNode; //the node that will contain the walls' sprites that will be added
	private CCNode tabTargets; //sprite for the targets tab
	private CCNode tabTargetsOff; //button for the targets tab
	private CCNode targetsNode; //the node that will contain the targets' sprites that will be added
	private CCNode tabKikos; //sprite for the Kikos tab
	private CCNode tabKikosOff; //button for the Kikos tab
	private CCNode kikosNode; //the node that will contain the Kikos' sprites that will be added

	private KKButton buttonPrevious;
	private KKButton buttonNext;
	
	private KKButton buttonHideToolbox;
	private KKButton buttonShowToolbox;
	
	/**
	 * Read once when the class is initialized, so MainActivity.res must already be assigned by
	 * then or every getString call in init will fail.
	 */
	private static Resources res = MainActivity.res;

	public void init(){

		// Used only to right-align the Next arrow against the screen edge.
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		CCSprite aSprite;
		
		// The background sprite, anchored at the origin, defines the toolbar's content size.
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.edit_bg_toolbar) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 0);
		aSprite.setPosition(0, 0);
		this.setContentSize(aSprite.getContentSize());
		this.addChild(aSprite);
		
		// All four content nodes sit at the same point; activateTab keeps only the selected one
		// visible, and paging moves them horizontally from there.
		itemsNode = CCNode.node();
		itemsNode.setAnchorPoint(0, 0);
		itemsNode.setPosition(23 * DisplayManager.factor, 38 * DisplayManager.factor);
		addChild(itemsNode);

		wallsNode = CCNode.node();
		wallsNode.setAnchorPoint(0, 0);
		wallsNode.setPosition(23 * DisplayManager.factor, 38 * DisplayManager.factor);
		addChild(wallsNode);

		targetsNode = CCNode.node();
		targetsNode.setAnchorPoint(0, 0);
		targetsNode.setPosition(23 * DisplayManager.factor, 38 * DisplayManager.factor);
		addChild(targetsNode);
		
		kikosNode = CCNode.node();
		kikosNode.setAnchorPoint(0, 0);
		kikosNode.setPosition(23 * DisplayManager.factor, 38 * DisplayManager.factor);
		addChild(kikosNode);

		
		// The hide and show buttons share one position; only one is visible at a time, and
		// hideToolbarWithAnimation and showToolbarWithAnimation swap them.
		this.buttonHideToolbox = new KKButton();
		buttonHideToolbox.init(DisplayManager.resPref + res.getString(R.string.edit_button_hide_toolbox) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_SHOWHIDE);
		buttonHideToolbox.setTag(tags.kkTagButtonHideToolbox);
		buttonHideToolbox.setAnchorPoint(0, 0);
		buttonHideToolbox.setPosition(287 * DisplayManager.factor, 110 * DisplayManager.factor);
		this.addChild(buttonHideToolbox);

		this.buttonShowToolbox = new KKButton();
		buttonShowToolbox.init(DisplayManager.resPref + res.getString(R.string.edit_button_show_toolbox) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_SHOWHIDE);
		buttonShowToolbox.setTag(tags.kkTagButtonShowToolbox);
		buttonShowToolbox.setAnchorPoint(0, 0);
		buttonShowToolbox.setPosition(287 * DisplayManager.factor, 110 * DisplayManager.factor);
		buttonShowToolbox.setVisible(false);
		this.addChild(buttonShowToolbox);
		
		// The arrows are drawn from the toolbar's left and right mask images and are placed over
		// the edges of the content row.
		this.buttonPrevious = new KKButton();
		buttonPrevious.init(DisplayManager.resPref + res.getString(R.string.edit_bg_toolbar_maskleft) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_LEFTARROW);
		buttonPrevious.setTag(tags.kkTagButtonPrevious);
		buttonPrevious.setAnchorPoint(0, 0);
		buttonPrevious.setPosition(0, 33 * DisplayManager.factor);
		this.addChild(buttonPrevious);

		this.buttonNext = new KKButton();
		buttonNext.init(DisplayManager.resPref + res.getString(R.string.edit_bg_toolbar_maskright) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_RIGHTARROW);
		buttonNext.setTag(tags.kkTagButtonNext);
		// Anchor x of 1 with x set to the screen width puts the arrow's right edge on the right
		// edge of the screen.
		buttonNext.setAnchorPoint(1, 0);
		buttonNext.setPosition(winSize.width, 33 * DisplayManager.factor);
		this.addChild(buttonNext);
		
		/*
		 * The Items tab is active by default, the other tab buttons
		 * are visible.
		 */
		tabItems = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.edit_tab_items) + DisplayManager.resPostf);
		// The four active-tab sprites share one position; only the selected tab's sprite is shown.
		tabItems.setAnchorPoint(0, 0);
		tabItems.setPosition(25 * DisplayManager.factor, 32 * DisplayManager.factor);
		addChild(tabItems);

		// Stored as a CCNode, so it is cast back to KKButton to call init; the other three
		// off-buttons follow the same pattern at x = 78, 138 and 198.
		tabItemsOff = new KKButton();
		((KKButton) tabItemsOff).init(DisplayManager.resPref + res.getString(R.string.edit_tab_items_off) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_TABS);
		tabItemsOff.setTag(tags.kkTagButtonTabItems);
		tabItemsOff.setAnchorPoint(0, 0);
		tabItemsOff.setPosition(25 * DisplayManager.factor, 93 * DisplayManager.factor);
		// Items is the default tab, so its off-button starts hidden; activateTab below sets the
		// same visibility again.
		tabItemsOff.setVisible(false);
		addChild(tabItemsOff);

		tabWalls = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.edit_tab_walls) + DisplayManager.resPostf);
		tabWalls.setAnchorPoint(0, 0);
		tabWalls.setPosition(25 * DisplayManager.factor, 32 * DisplayManager.factor);
		tabWalls.setVisible(false);
		addChild(tabWalls);

		tabWallsOff = new KKButton();
		((KKButton) tabWallsOff).init(DisplayManager.resPref + res.getString(R.string.edit_tab_walls_off) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_TABS);
		tabWallsOff.setTag(tags.kkTagButtonTabWalls);
		tabWallsOff.setAnchorPoint(0, 0);
		tabWallsOff.setPosition(78 * DisplayManager.factor, 93 * DisplayManager.factor);
		addChild(tabWallsOff);

		tabTargets = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.edit_tab_targets) + DisplayManager.resPostf);
		tabTargets.setAnchorPoint(0, 0);
		tabTargets.setPosition(25 * DisplayManager.factor, 32 * DisplayManager.factor);
		tabTargets.setVisible(false);
		addChild(tabTargets);

		tabTargetsOff = new KKButton();
		((KKButton) tabTargetsOff).init(DisplayManager.resPref + res.getString(R.string.edit_tab_targets_off) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_TABS);
		tabTargetsOff.setTag(tags.kkTagButtonTabTargets);
		tabTargetsOff.setAnchorPoint(0, 0);
		tabTargetsOff.setPosition(138 * DisplayManager.factor, 93 * DisplayManager.factor);
		addChild(tabTargetsOff);
		
		tabKikos = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.edit_tab_kikos) + DisplayManager.resPostf);
		tabKikos.setAnchorPoint(0, 0);
		tabKikos.setPosition(25 * DisplayManager.factor, 32 * DisplayManager.factor);
		tabKikos.setVisible(false);
		addChild(tabKikos);

		tabKikosOff = new KKButton();
		((KKButton) tabKikosOff).init(DisplayManager.resPref + res.getString(R.string.edit_tab_kikos_off) + DisplayManager.resPostf, this, ZOrders.KK_TOUCHPRIO_TOOLBAR_TABS);
		tabKikosOff.setTag(tags.kkTagButtonTabKikos);
		tabKikosOff.setAnchorPoint(0, 0);
		tabKikosOff.setPosition(198 * DisplayManager.factor, 93 * DisplayManager.factor);
		addChild(tabKikosOff);
		
		//the minikiko
		aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.edit_minikiko) + DisplayManager.resPostf);
		aSprite.setAnchorPoint(0, 0);
		aSprite.setPosition(260 * DisplayManager.factor, 87 * DisplayManager.factor);
		addChild(aSprite);

		// With activeTab null, activateTab skips hiding a previous node on this first call.
		activeTab = null;
		activeToolsType = -1;//dummy default
		// Safe to call before the counters are zeroed because activateTab reads none of them.
		activateTab(tags.kkTagButtonTabItems);//let's make the first tab the default
			
		isScrolling = false;
		isShowingOrHidding = false;
		
		nbItems = 0;
		nbWalls = 0;
		nbTargets = 0;
		nbKikos = 0;
		
		curPageItems = 0;
		curPageWalls = 0;
		curPageTargets = 0;
		curPageKikos = 0;
		
		// Preloads the sound played by the show and hide buttons in touchUpInside.
		SoundEngine.sharedEngine().preloadSound(MainActivity.mainActivityContext, R.raw.open_close_toolbox);
		
	}

	/**
	 * Grows the node's content size to fit a KKCustomDraggableObject and adds the object to it.
	 *
	 * @param anObject			The object we want to add.
	 * @param aNode				A pointer to the node we want to add anObject to.
	 */
	public void addObject(KKCustomDraggableObject anObject, CCNode aNode){
		
		// Grows the node to cover the object's far corner, so the object's position must be set
		// before this call; e.g. a 100 by 45 node and a 45-wide object at x = 106 give a width of
		// max(100, 151) = 151.
		aNode.setContentSize(CGSize.make(Math.max(aNode.getContentSize().width, anObject.getContentSize().width + anObject.getPosition().x), Math.max(aNode.getContentSize().height, anObject.getContentSize().height + anObject.getPosition().y)));//parent's content size must fit the size of the last object
		aNode.addChild(anObject);
		// The counter is chosen by node identity; any node other than the first three content
		// nodes increments nbKikos.
		if (aNode == itemsNode){
			nbItems++;
		}else if (aNode == wallsNode){
			nbWalls++;
		}else if (aNode == targetsNode){
			nbTargets++;
		}else{
			nbKikos++;
		}
	}


	/**
	 * Activates the right tab and deactivates all the others
	 * when a tab button is tapped.
	 */
	public void activateTab(int aTag){
		
		// Hides the previous content node before the new one is chosen.
		if (activeTab != null){
			activeTab.setVisible(false);
		}
		
		// Any tag other than the Items, Walls or Targets tags selects the Kikos node and type in
		// this chain.
		if (aTag == tags.kkTagButtonTabItems){
			activeTab = itemsNode;
			this.activeToolsType = KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeItemObject;
		}else if (aTag == tags.kkTagButtonTabWalls){
			activeTab = wallsNode;
			this.activeToolsType = KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeWallObject;
		}else if (aTag == tags.kkTagButtonTabTargets){
			activeTab = targetsNode;
			this.activeToolsType = KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeTargetObject;
		}else{
			activeTab = kikosNode;
			this.activeToolsType = KikoTypes.KK_TYPE_TOOLBAR_OBJECT.kkTypeKikoObject;
		}
		
		//the tab (ON, OFF) must be visible, and the activeTab content too
		if (aTag == tags.kkTagButtonTabItems){
			tabItemsOff.setVisible(false);
			tabItems.setVisible(true);
			itemsNode.setVisible(true);
			
			tabWallsOff.setVisible(true);
			tabWalls.setVisible(false);
			wallsNode.setVisible(false);
			
			tabTargetsOff.setVisible(true);
			tabTargets.setVisible(false);
			targetsNode.setVisible(false);
			
			tabKikosOff.setVisible(true);
			tabKikos.setVisible(false);
			kikosNode.setVisible(false);
			
		}else if (aTag == tags.kkTagButtonTabWalls){
			tabItemsOff.setVisible(true);
			tabItems.setVisible(false);
			itemsNode.setVisible(false);
			
			tabWallsOff.setVisible(false);
			tabWalls.setVisible(true);
			wallsNode.setVisible(true);
			
			tabTargetsOff.setVisible(true);
			tabTargets.setVisible(false);
			targetsNode.setVisible(false);
			
			tabKikosOff.setVisible(true);
			tabKikos.setVisible(false);
			kikosNode.setVisible(false);
			
		}else if (aTag == tags.kkTagButtonTabTargets){
			tabItemsOff.setVisible(true);
			tabItems.setVisible(false);
			itemsNode.setVisible(false);
			
			tabWallsOff.setVisible(true);
			tabWalls.setVisible(false);
			wallsNode.setVisible(false);
			
			tabTargetsOff.setVisible(false);
			tabTargets.setVisible(true);
			targetsNode.setVisible(true);
			
			tabKikosOff.setVisible(true);
			tabKikos.setVisible(false);
			kikosNode.setVisible(false);
			
		}else if (aTag == tags.kkTagButtonTabKikos){
			tabItemsOff.setVisible(true);
			tabItems.setVisible(false);
			itemsNode.setVisible(false);
			
			tabWallsOff.setVisible(true);
			tabWalls.setVisible(false);
			wallsNode.setVisible(false);
			
			tabTargetsOff.setVisible(true);
			tabTargets.setVisible(false);
			targetsNode.setVisible(false);
			
			tabKikosOff.setVisible(false);
			tabKikos.setVisible(true);
			kikosNode.setVisible(true);
			
		}
		
	}
	
	/**
	 * Dropped while an animation is running; if already hidden it only fires the completion
	 * callback. Otherwise it flips the state and swaps the buttons first, and the instant branch
	 * moves the toolbar without calling the delegate.
	 */
	public void hideToolbarWithAnimation(boolean doAnimate){

		if (!isShowingOrHidding){

			if (isHidden){

				this.doneWithShowingOrHidding();

			}else{

				isHidden = true;

				this.buttonHideToolbox.setVisible(false);
				this.buttonShowToolbox.setVisible(true);
				
				if (doAnimate){
					isShowingOrHidding = true;
					
					// Slides down over 0.25 seconds, then calls doneWithShowingOrHidding by name,
					// so that method must stay public and keep that exact name.
					this.runAction(CCSequence.actions(CCMoveBy.action(0.25f, CGPoint.ccp(0, -KK_TOOLBAR_HIDE_OFFSET)),
							CCCallFunc.action(this, "doneWithShowingOrHidding")));
					
				}else{
					// Moves at once by the same offset without setting the busy flag or notifying
					// the delegate.
					this.setPosition(CGPoint.make(this.getPosition().x, this.getPosition().y - KK_TOOLBAR_HIDE_OFFSET));
				}
				
			}

		}

	}

	/**
	 * Mirror of hideToolbarWithAnimation: dropped while animating, only fires the callback when
	 * already shown, and otherwise flips the state, swaps the buttons and moves up.
	 */
	public void showToolbarWithAnimation(boolean doAnimate){

		if (!isShowingOrHidding){

			if (!isHidden){

				this.doneWithShowingOrHidding();

			}else{

				isHidden = false;
				this.buttonHideToolbox.setVisible(true);
				this.buttonShowToolbox.setVisible(false);
				
				if (doAnimate){
					isShowingOrHidding = true;
					
					// Moves up by the same offset the hide moved down, restoring the original y.
					this.runAction(CCSequence.actions(CCMoveBy.action(0.25f, CGPoint.ccp(0, KK_TOOLBAR_HIDE_OFFSET)),
							CCCallFunc.action(this, "doneWithShowingOrHidding")));
				}else{
					this.setPosition(CGPoint.make(this.getPosition().x, this.getPosition().y + KK_TOOLBAR_HIDE_OFFSET));
				}

			}

		}

	}

	@Override
	public void touchBegan(KKButton aButton, MotionEvent event) {
	}

	/**
	 * Show and hide play the toolbox sound; every other button plays the pop sound first, even
	 * when the tap then does nothing, such as Previous on page 0.
	 */
	@Override
	public void touchUpInside(KKButton aButton){

		if (aButton.getTag() == tags.kkTagButtonShowToolbox){
			
			Tools.playDenshionSound(R.raw.open_close_toolbox);
			this.showToolbarWithAnimation(true);	
			
		}else
			 
			if (aButton.getTag() == tags.kkTagButtonHideToolbox){
			
			Tools.playDenshionSound(R.raw.open_close_toolbox);
			this.hideToolbarWithAnimation(true);	
			
		}else{

			Tools.playDenshionSound(R.raw.pop_button);    			
			
			// Ignored while a page move is running; on the first page of the active tab it returns
			// without moving or setting the flag.
			if (aButton.getTag() == tags.kkTagButtonPrevious){
				
				if (!isScrolling){
					
					if (activeTab == itemsNode){
						
						if (curPageItems <= 0){
							return;
						}
						curPageItems--;
						
					}else if (activeTab == wallsNode){
						
						if (curPageWalls <= 0){
							return;
						}
						curPageWalls--;
						
					}else if (activeTab == targetsNode){
						
						if (curPageTargets <= 0){
							return;
						}
						curPageTargets--;
						
					}else if (activeTab == kikosNode){
						
						if (curPageKikos <= 0){
							return;
						}
						curPageKikos--;
						
					}

					isScrolling = true;					
					// Moves the active content right by one page, 265 units times the factor,
					// bringing the previous five slots into view.
					activeTab.runAction(CCSequence.actions(CCMoveBy.action(0.15f, CGPoint.ccp((KK_TOOLBAR_ITEM_WIDTH + KK_TOOLBAR_ITEM_MARGIN) * KK_TOOLBAR_PAGE_STEPS, 0)), 
							CCCallFunc.action(this, "doneWithScrolling")));

				}
				
			}else if (aButton.getTag() == tags.kkTagButtonNext){
				
				if (!isScrolling){//any scrolling going on ?
					
					
					if (activeTab == itemsNode){
						
						// Last page index is ceil(n / 5) - 1; e.g. 12 items give (12 + 4) / 5 - 1
						// = 2, and 0 items give -1, so Next never moves an empty tab.
						if (curPageItems >= ((nbItems + KK_TOOLBAR_PAGE_STEPS - 1) / KK_TOOLBAR_PAGE_STEPS) - 1){
							return;
						}
						curPageItems++;
						
					}else if (activeTab == wallsNode){
						
						if (curPageWalls >= ((nbWalls + KK_TOOLBAR_PAGE_STEPS - 1) / KK_TOOLBAR_PAGE_STEPS) - 1){
							return;
						}
						curPageWalls++;
						
					}else if (activeTab == targetsNode){
						
						if (curPageTargets >= ((nbTargets + KK_TOOLBAR_PAGE_STEPS - 1) / KK_TOOLBAR_PAGE_STEPS) - 1){
							return;
						}
						curPageTargets++;
						
					}else if (activeTab == kikosNode){
						
						if (curPageKikos >= ((nbKikos + KK_TOOLBAR_PAGE_STEPS - 1) / KK_TOOLBAR_PAGE_STEPS) - 1){
							return;
						}
						curPageKikos++;
						
					}

					isScrolling = true;
					// Moves the active content left by one page so the next five slots come into
					// view.
					activeTab.runAction(CCSequence.actions(CCMoveBy.action(0.15f, CGPoint.ccp(-(KK_TOOLBAR_ITEM_WIDTH + KK_TOOLBAR_ITEM_MARGIN) * KK_TOOLBAR_PAGE_STEPS, 0)), 
							CCCallFunc.action(this, "doneWithScrolling")));

				}

				
			}else if ((aButton.getTag() == tags.kkTagButtonTabItems) || (aButton.getTag() == tags.kkTagButtonTabWalls) || (aButton.getTag() == tags.kkTagButtonTabTargets) || (aButton.getTag() == tags.kkTagButtonTabKikos)){
				
				// Switching tabs leaves every page index and node offset as it was, so each tab
				// reopens on the page it was left on.
				activateTab(aButton.getTag());
				
			}

		}

	}

	@Override
	public void touchMoved(KKButton aButton, MotionEvent event){

	}

	@Override
	public void touchEnded(KKButton aButton, MotionEvent event){

	}

	public CCNode getActiveTab() {
		return activeTab;
	}

	/**
	 * Assigning directly skips activateTab, so visibility and activeToolsType are not updated to
	 * match.
	 */
	public void setActiveTab(CCNode activeTab) {
		this.activeTab = activeTab;
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	public boolean isShowingOrHidding() {
		return isShowingOrHidding;
	}

	public void setShowingOrHidding(boolean isShowingOrHidding) {
		this.isShowingOrHidding = isShowingOrHidding;
	}

	public int getNbItems() {
		return nbItems;
	}

	/**
	 * Changing a count here only changes the paging bound; no child nodes are added or removed.
	 */
	public void setNbItems(int nbItems) {
		this.nbItems = nbItems;
	}

	public int getNbTargets() {
		return nbTargets;
	}

	public void setNbTargets(int nbTargets) {
		this.nbTargets = nbTargets;
	}

	public int getNbWalls() {
		return nbWalls;
	}

	public void setNbWalls(int nbWalls) {
		this.nbWalls = nbWalls;
	}

	public int getNbKikos() {
		return nbKikos;
	}

	public void setNbKikos(int nbKikos) {
		this.nbKikos = nbKikos;
	}

	public int getCurPageItems() {
		return curPageItems;
	}

	/**
	 * Changing the page index does not move the content node, so the index and the node offset can
	 * drift apart.
	 */
	public void setCurPageItems(int curPageItems) {
		this.curPageItems = curPageItems;
	}

	public int getCurPageTargets() {
		return curPageTargets;
	}

	public void setCurPageTargets(int curPageTargets) {
		this.curPageTargets = curPageTargets;
	}

	public int getCurPageWalls() {
		return curPageWalls;
	}

	public void setCurPageWalls(int curPageWalls) {
		this.curPageWalls = curPageWalls;
	}

	public int getCurPageKikos() {
		return curPageKikos;
	}

	public void setCurPageKikos(int curPageKikos) {
		this.curPageKikos = curPageKikos;
	}

	public CCNode getTabItems() {
		return tabItems;
	}

	public void setTabItems(CCNode tabItems) {
		this.tabItems = tabItems;
	}

	public CCNode getTabItemsOff() {
		return tabItemsOff;
	}

	public void setTabItemsOff(CCNode tabItemsOff) {
		this.tabItemsOff = tabItemsOff;
	}

	public CCNode getItemsNode() {
		return itemsNode;
	}

	public void setItemsNode(CCNode itemsNode) {
		this.itemsNode = itemsNode;
	}

	public CCNode getTabWalls() {
		return tabWalls;
	}

	public void setTabWalls(CCNode tabWalls) {
		this.tabWalls = tabWalls;
	}

	public CCNode getTabWallsOff() {
		return tabWallsOff;
	}

	public void setTabWallsOff(CCNode tabWallsOff) {
		this.tabWallsOff = tabWallsOff;
	}

	public CCNode getWallsNode() {
		return wallsNode;
	}

	public void setWallsNode(CCNode wallsNode) {
		this.wallsNode = wallsNode;
	}

	public CCNode getTabTargets() {
		return tabTargets;
	}

	public void setTabTargets(CCNode tabTargets) {
		this.tabTargets = tabTargets;
	}

	public CCNode getTabTargetsOff() {
		return tabTargetsOff;
	}

	public void setTabTargetsOff(CCNode tabTargetsOff) {
		this.tabTargetsOff = tabTargetsOff;
	}

	public CCNode getTargetsNode() {
		return targetsNode;
	}

	public void setTargetsNode(CCNode targetsNode) {
		this.targetsNode = targetsNode;
	}

	public CCNode getTabKikos() {
		return tabKikos;
	}

	public void setTabKikos(CCNode tabKikos) {
		this.tabKikos = tabKikos;
	}

	public CCNode getTabKikosOff() {
		return tabKikosOff;
	}

	public void setTabKikosOff(CCNode tabKikosOff) {
		this.tabKikosOff = tabKikosOff;
	}

	public CCNode getKikosNode() {
		return kikosNode;
	}

	public void setKikosNode(CCNode kikosNode) {
		this.kikosNode = kikosNode;
	}

	public KKButton getButtonPrevious() {
		return buttonPrevious;
	}

	public void setButtonPrevious(KKButton buttonPrevious) {
		this.buttonPrevious = buttonPrevious;
	}

	public KKButton getButtonNext() {
		return buttonNext;
	}

	public void setButtonNext(KKButton buttonNext) {
		this.buttonNext = buttonNext;
	}

	public KKButton getButtonHideToolbox() {
		return buttonHideToolbox;
	}

	public void setButtonHideToolbox(KKButton buttonHideToolbox) {
		this.buttonHideToolbox = buttonHideToolbox;
	}

	public KKButton getButtonShowToolbox() {
		return buttonShowToolbox;
	}

	public void setButtonShowToolbox(KKButton buttonShowToolbox) {
		this.buttonShowToolbox = buttonShowToolbox;
	}

	public int getActiveToolsType() {
		return activeToolsType;
	}

	public void setActiveToolsType(int activeToolsType) {
		this.activeToolsType = activeToolsType;
	}

	public KKButtonProtocol getDelegate() {
		return delegate;
	}

	public void setDelegate(KKButtonProtocol delegate) {
		this.delegate = delegate;
	}

	/**
	 * The toolbar is itself the button delegate for its children, so it implements these protocol
	 * callbacks with empty bodies.
	 */
	@Override
	public void didFinishHidingToolbar(KKToolbar aToolbar) {
		
	}

	@Override
	public void didFinishShowingToolbar(KKToolbar aToolbar) {
		
	}
	
	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * Flips the state only; the toolbar is not moved and the show and hide buttons are not
	 * swapped.
	 */
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	
	/**
	 * Tag values that touchUpInside uses to tell the buttons apart; 101 to 104 are the tab tags
	 * that activateTab maps to content nodes.
	 */
	static class tags{

    	//the buttons
    	public static int kkTagButtonPrevious				= 1;
    	public static int kkTagButtonNext					= 2;
    	public static int kkTagButtonTabItems				= 101;	    			
    	public static int kkTagButtonTabWalls				= 102;	    			
    	public static int kkTagButtonTabTargets				= 103;	    			
    	public static int kkTagButtonTabKikos				= 104;
    	public static int kkTagButtonHideToolbox			= 105;	    			
    	public static int kkTagButtonShowToolbox			= 106;

    }

	
}
