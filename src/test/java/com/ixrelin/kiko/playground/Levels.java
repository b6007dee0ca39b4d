/*
 * Builds level data in the shapes the game reads, writes it where the game looks for it, then
 * plays a running level through GameHost input. grid parses the text rows described below into
 * lists of cell maps, and bottom pads them to eleven rows. writeMyLevel turns a grid into a plist
 * in the app's files; writePack saves grids with LevelGridSerializable in a pack folder and
 * records the level count in the preferences. The remaining helpers find kikos on the running
 * layer and turn swipes, move strings and taps into touches followed by game time.
 */
package com.ixrelin.kiko.playground;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

import com.ixrelin.kiko.GameHost;
import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.objects.KKButton;
import com.ixrelin.kiko.settings.KikoTypes.KK_COLOR;
import com.ixrelin.kiko.store.LevelGridSerializable;

/**
 * Level files written the way the game reads them, and the player's view of a level. A grid is
 * 11 rows from the top line down, each of 8 space-separated cells: "." empty, or parts joined by
 * "+": sB starter, tB target, pb teleporter (colour letters B G P O), # a rock, | a wall on the
 * right side, _ a wall on the bottom side.
 */
final class Levels {
	private Levels() {
	}

	static ArrayList<ArrayList<HashMap<String, Object>>> grid(String... rows) {
		ArrayList<ArrayList<HashMap<String, Object>>> grid = new ArrayList<>();
		for (String row : rows) {
			ArrayList<HashMap<String, Object>> line = new ArrayList<>();
			// Splitting on runs of spaces keeps extra spacing between tokens from making empty
			// cells; the number of tokens or rows is never checked.
			for (String token : row.trim().split(" +")) {
				HashMap<String, Object> cell = new HashMap<>();
				// The plus sign is escaped because split takes a regular expression; "sP+po" gives
				// one map holding starter "P" and teleporter "o".
				for (String part : token.split("\\+")) {
					// The first character picks the kind and the rest is kept as the colour text;
					// "." and any unknown character add nothing, which leaves an empty map.
					char c = part.charAt(0);
					if (c == 's') cell.put("starter", part.substring(1));
					else if (c == 't') cell.put("target", part.substring(1));
					else if (c == 'p') cell.put("teleporter", part.substring(1));
					else if (c == '#') cell.put("rock", true);
					else if (c == '|') cell.put("draw_wallv", true);
					else if (c == '_') cell.put("draw_wallh", true);
				}
				line.add(cell);
			}
			grid.add(line);
		}
		return grid;
	}

	/** Eleven rows: the given ones at the bottom, empty ones above. */
	static ArrayList<ArrayList<HashMap<String, Object>>> bottom(String... rows) {
		String[] all = new String[11];
		// With one given row, indexes 0 to 9 are empty and index 10 holds that row; when more than
		// eleven rows are given, the first ones are dropped.
		for (int i = 0; i < 11; i++)
			all[i] = i < 11 - rows.length ? ". . . . . . . ." : rows[i - (11 - rows.length)];
		return grid(all);
	}

	/** A my level, files/mylevel-NNNNNN.plist, as the editor saves it. */
	static String writeMyLevel(int number, List<? extends List<? extends Map<String, Object>>> grid) throws Exception {
		// The background is always 1. Every Boolean value becomes <true/>, and every other value
		// is written as its toString inside <string>.
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n<key>background</key><integer>1</integer>\n<key>grid</key>\n<array>\n");
		for (List<? extends Map<String, Object>> line : grid) {
			s.append("<array>\n");
			for (Map<String, Object> cell : line) {
				s.append("<dict>");
				for (Map.Entry<String, Object> e : cell.entrySet())
					s.append("<key>").append(e.getKey()).append("</key>")
							.append(e.getValue() instanceof Boolean ? "<true/>" : "<string>" + e.getValue() + "</string>");
				s.append("</dict>\n");
			}
			s.append("</array>\n");
		}
		s.append("</array>\n</dict>\n</plist>\n");
		// %06d pads with zeros, so number 1 gives mylevel-000001.plist.
		String name = String.format("mylevel-%06d.plist", number);
		// Mode 0 is Context.MODE_PRIVATE, which replaces an existing file of the same name.
		try (FileOutputStream out = MainActivity.mainActivityContext.openFileOutput(name, 0)) {
			out.write(s.toString().getBytes("UTF-8"));
		}
		return name;
	}

	/** A bought pack as DownloadPackageTask leaves it: one .grid file a level and the level count. */
	@SafeVarargs
	static void writePack(String pack, int bestMoves, ArrayList<ArrayList<HashMap<String, Object>>>... levels) throws Exception {
		File folder = new File(MainActivity.mainActivityContext.getFilesDir(), pack);
		folder.mkdirs();
		// Every level in the pack gets background 1 and the same best move count; file numbers
		// start at 1 and are padded with spaces by %6d.
		for (int i = 0; i < levels.length; i++)
			LevelGridSerializable.saveObject(new LevelGridSerializable(levels[i], 1, bestMoves), folder, String.format("level-%6d.grid", i + 1));
		// commit writes the count at once, before the test opens the pack.
		MainActivity.mPrefs.edit().putInt(pack + MainActivity.res.getString(R.string.pack_totalnb_post), levels.length).commit();
	}

	static CCNode layer() {
		return GameHost.runningLayer();
	}

	/**
	 * Only direct children of the running layer are searched, and the first kiko of that colour is
	 * returned; the result is null when there is none.
	 */
	static KKKikoCharacter kiko(int colour) {
		for (CCNode n : layer().getChildren())
			if (n instanceof KKKikoCharacter && ((KKKikoCharacter) n).getType() == colour)
				return (KKKikoCharacter) n;
		return null;
	}

	/** A finger laid on the kiko and slid by (dx, dy) screen pixels, y up; then the slide plays out. */
	static void swipe(KKKikoCharacter kiko, float dx, float dy) {
		CGPoint p = GameHost.screenPointOf(kiko);
		// The drag's coordinates grow downward, so dy is subtracted: a dy of 60 ends the touch 60
		// pixels above where it began. The 2000 ms that follow let the slide finish.
		GameHost.drag(p.x, p.y, p.x + dx, p.y - dy);
		GameHost.run(2000);
	}

	/** The kiko of a colour letter as KKGrid records moves: B, G, P or O. */
	static KKKikoCharacter kiko(char colour) {
		// Any letter other than B, G or P falls through to orange.
		return kiko(colour == 'B' ? KK_COLOR.kkColorBlue : colour == 'G' ? KK_COLOR.kkColorGreen : colour == 'P' ? KK_COLOR.kkColorPurple : KK_COLOR.kkColorOrange);
	}

	/** The swipe, screen pixels with y up, for a direction letter U, D, L or R. */
	static int[] swipeFor(char direction) {
		// 'U' gives {0, 60} and 'L' gives {-60, 0}; any other letter gives {0, 0}.
		return new int[] { direction == 'R' ? 60 : direction == 'L' ? -60 : 0, direction == 'U' ? 60 : direction == 'D' ? -60 : 0 };
	}

	/** Plays a move string such as "BUGL", one swipe a move. */
	static void playMoves(String moves) {
		// Characters are read two at a time, kiko then direction, so "BUGL" is blue up and then
		// green left.
		for (int i = 0; i < moves.length(); i += 2) {
			int[] d = swipeFor(moves.charAt(i + 1));
			swipe(kiko(moves.charAt(i)), d[0], d[1]);
		}
	}

	static void tap(int tag) {
		// 1500 ms pass after the tap so that any dialog or scene change it starts is in place
		// before the next check.
		GameHost.tap(GameHost.find(layer(), KKButton.class, tag));
		GameHost.run(1500);
	}
}
