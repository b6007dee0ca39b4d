/*
 * KKDialog.init asks the delegate for the background first and the dialog content second, once
 * each. The background's size becomes the dialog's size. KKDialog does not call the touch methods.
 */
package com.ixrelin.kiko.interfaces;

import android.view.MotionEvent;

import com.ixrelin.kiko.objects.KKDialog;

import org.cocos2d.nodes.CCNode;

public interface KKDialogProtocol {
	void touchBegan(KKDialog dialog, MotionEvent event);
	void touchMoved(KKDialog dialog, MotionEvent event);
	public void touchEnded(KKDialog dialog, MotionEvent event);
	
	public CCNode getBackgroundForDialog(KKDialog theDialog);
	public CCNode getDialog(KKDialog theDialog);
	

}
