// Stand-in for the cocos2d-android engine class org.cocos2d.nodes.CCLabel, written from the game's callers.
// Nothing is rendered: the label's size is the size its text takes in the font at that size.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.cocos2d.opengl.CCTexture2D;

/**
 * A sprite showing one line of text; content size from android.graphics.Paint's measure of the text.
 */
public class CCLabel extends CCSprite {

	private String string_;
	private final String fontName_;
	private final float fontSize_;

	protected CCLabel(String text, String fontName, float fontSize) {
		fontName_ = fontName;
		fontSize_ = fontSize;
		setString(text);
	}

	public static CCLabel makeLabel(String text, String fontName, float fontSize) {
		return new CCLabel(text, fontName, fontSize);
	}

	/** Changes the text; the texture and content size follow it. */
	public void setString(String text) {
		string_ = text;
		Paint paint = new Paint();
		paint.setTextSize(fontSize_);
		boolean bold = fontName_ != null && fontName_.toLowerCase().contains("bold");
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL));
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w = (int) Math.ceil(paint.measureText(text));
		int h = (int) Math.ceil(Math.max(fm.descent - fm.ascent, fontSize_));
		setTexture(new CCTexture2D(w, h));
	}

	public String getString() {
		return string_;
	}
}
