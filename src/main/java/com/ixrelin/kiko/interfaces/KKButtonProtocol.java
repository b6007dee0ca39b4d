/*
 * The callbacks a KKButton makes on its delegate. touchBegan fires when a touch is claimed and
 * touchMoved after the move threshold is passed. touchEnded fires on release or cancel, and
 * touchUpInside on a release over the button. KKButton does not call the toolbar methods.
 */
package com.ixrelin.kiko.interfaces;

import android.view.MotionEvent;

import com.ixrelin.kiko.editor.KKToolbar;
import com.ixrelin.kiko.objects.KKButton;

public interface KKButtonProtocol {
	void touchBegan(KKButton aButton, MotionEvent event);
	void touchMoved(KKButton aButton, MotionEvent event);
	public void touchEnded(KKButton aButton, MotionEvent event);
	public void touchUpInside(KKButton aButton);
	public void didFinishShowingToolbar(KKToolbar theToolbar);
	public void didFinishHidingToolbar(KKToolbar theToolbar);

}
