/*
 * Exercises the level store as a player would: the menu's Store button starts StoreActivity, and
 * tests click its views, answer its dialogs and compare the coin label with the coin service's own
 * ledger. setUp starts the stub server, opens a fresh coin service session and the menu; openStore
 * stops the menu and builds the store from the intent it started, waiting until the catalog list
 * fills or the catalog error shows. waitUntil drives the main looper in 20 ms steps while
 * background tasks run, and nearly every click is followed by it. Later tests check the store
 * notifier's retry counters, the catalog file cache and a pack whose name points outside the files
 * folder.
 */
package com.ixrelin.kiko.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.EditorScene;
import com.ixrelin.kiko.playground.PlayLevelScene;
import com.ixrelin.kiko.scenes.LevelSelectorScene;
import com.ixrelin.kiko.scenes.MenuScene;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.tools.Tools;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import stubserver.StubServer;

/** The store's jobs, each as a player does it: from the menu's Store button, by clicks on the store's views. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private Context app;
	/**
	 * Kept so closeStore can restart and resume the menu once the store has finished.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	private ActivityController<StoreActivity> storeController;
	private StoreActivity store;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// this run's coin service session (the SDK object outlives the application of an earlier test)
		TapjoyConnect.requestTapjoyConnect(app, null, null);
		mainController = GameHost.startMenu();
		main = mainController.get();
		// Lets the menu scene settle before the first tap.
		GameHost.run(200);
	}

	@After
	public void tearDown() throws Exception {
		StubServer.start(); // a test that stopped it leaves it running again
	}

	/** Taps the menu's Store button and starts the activity that asks for. */
	private void openStore() {
		tapTag(GameHost.tag(MenuScene.class, "kkTagButtonStore"));
		// Robolectric only records started activities, so the store is built by hand from this
		// intent.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull("the Store button starts nothing", started);
		assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());
		// The menu is paused and stopped as if it had left the screen behind the store.
		mainController.pause().stop();
		storeController = Robolectric.buildActivity(StoreActivity.class, started).setup();
		store = storeController.get();
		ListView levels = (ListView) store.findViewById(R.id.levels_list);
		// Either outcome ends the wait: a filled list, or the catalog error dialog the retry test
		// expects.
		waitUntil(() -> levels.getAdapter() != null || catalogErrorShown());
	}

	/** Closes the store with its Close button; the menu comes back. */
	private void closeStore() {
		click(R.id.close_store);
		// Robolectric only records the finish, so the lifecycle that follows is run by hand to
		// bring the menu back.
		assertTrue(store.isFinishing());
		storeController.pause().stop().destroy();
		mainController.restart().resume();
		GameHost.run(200);
	}

	/** Taps the running scene's node with this tag, the one nearest its top (breadth first). */
	static void tapTag(int tag) {
		// Breadth first: the head is polled and its children queued until the head carries the
		// tag, which leaves the match at the head of the queue.
		ArrayDeque<CCNode> queue = new ArrayDeque<>(GameHost.runningLayer().getChildren());
		while (!queue.isEmpty() && queue.peek().getTag() != tag) {
			CCNode n = queue.poll();
			if (n.getChildren() != null)
				queue.addAll(n.getChildren());
		}
		// An empty queue means the whole tree was searched with no match.
		assertFalse("no node with tag " + tag, queue.isEmpty());
		GameHost.tap(queue.peek());
		GameHost.run(1500);
	}

	/** Runs the main looper (and so the views' layout) until the condition holds; background tasks run meanwhile. */
	static void waitUntil(BooleanSupplier condition) {
		// At most 500 rounds of 20 ms looper time plus 10 ms real sleep, so at least 5 s of wall
		// time before failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try {
				// Real sleep gives background threads, such as the catalog and download tasks,
				// time to run.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	private boolean catalogErrorShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog whose message is the catalog error counts; an older dismissed one
		// does not.
		return d != null && d.isShowing() && app.getString(R.string.get_levels_catalog_error_message)
				.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	private String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog is showing, so a test can assert that nothing was reported.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private void click(int id) {
		store.findViewById(id).performClick();
		// An always-true condition still runs one 20 ms looper step, enough for work the click
		// posted.
		waitUntil(() -> true);
	}

	private Button rowButton(ListView list, String name) {
		// Rows are laid out lazily, so up to 20 looper rounds are given for the row to appear; the
		// button is matched by its tag, which holds the item's name.
		for (int tries = 0; tries < 20; tries++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View b = list.getChildAt(i).findViewById(R.id.store_item_button);
				// isShown also needs every parent visible, which skips rows of a hidden tab.
				if (b != null && b.getVisibility() == View.VISIBLE && b.isShown() && name.equals(b.getTag()))
					return (Button) b;
			}
			waitUntil(() -> true);
		}
		throw new AssertionError("no row " + name);
	}

	/** Clicks a row's button and answers the confirmation with Unlock. */
	private void unlockRow(ListView list, String name) {
		rowButton(list, name).performClick();
		waitUntil(() -> true);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation's message is the item's name.
		assertEquals(name, String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	private MediaPlayer clickSound() {
		try {
			// Reads the store's private click-sound player by reflection, to see it freed on stop
			// and made again on restart.
			Field f = StoreActivity.class.getDeclaredField("clickButtonEffectPlayer");
			f.setAccessible(true);
			return (MediaPlayer) f.get(store);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private String coinsLabel() {
		return ((TextView) store.findViewById(R.id.coins_label)).getText().toString();
	}

	/** The balance the coin service holds. */
	private static int ledger() {
		// One-element array so the anonymous notifier can write the result; -1 remains if no
		// answer has come by the time this returns.
		int[] points = { -1 };
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
			public void getUpdatePoints(String currencyName, int pointTotal) {
				points[0] = pointTotal;
			}

			public void getUpdatePointsFailed(String error) {
				fail(error);
			}
		});
		return points[0];
	}

	/** Coins the player earned before (the coin service's own award). */
	private static void earned(int coins) {
		// Awards coins straight through the service, as if earned outside the store; only a
		// failure is acted on.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(coins, new TapjoyAwardPointsNotifier() {
			public void getAwardPointsResponse(String currencyName, int pointTotal) {
			}

			public void getAwardPointsResponseFailed(String error) {
				fail(error);
			}
		});
	}

	private void offline() {
		// A null active network is how the store sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void openingTheStoreShowsTheLedgerBalanceOrTheNoInternetDialog() {
		earned(120);
		openStore();
		// The label shows the service balance, and the same balance is copied into the saved
		// unlock state.
		assertEquals("120", coinsLabel());
		assertEquals(120, Tools.getUnlocked(app).totalPoints);

		offline();
		// Pause and resume make the store ask for the balance again, now offline.
		storeController.pause().resume();
		waitUntil(() -> true);
		assertEquals(app.getString(R.string.no_internet_message), latestMessage());
	}

	@Test
	public void theTabsSwitchBetweenLevelsUpgradesAndGetCoins() {
		openStore();
		View levels = store.findViewById(R.id.levels_list), upgrades = store.findViewById(R.id.upgrades_list),
				getcoins = store.findViewById(R.id.getcoins_tab);
		assertEquals(View.VISIBLE, levels.getVisibility());
		click(R.id.btnUpgrades);
		assertEquals(View.GONE, levels.getVisibility());
		assertEquals(View.VISIBLE, upgrades.getVisibility());
		click(R.id.btnGetcoins);
		assertEquals(View.GONE, upgrades.getVisibility());
		assertEquals(View.VISIBLE, getcoins.getVisibility());
		click(R.id.btnLevels);
		assertEquals(View.VISIBLE, levels.getVisibility());
		assertEquals(View.GONE, getcoins.getVisibility());
	}

	@Test
	public void boughtCoinsStayUnpaidUntilTheMarketDeliversAPurchase() throws Exception {
		// the host has the market app, whose billing service the store binds
		MarketBillingService market = new MarketBillingService(app);
		// Binding the market's component name hands the store this in-process billing service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		openStore();
		click(R.id.btnGetcoins);
		store.findViewById(R.id.cell2).findViewById(R.id.getcoins_button_buy).performClick();
		// The buy click ends in an IntentSender request for the market's purchase screen.
		waitUntil(() -> shadowOf(store).getLastIntentSenderRequest() != null);
		GameHost.run(2000);
		// Nothing is credited until the market reports the purchase.
		assertEquals("0", coinsLabel());
		assertEquals(0, ledger());

		// Delivering the 250-coin product's purchase must credit the label, the ledger and the
		// saved state.
		assertTrue(market.completePurchase("com.ixrelin.kiko.250coins"));
		waitUntil(() -> "250".equals(coinsLabel()));
		assertEquals(250, ledger());
		assertEquals(250, Tools.getUnlocked(app).totalPoints);
	}

	@Test
	public void withoutTheMarketBuyingCoinsShowsBillingNotSupported() {
		// Declaring the bind action unbindable leaves the store with no billing service.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
				"com.android.vending.billing.MarketBillingService.BIND");
		openStore();
		click(R.id.btnGetcoins);
		store.findViewById(R.id.cell1).findViewById(R.id.getcoins_button_buy).performClick();
		waitUntil(() -> true);
		assertEquals(app.getString(R.string.billing_not_supported_message), latestMessage());
		assertEquals(0, ledger());
	}

	@Test
	public void earningFreeCoinsOpensAnEmptyOfferWallAndNeedsTheNetwork() {
		openStore();
		click(R.id.btnGetcoins);
		click(R.id.getfreecoinsBtn);
		// The offer wall opens without any dialog and adds no coins.
		assertNull(latestMessage());
		assertEquals("0", coinsLabel());
		offline();
		click(R.id.getfreecoinsBtn);
		assertEquals(app.getString(R.string.no_internet_message), latestMessage());
	}

	@Test
	public void anUpgradeIsRefusedWithoutCoinsThenBoughtAndHeld() {
		openStore();
		click(R.id.btnUpgrades);
		ListView list = (ListView) store.findViewById(R.id.upgrades_list);
		String editor = app.getString(R.string.upgrade_level_editor_name);
		unlockRow(list, editor);
		assertEquals(app.getString(R.string.not_enough_coins_dialog_message), latestMessage());
		// The refusal leaves the editor upgrade locked in the saved state.
		assertFalse(Tools.getUnlocked(app).upgrades.get(editor));

		earned(900);
		storeController.pause().resume();
		waitUntil(() -> "900".equals(coinsLabel()));
		unlockRow(list, editor);
		// 900 minus the editor's price leaves 600, so the editor costs 300.
		assertEquals(600, ledger());
		assertTrue(Tools.getUnlocked(app).upgrades.get(editor));
		// The row's button background switches to the unlocked drawable.
		assertEquals(R.drawable.unlocked_button, shadowOf(rowButton(list, editor).getBackground()).getCreatedFromResId());
		unlockRow(list, app.getString(R.string.upgrade_unlock_all_levels_name));
		// Unlocking all levels takes another 500, from 600 down to 100, and opens hard mode up to
		// level 15.
		assertEquals(100, ledger());
		assertEquals(15, Tools.getLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeHard, null));

		String skips = app.getString(R.string.upgrade_20skips_name);
		// Skips can be bought again and again: two buys spend the last 100, 50 each, giving 40
		// skips, and the row never counts as an owned upgrade.
		unlockRow(list, skips);
		unlockRow(list, skips);
		assertEquals(0, ledger());
		assertEquals(40, Tools.getUnlocked(app).skips);
		assertFalse(Tools.getUnlocked(app).upgrades.get(skips));
	}

	@Test
	public void theCatalogLoadsFromTheServerAndTryAgainRecoversFromAnError() throws Exception {
		// With the server down the catalog fetch fails, and openStore stops waiting when the error
		// dialog shows.
		StubServer.stop();
		openStore();
		assertTrue(catalogErrorShown());
		StubServer.start();
		// The negative button retries the catalog; the server is already back up when it is
		// pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ListView list = (ListView) store.findViewById(R.id.levels_list);
		waitUntil(() -> list.getAdapter() != null);
		for (String title : new String[] { "Xmas", "Mine", "Egypt" })
			rowButton(list, title);
		assertEquals(4, list.getAdapter().getCount()); // three packs and the blank row
	}

	@Test
	public void aBoughtPackIsDownloadedPaidForAndInTheMenu() {
		openStore();
		ListView list = (ListView) store.findViewById(R.id.levels_list);
		unlockRow(list, "Xmas");
		// Without coins the pack is refused and no folder is written.
		assertEquals(app.getString(R.string.not_enough_coins_dialog_message), latestMessage());
		assertFalse(new File(app.getFilesDir(), "Xmas").exists());

		earned(250);
		storeController.pause().resume();
		waitUntil(() -> "250".equals(coinsLabel()));
		unlockRow(list, "Xmas");
		// The download progress dialog, taken before the task finishes so its bar can be read
		// afterwards.
		Dialog download = ShadowDialog.getLatestDialog();
		// The pack is recorded as bought only once the download is done.
		waitUntil(() -> Tools.getUnlocked(app).lvlPacks.contains("Xmas"));
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar1)).getProgress());
		// 250 minus the Xmas price leaves 50, so the pack costs 200.
		assertEquals(50, ledger());
		File pack = new File(app.getFilesDir(), "Xmas");
		// The level count is read from the game preferences under pack name plus suffix; the last
		// level file and the selector button image must both exist.
		int levels = app.getSharedPreferences("KikoPrefs", 0).getInt("Xmas" + app.getString(R.string.pack_totalnb_post), 0);
		assertTrue(levels > 0);
		assertTrue(new File(pack, String.format("level-%6d.grid", levels)).exists());
		assertTrue(new File(pack, app.getString(R.string.pack_level_selector_button)).exists());

		closeStore();
		tapTag(GameHost.tag(MenuScene.class, "kkTagButtonPlay"));
		tapTag(GameHost.tag(MenuScene.class, "kkTagDialogModeSelLeftArrow")); // from Easy back to the last pack
		tapTag(1000); // the Xmas pack's button
		assertTrue(GameHost.runningLayer() instanceof LevelSelectorScene);
		tapTag(1000); // its first level
		assertTrue(GameHost.runningLayer() instanceof PlayLevelScene);
	}

	@Test
	public void closingTheStoreBringsBackTheMenuWithTheEditorBought() {
		earned(300);
		openStore();
		click(R.id.btnUpgrades);
		unlockRow((ListView) store.findViewById(R.id.upgrades_list), app.getString(R.string.upgrade_level_editor_name));
		// the click sound's player is freed when the store leaves the screen, and made again when it comes back
		storeController.pause().stop();
		// Stopping the store freed the player and cleared the field.
		assertNull(clickSound());
		storeController.restart().resume();
		MediaPlayer sound = clickSound();
		closeStore();
		// The player made when the store resumed was released when the store closed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		// The Editor button now opens the editor, so the bought upgrade reached the menu.
		tapTag(GameHost.tag(MenuScene.class, "kkTagButtonEditor"));
		assertTrue(GameHost.runningLayer() instanceof EditorScene);
	}

	// the rules the jobs rest on

	@Test
	public void theCoinServiceIsRetriedFiveTimesAndAFailedAwardWaitsForTheNextVisit() {
		openStore();
		KikoTapjoyNotifierStore coins = store.kikoTapjoyNotifier;
		coins.updateTryCounter = 4;
		coins.getUpdatePointsFailed("down"); // the fifth retry is still made
		// A failure raises the counter before deciding; at 5, the next failure stops retrying and
		// shows the update error.
		assertEquals(5, coins.updateTryCounter);
		assertNull(latestMessage());
		coins.getUpdatePointsFailed("down");
		waitUntil(() -> true);
		assertEquals(app.getString(R.string.tapjoy_update_error_message), latestMessage());

		coins.awardCoinsAmmount = 100; // a bought pack of 100 coins whose award failed five times
		coins.awardTryCounter = 5;
		coins.getAwardPointsResponseFailed("down");
		// The failed award is parked as toAward in the saved state instead of being lost.
		assertEquals(100, Tools.getUnlocked(app).toAward);
		assertEquals(0, ledger());
		storeController.pause().resume();
		// The next resume awards the parked coins and sets toAward back to 0.
		waitUntil(() -> "100".equals(coinsLabel()));
		assertEquals(100, ledger());
		assertEquals(0, Tools.getUnlocked(app).toAward);
	}

	@Test
	public void theCatalogCacheKeepsEveryItemAndItsPicture() throws Exception {
		LvlsCatalog catalog = new LvlsCatalog();
		catalog.url = "http://levels.example/get_product.php?product=";
		catalog.version = 3;
		// Three pictures of different shapes, so a swapped order or size would show up.
		int[][] sizes = { { 30, 20 }, { 10, 40 }, { 50, 50 } };
		for (int i = 0; i < sizes.length; i++) {
			Bitmap b = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
			// Each picture gets its own opaque colour, checked pixel by pixel after reading back.
			b.eraseColor(0xFF000000 | (0x40 * (i + 1)));
			catalog.lvls.add(new StoreItem("pack" + i, "desc" + i, String.valueOf(100 * i), false, b, "seed" + i, "product" + i));
		}
		assertTrue(LvlsCatalog.saveObject(catalog, app.getFilesDir()));
		LvlsCatalog read = LvlsCatalog.getObject(app, app.getFilesDir());
		assertEquals(catalog.url, read.url);
		assertEquals(3, read.version);
		assertEquals(sizes.length, read.lvls.size());
		for (int i = 0; i < sizes.length; i++) {
			StoreItem item = read.lvls.get(i);
			// Joins the five text fields so one assert covers them all.
			assertEquals("pack" + i + "/desc" + i + "/" + 100 * i + "/seed" + i + "/product" + i,
					item.name + "/" + item.desc + "/" + item.cost + "/" + item.seed + "/" + item.packageName);
			assertFalse(item.empty);
			assertEquals(sizes[i][0], item.imageBitmap.getWidth());
			assertEquals(sizes[i][1], item.imageBitmap.getHeight());
			// The bottom-right pixel shows that the picture data, not just its size, came back.
			assertEquals(0xFF000000 | (0x40 * (i + 1)), item.imageBitmap.getPixel(sizes[i][0] - 1, sizes[i][1] - 1));
		}

		// a file cut short in the items reads as out of date, so the store downloads the catalog again
		File saved = new File(app.getFilesDir(), "lvlsCatalog");
		// Drops the last 100 bytes, so only the first two items read back whole.
		Files.write(saved.toPath(), Arrays.copyOf(Files.readAllBytes(saved.toPath()), (int) saved.length() - 100));
		read = LvlsCatalog.getObject(app, app.getFilesDir());
		assertEquals(2, read.lvls.size());
		assertEquals(0, read.version);
	}

	@Test
	public void aPackWhoseNameLeavesTheFilesFolderIsNotWrittenNorPaid() {
		earned(500);
		openStore();
		ListView list = (ListView) store.findViewById(R.id.levels_list);
		StoreItem xmas = (StoreItem) list.getAdapter().getItem(0);
		// Same as the first catalog item except for a name with a parent-directory step.
		StoreItem evil = new StoreItem("../outside", xmas.desc, xmas.cost, false, xmas.imageBitmap, xmas.seed, xmas.packageName);
		ProgressDialog progress = new ProgressDialog(store);
		progress.show();
		// The task is given a progress dialog already showing the store's download layout.
		progress.setContentView(R.layout.download_pack);
		// Runs the download task directly instead of through a row click, with the cached
		// catalog's base URL.
		new DownloadPackageTask(store, progress, store.kikoTapjoyNotifier, evil, store)
				.execute(LvlsCatalog.getObject(app, app.getFilesDir()).url);
		// The run ends on the coin-spend error dialog.
		waitUntil(() -> app.getString(R.string.tapjoy_spend_error_message).equals(latestMessage()));
		// Nothing appears beside the files folder, and the 500 coins stay unspent.
		assertFalse(new File(app.getFilesDir().getParentFile(), "outside").exists());
		assertEquals(500, ledger());
	}
}
