/*
 * Tests the My levels list, its delete, edit and share modes, and the import of a shared link.
 * Level files are written directly in the editor's layout: writeLevel makes a numbered plist plus
 * optional companions, and each thumbnail's pixel width tells which level it belongs to. The tests
 * open the selector through Tools.replaceScene, reach the level buttons through the selector's
 * private scrollNode by reflection, and compare the files left in the app's files dir. StubServer
 * is started before and after every test. Some tests stop it or put a silent socket in its place
 * to force failures. Sharing ends in a mail intent whose link, opened through
 * LevelDownloadingActivity, imports the level.
 */
package com.ixrelin.kiko.mylevels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.LevelDownloadingActivity;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.EditorScene;
import com.ixrelin.kiko.objects.KKScrollNode;
import com.ixrelin.kiko.objects.KKShareLevel;
import com.ixrelin.kiko.playground.PlayLevelScene;
import com.ixrelin.kiko.scenes.LevelSelectorScene;
import com.ixrelin.kiko.scenes.LoadingScene;
import com.ixrelin.kiko.settings.KikoTypes.KK_MODE_SELECTOR;
import com.ixrelin.kiko.store.StoreData;
import com.ixrelin.kiko.tools.Tools;

import stubserver.StubServer;

/** My levels: the list, its delete, edit and share modes, and the import of a shared link. */
@RunWith(RobolectricTestRunner.class)
public class MyLevelsTest {

	// KKShareLevel's tags: its dialogs and their buttons
	private static final int SHARE_DIALOG = 1001, YES = 1, NO = 2, ERROR_DIALOG = 1002, ERROR_CLOSE = 1003;

	private Application app;
	/**
	 * Kept in a field so teardown can destroy it; the cold-start test destroys it and builds a new
	 * one itself.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void startTheGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a fresh process: no textures cached yet
		CCTextureCache.sharedTextureCache().removeAllTextures();
		StubServer.start();
		main = GameHost.startMenu();
	}

	@After
	public void leave() throws Exception {
		// Restarting here undoes any StubServer.stop() made during a test. The isDestroyed check
		// below covers tests that have already destroyed the activity.
		StubServer.start();
		if (main != null && !main.get().isDestroyed())
			main.pause().stop().destroy();
	}

	// --- files, as the editor saves them -----------------------------------------------------

	private File file(String name) {
		return app.getFileStreamPath(name);
	}

	/** mylevel-NNNNNN.plist: kiko B slides right onto its target (best move "BR", kept Base64-encoded); bestmoves marks which level it is. */
	private void writeLevel(int n, String... companions) throws Exception {
		// background is 1, and bestmoves holds n, which tests read back to tell which level a
		// renamed file came from. The grid is 11 rows of 8 cell dicts.
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
				+ "\t<key>background</key>\n\t<integer>1</integer>\n\t<key>bestmoves</key>\n\t<integer>" + n + "</integer>\n\t<key>grid</key>\n\t<array>\n");
		// Row 10, the last one written, holds a blue starter in column 0 and its target in column
		// 7; every other row is empty.
		for (int line = 0; line < 11; line++)
			s.append(line < 10 ? "\t\t<array><dict/><dict/><dict/><dict/><dict/><dict/><dict/><dict/></array>\n"
					: "\t\t<array><dict><key>starter</key><string>B</string></dict><dict/><dict/><dict/><dict/><dict/><dict/><dict><key>target</key><string>B</string></dict></array>\n");
		s.append("\t</array>\n</dict>\n</plist>\n");
		// The number is zero-padded to six digits, so 3 becomes mylevel-000003.
		String base = String.format("mylevel-%06d", n);
		Files.write(file(base + ".plist").toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
		for (String c : companions) {
			if (c.equals(".bestmove")) {
				Files.write(file(base + c).toPath(), "QlI=".getBytes(StandardCharsets.US_ASCII));
			} else {
				// thumbnails of a size telling which level and which file they are
				try (FileOutputStream out = new FileOutputStream(file(base + c))) {
					// The width is 60 + n % 1000 and the height is 40 + the suffix length, so
					// level 3 gives width 63 and level 990001 gives width 61.
					Bitmap.createBitmap(60 + n % 1000, 40 + c.length(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
		}
	}

	private static final String[] ALL = { ".png", "@2x.png", "@i2.png", ".bestmove" };

	private List<String> myLevelFiles() {
		List<String> names = new ArrayList<String>();
		// Keeps only names starting with mylevel- and sorts them. '.' sorts before '@', so
		// .bestmove, .plist and .png come before @2x.png.
		for (String name : app.getFilesDir().list())
			if (name.startsWith("mylevel-"))
				names.add(name);
		java.util.Collections.sort(names);
		return names;
	}

	private static int widthOf(File png) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes only the bounds, which gives the width without loading the pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(png.getPath(), o);
		return o.outWidth;
	}

	// --- the player's view ---------------------------------------------------------------------

	/** My levels, opened as the menu's My levels button does. */
	private static LevelSelectorScene openMyLevels() {
		// Switches to the selector in My levels mode, waits 700, then casts the running layer.
		Tools.replaceScene(2, LoadingScene.KK_NEXT_SCENE.kkNextSceneLevSel, KK_MODE_SELECTOR.kkModeMyLevels, null);
		GameHost.run(700);
		return (LevelSelectorScene) GameHost.runningLayer();
	}

	private static CCNode levelsOf(LevelSelectorScene sel) throws Exception {
		// scrollNode is private, so reflection is used; the level buttons are children of its
		// content node, tagged 1000 plus their index.
		Field f = LevelSelectorScene.class.getDeclaredField("scrollNode");
		f.setAccessible(true);
		return ((KKScrollNode) f.get(sel)).getContentNode();
	}

	private static CCNode button(LevelSelectorScene sel, String tag) {
		return sel.getChildByTag(GameHost.tag(LevelSelectorScene.class, tag));
	}

	private static void tap(CCNode n) {
		assertNotNull(n);
		GameHost.tap(n);
		GameHost.run(100);
	}

	private static CCNode find(CCNode root, int tag) {
		return GameHost.find(root, CCNode.class, tag);
	}

	/** The share node added last. */
	private static KKShareLevel shareNode(LevelSelectorScene sel) {
		// Returns the last KKShareLevel found, because a new one is added for each share request
		// and earlier ones can stay behind.
		KKShareLevel last = null;
		for (CCNode n : sel.getChildren())
			if (n instanceof KKShareLevel)
				last = (KKShareLevel) n;
		return last;
	}

	/** Share mode, a tap on the level, and the dialog settled; the share node. */
	private static KKShareLevel askToShare(LevelSelectorScene sel, int index) throws Exception {
		tap(button(sel, "kkTagButtonShare"));
		tap(levelsOf(sel).getChildByTag(1000 + index));
		GameHost.run(1100);
		KKShareLevel share = shareNode(sel);
		assertNotNull(share.getChildByTag(SHARE_DIALOG));
		return share;
	}

	/** The Android link of the mail (Html.fromHtml keeps the links as URL spans). */
	private static String linkIn(Intent mail) {
		// The mail text is read as a Spanned, and the first URL span with the level-link prefix is
		// returned; the test fails when there is none.
		Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
			if (span.getURL().startsWith("http://levels.example/kkgetlevel.php?code="))
				return span.getURL();
		throw new AssertionError("no link in " + text);
	}

	/** Whether a level button shows an image of that width (its thumbnail). */
	private static boolean showsThumbnail(CCNode levelButton, int width) {
		// A thumbnail is recognised by its texture width, because writeLevel gave each level's
		// images their own width.
		for (CCNode n : levelButton.getChildren())
			if (n instanceof CCSprite && ((CCSprite) n).getTexture().getWidth() == width)
				return true;
		return false;
	}

	/** The shared link opened: LevelDownloadingActivity, found through the manifest's intent filter, run to its end. */
	private void openLink(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Resolving the intent through the package manager shows that the manifest sends this link
		// to LevelDownloadingActivity.
		assertEquals(LevelDownloadingActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Activity download = Robolectric.buildActivity(LevelDownloadingActivity.class, view).setup().get();
		GameHost.waitFor(download::isFinishing);
		// When the download activity finishes, it has started MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
		assertTrue(download.isFinishing());
	}

	// --- jobs ----------------------------------------------------------------------------------

	@Test
	public void myLevelsListsTheLevelsWithTheirThumbnailsRenumberedOrAnEmptyPage() throws Exception {
		writeLevel(3, "@2x.png");
		writeLevel(7, "@2x.png");
		writeLevel(990001, "@2x.png");
		LevelSelectorScene sel = openMyLevels();
		assertEquals(Arrays.asList("mylevel-000001.plist", "mylevel-000001@2x.png", "mylevel-000002.plist", "mylevel-000002@2x.png",
				"mylevel-000003.plist", "mylevel-000003@2x.png"), myLevelFiles());
		CCNode levels = levelsOf(sel);
		assertEquals(3, levels.getChildren().size());
		// Levels 3, 7 and 990001 were renumbered 1 to 3 in that order; widths 63, 67 and 61
		// (990001 % 1000 = 1) show that each thumbnail moved with its level.
		int[] widths = { 63, 67, 61 };
		for (int i = 0; i < 3; i++)
			assertTrue(showsThumbnail(levels.getChildByTag(1000 + i), widths[i]));

		for (String name : myLevelFiles())
			file(name).delete();
		sel = openMyLevels();
		// With no levels, the content node may have no child list at all, or an empty one.
		assertTrue(levelsOf(sel).getChildren() == null || levelsOf(sel).getChildren().isEmpty());
	}

	@Test
	public void aLevelWithoutThumbnailShowsNoneAndTheOthersKeepTheirParts() throws Exception {
		writeLevel(1, "@2x.png");
		writeLevel(2);
		CCNode levels = levelsOf(openMyLevels());
		CCNode first = levels.getChildByTag(1000), second = levels.getChildByTag(1001);
		assertTrue(showsThumbnail(first, 61));
		// The level without a thumbnail has one child fewer than the first.
		assertEquals(first.getChildren().size() - 1, second.getChildren().size());
		// Every child of the first button still has it as parent, so building the second button
		// took none of its parts.
		for (CCNode part : first.getChildren())
			assertTrue(part.getParent() == first);
	}

	@Test
	public void deleteModeDeletesTheLevelWithItsCompanionsAndClosesTheGap() throws Exception {
		writeLevel(1, ALL);
		writeLevel(2, ALL);
		writeLevel(3, "@2x.png");
		LevelSelectorScene sel = openMyLevels();
		tap(button(sel, "kkTagButtonDelete"));
		assertTrue(button(sel, "kkTagButtonDeleteActive").getVisible());
		// Tag 1001 is the second level. All of its files go, and level 3 becomes 000002 with only
		// its own @2x thumbnail.
		tap(levelsOf(sel).getChildByTag(1001));
		// level 3 is now the second, and nothing of the deleted level is left to it
		assertEquals(Arrays.asList("mylevel-000001.bestmove", "mylevel-000001.plist", "mylevel-000001.png", "mylevel-000001@2x.png",
				"mylevel-000001@i2.png", "mylevel-000002.plist", "mylevel-000002@2x.png"), myLevelFiles());
		// The bestmoves marker 3 shows that the new 000002 is the old level 3.
		assertTrue(Tools.readFile(file("mylevel-000002.plist"), "UTF-8").contains("<integer>3</integer>"));
		assertEquals(2, levelsOf(sel).getChildren().size());
		// After one delete the plain Delete button is visible again.
		assertTrue(button(sel, "kkTagButtonDelete").getVisible());
	}

	@Test
	public void editModeOpensTheLevelInTheEditorOnlyWithTheUpgrade() throws Exception {
		writeLevel(1, "@2x.png");
		LevelSelectorScene sel = openMyLevels();
		// Without the upgrade the Edit button is hidden.
		assertFalse(button(sel, "kkTagButtonEdit").getVisible());

		StoreData data = Tools.getUnlocked(app);
		data.upgrades.put(app.getString(R.string.upgrade_level_editor_name), true);
		Tools.saveUnlocked(app, data);
		// The upgrade is saved and the activity paused and resumed before the selector is opened
		// again.
		main.pause().resume();
		sel = openMyLevels();
		tap(button(sel, "kkTagButtonEdit"));
		tap(levelsOf(sel).getChildByTag(1000));
		GameHost.run(700);
		assertTrue(GameHost.runningLayer() instanceof EditorScene);
	}

	@Test
	public void theListTurnsPagesAnimatedAndStillScrollsAfterACancelledTouch() throws Exception {
		// Thirteen levels give a second page; tag 1012 is the last level.
		for (int n = 1; n <= 13; n++)
			writeLevel(n);
		CCNode levels = levelsOf(openMyLevels());
		KKScrollNode scroll = (KKScrollNode) levels.getParent();
		float width = scroll.getContentSize().width;
		scroll.animateScrollByWidth(width, 0);
		GameHost.run(100);
		// After 100 the content is between 0 and -width, so the page turn is animated and not
		// instant; after another 1000 it rests at -width.
		assertTrue(levels.getPosition().x < -1 && levels.getPosition().x > 1 - width);
		GameHost.run(1000);
		assertEquals(-width, levels.getPosition().x, 0.5f);

		// a finger on the empty end of the second page, taken back by the system; then a swipe back
		float x = width - 10, y = CCDirector.sharedDirector().winSize().height - scroll.getPosition().y - 10;
		GameHost.press(x, y, MotionEvent.ACTION_CANCEL);
		// and one on a level, which opens nothing
		CGPoint p = GameHost.screenPointOf(levels.getChildByTag(1012));
		GameHost.press(p.x, p.y, MotionEvent.ACTION_CANCEL);
		assertTrue(GameHost.runningLayer() instanceof LevelSelectorScene);
		// A 100 swipe to the right after the cancelled touches must still bring the list back to
		// the first page.
		GameHost.drag(p.x, p.y, p.x + 100, p.y);
		GameHost.run(1000);
		assertEquals(0, levels.getPosition().x, 0.5f);
	}

	@Test
	public void shareModeUploadsTheLevelAndHandsItsLinkToTheMailApp() throws Exception {
		writeLevel(1, ALL);
		LevelSelectorScene sel = openMyLevels();
		KKShareLevel share = askToShare(sel, 0);
		// No removes the dialog, and asking again adds a new share node.
		tap(find(share, NO));
		assertNull(share.getChildByTag(SHARE_DIALOG));

		KKShareLevel shared = askToShare(sel, 0);
		tap(find(shared, YES));
		// The dialog goes away once the upload has finished.
		GameHost.waitFor(() -> shared.getChildByTag(SHARE_DIALOG) == null);
		Intent mail = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
		// the link gives back the bundle that was posted
		try (InputStream in = new URL(linkIn(mail)).openStream()) {
			assertArrayEquals(Files.readAllBytes(file("share.plist").toPath()), in.readAllBytes());
		}
	}

	@Test
	public void failedUploadShowsTheErrorDialogWhoseCloseClosesBoth() throws Exception {
		writeLevel(1, ALL);
		LevelSelectorScene sel = openMyLevels();
		KKShareLevel share = askToShare(sel, 0);
		StubServer.stop();
		// a server that takes the upload and hangs up without answering
		try (ServerSocket silent = GameHost.silentServer(80)) {
			tap(find(share, YES));
			// the touch is back at once: the dialog spins while the upload waits
			assertFalse(find(share, YES).getVisible());
			assertNull(share.getChildByTag(ERROR_DIALOG));
		}
		// Once the silent socket has closed, the error dialog appears and no mail activity has
		// been started.
		GameHost.waitFor(() -> share.getChildByTag(ERROR_DIALOG) != null);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		// Closing the error dialog also removes the share dialog.
		tap(find(share.getChildByTag(ERROR_DIALOG), ERROR_CLOSE));
		assertNull(share.getChildByTag(ERROR_DIALOG));
		assertNull(share.getChildByTag(SHARE_DIALOG));
	}

	@Test
	public void sharedLinkImportsTheLevelEvenBeforeTheGameRuns() throws Exception {
		writeLevel(1, ALL);
		KKShareLevel share = askToShare(openMyLevels(), 0);
		tap(find(share, YES));
		GameHost.waitFor(() -> share.getChildByTag(SHARE_DIALOG) == null);
		String link = linkIn(shadowOf(main.get()).getNextStartedActivity());
		for (String name : myLevelFiles())
			file(name).delete();
		main.pause().stop().destroy();
		// a cold start: the link opens the app, no MainActivity has run in this process
		MainActivity.mainActivityContext = null;

		openLink(link);
		// With no levels left, the imported level takes number 990000, together with all of its
		// companions.
		assertEquals(Arrays.asList("mylevel-990000.bestmove", "mylevel-990000.plist", "mylevel-990000.png", "mylevel-990000@2x.png",
				"mylevel-990000@i2.png"), myLevelFiles());
		// A new MainActivity shows the imported level, and tapping it opens the play scene.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		LevelSelectorScene sel = openMyLevels();
		assertEquals(1, levelsOf(sel).getChildren().size());
		tap(levelsOf(sel).getChildByTag(1000));
		GameHost.run(1500);
		assertTrue(GameHost.runningLayer() instanceof PlayLevelScene);
	}

	@Test
	public void theLinkIsFetchedOffTheMainThread() throws Exception {
		Activity download;
		// Port 0 picks a free port. Within the try block the socket stays open and never answers.
		try (ServerSocket silent = GameHost.silentServer(0)) {
			download = Robolectric.buildActivity(LevelDownloadingActivity.class, new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://levels.example:" + silent.getLocalPort() + "/kkgetlevel.php?code=ABCDEF"))).setup().get();
			// After a run of 10 the socket is still open and the activity has not finished, so the
			// fetch did not block the main thread.
			GameHost.run(10);
			// the main thread did not wait for the server's answer
			assertFalse(silent.isClosed());
			assertFalse(download.isFinishing());
		}
		// Once the socket has closed, the activity finishes without leaving any level file.
		GameHost.waitFor(download::isFinishing);
		assertEquals(new ArrayList<String>(), myLevelFiles());
	}

	@Test
	public void failedDownloadLeavesNoFiles() throws Exception {
		// a code the server does not know, then no server
		openLink("http://levels.example/kkgetlevel.php?code=ABCDEF");
		assertEquals(new ArrayList<String>(), myLevelFiles());
		StubServer.stop();
		// With no server running, opening the same link again leaves no files either.
		openLink("http://levels.example/kkgetlevel.php?code=ABCDEF");
		assertEquals(new ArrayList<String>(), myLevelFiles());
	}

	// --- rules ---------------------------------------------------------------------------------

	@Test
	public void renumberingMovesEachLevelWithItsCompanions() throws Exception {
		writeLevel(2, ALL);
		writeLevel(5, "@2x.png");
		writeLevel(990000, ".bestmove");
		// Levels 2, 5 and 990000 become 1, 2 and 3, and each keeps its own companions.
		Tools.rearrangeMyLevelsFilenames();
		assertEquals(Arrays.asList("mylevel-000001.bestmove", "mylevel-000001.plist", "mylevel-000001.png", "mylevel-000001@2x.png",
				"mylevel-000001@i2.png", "mylevel-000002.plist", "mylevel-000002@2x.png", "mylevel-000003.bestmove", "mylevel-000003.plist"),
				myLevelFiles());
		// Width 62 = 60 + 2, so the old level 2's @i2 thumbnail is now at 000001.
		assertEquals(62, widthOf(file("mylevel-000001@i2.png")));
		// Width 65 = 60 + 5, so it comes from the old level 5.
		assertEquals(65, widthOf(file("mylevel-000002@2x.png")));
		// The bestmoves marker 990000 shows that 000003 is the old level 990000.
		assertTrue(Tools.readFile(file("mylevel-000003.plist"), "UTF-8").contains("<integer>990000</integer>"));
		assertEquals(Arrays.asList("000001", "000002", "000003"), Tools.getMyLevelsFilenames());
	}

	@Test
	public void shareBundleKeysAreCutOutAgainByTheImportIntoTheNextFreeNumber() throws Exception {
		writeLevel(1, ALL);
		String level = Tools.readFile(file("mylevel-000001.plist"), "UTF-8");
		KKShareLevel share = new KKShareLevel();
		share.initWithFilename("mylevel-000001.plist");
		// sendFile writes share.plist, which is the level plist with the bundle entries added.
		share.sendFile();
		String bundle = Tools.readFile(file("share.plist"), "UTF-8");
		// The bestmove entry holds the file's text as it is; each png entry holds the Base64 of
		// the matching thumbnail file.
		String[][] entries = { { "bestmove", "QlI=" }, { "png@1x", ".png" }, { "png@1.5x", "@2x.png" }, { "png@2x", "@i2.png" } };
		for (String[] e : entries) {
			String data = e[1].endsWith("png") ? java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(file("mylevel-000001" + e[1]).toPath())) : e[1];
			assertTrue(e[0], bundle.contains("\t<key>" + e[0] + "</key>\n\t<data>" + data + "</data>\n"));
		}
		assertTrue(bundle.endsWith("</data>\n</dict>\n</plist>\n"));

		// Levels 990000 and 990001 are already taken, so the import has to go to 990002.
		writeLevel(990000);
		writeLevel(990001);
		// The next started activity is the mail intent created by sendFile, and its link is
		// opened.
		openLink(linkIn(shadowOf(main.get()).getNextStartedActivity()));
		String imported = Tools.readFile(file("mylevel-990002.plist"), "UTF-8");
		for (String[] e : entries)
			assertFalse(e[0], imported.contains("<key>" + e[0] + "</key>"));
		// Once the bundle keys are cut out, the imported plist matches the original apart from
		// newlines.
		assertEquals(level.replace("\n", ""), imported.replace("\n", ""));
		assertEquals("QlI=", Tools.readFile(file("mylevel-990002.bestmove"), "US-ASCII"));
		// All three thumbnails have width 61 = 60 + 1, so they are level 1's images, each written
		// under its own name.
		assertEquals(61, widthOf(file("mylevel-990002.png")));
		assertEquals(61, widthOf(file("mylevel-990002@2x.png")));
		assertEquals(61, widthOf(file("mylevel-990002@i2.png")));
	}
}
