/*
 * Holds integer constants for draw order and touch priority. The Z_ values stack level layers from
 * the wall (10) through Kiko (40) and the items (50), then help and toolbar (100), then axis
 * labels (1000). The KK_TOUCHPRIO_ values run from -10000 up to 0. These are plain constants with
 * no behaviour, so equal numbers put things on the same level and only their order relative to
 * each other matters.
 */
package com.ixrelin.kiko.settings;

public class ZOrders {
	// LEVEL
	public static final int Z_WALL			= 10;
	
	public static final int Z_TARGET		= 20;
	
	// item variable size Z Order
	public static final int Z_DUMMY 		= 10;
	
	// items sometime they are under the items
	// sometime they are over the items
	public static final int Z_KIKO_PARTICLES = 35;
	/**
	 * At 30 the teleporter sits above walls and targets but under Kiko (40). The particles at 35
	 * fall between the two and below every item at 50.
	 */
	public static final int Z_TELEPORTER	= 30;
	public static final int Z_KIKO			= 40;

	/**
	 * Shares 50 with every item below, so newly placed objects land on the same level as the
	 * items.
	 */
	public static final int Z_NEW_OBJECTS 	=50;
	
	//items
	public static final int Z_XMASTREE 		= 50;
	public static final int Z_BIGXMASTREE 	= 50;
	public static final int Z_BIGICECUBE 	= 50;
	public static final int Z_SMALLGIFT 	= 50;
	public static final int Z_BIGGIFT 		= 50;
	public static final int Z_BARREL 		= 50;
	public static final int Z_WATERBARREL 	= 50;
	public static final int Z_ICECUBE 		= 50;
	public static final int Z_SNOWMAN 		= 50;
	public static final int Z_BOOT 			= 50;
	public static final int Z_SLEIGH 		= 50;
	public static final int Z_SMALLBOX 		= 50;
	public static final int Z_BIGBOX 		= 50;
	public static final int Z_POT 			= 50;
	public static final int Z_TRUNK 		= 50;
	public static final int Z_BUSH 			= 50;
	public static final int Z_BARRELSNOW 	= 50;
	public static final int Z_HEDGE 		= 50;
	public static final int Z_STUMP 		= 50;
	public static final int Z_WOOD 			= 50;
	public static final int Z_WOOD90 		= 50;
	public static final int Z_WATER 		= 50;
	public static final int Z_WELL 			= 50;
	public static final int Z_ROCK 			= 50;
	public static final int Z_ROCK2 		= 50;
	
	
	
	//HowTo label and arrows
	public static final int Z_HOWTO			=100;
	
	
	/**
	 * Shares 100 with the help label and arrows, above all items at 50 and below the axis labels
	 * at 1000.
	 */
	public static final int Z_TOOLBAR 		=100;
	
	
	
	//AXIS
	public static final int Z_AXIS_LABELS = 1000;
	
	
	//touch priority
	public static final int KK_TOUCHPRIO_DIALOG_MODE_SELECTOR	=-1000;
	public static final int KK_TOUCHPRIO_DIALOG_CREATE 			=-1000;
	public static final int KK_TOUCHPRIO_DIALOG_ENDGAME 		=-1000;
	public static final int KK_TOUCHPRIO_DIALOG_QUITGAME 		=-1000;
	public static final int KK_TOUCHPRIO_DIALOG_ENDTEST 		=-1000;
	public static final int KK_TOUCHPRIO_DIALOG_OPTIONS 		=-1000;
	/**
	 * At -1100 this sits 100 past the ordinary dialogs at -1000, the same offset the share error
	 * dialog uses.
	 */
	public static final int KK_TOUCHPRIO_DIALOG_OPTIONS_RESET 	=-1100;
	public static final int KK_TOUCHPRIO_DIALOG_SOUNDS 			=-1000;
	public static final int KK_TOUCHPRIO_DIALOG_GAMECENTER 		=-1000;
	public static final int KK_TOUCHPRIO_DIALOG_SHARE 		    =-1000;
	public static final int KK_TOUCHPRIO_DIALOG_SHARE_ERROR		=-1100;
	public static final int KK_TOUCHPRIO_DIALOG_RATEIT		    =-1000;
	public static final int KK_TOUCHPRIO_DIALOG_USER_SELECTOR	=-1000;


	/**
	 * Kiko and both toolbar arrows share -100, between the toolbar items (-80) and the dialogs
	 * (-1000).
	 */
	public static final int KK_TOUCHPRIO_KIKO_CHARACTER 		    =-100;
	public static final int KK_TOUCHPRIO_ITEMS_GRID_EDITOR 			= 0;
	public static final int KK_TOUCHPRIO_ITEMS_TOOLBOX_EDITOR 		=-30;
	public static final int KK_TOUCHPRIO_ITEMS_TOOLBOX_BUTTONS 		=-40;
	public static final int KK_TOUCHPRIO_TOOLBAR 					=-10;
	public static final int KK_TOUCHPRIO_TOOLBAR_TABS 				=-20;
	public static final int KK_TOUCHPRIO_TOOLBAR_LEFTARROW 			=-100;
	public static final int KK_TOUCHPRIO_TOOLBAR_RIGHTARROW 		=-100;
	public static final int KK_TOUCHPRIO_TOOLBAR_ITEMS 				=-80;
	public static final int KK_TOUCHPRIO_TOOLBAR_SHOWHIDE 			=-90;

	public static final int KK_TOUCHPRIO_BUTTONS_PLAYLEVEL 			= 0;
	
	/**
	 * At -10000 this is the lowest value in the set, ten times beyond any dialog.
	 */
	public static final int KK_TOUCHPRIO_PROTECTION_NODE 			=-10000;

	
}
