package org.cocos2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.utils.PlistParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine rules the game's moves and data files rest on. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	/** Like KKGrid: not a node, called back by name, and starts the next move from the callback. */
	public static class Mover {
		public CCNode node;
		public int calls;

		public void didFinishAnimation() {
			calls++;
			if (calls == 1)
				node.runAction(CCMoveBy.action_4(0.1f, CGPoint.ccp(0, 10)));
		}
	}

	private static void frames(float seconds) {
		for (float t = 0; t < seconds; t += 1 / 60f)
			CCActionManager.sharedManager().update(1 / 60f);
	}

	@Test
	public void sequenceMovesThenCallsBackOnceAndTheCallbackCanChainAMove() {
		Mover mover = new Mover();
		mover.node = CCNode.node();
		mover.node.onEnter();
		mover.node.setPosition(10, 20);
		CCNode offScene = CCNode.node();
		mover.node.runAction(CCSequence.actions(CCMoveBy.action_4(0.4f, CGPoint.ccp(100, 0)),
				CCCallFunc.action(mover, "didFinishAnimation")));
		offScene.runAction(CCMoveBy.action_4(0.4f, CGPoint.ccp(100, 0)));

		frames(0.2f);
		float x = mover.node.getPosition().x;
		assertTrue(x > 10 && x < 110);
		assertEquals(0, mover.calls);

		frames(0.5f);
		assertEquals(110, mover.node.getPosition().x, 0.001f);
		assertEquals(1, mover.calls);
		frames(0.3f);
		assertEquals(30, mover.node.getPosition().y, 0.001f);
		assertEquals(1, mover.calls);
		// A node outside the running scene keeps its actions paused.
		assertEquals(0, offScene.getPosition().x, 0.001f);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void plistValuesComeAsTheTypesTheGameCasts() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>background</key><integer>3</integer><key>angle</key><real>90.5</real>"
				+ "<key>locked</key><true/><key>name</key><string>Pack</string>"
				+ "<key>png</key><data>AQID\nBA==</data>"
				+ "<key>levels</key><array><dict><key>free</key><false/></dict></array></dict></plist>";
		HashMap<String, Object> d = PlistParser.parse(new ByteArrayInputStream(xml.getBytes()));
		assertEquals(Integer.valueOf(3), d.get("background"));
		assertEquals(Double.valueOf(90.5), d.get("angle"));
		assertEquals(Boolean.TRUE, d.get("locked"));
		assertEquals("Pack", d.get("name"));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, (byte[]) d.get("png"));
		ArrayList<Object> levels = (ArrayList<Object>) d.get("levels");
		assertEquals(Boolean.FALSE, ((HashMap<String, Object>) levels.get(0)).get("free"));

		assertNull(PlistParser.parse(new ByteArrayInputStream("not a plist".getBytes())));
	}
}
