/*
 * Runs the main menu through touches on the engine's view and checks what each job leaves behind.
 * That covers the dialogs on the menu, the next scene, the broadcasts and started activities, the
 * preferences, the saved store data and the sound players. Every test starts on a second run, so
 * the menu opens at once. The helpers find nodes by the ordinal of their MenuScene tag, with pack
 * buttons on 1000 and up, and each tap is followed by 100 ms of game time. Progress is read
 * straight from the preferences, under keys such as kiko2easylast_unlocked for player 2's last
 * unlocked easy level.
 */
package com.ixrelin.kiko.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.DummyActivity;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.objects.KKDialog;
import com.ixrelin.kiko.objects.KKScrollNode;
import com.ixrelin.kiko.scenes.MenuScene.tags;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.store.StoreActivity;
import com.ixrelin.kiko.store.StoreData;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

/** The main menu, each job run by touches on the engine's view. */
@RunWith(RobolectricTestRunner.class)
public class MenuSceneTest {

	private Application app;
	private SharedPreferences prefs;
	private ActivityController<MainActivity> main;

	/** A second run of the game: the first run's defaults are saved, so the menu opens. */
	@Before
	public void openTheMenu() {
		// This is the same preferences file the game uses, named by a string resource, so tests
		// can seed and read progress keys directly.
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.KikoPrefs), Context.MODE_PRIVATE);
		main = GameHost.startMenu();
		assertNotNull(menu());
	}

	@After
	public void leave() {
		// Some tests destroy the activity themselves, so it is torn down here only while it is
		// still alive.
		if (!main.get().isDestroyed())
			main.pause().stop().destroy();
	}

	// --- helpers -----------------------------------------------------------------------------

	private static MenuScene menu() {
		CCNode layer = GameHost.runningLayer();
		// Returns null while another scene runs, which lets tests assert that the menu has been
		// left.
		return layer instanceof MenuScene ? (MenuScene) layer : null;
	}

	private static CCNode find(CCNode root, int tag) {
		return GameHost.find(root, CCNode.class, tag);
	}

	private static CCNode node(tags t) {
		return find(menu(), t.ordinal());
	}

	private static void tap(tags t) {
		tap(t.ordinal());
	}

	private static void tap(int tag) {
		// Searches the whole menu for any node with that tag, and fails with the tag's number when
		// none is found.
		CCNode n = find(menu(), tag);
		assertNotNull("no node with tag " + tag, n);
		GameHost.tap(n);
		GameHost.run(100);
	}

	private static KKDialog dialog(tags t) {
		MenuScene menu = menu();
		// Returns null both when the menu has gone and when the dialog is closed.
		return menu == null ? null : (KKDialog) menu.getChildByTag(t.ordinal());
	}

	private static List<String> labels(CCNode parent) {
		List<String> labels = new ArrayList<String>();
		// Only direct children are read, in child order, so labels nested deeper are left out.
		for (CCNode n : parent.getChildren())
			if (n instanceof CCLabel)
				labels.add(((CCLabel) n).getString());
		return labels;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, not at its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Buys packs as the store saves them (a test's own call), then comes back to the menu. */
	private void ownPacks(String... packs) throws Exception {
		StoreData data = Tools.getUnlocked(app);
		for (String pack : packs) {
			// The pack is marked bought in the saved store data; a folder on disk alone does not
			// count, as packGateShowsOnlyBoughtPacks checks.
			data.lvlPacks.add(pack);
			File dir = new File(app.getFilesDir(), pack);
			// The easy mode's selector image is copied in to serve as the pack's button.
			dir.mkdirs();
			// the pack's selector button, as the pack download leaves it
			java.nio.file.Files.copy(app.getAssets().open(DisplayManager.resPref + app.getString(R.string.modsel_easy_levels)),
					new File(dir, app.getString(R.string.pack_level_selector_button)).toPath());
		}
		Tools.saveUnlocked(app, data);
		// The pause and resume stand for leaving and coming back, so the menu sees the saved
		// purchases.
		main.pause().resume();
	}

	// --- jobs --------------------------------------------------------------------------------

	@Test
	public void modeSelectorCyclesTheModesAndBoughtPacksAndOpensTheLevelSelector() throws Exception {
		ownPacks("forest", "snow");
		tap(tags.kkTagButtonPlay);
		KKDialog selector = dialog(tags.kkTagDialogModeSelector);
		assertNotNull(selector);
		// Starting on Easy, the right arrow goes to Medium, Hard and My levels, then the bought
		// packs in the order added (forest 1000, snow 1001), and wraps back to Easy.
		int[] expected = { tags.kkTagDialogButtonMedium.ordinal(), tags.kkTagDialogButtonHard.ordinal(),
				tags.kkTagDialogButtonMyLevels.ordinal(), 1000, 1001, tags.kkTagDialogButtonEasy.ordinal() };
		for (int tag : expected) {
			tap(tags.kkTagDialogModeSelRightArrow);
			assertNotNull(find(selector, tag));
		}
		// From Easy, the left arrow wraps to the last pack, snow.
		tap(tags.kkTagDialogModeSelLeftArrow);
		assertNotNull(find(selector, 1001));

		tap(1001);
		// Choosing a pack closes the selector and starts the loading scene; 700 ms later the level
		// selector runs with pack mode and that pack's name.
		assertNull(dialog(tags.kkTagDialogModeSelector));
		assertTrue(GameHost.runningLayer() instanceof LoadingScene);
		GameHost.run(700);
		CCNode levels = GameHost.runningLayer();
		assertTrue(levels instanceof LevelSelectorScene);
		assertEquals(KK_MODE_SELECTOR.kkModePack, field(levels, "playMode"));
		assertEquals("snow", field(levels, "packName"));
	}

	@Test
	public void packGateShowsOnlyBoughtPacks() throws Exception {
		// a pack folder on disk is not enough: with nothing bought, My levels wraps to Easy
		new File(app.getFilesDir(), "forest").mkdirs();
		tap(tags.kkTagButtonPlay);
		KKDialog selector = dialog(tags.kkTagDialogModeSelector);
		// With no pack bought, the left arrow from Easy lands on My levels.
		tap(tags.kkTagDialogModeSelLeftArrow);
		assertNotNull(find(selector, tags.kkTagDialogButtonMyLevels.ordinal()));
		// Four steps right go to Easy, Medium, Hard and back to My levels.
		for (int i = 0; i < 4; i++)
			tap(tags.kkTagDialogModeSelRightArrow);
		assertNotNull(find(selector, tags.kkTagDialogButtonMyLevels.ordinal()));
		tap(tags.kkTagDialogModeSelRightArrow);
		assertNotNull(find(selector, tags.kkTagDialogButtonEasy.ordinal()));
		assertNull(find(selector, 1000));

		tap(tags.kkTagDialogButtonClose);
		assertNull(dialog(tags.kkTagDialogModeSelector));
		assertNotNull(menu());
	}

	@Test
	public void aBoughtPackWithoutItsButtonImageStillTakesItsTurnInTheModeSelector() throws Exception {
		ownPacks("forest");
		// The button image that ownPacks copied is removed.
		new File(new File(app.getFilesDir(), "forest"), app.getString(R.string.pack_level_selector_button)).delete();
		tap(tags.kkTagButtonPlay);
		KKDialog selector = dialog(tags.kkTagDialogModeSelector);
		tap(tags.kkTagDialogModeSelLeftArrow);
		// The pack still sits between My levels and Easy, under tag 1000.
		assertNotNull(find(selector, 1000));
		tap(tags.kkTagDialogModeSelLeftArrow);
		assertNotNull(find(selector, tags.kkTagDialogButtonMyLevels.ordinal()));
	}

	@Test
	public void editorButtonIsGatedByTheUpgrade() throws Exception {
		tap(tags.kkTagButtonEditor);
		KKDialog unlock = dialog(tags.kkTagDialogUnlockEditor);
		assertNotNull(unlock);
		// The dialog shows the word Cost: and the editor's price from the string resources.
		assertTrue(labels(unlock.getRootNode()).containsAll(Arrays.asList("Cost:", app.getString(R.string.upgrade_level_editor_price))));
		// Game time passes before each tap on the dialog's buttons.
		GameHost.run(1100);
		tap(tags.kkTagDialogUnlockEditorGoToStore);
		assertNull(dialog(tags.kkTagDialogUnlockEditor));
		// Go to store closes the dialog and sends one store broadcast.
		assertEquals(1, storeIntents());

		tap(tags.kkTagButtonEditor);
		GameHost.run(1100);
		tap(tags.kkTagDialogUnlockEditorClose);
		assertNull(dialog(tags.kkTagDialogUnlockEditor));
		// Close sends nothing, so the count is still 1.
		assertEquals(1, storeIntents());

		StoreData data = Tools.getUnlocked(app);
		// Once the upgrade is saved and the activity resumed, the editor opens with no dialog.
		data.upgrades.put(app.getString(R.string.upgrade_level_editor_name), true);
		Tools.saveUnlocked(app, data);
		main.pause().resume();
		tap(tags.kkTagButtonEditor);
		assertTrue(GameHost.runningLayer() instanceof com.ixrelin.kiko.editor.EditorScene);
	}

	private int storeIntents() {
		int n = 0;
		// Counts every store broadcast the application has sent during the test.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("goToStoreIntent".equals(i.getAction()))
				n++;
		return n;
	}

	@Test
	public void storeButtonSendsTheStoreIntent() {
		tap(tags.kkTagButtonStore);
		assertEquals(1, storeIntents());
		// MainActivity's receiver opens the store
		assertEquals(StoreActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userSelectorSnapsToABoxAndSelectsItsUser() throws Exception {
		// Player 2 has easy unlocked up to 5, medium up to 3, and one of the three medium totems.
		// An unlocked level of 5 counts 4 solved and 3 counts 2, so 6 of 42 levels, shown as 14%.
		prefs.edit().putInt("kiko2easylast_unlocked", 5).putInt("kiko2mediumlast_unlocked", 3)
				.putBoolean("medium_2_totem_1", true).commit();
		tap(tags.kkTagButtonUsers);
		assertNotNull(dialog(tags.kkTagDialogUserSelector));
		KKScrollNode scroll = (KKScrollNode) field(menu(), "scrollNode");
		CCNode box1 = node(tags.kkTagButtonUser1);
		CGPoint p = GameHost.screenPointOf(box1);
		GameHost.drag(p.x, p.y, p.x - 100, p.y);
		GameHost.run(1000);
		// One box step in the scroll, scaled like the rest of the screen.
		float step = 196 * DisplayManager.factor;
		// A 100 pixel drag to the left snaps to the second box, one step along.
		assertEquals(-step, scroll.getContentNode().getPosition().x, 0.5f);
		// Snapping alone changes no player: the active user still reads 1 until a box is tapped.
		assertEquals(1, prefs.getInt(app.getString(R.string.active_user), 0));

		// progress (4 + 2 + 0 levels of 42) and totems of the second player
		assertEquals(Arrays.asList("14%", "1/3"), labels(node(tags.kkTagButtonUser2)));

		tap(tags.kkTagButtonUser2);
		assertNull(dialog(tags.kkTagDialogUserSelector));
		assertEquals(2, prefs.getInt(app.getString(R.string.active_user), 0));
		// every progress key now uses the second player
		Tools.setLastUnlockedLevel(KK_MODE_SELECTOR.kkModeHard, 4, null);
		assertEquals(4, prefs.getInt("kiko2hardlast_unlocked", 0));
		assertEquals(5, Tools.getLastUnlockedLevel(KK_MODE_SELECTOR.kkModeEasy, null));
		// Nothing was written for player 1.
		assertFalse(prefs.contains("kiko1hardlast_unlocked"));

		// the selector opens on the active player; dragging right snaps back to the first box
		tap(tags.kkTagButtonUsers);
		scroll = (KKScrollNode) field(menu(), "scrollNode");
		// When reopened, the scroll starts on player 2's box.
		assertEquals(-step, scroll.getContentNode().getPosition().x, 0.5f);
		p = GameHost.screenPointOf(node(tags.kkTagButtonUser2));
		GameHost.drag(p.x, p.y, p.x + 100, p.y);
		GameHost.run(1000);
		// A 100 pixel drag to the right snaps back to x 0, the first box.
		assertEquals(0, scroll.getContentNode().getPosition().x, 0.5f);
		// The select button of box 1 makes player 1 active and closes the dialog.
		tap(tags.kkTagButtonSelectUser1);
		assertEquals(1, Tools.getCurUserId());
		assertNull(dialog(tags.kkTagDialogUserSelector));
	}

	/** The knob of a volume slider dragged to a screen x, at its own height. */
	private static void slide(tags knob, float x) {
		// The drag begins at the knob's screen point and ends at x, at the same height; no game
		// time is run afterwards.
		CGPoint p = GameHost.screenPointOf(node(knob));
		GameHost.drag(p.x, p.y, x, p.y);
	}

	@Test
	public void optionsSlidersClampChangeTheVolumeLiveAndSaveOnRelease() {
		tap(tags.kkTagButtonOptions);
		GameHost.run(1100);
		CCNode bar = node(tags.kkTagDialogOptionsButtonSliderBar1);
		// The bar's left end on screen lies half its width to the left of its screen point.
		float left = GameHost.screenPointOf(bar).x - bar.getContentSize().width / 2;
		float width = bar.getContentSize().width;
		// unset volumes are full: the knob starts at the bar's right end
		assertEquals(bar.getPosition().x + width, node(tags.kkTagDialogOptionsButtonSlider1).getPosition().x, 0.5f);

		slide(tags.kkTagDialogOptionsButtonSlider1, left - 80);
		// Dragging 80 pixels past the left end clamps the knob to the bar's start and mutes both
		// the sounds and the theme.
		assertEquals(bar.getPosition().x, node(tags.kkTagDialogOptionsButtonSlider1).getPosition().x, 0.5f);
		assertEquals(0f, SoundEngine.sharedEngine().getSoundsVolume(), 0.001f);
		assertEquals(0f, shadowOf(Tools.mainThemePlayer).getLeftVolume(), 0.001f);
		// The saved value runs one above the live volume: 0 is saved as 1.0, half as 1.5 and full
		// as 2.
		assertEquals(1.0f, prefs.getFloat("background_volume", -1), 0.001f);

		slide(tags.kkTagDialogOptionsButtonSlider1, left + width / 2);
		assertEquals(0.5f, shadowOf(Tools.mainThemePlayer).getLeftVolume(), 0.02f);
		assertEquals(1.5f, prefs.getFloat("background_volume", -1), 0.02f);

		slide(tags.kkTagDialogOptionsButtonSlider2, left + width + 80);
		// Past the right end, the effects clamp to full volume, which is saved as 2.
		assertEquals(1f, SoundEngine.sharedEngine().getEffectsVolume(), 0.001f);
		assertEquals(2f, prefs.getFloat("effects_volume", -1), 0.001f);
		slide(tags.kkTagDialogOptionsButtonSlider2, left + width / 4);
		assertEquals(0.25f, SoundEngine.sharedEngine().getEffectsVolume(), 0.02f);
		// A quarter of the bar gives a quarter of the volume, both in the sound engine and as
		// Tools reads it back.
		assertEquals(0.25f, Tools.getEffectsVolume(), 0.02f);

		// Credits toggles the pages
		CCNode credits = node(tags.kkTagDialogOptionsNodeCredits), options = node(tags.kkTagDialogOptionsNodeOptions);
		// The same button shows the credits page, then the options page again.
		tap(tags.kkTagDialogOptionsButtonCredits);
		assertTrue(credits.getVisible());
		assertFalse(options.getVisible());
		tap(tags.kkTagDialogOptionsButtonCredits);
		assertFalse(credits.getVisible());
		assertTrue(options.getVisible());

		tap(tags.kkTagDialogOptionsButtonClose);
		assertNull(dialog(tags.kkTagDialogOptions));
	}

	@Test
	public void resetAsksThenClearsTheActivePlayersProgress() throws Exception {
		ownPacks("forest");
		// Player 3 is made active, and keys for player 2 are seeded beside it to check that the
		// reset leaves them alone.
		Tools.setUserId(3);
		// Keys follow the patterns kiko<player><mode>last_unlocked or last_played,
		// <mode>_<player>_<level>, <mode>_<player>_totem_<n> and editor_used_<player>. Forest is a
		// bought pack, so its keys are reset too.
		prefs.edit().putInt("kiko3easylast_unlocked", 7).putInt("kiko3hardlast_unlocked", 4).putInt("kiko2easylast_unlocked", 6)
				.putInt("kiko3forestlast_unlocked", 5).putInt("kiko3forestlast_played", 5)
				.putString("easy_3_2", "x").putString("xmas_3_50", "x").putString("hard_2_2", "x")
				.putBoolean("medium_3_totem_1", true).putBoolean("editor_used_3", true).commit();
		tap(tags.kkTagButtonOptions);
		GameHost.run(1100);
		tap(tags.kkTagDialogOptionsButtonReset);
		assertNotNull(dialog(tags.kkTagDialogReset));
		GameHost.run(1100);
		// No closes the question without touching any progress.
		tap(tags.kkTagDialogResetButtonNo);
		assertNull(dialog(tags.kkTagDialogReset));
		assertEquals(7, prefs.getInt("kiko3easylast_unlocked", 0));

		tap(tags.kkTagDialogOptionsButtonReset);
		GameHost.run(1100);
		tap(tags.kkTagDialogResetButtonYes);
		assertNull(dialog(tags.kkTagDialogReset));
		assertNotNull(dialog(tags.kkTagDialogOptions));
		// Unlocked and played levels go back to 1, for story modes and the bought pack alike.
		assertEquals(1, prefs.getInt("kiko3easylast_unlocked", 0));
		assertEquals(1, prefs.getInt("kiko3hardlast_unlocked", 0));
		assertEquals(1, prefs.getInt("kiko3forestlast_unlocked", 0));
		assertEquals(1, prefs.getInt("kiko3forestlast_played", 0));
		assertFalse(prefs.contains("easy_3_2") || prefs.contains("xmas_3_50") || prefs.contains("medium_3_totem_1"));
		assertFalse(prefs.getBoolean("editor_used_3", true));
		// the other players keep theirs
		assertEquals(6, prefs.getInt("kiko2easylast_unlocked", 0));
		assertTrue(prefs.contains("hard_2_2"));

		// a player reset by number while another is active: only the one asked for loses the progress
		prefs.edit().putInt("kiko3easylast_unlocked", 7).putInt("kiko2forestlast_played", 5).commit();
		// razUser resets the player given by number, here 2, while player 3 stays active.
		Tools.razUser(2);
		assertEquals(1, prefs.getInt("kiko2easylast_unlocked", 0));
		assertEquals(1, prefs.getInt("kiko2forestlast_played", 0));
		assertEquals(7, prefs.getInt("kiko3easylast_unlocked", 0));
		// Player 3's forest key was already reset above; only its easy key was seeded again.
		assertEquals(1, prefs.getInt("kiko3forestlast_played", 0));
	}

	@Test
	public void playStoryStopsTheThemeAndOpensTheIntro() {
		tap(tags.kkTagButtonOptions);
		GameHost.run(1100);
		// The menu's theme player, kept so it can be checked after it is replaced.
		android.media.MediaPlayer theme = Tools.mainThemePlayer;
		assertTrue(theme.isPlaying());
		tap(tags.kkTagDialogOptionsButtonPlayStory);
		assertFalse(theme.isPlaying());
		assertTrue(GameHost.runningLayer() instanceof IntroScene);
		// the intro's own theme player took the old one's place, which is freed
		assertNotSame(theme, Tools.mainThemePlayer);
		// END is the MediaPlayer state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(theme).getState());
	}

	@Test
	public void themeKeepsPlayingAcrossTheGamesActivities() {
		android.media.MediaPlayer theme = Tools.mainThemePlayer;
		assertTrue(theme.isPlaying());
		// to the store and back
		main.pause();
		ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class).setup();
		// With another game activity in front, the theme keeps playing while the menu is paused.
		assertTrue(theme.isPlaying());
		store.pause();
		main.resume();
		// Resuming the menu before the store is destroyed keeps the theme going.
		store.stop().destroy();
		assertTrue(theme.isPlaying());
		// through the loading activity of a restart
		main.pause();
		ActivityController<DummyActivity> dummy = Robolectric.buildActivity(DummyActivity.class).setup();
		assertTrue(theme.isPlaying());
		// the game leaves the screen: the theme pauses
		dummy.pause();
		// With the dummy paused and the menu not yet resumed, no game activity is on screen.
		assertFalse(theme.isPlaying());
		main.resume();
		assertTrue(theme.isPlaying());
	}

	@Test
	public void logoSitsAtItsPlaceTimesTheScreenFactor() {
		// The menu's second child is the logo; the first is the background.
		CCNode logo = menu().getChildren().get(1);
		assertEquals(20 * DisplayManager.factor, logo.getPosition().x, 0.01f);
		assertEquals(470 * DisplayManager.factor, logo.getPosition().y, 0.01f);
	}

	@Test
	public void tiltSlidesTheBackground() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		CCNode background = menu().getChildren().get(0);
		float centre = background.getPosition().x;
		long t = 1000000000L;
		// Each tilt sends eleven readings 30 ms apart, with timestamps in nanoseconds; x 10 moves
		// the background left of its centre and x -10 moves it right.
		for (float x : new float[] { 10, -10 }) {
			for (int i = 0; i <= 10; i++) {
				t += 30000000L;
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { x, 0, 9.8f }).setTimestamp(t).build());
			}
			// a strong tilt moves it the most, 25 px (times the screen factor) from the centre
			assertEquals(centre - Math.signum(x) * 25 * DisplayManager.factor, background.getPosition().x, 0.5f);
		}
		main.pause().stop().destroy();
		// Destroying the activity leaves no listener on the sensor manager.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void lowMemoryRestartsThroughDummyActivityAndOpensTheAskedScene() throws Exception {
		// With free memory this low, choosing a mode restarts the activity instead of changing
		// scene.
		GameHost.setFreeMemory(20);
		tap(tags.kkTagButtonPlay);
		tap(tags.kkTagDialogModeSelRightArrow);
		// Medium is one step to the right of Easy.
		tap(tags.kkTagDialogButtonMedium);
		assertTrue(main.get().isFinishing());
		Intent toDummy = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(DummyActivity.class.getName(), toDummy.getComponent().getClassName());
		ActivityController<DummyActivity> dummy = Robolectric.buildActivity(DummyActivity.class, toDummy).setup();
		// The old activity is destroyed and 10 ms are run before the dummy's next started activity
		// is read.
		main.pause().stop().destroy();
		GameHost.run(10);
		Intent toMain = shadowOf(dummy.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// The dummy finishes after starting MainActivity.
		assertTrue(dummy.get().isFinishing());

		GameHost.setFreeMemory(512);
		// The restart intent takes the new activity straight to loading the scene that was asked
		// for, the medium level selector after 700 ms.
		main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		assertTrue(GameHost.runningLayer() instanceof LoadingScene);
		GameHost.run(700);
		CCNode levels = GameHost.runningLayer();
		assertTrue(levels instanceof LevelSelectorScene);
		assertEquals(KK_MODE_SELECTOR.kkModeMedium, field(levels, "playMode"));
	}
}
