/*
 * Static helpers that the game's scenes and activities call for persistence, sound, level files
 * and scene changes. Progress, best moves, volumes and flags are stored in MainActivity.mPrefs
 * under string keys built from a user slot, a mode word or pack name, and a suffix, so each getter
 * must build exactly the key its setter wrote. A single shared MediaPlayer loops the theme, and
 * the visibility flags decide when it may be paused. User-made level files in the app's files
 * directory are listed and renumbered here, and scenes are switched by a numeric tag that can pass
 * through an activity restart when memory is low. Many methods read MainActivity.mPrefs, res or
 * mainActivityContext, so these must be set before those methods are first called.
 */
package com.ixrelin.kiko.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.LevelDownloadingActivity;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.EditorScene;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.playground.PlayLevelScene;
import com.ixrelin.kiko.scenes.IntroScene;
import com.ixrelin.kiko.scenes.LevelSelectorScene;
import com.ixrelin.kiko.scenes.LoadingScene;
import com.ixrelin.kiko.scenes.MenuScene;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.store.StoreData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;

public class Tools
{
public static int _nbMyLevels_ = 0;
/**
 * Volume last applied to the theme player. setBackgroundVolume sets it, and playTheme reloads it
 * from preferences when asked to, then applies it to the new player.
 */
public static float soundVolume;
public static int _curUserId_;

public static final String last_played = "last_played";
public static final String last_unlocked = "last_unlocked";
private static final String mode_easy = "easy";
private static final String mode_medium = "medium";
private static final String mode_hard = "hard";
private static final String mode_myLevels = "mylevels";
private static final String kiko1 = "kiko1";
private static final String kiko2 = "kiko2";
private static final String kiko3 = "kiko3";
private static final String kiko4 = "kiko4";

/**
 * Key layout for award amounts: the mode word or pack name, then the level right-aligned in three
 * characters. Mode easy with level 5 gives "easy" followed by two spaces and "5". Level 1234 takes
 * four characters.
 */
private static final String awardedForSolvingLevelPreferencesTag = "%s%3d";

/**
 * pauseTheme leaves the theme playing while any of these three flags is true. playTheme sets the
 * first flag itself.
 */
public static boolean mainActivityVisible = false;
public static boolean storeActivityVisible = false;
public static boolean dummyActivityVisible = false;
/**
 * The one theme player shared by all theme methods. It is null until playTheme succeeds, and each
 * theme method except setSoundsOn and setSoundsOff checks for that.
 */
public static MediaPlayer mainThemePlayer;


/**
 * Picks the backdrop resource name for a background type and wraps it in DisplayManager's prefix
 * and suffix to load the sprite. Any type not listed, including unknown values, falls through to
 * the wood background.
 */
public static CCSprite getBackgroundSprite(int backgroundType)
{
    CCSprite aSpr;

    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundTemple)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_temple) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundWater)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_water) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundMountain)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_mountain) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundGrass)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_grass) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundXmas1)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_xmas1) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundXmas2)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_xmas2) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundXmas3)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_xmas3) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundMine1)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_mine1) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundMine2)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_mine2) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundMine3)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_mine3) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundEgypt1)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_egypt1) + DisplayManager.resPostf);
    }
    else
    if (backgroundType == KikoTypes.KK_TYPE_BACKGROUND.kkBackgroundEgypt2)
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_egypt2) + DisplayManager.resPostf);
    }
    else
    {
        aSpr = CCSprite.sprite(DisplayManager.resPref + MainActivity.res.getString(R.string.pg_background_wood) + DisplayManager.resPostf);
    }

    return aSpr;
}

/**
 * Writes the first-run flag as false and makes user slot 1 active, in one commit.
 */
public static void setDefaultPreferences()
{
        Editor edit = MainActivity.mPrefs.edit();
        edit.putBoolean(MainActivity.res.getString(R.string.firstRun), false);
        edit.putInt(MainActivity.res.getString(R.string.active_user), 1);
        edit.commit();
}

/**
 * Maps the four fixed modes to their key words. For any other mode the pack name passed in is
 * returned as is, so pack progress is stored per pack name. A null pack then returns null, which
 * string concatenation in the callers writes as "null".
 */
public static String getStringMode(int aMode, String aLvlPack) { 
	
	
	String aStrMode = aLvlPack; 

    if (aMode == KikoTypes.KK_MODE_SELECTOR.kkModeEasy)
    {
        aStrMode = mode_easy;
    }
    else
    if (aMode == KikoTypes.KK_MODE_SELECTOR.kkModeMedium)
    {
        aStrMode = mode_medium;
    }
    else
    if (aMode == KikoTypes.KK_MODE_SELECTOR.kkModeHard)
    {
        aStrMode = mode_hard;
    }
    else
    if (aMode == KikoTypes.KK_MODE_SELECTOR.kkModeMyLevels)
    {
        aStrMode = mode_myLevels;
    }
    return aStrMode;
}

/**
 * Reads the active user slot itself, defaulting to 1, and maps it to the slot's key prefix. It
 * differs from the public overload only in where the id comes from.
 */
private static String getStringUser()
{
    String tmpStr;
   
    
    int userId = MainActivity.mPrefs.getInt(MainActivity.res.getString(R.string.active_user), 1);
    
    if (userId == 2)
    {
        tmpStr = kiko2;
    }
    else
    if (userId == 3)
    {
        tmpStr = kiko3;
    }
    else
    if (userId == 4)
    {
        tmpStr = kiko4;
    }
    else
    {
        tmpStr = kiko1;
    }
    return tmpStr;
}


/**
 * Ids 2, 3 and 4 map to their own prefix. Every other value, including 0, 1 and negatives, maps to
 * kiko1.
 */
public static String getStringUser(int userId)
{
    String tmpStr;

    if (userId == 2)
    {
        tmpStr = kiko2;
    }
    else
    if (userId == 3)
    {
        tmpStr = kiko3;
    }
    else
    if (userId == 4)
    {
        tmpStr = kiko4;
    }
    else
    {
        tmpStr = kiko1;
    }
    return tmpStr;
}


/**
 * The key is user prefix, mode word and suffix, e.g. "kiko2easylast_played" for slot 2 in easy
 * mode. A missing key reads as level 1.
 */
public static int getLastPlayedLevel(int aMode, String aLvlPack)
{
    return MainActivity.mPrefs.getInt(getStringUser() + getStringMode(aMode,aLvlPack) + last_played, 1);
}

/**
 * Same key scheme as getLastPlayedLevel, for the active user. A user who has never unlocked
 * anything starts at level 1.
 */
public static int getLastUnlockedLevel(int aMode, String aLvlPack)
{
    String key = getStringUser() + getStringMode(aMode,aLvlPack) + last_unlocked;
    return MainActivity.mPrefs.getInt(key, 1);
}

/**
 * Same as the overload above, but for an explicit user slot rather than the active one. razUser
 * depends on this, because it resets slots that may not be active.
 */
public static int getLastUnlockedLevel(int aUserId, int aMode, String aLvlPack)
{
    return MainActivity.mPrefs.getInt(getStringUser(aUserId) + getStringMode(aMode,aLvlPack) + last_unlocked, 1);
}

/**
 * Each setter here commits at once, so the value persists as soon as the call returns.
 */
public static void setLastPlayedLevel(int aMode, int aLvl, String aLvlPack)
{
    Editor edit = MainActivity.mPrefs.edit();
    edit.putInt(getStringUser() + getStringMode(aMode,aLvlPack) + last_played, aLvl);
    edit.commit();
}

public static void setLastUnlockedLevel(int aMode, int aLvl, String aLvlPack)
{
    Editor edit = MainActivity.mPrefs.edit();
    edit.putInt(getStringUser() + getStringMode(aMode,aLvlPack) + last_unlocked, aLvl);
    edit.commit();
}

/**
 * Explicit-user form, used by razUser to reset a slot without switching the active user.
 */
public static void setLastUnlockedLevel(int aMode, int aLvl, String aLvlPack, int aUserId)
{
    Editor edit = MainActivity.mPrefs.edit();
    edit.putInt(getStringUser(aUserId) + getStringMode(aMode,aLvlPack) + last_unlocked, aLvl);
    edit.commit();
}

public static void setBool(String aKey, boolean aValue)
{
    Editor edit = MainActivity.mPrefs.edit();
    edit.putBoolean(aKey, aValue);
    edit.commit();
}

/**
 * Key is prefix, underscore and user id. For example, "editor_used" for user 2 becomes
 * "editor_used_2", the same key getUserBool reads.
 */
public static void setUserBool(String aKeyPrefix, int anArgUserId, boolean aValue)
{
    Editor edit = MainActivity.mPrefs.edit();
    edit.putBoolean(String.format("%s_%d", aKeyPrefix, anArgUserId), aValue);
    edit.commit();
}

public static void setUserTagBool(String aKeyPrefix, String aTag, int anArgComplId, boolean aValue)
{
    int aCurUserId = getCurUserId();
    Editor edit = MainActivity.mPrefs.edit();
    // The user id is always the active user, giving keys like "easy_1_totem_1". These must stay in
    // the same layout that getUserTagBool and razUser build.
    edit.putBoolean(String.format("%s_%d_%s_%d", aKeyPrefix, aCurUserId, aTag, anArgComplId), aValue);
    edit.commit();
}

/**
 * Counts the totem flags set for a user in a mode, checking indices 1 up to getMaxTotemsForMode.
 * Only easy and medium have their own branches. Every other mode is counted under the hard keys.
 * With the current maximum of 1, the result is 0 or 1.
 */
public static int getTotemCount(int anArgMode, int anArgUserId)
{
    int aCount = 0;
    int aMax = getMaxTotemsForMode(anArgMode);
    if (anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeEasy)
    {
        for (int aLoop = 1; aLoop <= aMax; aLoop++) {
            if (getUserTagBool(mode_easy, anArgUserId, "totem", aLoop)) {
                aCount += 1;
            }
        }
    }
    else
    if (anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeMedium)
    {
        for (int aLoop = 1; aLoop <= aMax; aLoop++) {
            if (getUserTagBool(mode_medium, anArgUserId, 
                         "totem", aLoop)) {
                aCount += 1;
            }
        }
    }
    else
    {
        for (int aLoop = 1; aLoop <= aMax; aLoop++) {
            if (getUserTagBool(mode_hard, anArgUserId, 
                         "totem", aLoop)) {
                aCount += 1;
            }
        }
    }
    return aCount; 
}

/**
 * Missing keys read as false here and as 0 in getInt.
 */
public static boolean getBool(String aKey)
{
    return MainActivity.mPrefs.getBoolean(aKey, false);
}

public static int getInt(String aKey)
{
    return MainActivity.mPrefs.getInt(aKey, 0);
}

public static boolean getUserBool(String aKeyPrefix, int anArgUserId)
{
    return MainActivity.mPrefs.getBoolean(String.format("%s_%d", aKeyPrefix, anArgUserId), false);
}

/**
 * Reads the flag that setUserTagBool writes, but for any user slot. For example, ("easy", 2,
 * "totem", 1) reads "easy_2_totem_1".
 */
public static boolean getUserTagBool(String aKeyPrefix, int anArgUserId, String aTag, int anArgComplId)
{
    return MainActivity.mPrefs.getBoolean(String.format("%s_%d_%s_%d", aKeyPrefix, anArgUserId, aTag, anArgComplId), false);
}

/**
 * Every branch returns 1, so each mode has one totem index. getTotemCount and razUser loop up to
 * this value.
 */
public static int getMaxTotemsForMode(int anArgMode)
{
    int aRetTotems = 1;
    
    if (anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeEasy) {
        aRetTotems = 1;
    }
    else
    if (anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeMedium) {
        aRetTotems = 1;
    }
    else
    {
        aRetTotems = 1;
    }
    return aRetTotems;
}

/**
 * Reads the same active-user key that setUserId writes. It falls back to 1 when the key was never
 * written.
 */
public static int getCurUserId() { 
	return MainActivity.mPrefs.getInt(MainActivity.res.getString(R.string.active_user), 1);
}

    /**
     * Plays a one-shot effect through the shared SoundEngine, with the main activity's context.
     */
    public static void playDenshionSound(int aSoundId)
{
    SoundEngine.sharedEngine().playEffect(MainActivity.mainActivityContext, aSoundId);
}

/**
 * Creates the theme player anew from the raw resource, sets its volume, and starts it looping. Any
 * failure is caught and logged, so a missing player never reaches the caller. A failed create
 * leaves mainThemePlayer as it was released or null. The context argument is not used. The player
 * is always built on the main activity's application context.
 */
public static void playTheme(Context  c, boolean readVolumeFromPrefs)
{
	
	try	{
		if (mainThemePlayer != null) mainThemePlayer.release();
		// The previous player is released before a new one is created, so two theme loops never
		// overlap.
		mainThemePlayer = MediaPlayer.create(MainActivity.MainActivityActivity.getApplicationContext(), R.raw.main_theme);
		// With readVolumeFromPrefs false, the volume kept in soundVolume from the last call is
		// reused.
		if (readVolumeFromPrefs) soundVolume = getBackgroundVolume();
		mainThemePlayer.setVolume(soundVolume, soundVolume);
		mainThemePlayer.start();
		mainThemePlayer.setLooping(true);
		mainActivityVisible = true;
	} catch(Exception e) {
		CSLog.d("palyTheme",Log.getStackTraceString(e));
	}

	
}

public static void stopTheme()
{
	if (mainThemePlayer == null) return;
	// paused at its start rather than stopped, so that resumeTheme can start it again
	mainThemePlayer.pause();
	mainThemePlayer.seekTo(0);
}

/**
 * Skips pausing while the main, store or dummy activity is marked visible, so moving between those
 * screens keeps the music going.
 */
public static void pauseTheme()
{
	if (mainThemePlayer == null) return;
	if (mainActivityVisible || storeActivityVisible || dummyActivityVisible) return;
	if (mainThemePlayer != null) mainThemePlayer.pause();
}

public static void resumeTheme()
{
	// start is called only on a paused player (stopTheme pauses it too).
	if ((mainThemePlayer != null) && !mainThemePlayer.isPlaying()) mainThemePlayer.start();
}

/**
 * Applies the volume to the SoundEngine, to soundVolume, and to the live theme player. The stored
 * value is offset by +1 so that 0 never means "saved". Volume 0.0 is saved as 1.0 and read back as
 * 0.0 by getBackgroundVolume.
 */
public static void setBackgroundVolume(float aVolume, boolean writeToPrefs)
{
    SoundEngine.sharedEngine().setSoundVolume(aVolume);
    // The +1 offset must match the -1 in getBackgroundVolume.
    if (writeToPrefs) setFloat("background_volume", aVolume + 1.0f);
    soundVolume = aVolume;
	if (mainThemePlayer != null) mainThemePlayer.setVolume(aVolume, aVolume);
}

/**
 * Same +1 storage offset as the background volume, undone in getEffectsVolume. Only the
 * SoundEngine is updated here. The theme player is not touched.
 */
public static void setEffectsVolume(float aVolume, boolean writeToPrefs)
{
    SoundEngine.sharedEngine().setEffectsVolume(aVolume);
    if (writeToPrefs) setFloat("effects_volume", aVolume + 1.0f);
}

/**
 * Unmutes the engine and restarts the theme. setSoundsOff mutes and pauses them in turn.
 */
public static void setSoundsOn()
{
	SoundEngine.sharedEngine().unmute();
	mainThemePlayer.start();
}

public static void setSoundsOff()
{
	SoundEngine.sharedEngine().mute();
	mainThemePlayer.pause();
}

/**
 * A missing key reads as 0, which this maps to full volume 1.0. Any stored value is at least 1.0
 * after the offset and is shifted back, so a stored 1.5 returns 0.5.
 */
public static float getBackgroundVolume()
{
    float aRetVal = getFloat("background_volume");
    return aRetVal <= 0 ? 1.0f : aRetVal - 1.0f;
}

/**
 * Mirrors getBackgroundVolume for the effects key. Missing means 1.0, otherwise the stored value
 * minus 1.
 */
public static float getEffectsVolume()
{
    float aRetVal = getFloat("effects_volume");
    return aRetVal <= 0 ? 1.0f : aRetVal - 1.0f;
}

private static float getFloat(String aKey)
{
    return MainActivity.mPrefs.getFloat(aKey, 0f);
}

public static void setFloat(String aKey, float aValue)
{
    Editor edit = MainActivity.mPrefs.edit();
    edit.putFloat(aKey, aValue);
    edit.commit();
}

/**
 * Scans the app's files directory for names that start with "mylevel-" and end with ".plist", and
 * returns the six characters after the prefix. For example, "mylevel-000003.plist" yields
 * "000003". The list is sorted as strings, which matches numeric order for zero-padded numbers of
 * equal width like the %06d names that rearrangeMyLevelsFilenames writes.
 */
public static ArrayList<String> getMyLevelsFilenames() { 

	
	LevelDownloadingActivity.log("getMyLevelsFilenames() starts");
	
    ArrayList<String> anArray = new ArrayList<String>();
    LevelDownloadingActivity.log("get files");
	File f = MainActivity.mainActivityContext.getFilesDir();
    File[] files = f.listFiles();
    LevelDownloadingActivity.log("files.length = " + files.length);
    for (int i = 0; i < files.length; ++i) {
    	
    	LevelDownloadingActivity.log("i = " + i + " file[i].getName() = " + files[i].getName());
        // The name must be longer than 8 characters before substring(0, 8) can read the prefix.
        if (files[i].getName().length() > Math.max(6,8)) { 
            if (files[i].getName().substring(0, 8).equals("mylevel-") && 
                    files[i].getName().substring(files[i].getName().length() - 6, files[i].getName().length()).equals(".plist")) {
            	String aName = files[i].getName();
            	LevelDownloadingActivity.log("level file: " + aName);
            	aName = aName.substring(8,14);
            	LevelDownloadingActivity.log("level file substring (to add): " + aName);
            	anArray.add(aName);
            }
        }
    }
    Collections.sort(anArray);
    
    LevelDownloadingActivity.log("sort and return");
    return anArray;
}

/**
 * Closes gaps in level numbering. The k-th level in sorted order whose number exceeds k is renamed
 * to k. For example, 000001, 000003 and 000007 become 000001, 000002 and 000003. Going in
 * ascending order means levels before position k already hold names 1 to k-1, so name k is free
 * when it is used.
 */
public static void rearrangeMyLevelsFilenames() { 

	LevelDownloadingActivity.log("rearrangeMyLevelsFilenames() starts");
	
	CCTextureCache aTextureCache = CCTextureCache.sharedTextureCache();
    ArrayList<String> allFiles = getMyLevelsFilenames();
    int aLoop = 0;
    
    LevelDownloadingActivity.log("in rearrangeMyLevelsFilenames()");
    
    for (String aStr : allFiles) {
    	LevelDownloadingActivity.log("for aStr:" + aStr);
        aLoop += 1;
        
        LevelDownloadingActivity.log("aLoop = " + aLoop);
        

        
        // A level whose number already equals its position is left where it is.
        if (Integer.parseInt(aStr) > aLoop) { 
        	
        	LevelDownloadingActivity.log("" + Integer.parseInt(aStr) + " > aLoop");
        	
            File from, to;
            String aString, aString2;
            
            from = MainActivity.mainActivityContext.getFileStreamPath(String.format("%s%s.plist", "mylevel-", aStr));
            LevelDownloadingActivity.log("from :" + String.format("%s%s.plist", "mylevel-", aStr));
            to = MainActivity.mainActivityContext.getFileStreamPath(String.format("%s%06d.plist", "mylevel-", aLoop));
            LevelDownloadingActivity.log("to :" + String.format("%s%06d.plist", "mylevel-", aLoop));
            // The .plist is renamed without a check. The listing above came from existing .plist
            // files.
            from.renameTo(to);

            // The best-move file and each image variant are optional, so each is renamed only if
            // it exists.
            from = MainActivity.mainActivityContext.getFileStreamPath(String.format("%s%s.bestmove", "mylevel-", aStr));
            LevelDownloadingActivity.log("from :" + String.format("%s%s.bestmove", "mylevel-", aStr));

            if (from.exists()) { 
                to = MainActivity.mainActivityContext.getFileStreamPath(String.format("%s%06d.bestmove", "mylevel-", aLoop));
                LevelDownloadingActivity.log("to :" + String.format("%s%06d.plist", "mylevel-", aLoop));
                from.renameTo(to);
            }

            aString = String.format("%s%s.png", "mylevel-", aStr);
            aString2 = String.format("%s%06d.png", "mylevel-", aLoop);
            // Texture cache entries under both names are dropped, so a sprite loaded later under
            // either name is read from the renamed file.
            aTextureCache.removeTexture(aString);
            aTextureCache.removeTexture(aString2); // for good measure
            from = MainActivity.mainActivityContext.getFileStreamPath(aString);
            LevelDownloadingActivity.log("from : " + aString);
            if (from.exists()) {
                to = MainActivity.mainActivityContext.getFileStreamPath(aString2);
                LevelDownloadingActivity.log("to : " + aString2);
                from.renameTo(to);
            }

            aString = String.format("%s%s@2x.png", "mylevel-", aStr);
            aString2 = String.format("%s%06d@2x.png", "mylevel-", aLoop);
            aTextureCache.removeTexture(aString);
            aTextureCache.removeTexture(aString2); // for good measure
            from = MainActivity.mainActivityContext.getFileStreamPath(aString);
            LevelDownloadingActivity.log("from : " + aString);
            if (from.exists()) {
                to = MainActivity.mainActivityContext.getFileStreamPath(aString2);
                LevelDownloadingActivity.log("to : " + aString2);
                from.renameTo(to);
            }

            aString = String.format("%s%s@i2.png", "mylevel-", aStr);
            aString2 = String.format("%s%06d@i2.png", "mylevel-", aLoop);
            aTextureCache.removeTexture(aString);
            aTextureCache.removeTexture(aString2); // for good measure
            from = MainActivity.mainActivityContext.getFileStreamPath(aString);
            LevelDownloadingActivity.log("from : " + aString);
            if (from.exists()) {
                to = MainActivity.mainActivityContext.getFileStreamPath(aString2);
                LevelDownloadingActivity.log("to : " + aString2);
                from.renameTo(to);
            }
        }
    }
    
    
    LevelDownloadingActivity.log("rearrangeMyLevelsFilenames ends");
}


/**
 * Resets one user slot without switching to it. Unlocked levels go back to 1 for easy, medium,
 * hard and xmas and for every pack in the store data, and pack last played levels go to 1.
 * Per-level keys and totem flags are removed, and the editor_used flag is cleared.
 */
public static void razUser(int anArgUserId) {
    int aMax;
    // Key removals and the packs' last played levels are batched in this editor and written only
    // by the final commit. The setter calls in between commit on their own.
    Editor edit = MainActivity.mPrefs.edit();
    setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeEasy, 1, null, anArgUserId);
    // Removes keys of the form mode_user_level for levels 1 to 15 in each fixed mode, and 1 to 50
    // under "xmas" below. Keys beyond those ranges are kept.
    for (int aLoop = 1; aLoop <= 15; aLoop++) {
    	edit.remove(String.format("%s_%d_%d", mode_easy, anArgUserId, aLoop));
    }
    setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeMedium, 1, null, anArgUserId);
    for (int aLoop = 1; aLoop <= 15; aLoop++) {
    	edit.remove(String.format("%s_%d_%d", mode_medium, anArgUserId, aLoop));
    }
    setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeHard, 1, null, anArgUserId);
    for (int aLoop = 1; aLoop <= 15; aLoop++) {
        edit.remove(String.format("%s_%d_%d", mode_hard, anArgUserId, aLoop));
    }
    setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeXmas, 1, null, anArgUserId);
    for (int aLoop = 1; aLoop <= 50; aLoop++) {
        edit.remove(String.format("%s_%d_%d", "xmas", anArgUserId, aLoop));
    }
    // totem keys use the same layout as getUserTagBool/setUserTagBool: mode_user_totem_index
    aMax = getMaxTotemsForMode(KikoTypes.KK_MODE_SELECTOR.kkModeEasy);
    for (int aLoop = 1; aLoop <= aMax; aLoop++) {
    	edit.remove(String.format("%s_%d_%s_%d", mode_easy, anArgUserId, "totem", aLoop));
    }
    aMax = getMaxTotemsForMode(KikoTypes.KK_MODE_SELECTOR.kkModeMedium);
    for (int aLoop = 1; aLoop <= aMax; aLoop++) {
    	edit.remove(String.format("%s_%d_%s_%d", mode_medium, anArgUserId, "totem", aLoop));
    }
    aMax = getMaxTotemsForMode(KikoTypes.KK_MODE_SELECTOR.kkModeHard);
    for (int aLoop = 1; aLoop <= aMax; aLoop++) {
    	edit.remove(String.format("%s_%d_%s_%d", mode_hard, anArgUserId, "totem", aLoop));
    }

    setUserBool("editor_used", anArgUserId, false);

    // Packs come from the saved store data. When none is saved, getUnlocked falls back to a new
    // StoreData, and its pack list is reset instead.
    StoreData storeData = getUnlocked(MainActivity.mainActivityContext);
    for(String aPack : storeData.lvlPacks){
    	setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModePack, 1, aPack, anArgUserId);
        edit.putInt(getStringUser(anArgUserId) + getStringMode(KikoTypes.KK_MODE_SELECTOR.kkModePack, aPack) + last_played, 1);
    }
    edit.commit();
}

/**
 * Changes the slot that every active-user key method reads from the next call on.
 */
public static void setUserId(int anArgUserId) {
    Editor edit = MainActivity.mPrefs.edit();
    edit.putInt(MainActivity.res.getString(R.string.active_user), anArgUserId);
    edit.commit();
}

/**
 * Walks the node tree depth first from aParent's children and sets alias texture parameters on
 * every sprite and label texture. KKButton handles its own aliasing. Every other node is only
 * descended into. aParent's own texture is not changed.
 */
public static void setAliasOnTree(CCNode aParent) {
    List<CCNode> aList = aParent.getChildren();
    if (aList != null) {
        for (CCNode aNode : aList) {
            if (aNode instanceof CCSprite) {
                CCTexture2D aTex = ((CCSprite)aNode).getTexture();
                aTex.setAliasTexParameters();
                setAliasOnTree(aNode);
            } else if (aNode instanceof CCLabel) {
                CCTexture2D aTex = ((CCLabel)aNode).getTexture();
                aTex.setAliasTexParameters();
                setAliasOnTree(aNode);
            } else if (aNode instanceof KKButton) {
                ((KKButton)aNode).setAliasing();
                setAliasOnTree(aNode);
            } else if (aNode instanceof CCNode) {
                setAliasOnTree(aNode);
            }
        }
    }
}

/**
 * Same walk and branch order as setAliasOnTree, but it applies anti-alias texture parameters.
 */
public static void setAntiAliasOnTree(CCNode aParent) {
    List<CCNode> aList = aParent.getChildren();
    if (aList != null) {
        for (CCNode aNode : aList) {
            if (aNode instanceof CCSprite) {
                CCTexture2D aTex = ((CCSprite)aNode).getTexture();
                aTex.setAntiAliasTexParameters();
                setAntiAliasOnTree(aNode);
            } else if (aNode instanceof CCLabel) {
                CCTexture2D aTex = ((CCLabel)aNode).getTexture();
                aTex.setAntiAliasTexParameters();
                setAntiAliasOnTree(aNode);
            } else if (aNode instanceof KKButton) {
                ((KKButton)aNode).setAntiAliasing();
                setAntiAliasOnTree(aNode);
            } else if (aNode instanceof CCNode) {
                setAntiAliasOnTree(aNode);
            }
        }
    }
}

/**
 * Sums calcPoints over levels 1 to aNbLvls for user slots 1 to 4 in one mode. An empty best move
 * means the level has no record and adds nothing. For example, a single record of length 30 adds
 * 970.
 */
public static int calcScore(int aMode, int aNbLvls) {
    int retVal = 0;
    for (int aLoop = 1; aLoop <= aNbLvls; aLoop++) {
        String aString = getBestMove(1, aMode, aLoop);
        if (aString.length() > 0) {
            retVal += calcPoints("", aString);
        }
        aString = getBestMove(2, aMode, aLoop);
        if (aString.length() > 0) {
            retVal += calcPoints("", aString);
        }
        aString = getBestMove(3, aMode, aLoop);
        if (aString.length() > 0) {
            retVal += calcPoints("", aString);
        }
        aString = getBestMove(4, aMode, aLoop);
        if (aString.length() > 0) {
            retVal += calcPoints("", aString);
        }
    }
    return retVal;
}

/**
 * Points are 1000 minus the move string's length, floored at 0. With a non-empty earlier string,
 * its points are subtracted, so the result is the gain. Before 40 and after 30 gives -960 + 970 =
 * 10. An empty earlier string gives the full 970.
 */
public static int calcPoints(String anArgBefore, String anArgAfter) {
    return
        (anArgBefore.length() > 0 ? -Math.max(0, 1000 - anArgBefore.length()) : 0)
        + Math.max(0, 1000 - anArgAfter.length());
}

/**
 * Key is the mode's best-move word, user slot and level, e.g. "best_easy_2_7". Any mode other than
 * easy, medium or hard is stored under "best_xmas", packs included.
 */
public static void setBestMove(int anArgUserId, String anArgBestMove, int anArgMode, int aLoop) {
    Editor edit = MainActivity.mPrefs.edit();
    edit.putString(String.format("%s_%d_%d", anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeEasy ? "best_easy" : anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeMedium ? "best_medium" : anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeHard ? "best_hard" : "best_xmas", anArgUserId, aLoop), anArgBestMove);
    edit.commit();
}

/**
 * Reads the key setBestMove writes, with the same fallback to "best_xmas". A missing record
 * returns the empty string, which calcScore treats as not solved.
 */
public static String getBestMove(int anArgUserId, int anArgMode, int aLoop) {
    return MainActivity.mPrefs.getString( 
            String.format("%s_%d_%d", 
                          anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeEasy ? 
                                  "best_easy" : 
                                  anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeMedium ? 
                                          "best_medium" : 
                                          anArgMode == KikoTypes.KK_MODE_SELECTOR.kkModeHard ? 
                                                  "best_hard" : 
                                                  "best_xmas", 
                          anArgUserId, aLoop), "");
}

/**
 * Resolves the charset by name and reads the whole file. An unknown name throws before the file is
 * opened.
 */
public static String readFile(File file, String csName)throws IOException { 
       Charset cs = Charset.forName( csName );
       return readFile( file, cs );
}

public static String readFile(File file, Charset cs)throws IOException { 
       // No real need to close the BufferedReader/InputStreamReader
       //       as they're only wrapping the stream
       FileInputStream stream = new FileInputStream( file );
       try { 
               Reader reader = new BufferedReader(new InputStreamReader(stream,cs));
               StringBuilder builder = new StringBuilder(  );
               char[] buffer = new char[8192]; 
               int read; 
               // Reads in 8192-char chunks until read returns -1 at end of file. The > 0 test also
               // ends the loop on 0.
               while( (read = reader.read(buffer, 0, buffer.length) ) > 0 ) { 
                       builder.append( buffer, 0, read );
               }
               return builder.toString(  );
       }

       finally { 
               // If this throws an IOException, it will mask any others.
               stream.close(  ); 
       }
}


  /**
   * Returns null for a null stream. Otherwise it reads the whole stream in 1024-char chunks and
   * closes the stream even when reading fails.
   */
  public static StringBuilder convertStreamToString(InputStream is,String charset) throws IOException {
	StringBuilder sb = null;
	if (is != null) {
	        Writer writer = new StringWriter();
	        char[] buffer = new char[1024];
	        try {
	            Reader reader = new BufferedReader(
	                    new InputStreamReader(is, charset));
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            is.close();
	        }
	        
	        sb = new StringBuilder(writer.toString());
	    } 
	    return sb;
	} 

/**
 * Loads the saved store data from the files directory. When nothing can be loaded, it returns a
 * new StoreData built from the context, which is not saved until saveUnlocked is called.
 */
public static StoreData getUnlocked(Context context){
	StoreData storeData = StoreData.getObject(context, context.getFilesDir());
	if(storeData == null){
		storeData = new StoreData(context);		
	}
	return storeData;
}

/**
 * Writes the store data to the same files directory that getUnlocked reads.
 */
public static void saveUnlocked(Context context, StoreData storeData){
	StoreData.saveObject(storeData, context.getFilesDir());
}

/**
 * Counts the switch, logs memory figures, and asks for a garbage collection before choosing a
 * route. availMem / 1048576 gives megabytes, so 40 MB free while asking for tag 1 takes the
 * restart path. 60 MB free goes straight to replaceSceneDirectly.
 */
public static void replaceScene(int scene_tag,Object data1,Object data2,Object data3){
		MainActivity.scenesCounter++;
		
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

	    ActivityManager activityManager = (ActivityManager)MainActivity.mainActivityContext.getSystemService( Context.ACTIVITY_SERVICE );
	    activityManager.getMemoryInfo( mi );
	    long availableMegs = mi.availMem / 1048576L;
	    long thresholdMegs = mi.threshold / 1048576L;
	    boolean lowMemory = mi.lowMemory;
	    CSLog.d("RAM problem", "scene counter: " + MainActivity.scenesCounter);
	    CSLog.d("RAM problem", "availableMegs: " + availableMegs);
	    CSLog.d("RAM problem", "thresholdMegs: " + thresholdMegs);
	    CSLog.d("RAM problem", "lowMemory: " + lowMemory);

	    System.gc();

	// on low memory, level (1), editor (3) and loading (2) scenes are opened through an activity restart
	if (availableMegs < 50 && (scene_tag == 1 || scene_tag == 3 || scene_tag == 2)){

		// The tag and its three arguments are parked in MainActivity's static fields so the
		// restarted activity can open the same scene.
		MainActivity.SCENE_TAG = scene_tag;
		
		MainActivity.sceneData1 = data1;
		MainActivity.sceneData2 = data2;
		MainActivity.sceneData3 = data3;

		MainActivity.getInstance().restartActivity();
	}
	else{
		replaceSceneDirectly(scene_tag, data1, data2, data3);
	}
}


/**
 * Maps the tag to a scene: 0 menu, 1 play level, 2 loading, 3 editor, 4 level selector, 5 intro.
 * Touch delegates are removed first, so handlers registered by the outgoing scene stop receiving
 * touches. An unknown tag changes no scene, but it still clears those delegates.
 */
public static void replaceSceneDirectly(int scene_tag,Object data1,Object data2,Object data3){
	CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
    if(scene_tag == 0){
       CCDirector.sharedDirector().replaceScene(MenuScene.scene());
    } else if (scene_tag == 4){
    	// Tag 4 takes an Integer mode in data1 and an optional String pack in data2. Other types
    	// throw ClassCastException at the cast.
    	if(data2 == null)
    		CCDirector.sharedDirector().replaceScene(LevelSelectorScene.scene((Integer)data1));
    	else 
    		CCDirector.sharedDirector().replaceScene(LevelSelectorScene.scene((Integer)data1,(String)data2));
    } else if (scene_tag == 3){
    	if( data1 == null)
    		CCDirector.sharedDirector().replaceScene(EditorScene.scene());
    	else 
    		CCDirector.sharedDirector().replaceScene(EditorScene.scene((String)data1,(String) data2));
    } else if (scene_tag == 2){
    	CCDirector.sharedDirector().replaceScene(LoadingScene.scene((Integer)data1,data2,data3));
    } else if (scene_tag == 1){
    	// Tag 1 has two forms. With data3 null, data1 and data2 are Integers. Otherwise it takes
    	// two Strings and a Boolean.
    	if( data3 == null)
    		CCDirector.sharedDirector().replaceScene(PlayLevelScene.scene((Integer)data1,(Integer)data2));
    	else
    		CCDirector.sharedDirector().replaceScene(PlayLevelScene.scene((String)data1,(String)data2,(Boolean)data3));
    } else if (scene_tag == 5){
        CCDirector.sharedDirector().replaceScene(IntroScene.scene());
    }
}

/**
 * The key holds only the mode or pack and the level, not the user, so the amount is shared by
 * every user slot.
 */
public static void setAwardedForSolvingLevel(int aMode, int aLevel, String aLvlPack, int anAmount){
	String modeStr = getStringMode(aMode, aLvlPack);
	String awardedForSolvingLevelKey = String.format(awardedForSolvingLevelPreferencesTag, modeStr, aLevel);
	Editor edit = MainActivity.mPrefs.edit();
	
	edit.putInt(awardedForSolvingLevelKey, anAmount);
    edit.commit();
}

/**
 * Reads the amount stored by setAwardedForSolvingLevel under the same key. It returns 0 when no
 * award was recorded.
 */
public static int getAwardedForSolvingLevel(int aMode, int aLevel, String aLvlPack){
	String modeStr = getStringMode(aMode, aLvlPack);
	String awardedForSolvingLevelKey = String.format(awardedForSolvingLevelPreferencesTag, modeStr, aLevel);
	return MainActivity.mPrefs.getInt(awardedForSolvingLevelKey, 0);
}

/**
 * Uses the named preferences file from R.string.KikoPrefs rather than mPrefs. A random UUID is
 * generated on the first call and committed, so later calls return the same id.
 */
public static String getIxrelinRequestAppId(Context context) {
		context = context.getApplicationContext();
		SharedPreferences preferences = context.getSharedPreferences(MainActivity.res.getString(R.string.KikoPrefs), Context.MODE_PRIVATE);
		String ixrelinAppIdPreferenceKey = "IxrelinRequestAppId";
		String ixrelinRequestAppId = preferences.getString(ixrelinAppIdPreferenceKey, null);
		if(ixrelinRequestAppId == null) {
			ixrelinRequestAppId = UUID.randomUUID().toString();
			preferences.edit().putString(ixrelinAppIdPreferenceKey, ixrelinRequestAppId).commit();
		}
		return ixrelinRequestAppId;
}

/**
 * Returns false whatever list is passed, as do the two methods that follow.
 */
public static boolean haveXmassPack(ArrayList<String> packs){
	return false;
}

public static boolean haveMinePack(ArrayList<String> packs){
	return false;
}

public static boolean haveEgyptianPack(ArrayList<String> packs){
	return false;
}



}
