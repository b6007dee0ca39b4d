/*
 * Models one square of the playground grid: its coordinates, which of its four sides a wall
 * blocks, and nullable slots for the character, a target, a teleporter, wall pieces and many kinds
 * of placed object nodes. init must be called to place the cell and empty every slot and wall
 * flag; after that, the setters fill or clear slots one at a time. The movement checks compare the
 * cell's coordinates with the grid size from KikoPrefix and read the wall flags. hasAnObject
 * reports whether any object slot is filled, so callers can test for blocking without checking
 * each node type.
 */
package com.ixrelin.kiko.playground;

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

/**
 * Holds state only: none of its methods moves a node between cells or calls into a node, so any
 * game rule built on these slots and flags is applied by the code that reads and writes the cell.
 */
public class KKGridCell {

    /**
     * Grid coordinates of this cell. The movement checks treat 1 as the lowest valid X and Y and
     * the KikoPrefix width and height as the highest. Y grows upward, since leaving up requires
     * posY to be below the height.
     */
    private int posX, posY;
    /**
     * Per-side blocking flags read by the canLeave and canEnter checks. They are independent of
     * the wall node fields below: storing a wall node here never changes any of these flags.
     */
    private boolean hasTopWall, hasBottomWall, hasLeftWall, hasRightWall;

    /**
     * Null when no character stands here; hasAKiko tests exactly this field.
     */
    private KKKikoCharacter kikoCharacter;
    /**
     * The target and teleporter slots are cleared by init but are left out of hasAnObject, so a
     * cell holding only one of them still reports no object.
     */
    private KKNodeTarget nodeTarget;
    private KKNodeTeleporter nodeTeleporter;

    /**
     * Basic object slots, each null when absent; any non-null one makes hasAnObject true. Several
     * may be filled at once, because no setter clears another slot.
     */
    private KKNodeSmallBox nodeSmallBox;
    private KKNodeBigBox nodeBigBox;
    private KKNodeWell nodeWell;
    private KKNodeBush nodeBush;
    private KKNodeWood nodeWood;
    private KKNodeWood90 nodeWood90;
    private KKNodeBarrel nodeBarrel;
    private KKNodeWaterBarrel nodeWaterBarrel;
    private KKNodeWater nodeWater;
    private KKNodeTrunk nodeTrunk;
    private KKNodeRock nodeRock;
    private KKNodeRock2 nodeRock2;
    private KKNodePot nodePot;

    /**
     * Seasonal object slots, all counted by hasAnObject in the same way as the basic ones.
     */
    private KKNodeBarrelSnow nodeBarrelSnow;
    private KKNodeBigGift nodeBigGift;
    private KKNodeHedge nodeHedge;
    private KKNodeSleigh nodeSleigh;
    private KKNodeSmallGift nodeSmallGift;
    private KKNodeSnowMan nodeSnowMan;
    private KKNodeBoot nodeBoot;
    private KKNodeIceCube nodeIceCube;
    private KKNodeBigIceCube nodeBigIceCube;
    private KKNodeXmasTree nodeXmasTree;
    private KKNodeBigXmasTree nodeBigXmasTree;
    private KKNodeStump nodeStump;

    /**
     * Wall piece slots. Unlike the object slots, none of these is checked by hasAnObject, and none
     * feeds the movement checks, which rely only on the boolean wall flags.
     */
    private KKNodeWallH nodeWallH;
    private KKNodeWallV nodeWallV;
    private KKNodeWallX nodeWallX;
    private KKNodeWallT0 nodeWallT0;
    private KKNodeWallT90 nodeWallT90;
    private KKNodeWallT180 nodeWallT180;
    private KKNodeWallT270 nodeWallT270;
    private KKNodeWallTL nodeWallTL;
    private KKNodeWallTR nodeWallTR;
    private KKNodeWallBL nodeWallBL;
    private KKNodeWallBR nodeWallBR;

    /**
     * Counted by hasAnObject like the object slots, so a dummy node occupies the cell for that
     * check.
     */
    private KKNodeDummy nodeDummy;

    /**
     * Mine object slots, all counted by hasAnObject.
     */
    private KKNodeMineBarrel nodeMineBarrel;
    private KKNodeMineBlueCrystals nodeMineBlueCrystals;
    private KKNodeMineBox nodeMineBox;
    private KKNodeMineLight nodeMineLight;
    private KKNodeMinePurpleCrystals nodeMinePurpleCrystals;
    private KKNodeMineWagonGold nodeMineWagonGold;
    private KKNodeMineWagonGoldV nodeMineWagonGoldV;
    private KKNodeMineWagonMetal nodeMineWagonMetal;
    private KKNodeMineWagonMetalV nodeMineWagonMetalV;
    private KKNodeMineWheelbarrow nodeMineWheelbarrow;
    private KKNodeMineWood nodeMineWood;

    /**
     * Egypt object slots, all counted by hasAnObject and cleared at the end of init.
     */
    private KKNodeEgyptBox nodeEgyptBox;
    private KKNodeEgyptRock nodeEgyptRock;
    private KKNodeEgyptSarcophage nodeEgyptSarcophage;
    private KKNodeEgyptScarab nodeEgyptScarab;
    private KKNodeEgyptScarabV nodeEgyptScarabV;
    private KKNodeEgyptSphynxH nodeEgyptSphynxH;
    private KKNodeEgyptSphynxV nodeEgyptSphynxV;
    private KKNodeEgyptVase1 nodeEgyptVase1;
    private KKNodeEgyptVase2 nodeEgyptVase2;
    
    /**
     * Prepares the cell for a new layout by storing the coordinates and resetting every node slot
     * to null and every wall flag to false, so no state from an earlier layout carries over. Java
     * defaults give the same empty slots before the first call, but posX and posY stay 0 until
     * then. At 0, canLeaveDown and canLeaveLeft return false because 0 is not above 1.
     */
    public void init(int _posX, int _posY) {
        posX = _posX;
        posY = _posY;
        kikoCharacter = null;
        nodeTarget = null;
        nodeTeleporter = null;

        nodeSmallBox = null;
        nodeBigBox = null;
        nodeWell = null;
        nodeBush = null;
        nodeWood = null;
        nodeWood90 = null;
        nodeBarrel = null;
        nodeWaterBarrel = null;
        nodeWater = null;
        nodeTrunk = null;
        nodeRock = null;
        nodeRock2 = null;
        nodePot = null;

        nodeBarrelSnow = null;
        nodeBigGift = null;
        nodeHedge = null;
        nodeSleigh = null;
        nodeSmallGift = null;
        nodeSnowMan = null;
        nodeBoot = null;
        nodeIceCube = null;
        nodeBigIceCube = null;
        nodeXmasTree = null;
        nodeBigXmasTree = null;
        nodeStump = null;

        nodeDummy = null;

        nodeWallH = null;
        nodeWallV = null;
        nodeWallX = null;
        nodeWallT0 = null;
        nodeWallT90 = null;
        nodeWallT180 = null;
        nodeWallT270 = null;
        nodeWallTL = null;
        nodeWallTR = null;
        nodeWallBL = null;
        nodeWallBR = null;

        // The wall flags are reset here as well, so walls have to be applied after init; setting a
        // flag and then calling init would erase it.
        hasTopWall = false;
        hasBottomWall = false;
        hasLeftWall = false;
        hasRightWall = false;

        nodeMineBlueCrystals = null;
        nodeMineBarrel = null;
        nodeMineBox = null;
        nodeMineLight = null;
        nodeMinePurpleCrystals = null;
        nodeMineWagonGold = null;
        nodeMineWagonGoldV = null;
        nodeMineWagonMetal = null;
        nodeMineWagonMetalV = null;
        nodeMineWheelbarrow = null;
        nodeMineWood = null;

        nodeEgyptBox = null;
        nodeEgyptRock = null;
        nodeEgyptSarcophage = null;
        nodeEgyptScarab = null;
        nodeEgyptScarabV = null;
        nodeEgyptSphynxH = null;
        nodeEgyptSphynxV = null;
        nodeEgyptVase1 = null;
        nodeEgyptVase2 = null;
    }

    public int getPosX() {
        return posX;
    }

    /**
     * Changes the recorded coordinate without touching slots or walls; the movement checks use the
     * new value on their next call.
     */
    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    /**
     * These is/set pairs are the only way to change walls after init. canEnter and canLeave read
     * the flags on every call, so a change takes effect at once without any recomputation.
     */
    public boolean isHasTopWall() {
        return hasTopWall;
    }

    public void setHasTopWall(boolean hasTopWall) {
        this.hasTopWall = hasTopWall;
    }

    public boolean isHasBottomWall() {
        return hasBottomWall;
    }

    public void setHasBottomWall(boolean hasBottomWall) {
        this.hasBottomWall = hasBottomWall;
    }

    public boolean isHasLeftWall() {
        return hasLeftWall;
    }

    public void setHasLeftWall(boolean hasLeftWall) {
        this.hasLeftWall = hasLeftWall;
    }

    public boolean isHasRightWall() {
        return hasRightWall;
    }

    public void setHasRightWall(boolean hasRightWall) {
        this.hasRightWall = hasRightWall;
    }

    /**
     * Returns null when no character is in the cell.
     */
    public KKKikoCharacter getKikoCharacter() {
        return kikoCharacter;
    }

    /**
     * Passing null removes the character and makes hasAKiko false; only the field is assigned, and
     * the character object itself is not updated.
     */
    public void setKikoCharacter(KKKikoCharacter kikoCharacter) {
        this.kikoCharacter = kikoCharacter;
    }

    public KKNodeTarget getNodeTarget() {
        return nodeTarget;
    }

    /**
     * Setting a target changes neither hasAnObject nor any movement check.
     */
    public void setNodeTarget(KKNodeTarget nodeTarget) {
        this.nodeTarget = nodeTarget;
    }

    public KKNodeTeleporter getNodeTeleporter() {
        return nodeTeleporter;
    }

    /**
     * Like the target, a teleporter stored here is not counted by hasAnObject.
     */
    public void setNodeTeleporter(KKNodeTeleporter nodeTeleporter) {
        this.nodeTeleporter = nodeTeleporter;
    }

    public KKNodeBigBox getNodeBigBox() {
        return nodeBigBox;
    }

    /**
     * Object setters store the reference as given: a non-null value makes hasAnObject true and
     * null clears that slot. No setter checks whether another object already occupies the cell.
     */
    public void setNodeBigBox(KKNodeBigBox nodeBigBox) {
        this.nodeBigBox = nodeBigBox;
    }

    public KKNodeWell getNodeWell() {
        return nodeWell;
    }

    public void setNodeWell(KKNodeWell nodeWell) {
        this.nodeWell = nodeWell;
    }

    public KKNodeSmallBox getNodeSmallBox() {
        return nodeSmallBox;
    }

    public void setNodeSmallBox(KKNodeSmallBox nodeSmallBox) {
        this.nodeSmallBox = nodeSmallBox;
    }

    public KKNodeBush getNodeBush() {
        return nodeBush;
    }

    public void setNodeBush(KKNodeBush nodeBush) {
        this.nodeBush = nodeBush;
    }

    public KKNodeWood getNodeWood() {
        return nodeWood;
    }

    public void setNodeWood(KKNodeWood nodeWood) {
        this.nodeWood = nodeWood;
    }

    public KKNodeWood90 getNodeWood90() {
        return nodeWood90;
    }

    public void setNodeWood90(KKNodeWood90 nodeWood90) {
        this.nodeWood90 = nodeWood90;
    }

    public KKNodeBarrel getNodeBarrel() {
        return nodeBarrel;
    }

    public void setNodeBarrel(KKNodeBarrel nodeBarrel) {
        this.nodeBarrel = nodeBarrel;
    }

    public KKNodeWaterBarrel getNodeWaterBarrel() {
        return nodeWaterBarrel;
    }

    public void setNodeWaterBarrel(KKNodeWaterBarrel nodeWaterBarrel) {
        this.nodeWaterBarrel = nodeWaterBarrel;
    }

    public KKNodeWater getNodeWater() {
        return nodeWater;
    }

    public void setNodeWater(KKNodeWater nodeWater) {
        this.nodeWater = nodeWater;
    }

    public KKNodeTrunk getNodeTrunk() {
        return nodeTrunk;
    }

    public void setNodeTrunk(KKNodeTrunk nodeTrunk) {
        this.nodeTrunk = nodeTrunk;
    }

    public KKNodeRock getNodeRock() {
        return nodeRock;
    }

    public void setNodeRock(KKNodeRock nodeRock) {
        this.nodeRock = nodeRock;
    }

    public KKNodeRock2 getNodeRock2() {
        return nodeRock2;
    }

    public void setNodeRock2(KKNodeRock2 nodeRock2) {
        this.nodeRock2 = nodeRock2;
    }

    public KKNodePot getNodePot() {
        return nodePot;
    }

    public void setNodePot(KKNodePot nodePot) {
        this.nodePot = nodePot;
    }

    public KKNodeDummy getNodeDummy() {
        return nodeDummy;
    }

    /**
     * A dummy node counts in hasAnObject, so setting one here blocks the cell for that check just
     * as a real object would.
     */
    public void setNodeDummy(KKNodeDummy nodeDummy) {
        this.nodeDummy = nodeDummy;
    }

    public KKNodeBarrelSnow getNodeBarrelSnow() {
        return nodeBarrelSnow;
    }

    public void setNodeBarrelSnow(KKNodeBarrelSnow nodeBarrelSnow) {
        this.nodeBarrelSnow = nodeBarrelSnow;
    }

    public KKNodeBigGift getNodeBigGift() {
        return nodeBigGift;
    }

    public void setNodeBigGift(KKNodeBigGift nodeBigGift) {
        this.nodeBigGift = nodeBigGift;
    }

    public KKNodeHedge getNodeHedge() {
        return nodeHedge;
    }

    public void setNodeHedge(KKNodeHedge nodeHedge) {
        this.nodeHedge = nodeHedge;
    }

    public KKNodeSleigh getNodeSleigh() {
        return nodeSleigh;
    }

    public void setNodeSleigh(KKNodeSleigh nodeSleigh) {
        this.nodeSleigh = nodeSleigh;
    }

    public KKNodeSmallGift getNodeSmallGift() {
        return nodeSmallGift;
    }

    public void setNodeSmallGift(KKNodeSmallGift nodeSmallGift) {
        this.nodeSmallGift = nodeSmallGift;
    }

    public KKNodeSnowMan getNodeSnowMan() {
        return nodeSnowMan;
    }

    public void setNodeSnowMan(KKNodeSnowMan nodeSnowMan) {
        this.nodeSnowMan = nodeSnowMan;
    }

    public KKNodeBoot getNodeBoot() {
        return nodeBoot;
    }

    public void setNodeBoot(KKNodeBoot nodeBoot) {
        this.nodeBoot = nodeBoot;
    }

    public KKNodeIceCube getNodeIceCube() {
        return nodeIceCube;
    }

    public void setNodeIceCube(KKNodeIceCube nodeIceCube) {
        this.nodeIceCube = nodeIceCube;
    }

    public KKNodeBigIceCube getNodeBigIceCube() {
        return nodeBigIceCube;
    }

    public void setNodeBigIceCube(KKNodeBigIceCube nodeBigIceCube) {
        this.nodeBigIceCube = nodeBigIceCube;
    }

    public KKNodeXmasTree getNodeXmasTree() {
        return nodeXmasTree;
    }

    public void setNodeXmasTree(KKNodeXmasTree nodeXmasTree) {
        this.nodeXmasTree = nodeXmasTree;
    }

    public KKNodeBigXmasTree getNodeBigXmasTree() {
        return nodeBigXmasTree;
    }

    public void setNodeBigXmasTree(KKNodeBigXmasTree nodeBigXmasTree) {
        this.nodeBigXmasTree = nodeBigXmasTree;
    }

    public KKNodeStump getNodeStump() {
        return nodeStump;
    }

    public void setNodeStump(KKNodeStump nodeStump) {
        this.nodeStump = nodeStump;
    }

    public KKNodeWallH getNodeWallH() {
        return nodeWallH;
    }

    /**
     * Wall piece accessors only store and return the piece; they leave the hasTopWall-style flags
     * unchanged, so a wall piece set here does not block movement by itself.
     */
    public void setNodeWallH(KKNodeWallH nodeWallH) {
        this.nodeWallH = nodeWallH;
    }

    public KKNodeWallV getNodeWallV() {
        return nodeWallV;
    }

    public void setNodeWallV(KKNodeWallV nodeWallV) {
        this.nodeWallV = nodeWallV;
    }

    public KKNodeWallX getNodeWallX() {
        return nodeWallX;
    }

    public void setNodeWallX(KKNodeWallX nodeWallX) {
        this.nodeWallX = nodeWallX;
    }

    public KKNodeWallT0 getNodeWallT0() {
        return nodeWallT0;
    }

    public void setNodeWallT0(KKNodeWallT0 nodeWallT0) {
        this.nodeWallT0 = nodeWallT0;
    }

    public KKNodeWallT90 getNodeWallT90() {
        return nodeWallT90;
    }

    public void setNodeWallT90(KKNodeWallT90 nodeWallT90) {
        this.nodeWallT90 = nodeWallT90;
    }

    public KKNodeWallT180 getNodeWallT180() {
        return nodeWallT180;
    }

    public void setNodeWallT180(KKNodeWallT180 nodeWallT180) {
        this.nodeWallT180 = nodeWallT180;
    }

    public KKNodeWallT270 getNodeWallT270() {
        return nodeWallT270;
    }

    public void setNodeWallT270(KKNodeWallT270 nodeWallT270) {
        this.nodeWallT270 = nodeWallT270;
    }

    public KKNodeWallTL getNodeWallTL() {
        return nodeWallTL;
    }

    public void setNodeWallTL(KKNodeWallTL nodeWallTL) {
        this.nodeWallTL = nodeWallTL;
    }

    public KKNodeWallTR getNodeWallTR() {
        return nodeWallTR;
    }

    public void setNodeWallTR(KKNodeWallTR nodeWallTR) {
        this.nodeWallTR = nodeWallTR;
    }

    public KKNodeWallBL getNodeWallBL() {
        return nodeWallBL;
    }

    public void setNodeWallBL(KKNodeWallBL nodeWallBL) {
        this.nodeWallBL = nodeWallBL;
    }

    public KKNodeWallBR getNodeWallBR() {
        return nodeWallBR;
    }

    public void setNodeWallBR(KKNodeWallBR nodeWallBR) {
        this.nodeWallBR = nodeWallBR;
    }

    /**
     * True when the cell is below the top row and has no top wall. For example, with posY equal to
     * KK_GRID_HEIGHT the bound fails even with no wall, while one row lower only hasTopWall
     * decides. Nodes in this or the neighbouring cell play no part here.
     */
    public boolean canLeaveUp() {
        return posY < KikoPrefix.KK_GRID_HEIGHT && !hasTopWall;
    }

    /**
     * Row 1 is the bottom edge: posY 1 gives false whatever the walls, while posY 2 with no bottom
     * wall gives true.
     */
    public boolean canLeaveDown() {
        return posY > 1 && !hasBottomWall;
    }

    /**
     * Mirrors canLeaveUp on the X axis, bounded by KK_GRID_WIDTH instead of the height.
     */
    public boolean canLeaveRight() {
        return posX < KikoPrefix.KK_GRID_WIDTH && !hasRightWall;
    }

    /**
     * Column 1 is the left edge, so posX 1 returns false even when hasLeftWall is false.
     */
    public boolean canLeaveLeft() {
        return posX > 1 && !hasLeftWall;
    }

    /**
     * The canEnter checks look only at this cell's own wall on the named side and do no bounds
     * test, unlike the canLeave checks; they report only whether that side is open.
     */
    public boolean canEnterTop() {
        return !hasTopWall;
    }

    public boolean canEnterBottom() {
        return !hasBottomWall;
    }

    public boolean canEnterRight() {
        return !hasRightWall;
    }

    public boolean canEnterLeft() {
        return !hasLeftWall;
    }

    /**
     * Tests only the character slot; objects, targets and teleporters do not affect the result.
     */
    public boolean hasAKiko() {
        return kikoCharacter != null;
    }

    /**
     * Stops at the first non-null object slot. It covers the basic, seasonal, dummy, mine and
     * Egypt slots but not the character, target, teleporter or wall piece slots, so a cell just
     * after init returns false.
     */
    public boolean hasAnObject() {
        return nodeSmallBox != null
                || nodeBigBox != null
                || nodeWell != null
                || nodeBush != null
                || nodeWood != null
                || nodeWood90 != null
                || nodeBarrel != null
                || nodeWaterBarrel != null
                || nodeWater != null
                || nodeTrunk != null
                || nodePot != null
                || nodeBarrelSnow != null
                || nodeBigGift != null
                || nodeHedge != null
                || nodeSleigh != null
                || nodeSmallGift != null
                || nodeSnowMan != null
                || nodeBoot != null
                || nodeIceCube != null
                || nodeBigIceCube != null
                || nodeXmasTree != null
                || nodeBigXmasTree != null
                || nodeStump != null
                || nodeDummy != null
                || nodeRock != null
                || nodeRock2 != null
                || nodeMineBarrel != null
                || nodeMineBlueCrystals != null
                || nodeMineBox != null
                || nodeMineLight != null
                || nodeMinePurpleCrystals != null
                || nodeMineWagonGold != null
                || nodeMineWagonGoldV != null
                || nodeMineWagonMetal != null
                || nodeMineWagonMetalV != null
                || nodeMineWheelbarrow != null
                || nodeMineWood != null
                || nodeEgyptBox != null
                || nodeEgyptRock != null
                || nodeEgyptSarcophage != null
                || nodeEgyptScarab != null
                || nodeEgyptScarabV != null
                || nodeEgyptSphynxH != null
                || nodeEgyptSphynxV != null
                || nodeEgyptVase1 != null
                || nodeEgyptVase2 != null;
    }

    public KKNodeMineBlueCrystals getNodeMineBlueCrystals() {
        return nodeMineBlueCrystals;
    }

    /**
     * Mine accessors follow the same rules as the other object slots: a non-null value set here
     * makes hasAnObject true, and null clears only this slot.
     */
    public void setNodeMineBlueCrystals(KKNodeMineBlueCrystals nodeMineBlueCrystals) {
        this.nodeMineBlueCrystals = nodeMineBlueCrystals;
    }

    public KKNodeMineBarrel getNodeMineBarrel() {
        return nodeMineBarrel;
    }

    public void setNodeMineBarrel(KKNodeMineBarrel nodeMineBarrel) {
        this.nodeMineBarrel = nodeMineBarrel;
    }

    public KKNodeMineBox getNodeMineBox() {
        return nodeMineBox;
    }

    public void setNodeMineBox(KKNodeMineBox nodeMineBox) {
        this.nodeMineBox = nodeMineBox;
    }

    public KKNodeMineLight getNodeMineLight() {
        return nodeMineLight;
    }

    public void setNodeMineLight(KKNodeMineLight nodeMineLight) {
        this.nodeMineLight = nodeMineLight;
    }

    public KKNodeMinePurpleCrystals getNodeMinePurpleCrystals() {
        return nodeMinePurpleCrystals;
    }

    public void setNodeMinePurpleCrystals(KKNodeMinePurpleCrystals nodeMinePurpleCrystals) {
        this.nodeMinePurpleCrystals = nodeMinePurpleCrystals;
    }

    public KKNodeMineWagonGold getNodeMineWagonGold() {
        return nodeMineWagonGold;
    }

    public void setNodeMineWagonGold(KKNodeMineWagonGold nodeMineWagonGold) {
        this.nodeMineWagonGold = nodeMineWagonGold;
    }

    public KKNodeMineWagonGoldV getNodeMineWagonGoldV() {
        return nodeMineWagonGoldV;
    }

    public void setNodeMineWagonGoldV(KKNodeMineWagonGoldV nodeMineWagonGoldV) {
        this.nodeMineWagonGoldV = nodeMineWagonGoldV;
    }

    public KKNodeMineWagonMetal getNodeMineWagonMetal() {
        return nodeMineWagonMetal;
    }

    public void setNodeMineWagonMetal(KKNodeMineWagonMetal nodeMineWagonMetal) {
        this.nodeMineWagonMetal = nodeMineWagonMetal;
    }

    public KKNodeMineWagonMetalV getNodeMineWagonMetalV() {
        return nodeMineWagonMetalV;
    }

    public void setNodeMineWagonMetalV(KKNodeMineWagonMetalV nodeMineWagonMetalV) {
        this.nodeMineWagonMetalV = nodeMineWagonMetalV;
    }

    public KKNodeMineWheelbarrow getNodeMineWheelbarrow() {
        return nodeMineWheelbarrow;
    }

    public void setNodeMineWheelbarrow(KKNodeMineWheelbarrow nodeMineWheelbarrow) {
        this.nodeMineWheelbarrow = nodeMineWheelbarrow;
    }

    public KKNodeMineWood getNodeMineWood() {
        return nodeMineWood;
    }

    public void setNodeMineWood(KKNodeMineWood nodeMineWood) {
        this.nodeMineWood = nodeMineWood;
    }

    public KKNodeEgyptBox getNodeEgyptBox() {
        return nodeEgyptBox;
    }

    /**
     * Egypt accessors likewise feed hasAnObject. Setting null is the only way to remove a single
     * object; init is the only call that clears all slots at once.
     */
    public void setNodeEgyptBox(KKNodeEgyptBox nodeEgyptBox) {
        this.nodeEgyptBox = nodeEgyptBox;
    }

    public KKNodeEgyptRock getNodeEgyptRock() {
        return nodeEgyptRock;
    }

    public void setNodeEgyptRock(KKNodeEgyptRock nodeEgyptRock) {
        this.nodeEgyptRock = nodeEgyptRock;
    }

    public KKNodeEgyptSarcophage getNodeEgyptSarcophage() {
        return nodeEgyptSarcophage;
    }

    public void setNodeEgyptSarcophage(KKNodeEgyptSarcophage nodeEgyptSarcophage) {
        this.nodeEgyptSarcophage = nodeEgyptSarcophage;
    }

    public KKNodeEgyptScarab getNodeEgyptScarab() {
        return nodeEgyptScarab;
    }

    public void setNodeEgyptScarab(KKNodeEgyptScarab nodeEgyptScarab) {
        this.nodeEgyptScarab = nodeEgyptScarab;
    }

    public KKNodeEgyptScarabV getNodeEgyptScarabV() {
        return nodeEgyptScarabV;
    }

    public void setNodeEgyptScarabV(KKNodeEgyptScarabV nodeEgyptScarabV) {
        this.nodeEgyptScarabV = nodeEgyptScarabV;
    }

    public KKNodeEgyptSphynxH getNodeEgyptSphynxH() {
        return nodeEgyptSphynxH;
    }

    public void setNodeEgyptSphynxH(KKNodeEgyptSphynxH nodeEgyptSphynxH) {
        this.nodeEgyptSphynxH = nodeEgyptSphynxH;
    }

    public KKNodeEgyptSphynxV getNodeEgyptSphynxV() {
        return nodeEgyptSphynxV;
    }

    public void setNodeEgyptSphynxV(KKNodeEgyptSphynxV nodeEgyptSphynxV) {
        this.nodeEgyptSphynxV = nodeEgyptSphynxV;
    }

    public KKNodeEgyptVase1 getNodeEgyptVase1() {
        return nodeEgyptVase1;
    }

    public void setNodeEgyptVase1(KKNodeEgyptVase1 nodeEgyptVase1) {
        this.nodeEgyptVase1 = nodeEgyptVase1;
    }

    public KKNodeEgyptVase2 getNodeEgyptVase2() {
        return nodeEgyptVase2;
    }

    /**
     * Last of the Egypt slots. Any new object type needs its own field, a null reset in init and
     * an entry in hasAnObject to behave like the others, since nothing ties those places together.
     */
    public void setNodeEgyptVase2(KKNodeEgyptVase2 nodeEgyptVase2) {
        this.nodeEgyptVase2 = nodeEgyptVase2;
    }
    
    
}
