/*
 * Keeps the game's fixed values in one place: color names, audio file names, level file prefixes
 * with their lengths and counts, key strings for grid files and preferences, leaderboard,
 * achievement and notification names, and for each decor object a plist key, an integer width and
 * height and a position offset. Most offsets are multiplied by DisplayManager.factor when this
 * class is initialized, so they are fixed from then on and take whatever value factor holds at
 * that moment. The int and String fields are compile-time constants that Java copies into each
 * class that uses them, so changing one means recompiling its callers, while the scaled float
 * offsets are read from here at run time.
 */
package com.ixrelin.kiko.settings;

import com.ixrelin.kiko.tools.DisplayManager;

public class KikoPrefix {
	//font prefix
	public static final String KK_COLOR_GREEN = "green";
	/**
	 * These color strings and the integer codes in KikoTypes.KK_COLOR name the same four colors,
	 * but neither class defines a mapping between them, so adding a color means updating both
	 * sets.
	 */
	public static final String KK_COLOR_ORANGE = "orange";
	public static final String KK_COLOR_BLUE = "blue";
	public static final String KK_COLOR_PURPLE = "purple";


	//
	//Audio Prefix 
	//
	public static final String KK_MUSIC_KIKO_THEME = "main-theme.ima4";
	/**
	 * Every music and sound effect name already includes its .ima4 extension, so each string is a
	 * full file name as it stands.
	 */
	public static final String KK_MUSIC_KIKO_STORY = "kiko-story.ima4";

	public static final String KK_SNDFX_KIKO_LAUNCH = "kiko-launch.ima4";
	public static final String KK_SNDFX_KIKO_SLEEP = "kiko-sleep.ima4";
	public static final String KK_SNDFX_KIKO_STOP = "kiko-stop.ima4";
	public static final String KK_SNDFX_KIKO_TELE_IN = "kiko-tele-in.ima4";
	public static final String KK_SNDFX_KIKO_TELE_OUT = "kiko-tele-out.ima4";
	public static final String KK_SNDFX_OPEN_CLOSE_TOOLBOX = "open-close-toolbox.ima4";
	public static final String KK_SNDFX_POP_BUTTON = "pop-button.ima4";
	public static final String KK_SNDFX_POP_DEBUG = "pop-debug.ima4";

	//
	//Filenames prefix
	//
	public static final String KK_EASYLEVEL_FILENAME_PREFIX = "easylevel-";
	/**
	 * Each _LEN value equals the character count of its prefix: "easylevel-" has 10 characters, so
	 * cutting a name such as easylevel-3 at index 10 leaves "3". The lengths are typed by hand and
	 * not computed from the prefix, so a changed prefix string needs its length changed too.
	 */
	public static final int KK_EASYLEVEL_FILENAME_PREFIX_LEN = 10;
	public static final int KK_NB_EASY_LEVELS = 15;
	public static final String KK_HARDLEVEL_FILENAME_PREFIX = "hardlevel-";
	public static final int KK_HARDLEVEL_FILENAME_PREFIX_LEN = 10;
	public static final int KK_NB_HARD_LEVELS = 15;
	public static final String KK_MEDIUMLEVEL_FILENAME_PREFIX = "mediumlevel-";
	/**
	 * "mediumlevel-" has 12 characters, making this the only difficulty prefix whose length is not
	 * 10.
	 */
	public static final int KK_MEDIUMLEVEL_FILENAME_PREFIX_LEN = 12;
	public static final int KK_NB_MEDIUM_LEVELS = 15;
	public static final String KK_XMASLEVEL_FILENAME_PREFIX = "xmaslevel-";
	public static final int KK_XMASLEVEL_FILENAME_PREFIX_LEN = 10;
	/**
	 * The christmas set holds 50 levels, against 15 for each of easy, medium and hard.
	 */
	public static final int KK_NB_XMAS_LEVELS = 50;

	public static final String KK_MYLEVEL_FILENAME_PREFIX = "mylevel-";
	/**
	 * "mylevel-" has 8 characters, and unlike the four fixed sets this prefix has no level count
	 * next to it.
	 */
	public static final int KK_MYLEVEL_FILENAME_PREFIX_LEN = 8;


	//
	//Gridfile keys 
	//
	public static final String KK_GRIDFILE_KEY_GRID = "grid";
	/**
	 * The grid file keys "bestmoves" and "version" are the same strings as KK_PREFS_BESTMOVES and
	 * KK_PREFS_VERSION below, but they belong to separate key groups, and the equal text does not
	 * tie them together.
	 */
	public static final String KK_GRIDFILE_KEY_BACKGROUND =  "background";
	public static final String KK_GRIDFILE_KEY_BESTMOVES =  "bestmoves";
	public static final String KK_GRIDFILE_KEY_VERSION =  "version";
	/**
	 * This is the int format number 1, as opposed to the key string "version" just above it.
	 */
	public static final int KK_GRIDFILE_VERSION = 1;

	// 
	//Prefs keys 
	//
	public static final String KK_PREFS_LASTPLAYED = "last_played";
	public static final String KK_PREFS_NO_MORE_RATEIT = "no_more_rateit";
	public static final String KK_PREFS_LAST_RATEIT = "last_rateit";

	//Prefs keys Best Moves 
	public static final String KK_PREFS_BESTMOVES = "bestmoves";
	/**
	 * Best-move keys exist for easy, medium, hard and christmas only; no best-move key is defined
	 * for player-made levels.
	 */
	public static final String KK_PREFS_BESTEASY = "best_easy";
	public static final String KK_PREFS_BESTMEDIUM = "best_medium";
	public static final String KK_PREFS_BESTHARD = "best_hard";
	public static final String KK_PREFS_BESTXMAS = "best_xmas";

	//Prefs keys Last Played
	public static final String KK_PREFS_PREFIX_EASY = "easy";
	/**
	 * The bare mode prefixes include "mylevels", while the "last_" keys below cover only the four
	 * fixed sets.
	 */
	public static final String KK_PREFS_PREFIX_MEDIUM = "medium";
	public static final String KK_PREFS_PREFIX_HARD = "hard";
	public static final String KK_PREFS_PREFIX_XMAS = "xmas";
	public static final String KK_PREFS_PREFIX_MYLEVELS = "mylevels";
	public static final String KK_PREFS_LASTEASY = "last_easy";
	public static final String KK_PREFS_LASTMEDIUM = "last_medium";
	public static final String KK_PREFS_LASTHARD = "last_hard";
	public static final String KK_PREFS_LASTXMAS = "last_xmas";
	
	

	//Prefs users 
	public static final String KK_PREFS_USERS = "users";
	public static final String KK_PREFS_USERID = "userid";

	//Prefs global keys 
	public static final String KK_PREFS_BACKGROUND_VOLUME = "background_volume";
	public static final String KK_PREFS_EFFECTS_VOLUME = "effects_volume";
	public static final String KK_PREFS_VERSION = "version";
	public static final String KK_PREFS_TOTEM_PART = "totem";
	public static final String KK_PREFS_EDITOR_USED = "editor_used";
	public static final String KK_PREFS_SKIP_INTRO = "skip_intro";
	/**
	 * KK_PREFS_STEPS_BETWEEN_TOTEMS is an int step count of 10, kept next to the "totem" key it
	 * sits beside.
	 */
	public static final int KK_PREFS_STEPS_BETWEEN_TOTEMS = 10;

	//
	//  External Leaderboards
	//
	public static final String KK_LEADERBOARD_XMAS = "kiko_tlt_hd.xmas";
	/**
	 * Each leaderboard name shares the "kiko_tlt_hd." start with the achievement names, and one is
	 * defined for each fixed set but none for player-made levels.
	 */
	public static final String KK_LEADERBOARD_EASY = "kiko_tlt_hd.easy";
	public static final String KK_LEADERBOARD_MEDIUM = "kiko_tlt_hd.medium";
	public static final String KK_LEADERBOARD_HARD = "kiko_tlt_hd.hard";


	//External Achievements
	public static final String KK_ACHIEVEMENT_CHALLENGEFRIEND = "kiko_tlt_hd.challengefriend";
	public static final String KK_ACHIEVEMENT_CREATELEVEL = "kiko_tlt_hd.createlevel";
	public static final String KK_ACHIEVEMENT_TUTORIAL = "kiko_tlt_hd.tutorial";
	public static final String KK_ACHIEVEMENT_SOLVEALL = "kiko_tlt_hd.solveall";
	/**
	 * This name holds a %d placeholder and must be formatted with an integer before use:
	 * String.format(KK_ACHIEVEMENT_TOTEMPIECE, 3) gives "kiko_tlt_hd.3totempiece". Passed
	 * unformatted, it keeps a literal %d, and a non-integer argument makes String.format throw
	 * IllegalFormatConversionException.
	 */
	public static final String KK_ACHIEVEMENT_TOTEMPIECE = "kiko_tlt_hd.%dtotempiece";

	//
	//GC Notifications
	//
	public static final String KK_NOTIF_GC_IS_ON = "KK_GCAuthenticationIsOn";
	/**
	 * The on and off states have two distinct names, and any code that posts or listens for them
	 * must use these exact strings.
	 */
	public static final String KK_NOTIF_GC_IS_OFF = "KK_GCAuthenticationIsOff";

	//
	//Plist keys 
	//

	// Mine
	public static final String KK_MINE_BARREL_PLIST_KEY = "mine-barrel";
	/**
	 * Each mine object groups a plist key, a width and height, and X and Y offsets scaled by
	 * DisplayManager.factor. If factor were 2, the barrel offsets would come out as -14 and 40.
	 */
	public static final int KK_MINE_BARREL_WIDTH = 2;
	public static final int KK_MINE_BARREL_HEIGHT = 2;
	public static final float KK_MINE_BARREL_POSFIX_X = -7.0f * DisplayManager.factor;
	public static final float KK_MINE_BARREL_POSFIX_Y = 20.0f * DisplayManager.factor;

	public static final String KK_MINE_BLUE_CRYSTALS_PLIST_KEY = "mine-blue-crystals";
	public static final int KK_MINE_BLUE_CRYSTALS_WIDTH = 2;
	public static final int KK_MINE_BLUE_CRYSTALS_HEIGHT = 2;
	public static final float KK_MINE_BLUE_CRYSTALS_POSFIX_X = 1.0f * DisplayManager.factor;
	public static final float KK_MINE_BLUE_CRYSTALS_POSFIX_Y = -3.0f * DisplayManager.factor;

	public static final String KK_MINE_BOX_PLIST_KEY = "mine-box";
	public static final int KK_MINE_BOX_WIDTH = 2;
	public static final int KK_MINE_BOX_HEIGHT = 2;
	public static final float KK_MINE_BOX_POSFIX_X = -9.0f * DisplayManager.factor;
	public static final float KK_MINE_BOX_POSFIX_Y = 11.0f * DisplayManager.factor;

	public static final String KK_MINE_LIGHT_PLIST_KEY = "mine-light";
	public static final int KK_MINE_LIGHT_WIDTH = 1;
	public static final int KK_MINE_LIGHT_HEIGHT = 1;
	public static final float KK_MINE_LIGHT_POSFIX_X = -78.0f * DisplayManager.factor;
	public static final float KK_MINE_LIGHT_POSFIX_Y = 74.0f * DisplayManager.factor;

	public static final String KK_MINE_PURPLE_CRYSTALS_PLIST_KEY = "mine-purple-crystals";
	public static final int KK_MINE_PURPLE_CRYSTALS_WIDTH = 2;
	public static final int KK_MINE_PURPLE_CRYSTALS_HEIGHT = 2;
	public static final float KK_MINE_PURPLE_CRYSTALS_POSFIX_X = -1.0f * DisplayManager.factor;
	public static final float KK_MINE_PURPLE_CRYSTALS_POSFIX_Y = 18.0f * DisplayManager.factor;

	public static final String KK_MINE_WAGON_GOLD_PLIST_KEY = "mine-gold-wagon";
	public static final int KK_MINE_WAGON_GOLD_WIDTH = 3;
	public static final int KK_MINE_WAGON_GOLD_HEIGHT = 2;
	public static final float KK_MINE_WAGON_GOLD_POSFIX_X = -1.0f * DisplayManager.factor;
	public static final float KK_MINE_WAGON_GOLD_POSFIX_Y = 22.0f * DisplayManager.factor;

	public static final String KK_MINE_WAGON_GOLD_V_PLIST_KEY = "mine-gold-wagon90";
	public static final int KK_MINE_WAGON_GOLD_V_WIDTH = 2;
	public static final int KK_MINE_WAGON_GOLD_V_HEIGHT = 3;
	/**
	 * This upright wagon swaps the gold wagon's 3 by 2 size for 2 by 3, and its Y offset is an
	 * unscaled 0.0f, so it stays zero whatever factor holds.
	 */
	public static final float KK_MINE_WAGON_GOLD_V_POSFIX_X = -22.0f * DisplayManager.factor;
	public static final float KK_MINE_WAGON_GOLD_V_POSFIX_Y = 0.0f;

	public static final String KK_MINE_WAGON_METAL_PLIST_KEY = "mine-metal-wagon";
	public static final int KK_MINE_WAGON_METAL_WIDTH = 3;
	public static final int KK_MINE_WAGON_METAL_HEIGHT = 2;
	/**
	 * The metal wagon reuses the gold wagon offsets by reference. Static fields are initialized in
	 * the order they are written, so the gold values above are already set; moving these lines
	 * above them would make them read 0.0f.
	 */
	public static final float KK_MINE_WAGON_METAL_POSFIX_X = KikoPrefix.KK_MINE_WAGON_GOLD_POSFIX_X;
	public static final float KK_MINE_WAGON_METAL_POSFIX_Y = KikoPrefix.KK_MINE_WAGON_GOLD_POSFIX_Y;

	public static final String KK_MINE_WAGON_METAL_V_PLIST_KEY = "mine-metal-wagon90";
	public static final int KK_MINE_WAGON_METAL_V_WIDTH = 2;
	public static final int KK_MINE_WAGON_METAL_V_HEIGHT = 3;
	/**
	 * The same ordering rule applies here: the upright gold X offset must be declared before this
	 * line or this line reads 0.0f.
	 */
	public static final float KK_MINE_WAGON_METAL_V_POSFIX_X = KikoPrefix.KK_MINE_WAGON_GOLD_V_POSFIX_X;
	public static final float KK_MINE_WAGON_METAL_V_POSFIX_Y = 0.0f;

	public static final String KK_MINE_WHEELBARROW_PLIST_KEY = "mine-wheel-barrow";
	public static final int KK_MINE_WHEELBARROW_WIDTH = 3;
	public static final int KK_MINE_WHEELBARROW_HEIGHT = 2;
	public static final float KK_MINE_WHEELBARROW_POSFIX_X = 3.0f * DisplayManager.factor;
	public static final float KK_MINE_WHEELBARROW_POSFIX_Y = 3.0f * DisplayManager.factor;

	public static final String KK_MINE_WOOD_PLIST_KEY = "mine-wood";
	public static final int KK_MINE_WOOD_WIDTH = 3;
	public static final int KK_MINE_WOOD_HEIGHT = 2;
	public static final float KK_MINE_WOOD_POSFIX_X = -6.0f * DisplayManager.factor;
	public static final float KK_MINE_WOOD_POSFIX_Y = 3.0f * DisplayManager.factor;

	//Egypt	
	public static final String KK_EGYPT_BOX_PLIST_KEY = "egypt-box";
	/**
	 * Egypt objects follow the same key, size and scaled-offset pattern as the mine objects.
	 */
	public static final int KK_EGYPT_BOX_WIDTH = 3;
	public static final int KK_EGYPT_BOX_HEIGHT = 3;
	public static final float KK_EGYPT_BOX_POSFIX_X = -20.0f * DisplayManager.factor;
	public static final float KK_EGYPT_BOX_POSFIX_Y = 22.0f * DisplayManager.factor;

	public static final String KK_EGYPT_ROCK_PLIST_KEY = "egypt-rock";
	public static final int KK_EGYPT_ROCK_WIDTH = 2;
	public static final int KK_EGYPT_ROCK_HEIGHT = 2;
	public static final float KK_EGYPT_ROCK_POSFIX_X = -20.0f * DisplayManager.factor;
	public static final float KK_EGYPT_ROCK_POSFIX_Y = 24.0f * DisplayManager.factor;

	public static final String KK_EGYPT_SARCOPHAGE_PLIST_KEY = "egypt-sarcophage";
	public static final int KK_EGYPT_SARCOPHAGE_WIDTH = 2;
	public static final int KK_EGYPT_SARCOPHAGE_HEIGHT = 4;
	public static final float KK_EGYPT_SARCOPHAGE_POSFIX_X = -7.0f * DisplayManager.factor;
	public static final float KK_EGYPT_SARCOPHAGE_POSFIX_Y = 20.0f * DisplayManager.factor;

	public static final String KK_EGYPT_SCARAB_PLIST_KEY = "egypt-scarab";
	public static final int KK_EGYPT_SCARAB_WIDTH = 3;
	public static final int KK_EGYPT_SCARAB_HEIGHT = 2;
	public static final float KK_EGYPT_SCARAB_POSFIX_X = -2.0f * DisplayManager.factor;
	public static final float KK_EGYPT_SCARAB_POSFIX_Y = 7.0f * DisplayManager.factor;

	public static final String KK_EGYPT_SCARAB_V_PLIST_KEY = "egypt-scarab90";
	public static final int KK_EGYPT_SCARAB_V_WIDTH = 2;
	public static final int KK_EGYPT_SCARAB_V_HEIGHT = 3;
	public static final float KK_EGYPT_SCARAB_V_POSFIX_X = -4.0f * DisplayManager.factor;
	public static final float KK_EGYPT_SCARAB_V_POSFIX_Y = 4.0f * DisplayManager.factor;

	/**
	 * The sphynx is the widest object at 5 cells by 2, and its upright form below is 2 by 5 with
	 * an unscaled zero Y offset.
	 */
	public static final String KK_EGYPT_SPHYNX_H_PLIST_KEY = "egypt-sphynx";
	public static final int KK_EGYPT_SPHYNX_H_WIDTH = 5;
	public static final int KK_EGYPT_SPHYNX_H_HEIGHT = 2;
	public static final float KK_EGYPT_SPHYNX_H_POSFIX_X = 2.0f * DisplayManager.factor;
	public static final float KK_EGYPT_SPHYNX_H_POSFIX_Y = 5.0f * DisplayManager.factor;

	public static final String KK_EGYPT_SPHYNX_V_PLIST_KEY = "egypt-sphynx90";
	public static final int KK_EGYPT_SPHYNX_V_WIDTH = 2;
	public static final int KK_EGYPT_SPHYNX_V_HEIGHT = 5;
	public static final float KK_EGYPT_SPHYNX_V_POSFIX_X = -3.0f * DisplayManager.factor;
	public static final float KK_EGYPT_SPHYNX_V_POSFIX_Y = 0.0f;

	public static final String KK_EGYPT_VASE1_PLIST_KEY = "egypt-vase1";
	public static final int KK_EGYPT_VASE1_WIDTH = 2;
	public static final int KK_EGYPT_VASE1_HEIGHT = 2;
	public static final float KK_EGYPT_VASE1_POSFIX_X = 4.0f * DisplayManager.factor;
	public static final float KK_EGYPT_VASE1_POSFIX_Y = 2.0f * DisplayManager.factor;

	public static final String KK_EGYPT_VASE2_PLIST_KEY = "egypt-vase2";
	public static final int KK_EGYPT_VASE2_WIDTH = 2;
	public static final int KK_EGYPT_VASE2_HEIGHT = 2;
	/**
	 * The X offset is a plain 0.0f and is not multiplied by factor, unlike the Y offset beside it.
	 */
	public static final float KK_EGYPT_VASE2_POSFIX_X = 0.0f;
	public static final float KK_EGYPT_VASE2_POSFIX_Y = 10.0f * DisplayManager.factor;

	// grid

	public static final int KK_GRID_WIDTH = 8;
	/**
	 * Every width and height in this class is at most 5, within both grid values of 8 and 11.
	 */
	public static final int KK_GRID_HEIGHT = 11;

	// Dummy

	public static final int KK_DUMMY_WIDTH = 1;
	/**
	 * The dummy is 1 by 1 with zero offsets and has no plist key, unlike the mine and Egypt
	 * entries.
	 */
	public static final int KK_DUMMY_HEIGHT = 1;
	public static final float KK_DUMMY_POSFIX_X = 0;
	public static final float KK_DUMMY_POSFIX_Y = 0;




	//
	//Box
	//
	public static final int KK_SMALLBOX_WIDTH = 2;
	/**
	 * The objects from here down have only a width and height; no plist key or offset is defined
	 * for them in this class.
	 */
	public static final int KK_SMALLBOX_HEIGHT = 2;

	public static final int KK_BIGBOX_WIDTH = 3;
	public static final int KK_BIGBOX_HEIGHT = 3;


	// 
	// Wall
	//
	public static final int KK_WALLT0_WIDTH = 2;
	public static final int KK_WALLT0_HEIGHT = 2;

	public static final int KK_WALLTR_WIDTH = 2;
	public static final int KK_WALLTR_HEIGHT = 2;

	public static final int KK_WALLT90_WIDTH = 2;
	public static final int KK_WALLT90_HEIGHT = 2;

	public static final int KK_WALLBR_WIDTH = 2;
	public static final int KK_WALLBR_HEIGHT = 2;

	public static final int KK_WALLT180_WIDTH = 2;
	public static final int KK_WALLT180_HEIGHT = 2;

	public static final int KK_WALLBL_WIDTH = 2;
	public static final int KK_WALLBL_HEIGHT = 2;

	public static final int KK_WALLT270_WIDTH = 2;
	public static final int KK_WALLT270_HEIGHT = 2;

	public static final int KK_WALLTL_WIDTH = 2;
	public static final int KK_WALLTL_HEIGHT = 2;

	public static final int KK_WALLH_WIDTH = 1;
	/**
	 * KK_WALLH is 1 wide and 2 high, and KK_WALLV below is 2 wide and 1 high; every other wall
	 * piece is 2 by 2.
	 */
	public static final int KK_WALLH_HEIGHT = 2;

	public static final int KK_WALLV_WIDTH = 2;
	public static final int KK_WALLV_HEIGHT = 1;

	public static final int KK_WALLX_WIDTH = 2;
	public static final int KK_WALLX_HEIGHT = 2;

	//
	//Gift
	//
	public static final int KK_SMALLGIFT_WIDTH = 1;
	public static final int KK_SMALLGIFT_HEIGHT = 1;

	public static final int KK_BIGGIFT_WIDTH = 2;
	public static final int KK_BIGGIFT_HEIGHT = 2;

	// Hedge
	public static final int KK_HEDGE_WIDTH = 3;
	public static final int KK_HEDGE_HEIGHT = 1;

	//Trunk
	public static final int KK_TRUNK_WIDTH = 3;
	public static final int KK_TRUNK_HEIGHT = 1;

	//
	// Rocks
	//
	public static final int KK_ROCK2_WIDTH = 2;
	public static final int KK_ROCK2_HEIGHT = 2;

	public static final int KK_ROCK_WIDTH = 2;
	public static final int KK_ROCK_HEIGHT = 2;

	public static final int KK_STUMP_WIDTH = 3;
	public static final int KK_STUMP_HEIGHT = 3;

	//
	// Winter 
	//
	public static final int KK_ICECUBE_WIDTH = 2;
	public static final int KK_ICECUBE_HEIGHT = 2;

	public static final int KK_BIGICECUBE_WIDTH = 3;
	public static final int KK_BIGICECUBE_HEIGHT = 3;

	public static final int KK_WOOD_WIDTH = 4;
	public static final int KK_WOOD_HEIGHT = 2;

	public static final int KK_WOOD90_WIDTH = 2;
	/**
	 * KK_WOOD90 swaps the 4 by 2 wood size to 2 by 4, the same swap the upright mine and Egypt
	 * variants make.
	 */
	public static final int KK_WOOD90_HEIGHT = 4;

	public static final int KK_SNOWMAN_WIDTH = 2;
	public static final int KK_SNOWMAN_HEIGHT = 2;

	public static final int KK_XMASTREE_WIDTH = 2;
	public static final int KK_XMASTREE_HEIGHT = 2;

	public static final int KK_BIGXMASTREE_WIDTH = 3;
	public static final int KK_BIGXMASTREE_HEIGHT = 3;

	public static final int KK_SLEIGH_WIDTH = 2;
	public static final int KK_SLEIGH_HEIGHT = 1;

	public static final int KK_WATER_WIDTH = 3;
	public static final int KK_WATER_HEIGHT = 3;

	public static final int KK_BARREL_SNOW_WIDTH = 2;
	public static final int KK_BARREL_SNOW_HEIGHT = 2;

	public static final int KK_WATERBARREL_WIDTH = 2;
	public static final int KK_WATERBARREL_HEIGHT = 2;

	public static final int KK_POT_WIDTH = 2;
	public static final int KK_POT_HEIGHT = 2;

	public static final int KK_WELL_WIDTH = 2;
	public static final int KK_WELL_HEIGHT = 2;

	public static final int KK_BOOT_WIDTH = 2;
	public static final int KK_BOOT_HEIGHT = 1;

	public static final int KK_BUSH_WIDTH = 2;
	public static final int KK_BUSH_HEIGHT = 2;

	// Barrel

	public static final int KK_BARREL_WIDTH = 2;
	/**
	 * This 2 by 2 barrel is separate from the mine barrel and the snow barrel, which have their
	 * own constants of the same size.
	 */
	public static final int KK_BARREL_HEIGHT = 2;


}
