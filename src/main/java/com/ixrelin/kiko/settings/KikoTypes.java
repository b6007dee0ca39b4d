/*
 * Groups integer codes into nested static classes, one for each category: background, color,
 * border side, game mode, toolbar object type and move direction. Each group numbers its codes
 * from 1 upward, so 0 matches no code in any group. The fields are public static but not final, so
 * any code can reassign them at run time, and a switch cannot use them as case labels.
 */
package com.ixrelin.kiko.settings;

/*
 * Static Classes to hold all defined values
 * 
 */
public class KikoTypes {
		
	public static class KK_TYPE_BACKGROUND{
		public static int kkBackgroundWood = 1;
		public static int kkBackgroundTemple = 2;
		public static int kkBackgroundWater = 3;
		public static int kkBackgroundMountain = 4;
		public static int kkBackgroundGrass = 5;
		public static int kkBackgroundXmas1 = 6;
		public static int kkBackgroundXmas2 = 7;
		public static int kkBackgroundXmas3 = 8;
		public static int kkBackgroundMine1 = 9;
		public static int kkBackgroundMine2 = 10;
		public static int kkBackgroundMine3 = 11;
		public static int kkBackgroundEgypt1 = 12;
		public static int kkBackgroundEgypt2 = 13;
	}
	
	public static class KK_COLOR{
		/**
		 * Purple is code 1 here, while KikoPrefix lists green first, so the order of these codes
		 * does not follow the order of the color name strings.
		 */
		public static int kkColorPurple = 1;
		public static int kkColorGreen = 2;
		public static int kkColorBlue = 3;
		public static int kkColorOrange = 4;
	}
	
	public static class KK_BORDER{
		public static int kkBorderTopLeft = 1;
		public static int kkBorderTopRight = 2;
		public static int kkBorderBottomLeft = 3;
		public static int kkBorderBottomRight = 4;
		public static int kkBorderTop = 5;
		public static int kkBorderLeft = 6;
		public static int kkBorderRight = 7;
		public static int kkBorderBottom = 8;
	}
	
	public static class KK_MODE_SELECTOR{
		public static int kkModeEasy = 1;
		public static int kkModeMedium = 2;
		public static int kkModeHard = 3;
		public static int kkModeMyLevels = 4;
		public static int kkModeXmas = 5;
		/**
		 * kkModePack has no matching file prefix, preference key or leaderboard in KikoPrefix,
		 * unlike modes 1, 2, 3 and 5.
		 */
		public static int kkModePack = 6;
	}
	
	public static class KK_TYPE_TOOLBAR_OBJECT{
		public static int kkTypeItemObject = 1;
		public static int kkTypeWallObject = 2;
		public static int kkTypeTargetObject = 3;
		public static int kkTypeKikoObject = 4;
	}
	
	public static class KK_MOVE_ORIENTATION{
		public static int kkMoveUp = 1;
		public static int kkMoveDown = 2;
		public static int kkMoveLeft = 3;
		public static int kkMoveRight = 4;
	}
}
