/*
 * Draws one coloured character on the playground grid and handles its touches. init builds hidden
 * static, moving and sleeping sprite sheets plus a star emitter, registers for targeted touches
 * and schedules per-frame updates. A touch that lands in an area widened toward free neighbouring
 * cells sets a tracking point, and later drags are forwarded to the delegate. Move code calls
 * willStartMoving while posX/posY still hold the start cell, sets orientation and move type, and
 * calls didStopMoving to show the static pose facing the last orientation. update keeps the
 * emitter trailing behind a running character.
 */
package com.ixrelin.kiko.playground;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.settings.KikoPrefix;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.settings.ZOrders;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.DisplayManager;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.particlesystem.KikoParticleSystem;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class KKKikoCharacter extends CCNode implements CCTouchDelegateProtocol{

		
	Resources res = MainActivity.res;
	
	/**
	 * Compared with the KikoTypes.KK_MOVE_ORIENTATION values; picks the static pose in
	 * didStopMoving and the emitter offset in update.
	 */
	int curMoveType;
	int curMoveOrientation;
	/**
	 * Movement sheet shown during a move; set by willStartMoving and cleared to null by
	 * didStopMoving.
	 */
	KKAnimSpriteSheet curAnimSprite;
	
	int theType;
	
	/**
	 * skipTracking makes ccTouchesMoved stop forwarding drags; every touch begin and end clears it
	 * again.
	 */
	boolean animateMove, isMoving, skipTracking;
	
	/**
	 * Grid cell coordinates, 1-based: didTouch treats 1 as the left or bottom edge and
	 * KK_GRID_WIDTH or KK_GRID_HEIGHT as the right or top edge.
	 */
	int posX, posY, posXAfterMove, posYAfterMove;
	/**
	 * Touch point in anchor-relative node space, set only when a touch begins inside the hit area,
	 * otherwise null; a non-null value lets drags reach the delegate.
	 */
	CGPoint trackingPoint;
	
	KKAnimSpriteSheet theAnimSpriteLR;
	KKAnimSpriteSheet theAnimSpriteRL;

	KKAnimSpriteSheet theAnimSpriteBT;
	KKAnimSpriteSheet theAnimSpriteTB;
	
	KKAnimSpriteSheet theAnimSpriteRight;
	KKAnimSpriteSheet theAnimSpriteLeft;
	KKAnimSpriteSheet theAnimSpriteUp;
	KKAnimSpriteSheet theAnimSpriteDown;
	
	KKAnimKikoSleeping theSleepingKiko;
	
	KKKikoCharacterProtocol delegate;
	
	KikoParticleSystem theEmitter;
	
	CCSprite tmp_sprite;
	
	String strColor;
	
	public int getPosY(){
		return posY;
	}
	
	public int getPosX(){
		return posX;
	}
	
	/**
	 * Must run before the node is shown or touched. Every sheet name is built from the colour
	 * string, e.g. type blue gives pg_kiko-static-blue-right.
	 */
	public void init(int aType, int aBackgroundType, int startPosX, int startPosY){
	
		// init vars
		theType = aType;
		isMoving = animateMove = false;
		posX = startPosX; posY= startPosY;
		skipTracking = false;
		
		// Any type other than purple, blue or green falls through to orange.
		if(aType == KikoTypes.KK_COLOR.kkColorPurple){
			strColor = "purple";
		}else if(aType == KikoTypes.KK_COLOR.kkColorBlue){
			strColor = "blue";
		}else if(aType == KikoTypes.KK_COLOR.kkColorGreen){
			strColor = "green";		
		}else {
			strColor = "orange";		
		}
		
		// Right Sprite
		KKAnimSpriteSheet anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-static-%s-right", strColor), 10, 0.1f);        
        anAnimSpriteSheet.setAnchorPoint(CGPoint.ccp(0, 0));
        anAnimSpriteSheet.setPosition(CGPoint.ccp(0, 0));
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteRight = anAnimSpriteSheet;
        
        // Left Sprite
        anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-static-%s-left", strColor), 10, 0.1f);        
        anAnimSpriteSheet.setAnchorPoint(0, 0);
        anAnimSpriteSheet.setPosition(0, 0);
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteLeft = anAnimSpriteSheet;
                
        // Up Sprite
        anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-static-%s-up", strColor), 10, 0.1f);        
        anAnimSpriteSheet.setAnchorPoint(0, 0);
        anAnimSpriteSheet.setPosition(0, 0);
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteUp = anAnimSpriteSheet;
        
        // down Sprite
        anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-static-%s-down", strColor), 10, 0.1f);        
        anAnimSpriteSheet.setAnchorPoint(0, 0);
        anAnimSpriteSheet.setPosition(0, 0);
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteDown = anAnimSpriteSheet;
                
        // Move Left-Right Animation
        anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-anim-%s-lr", strColor), 11, 0.2f);        
        anAnimSpriteSheet.setAnchorPoint(0, 0);
        anAnimSpriteSheet.setPosition(0, 0);
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteLR = anAnimSpriteSheet;
        
        // The node's size comes from the left-right move sheet, so didTouch measures the hit area
        // from it.
        setContentSize(theAnimSpriteLR.getContentSize());
        
        // Move Right-Left Animation
        anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-anim-%s-rl", strColor), 11, 0.2f);        
        anAnimSpriteSheet.setAnchorPoint(0, 0);
        anAnimSpriteSheet.setPosition(0, 0);
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteRL = anAnimSpriteSheet;
        
        // Move Top-Bottom Animation
        anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-anim-%s-tb", strColor), 10, 0.2f);        
        anAnimSpriteSheet.setAnchorPoint(0, 0);
        anAnimSpriteSheet.setPosition(0, 0);
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteTB = anAnimSpriteSheet;
        
        // Move Bottom-Top Animation
        anAnimSpriteSheet = new KKAnimSpriteSheet(String.format("pg_kiko-anim-%s-bt", strColor), 10, 0.2f);        
        anAnimSpriteSheet.setAnchorPoint(0, 0);
        anAnimSpriteSheet.setPosition(0, 0);
        anAnimSpriteSheet.setVisible(false);
        theAnimSpriteBT = anAnimSpriteSheet;    
        
        curAnimSprite = null;
                        
        // Sleeping Animation
        KKAnimKikoSleeping animKiko = new KKAnimKikoSleeping();
        animKiko.init(String.format("pg_kiko-sleeping-%s", strColor), 10, 0.1f, "Emitters/kiko_sleeping.plist");        
        animKiko.setAnchorPoint(0, 0);
        animKiko.setPosition(0, 0);
        animKiko.setVisible(false);
        theSleepingKiko = animKiko;
        
        
        // Static poses sit at z 10, below the move and sleeping sheets at z 15.
        addChild(theAnimSpriteRight, 10);
        addChild(theAnimSpriteLeft, 10);
        addChild(theAnimSpriteUp, 10);
        addChild(theAnimSpriteDown, 10);
        
        addChild(theAnimSpriteLR, 15);
        addChild(theAnimSpriteRL, 15);
        addChild(theAnimSpriteTB, 15);
        addChild(theAnimSpriteBT, 15);
        
        addChild(theSleepingKiko, 15);
        
        
        theEmitter = KikoParticleSystem.node(String.format("Emitters/kiko_stars-%s.plist", strColor));
        // Centred on the up pose and kept stopped until willStartMoving resets it.
        theEmitter.setPosition(theAnimSpriteUp.getContentSize().width/2, theAnimSpriteUp.getContentSize().height/2);
        theEmitter.stopSystem();
        
        // Stays null until setDelegate; didTouch calls delegate.getGrid() unchecked, so a touch
        // before setDelegate throws.
        delegate = null;
        
        try {
			// The final true makes this character swallow touches it claims, so lower-priority
			// handlers do not see them.
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, ZOrders.KK_TOUCHPRIO_KIKO_CHARACTER, true);
		} catch (Exception e) {
			CSLog.d("exception ", "kikoCHaracter 1 "+e);
		}
        
        // Makes update run every frame to move the emitter.
        scheduleUpdate();
        
	}
	
	/**
	 * Compiles only because KKGrid implements KKKikoCharacterProtocol; it becomes the source of
	 * the grid and the receiver of drags.
	 */
	public void setDelegate(KKGrid kkGrid){
		delegate = kkGrid;
	}
	
	
	// NODE METHODS 
	
	
	private boolean didTouch(MotionEvent event){	
		
		// check if all parents are visible
		CCNode aNode = this;
        // A touch on any hidden node or hidden ancestor misses.
        while (aNode != null) {
            if (aNode.getVisible() == false) {                
                return false;
            }
            aNode = aNode.getParent();
        }
        
        
        // Each diff is the fraction of the node size added on that side, 0 or 0.5.
        float diffL, diffR, diffU, diffD;        
        diffL=diffR=diffU=diffD=0;
		
        KKGrid theGrid = delegate.getGrid();
        
        // check if left tile is clear
        if(posX<=1){
        	diffL = 0.5f;
        }else{
        	// Checks the three cells in the column to the left (rows posY-1, posY, posY+1),
        	// leaving out rows off the grid; the side is free only if none holds a character.
        	KKGridCell aCell1 = theGrid.getCell(posX - 1, posY);
        	KKGridCell aCell2 = posY>1?theGrid.getCell(posX - 1, posY - 1):null;
        	KKGridCell aCell3 = posY<KikoPrefix.KK_GRID_HEIGHT?theGrid.getCell(posX - 1, posY + 1):null;
        	
        	if(((aCell1 == null) || (aCell1.hasAKiko() == false)) && ((aCell2 == null) || (aCell2.hasAKiko() == false)) && ((aCell3 == null) || (aCell3.hasAKiko() == false))){
        		diffL = 0.5f;
        	}
        }
        
        // At the right edge the area grows anyway, since no neighbour can sit there.
        if(posX>=KikoPrefix.KK_GRID_WIDTH){
        	diffR = 0.5f;
        }else{
        	KKGridCell aCell1 = theGrid.getCell(posX + 1, posY);
        	KKGridCell aCell2 = posY>1?theGrid.getCell(posX + 1, posY - 1):null;
        	KKGridCell aCell3 = posY<KikoPrefix.KK_GRID_HEIGHT?theGrid.getCell(posX + 1, posY + 1):null;
        	
        	if(((aCell1 == null) || (aCell1.hasAKiko() == false)) && ((aCell2 == null) || (aCell2.hasAKiko() == false)) && ((aCell3 == null) || (aCell3.hasAKiko() == false))){
        		diffR = 0.5f;
        	}
        }
        
        // Down means posY-1, matching node space where y grows upward.
        if(posY>1){
        	KKGridCell aCell1 = theGrid.getCell(posX, posY - 1);
        	KKGridCell aCell2 = posX>1?theGrid.getCell(posX - 1, posY - 1):null;
        	KKGridCell aCell3 = posX<KikoPrefix.KK_GRID_WIDTH?theGrid.getCell(posX + 1, posY - 1):null;
        	
        	if(((aCell1 == null) || (aCell1.hasAKiko() == false)) && ((aCell2 == null) || (aCell2.hasAKiko() == false)) && ((aCell3 == null) || (aCell3.hasAKiko() == false))){
        		diffD = 0.5f;
        	}
        }else{
        	diffD = 0.5f;
        }
        
        if(posY>=KikoPrefix.KK_GRID_HEIGHT){
        	diffU = 0.5f;
        } else {
        	KKGridCell aCell1 = theGrid.getCell(posX, posY + 1);
        	KKGridCell aCell2 = posX>1?theGrid.getCell(posX - 1, posY + 1):null;
        	KKGridCell aCell3 = posX<KikoPrefix.KK_GRID_WIDTH?theGrid.getCell(posX + 1, posY + 1):null;
        	
        	if(((aCell1 == null) || (aCell1.hasAKiko() == false)) && ((aCell2 == null) || (aCell2.hasAKiko() == false)) && ((aCell3 == null) || (aCell3.hasAKiko() == false))){
        		diffU = 0.5f;
        	}
        }
        
        // touch area grows by half a tile toward each free side
        CGRect touchRect = CGRect.make(-getContentSize().width*diffL, -getContentSize().height*diffD, getContentSize().width*(1 + diffL + diffR), getContentSize().height*(1 + diffD + diffU));
        return CGRect.containsPoint(touchRect, convertTouchToNodeSpace(event));		
	}

	/**
	 * Returning true claims the touch, so moves and ends come to this character; a miss returns
	 * false and clears the tracking point.
	 */
	public boolean ccTouchesBegan(MotionEvent event) {
		CSLog.d("touch", "ccTouchesBegan Kiko "+strColor);
		skipTracking = false;

        boolean touched = didTouch(event);
        if(!touched){
        	trackingPoint = null;
        	return false;
        }
        
        trackingPoint = convertTouchToNodeSpaceAR(event);
		return true;
	}
	
	
	/**
	 * Leaves trackingPoint as it was; the next touch begin replaces it.
	 */
	public  boolean ccTouchesEnded(MotionEvent event){
		CSLog.d("touch", "ccTouchesEnded Kiko "+strColor);
		skipTracking = false;
		return false;
	}
	public boolean ccTouchesMoved (MotionEvent event){
		CSLog.d("touch", "ccTouchesMoved Kiko "+strColor);
		
		if(skipTracking){
			return false;
		}
		
		// Drags that began outside the hit area are not forwarded, though the touch still reports
		// as handled.
		if(trackingPoint!=null)
        	delegate.kikoCharacter(this, event);
        
		return true;
	}
	public  boolean ccTouchesCancelled(MotionEvent event){
		return false;
	}
	
	
	
	

	/**
	 * Unregisters from the shared dispatcher before the node leaves the scene, so it stops
	 * receiving touches.
	 */
	public void onExit(){
		
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
		
	}
	public CGPoint getTrackingPoint(){
		return trackingPoint;
	}

	
	/**
	 * Covers only the static poses and sleeping animation; the move sheet is hidden separately by
	 * didStopMoving.
	 */
	public void hideKikoSprites(){
		theAnimSpriteRight.setVisible(false);
		theAnimSpriteRight.stopAnimation();

		theAnimSpriteLeft.setVisible(false);
		theAnimSpriteLeft.stopAnimation();
		
		theAnimSpriteUp.setVisible(false);
		theAnimSpriteUp.stopAnimation();
		
		theAnimSpriteDown.setVisible(false);
		theAnimSpriteDown.stopAnimation();
		
		theSleepingKiko.setVisible(false);
	}
	
	/**
	 * Clears any visible static pose first, so only the sleeping animation shows.
	 */
	public void sleepKiko(){

		hideKikoSprites();
		
		// Show Sleeping Kiko
		theSleepingKiko.setVisible(true);
		theSleepingKiko.startAnimation();
			
	}
	
	
	
	

	public CCSprite getSprite(){
		return tmp_sprite;
	}

	public void setSkipTracking(boolean skipTracking) {
		this.skipTracking = skipTracking;		
	}

	public int getType() {
		return theType;
	}

	public int getPosXAfterMove() {
		return posXAfterMove;
	}

	public void setPosXAfterMove(int posXAfterMove) {
		this.posXAfterMove = posXAfterMove;
	}

	public int getPosYAfterMove() {
		return posYAfterMove;
	}

	public void setPosYAfterMove(int posYAfterMove) {
		this.posYAfterMove = posYAfterMove;
	}
	
	/**
	 * Any orientation other than up, down or left shows the right-facing pose.
	 */
	public void didStopMoving(){
		theEmitter.stopSystem();	
		hideKikoSprites();
		
		if(curMoveOrientation == KikoTypes.KK_MOVE_ORIENTATION.kkMoveUp){
			showKikoUp();
		}else if(curMoveOrientation == KikoTypes.KK_MOVE_ORIENTATION.kkMoveDown){
			showKikoDown();
		}else if(curMoveOrientation == KikoTypes.KK_MOVE_ORIENTATION.kkMoveLeft){
			showKikoLeft();
		}else{
			showKikoRight();
		}
		
		if(curAnimSprite!=null){
			curAnimSprite.setVisible(false);
			curAnimSprite.stopAnimation();
		}
		
		curAnimSprite = null;
		isMoving = false;
	}
	
	private void showKikoLeft(){
		hideKikoSprites();
		// Show Left kiko
		theAnimSpriteLeft.setVisible(true);
		theAnimSpriteLeft.startAnimation();		
	}
	
	private void showKikoUp(){
		hideKikoSprites();
		// Show Up kiko
		theAnimSpriteUp.setVisible(true);
		theAnimSpriteUp.startAnimation();		
	}
	
	public void showKikoDown(){
		hideKikoSprites();
		// Show Down kiko
		theAnimSpriteDown.setVisible(true);
		theAnimSpriteDown.startAnimation();		
	}
	
	public void showKikoRight(){
		hideKikoSprites();
		// Show Right kiko
		theAnimSpriteRight.setVisible(true);
		theAnimSpriteRight.startAnimation();		
	}
	
	
	/**
	 * Chooses the sheet by comparing the current cell with the target, so call it before posX/posY
	 * are updated. Same column with posY 2 and target 5 picks the bottom-to-top sheet; no
	 * horizontal or vertical change at all picks top-to-bottom.
	 */
	public void willStartMoving(int endPosX, int endPosY){
		theEmitter.resetSystem();		
		hideKikoSprites();
		
		if(posX == endPosX){
			if(posY<endPosY)
				curAnimSprite = theAnimSpriteBT;
			else
				curAnimSprite = theAnimSpriteTB;
		}else{
			if(posX<endPosX)
				curAnimSprite = theAnimSpriteLR;
			else
				curAnimSprite = theAnimSpriteRL;
		}
		
		curAnimSprite.setVisible(true);
		curAnimSprite.startAnimation();
		isMoving = true;
		
	}

	/**
	 * The emitter is put 20 units times DisplayManager.factor opposite the run direction. Example:
	 * node at (200, 300), factor 1.5, moving right: emitter at (170, 300). For other move types it
	 * sits at the node position.
	 */
	public void update(float deltaTime){
		
		float offset = 20;
		int x_flag =0, y_flag = 0;
		
		if(curMoveType == KK_MOVE_TYPE.kkMoveTypeRun){
			if(curMoveOrientation == KikoTypes.KK_MOVE_ORIENTATION.kkMoveUp)
				y_flag =-1;
			else if(curMoveOrientation == KikoTypes.KK_MOVE_ORIENTATION.kkMoveDown)
				y_flag =1;
			else if(curMoveOrientation == KikoTypes.KK_MOVE_ORIENTATION.kkMoveRight)
				x_flag = - 1;
			else if(curMoveOrientation == KikoTypes.KK_MOVE_ORIENTATION.kkMoveLeft)
				x_flag = 1;			
		}
	
		
		theEmitter.setPosition(getPosition().x + x_flag * offset * DisplayManager.factor, getPosition().y + y_flag * offset * DisplayManager.factor);
		
	}
	
	public void didFinishAllMoves(){
		
	}

	public void setIsMoving(boolean isMoving) {
		this.isMoving = isMoving;
		
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getCurMoveType() {
		return curMoveType;
	}

	public void setCurMoveType(int curMoveType) {
		this.curMoveType = curMoveType;
	}
	
	public KKAnimSpriteSheet getCurAnimSprite() {
		return curAnimSprite;
	}

	public void setCurAnimSprite(KKAnimSpriteSheet curAnimSprite) {
		this.curAnimSprite = curAnimSprite;
	}

	public boolean isMoving() {
		return isMoving;
	}

	public void setMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}

	public boolean isAnimateMove() {
		return animateMove;
	}

	public void setAnimateMove(boolean animateMove) {
		this.animateMove = animateMove;
	}

	public int getCurMoveOrientation() {
		return curMoveOrientation;
	}

	public void setCurMoveOrientation(int curMoveOrientation) {
		this.curMoveOrientation = curMoveOrientation;
	}

	public KikoParticleSystem getTheEmitter() {
		return theEmitter;
	}

	public void setTheEmitter(KikoParticleSystem theEmitter) {
		this.theEmitter = theEmitter;
	}

	/**
	 * Of these values, only kkMoveTypeRun is read here, in update.
	 */
	public static class KK_MOVE_TYPE{
		public static final int kkMoveTypeRun = 1;
		public static final int kkMoveTypeTeleporterIn = 2;
		public static final int kkMoveTypeTeleporterOut = 3;
	}
}
