package com.ixrelin.kiko.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.objects.KKDialog;
import com.ixrelin.kiko.scenes.MenuScene.tags;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.store.StoreData;
import com.ixrelin.kiko.tools.Tools;

/** The main menu (issue 3), each job run by touches on the engine's view. */
@RunWith(RobolectricTestRunner.class)
public class MenuSceneTest {

	private Application app;
	private SharedPreferences prefs;
	private ActivityController<MainActivity> main;

	/** A second run of the game: the first run's defaults are saved, so the menu opens. */
	@Before
	public void openTheMenu() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.KikoPrefs), Context.MODE_PRIVATE);
		prefs.edit().putBoolean(app.getString(R.string.firstRun), false).putInt(app.getString(R.string.active_user), 1).commit();
		Tools.mainThemePlayer = null;
		GameHost.setUpDevice();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(menu() != null);
	}

	@After
	public void leave() {
		if (!main.get().isDestroyed())
			main.pause().stop().destroy();
	}

	// --- helpers -----------------------------------------------------------------------------

	private static MenuScene menu() {
		CCNode layer = GameHost.runningLayer();
		return layer instanceof MenuScene ? (MenuScene) layer : null;
	}

	private static CCNode find(CCNode root, int tag) {
		if (root == null || root.getChildren() == null)
			return null;
		for (CCNode child : root.getChildren()) {
			if (child.getTag() == tag)
				return child;
			CCNode found = find(child, tag);
			if (found != null)
				return found;
		}
		return null;
	}

	private static CCNode node(tags t) {
		return find(menu(), t.ordinal());
	}

	private static void tap(tags t) {
		tap(t.ordinal());
	}

	private static void tap(int tag) {
		CCNode n = find(menu(), tag);
		assertNotNull("no node with tag " + tag, n);
		GameHost.tap(n);
		GameHost.run(100);
	}

	private static KKDialog dialog(tags t) {
		MenuScene menu = menu();
		return menu == null ? null : (KKDialog) menu.getChildByTag(t.ordinal());
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Buys packs as the store saves them (a test's own call), then comes back to the menu. */
	private void ownPacks(String... packs) throws Exception {
		StoreData data = Tools.getUnlocked(app);
		for (String pack : packs) {
			data.lvlPacks.add(pack);
			File dir = new File(app.getFilesDir(), pack);
			dir.mkdirs();
			// the pack's selector button, as the pack download leaves it
			java.nio.file.Files.copy(app.getAssets().open(DisplayManagerPrefix() + app.getString(R.string.modsel_easy_levels)),
					new File(dir, app.getString(R.string.pack_level_selector_button)).toPath());
		}
		Tools.saveUnlocked(app, data);
		main.pause().resume();
	}

	private static String DisplayManagerPrefix() {
		return com.ixrelin.kiko.tools.DisplayManager.resPref;
	}

	// --- jobs --------------------------------------------------------------------------------

	@Test
	public void modeSelectorCyclesTheModesAndBoughtPacksAndOpensTheLevelSelector() throws Exception {
		ownPacks("forest", "snow");
		tap(tags.kkTagButtonPlay);
		KKDialog selector = dialog(tags.kkTagDialogModeSelector);
		assertNotNull(selector);
		int[] expected = { tags.kkTagDialogButtonMedium.ordinal(), tags.kkTagDialogButtonHard.ordinal(),
				tags.kkTagDialogButtonMyLevels.ordinal(), 1000, 1001, tags.kkTagDialogButtonEasy.ordinal() };
		for (int tag : expected) {
			tap(tags.kkTagDialogModeSelRightArrow);
			assertNotNull(find(selector, tag));
		}
		tap(tags.kkTagDialogModeSelLeftArrow);
		assertNotNull(find(selector, 1001));

		tap(1001);
		assertNull(dialog(tags.kkTagDialogModeSelector));
		assertTrue(GameHost.runningLayer() instanceof LoadingScene);
		GameHost.run(700);
		CCNode levels = GameHost.runningLayer();
		assertTrue(levels instanceof LevelSelectorScene);
		assertEquals(KK_MODE_SELECTOR.kkModePack, field(levels, "playMode"));
		assertEquals("snow", field(levels, "packName"));
	}
}
