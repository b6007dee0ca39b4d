// Stand-in for the cocos2d-android engine class PlistParser, written from the game's callers.
// It hands the parsing on to dd-plist (com.dd.plist) and turns the result into plain Java values.
package org.cocos2d.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.nodes.CCDirector;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

/**
 * Reads a property list whose root is a dict. Values become: integer Integer, real Double,
 * true/false Boolean, string String, data byte[], date Date, dict HashMap, array ArrayList.
 * Returns null, and logs, when the list cannot be read.
 */
public class PlistParser {

	private static final String TAG = "PlistParser";

	/** Reads the list from the application's assets, e.g. "Emitters/kiko_sleeping.plist". */
	public static HashMap<String, Object> parse(String assetPath) {
		InputStream in = null;
		try {
			in = CCDirector.sharedDirector().getActivity().getAssets().open(assetPath);
			return parse(in);
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + assetPath, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> parse(InputStream in) {
		try {
			return (HashMap<String, Object>) convert(PropertyListParser.parse(in));
		} catch (Exception e) {
			Log.e(TAG, "cannot parse property list", e);
			return null;
		}
	}

	private static Object convert(NSObject o) {
		if (o instanceof NSDictionary) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet())
				map.put(e.getKey(), convert(e.getValue()));
			return map;
		}
		if (o instanceof NSArray) {
			NSObject[] items = ((NSArray) o).getArray();
			ArrayList<Object> list = new ArrayList<Object>(items.length);
			for (NSObject item : items)
				list.add(convert(item));
			return list;
		}
		if (o instanceof NSNumber) {
			NSNumber n = (NSNumber) o;
			if (n.isBoolean())
				return n.boolValue();
			if (n.isInteger())
				return n.intValue();
			return n.doubleValue();
		}
		if (o instanceof NSString)
			return ((NSString) o).getContent();
		if (o instanceof NSData)
			return ((NSData) o).bytes();
		if (o instanceof NSDate)
			return ((NSDate) o).getDate();
		return null;
	}
}
