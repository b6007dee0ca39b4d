// Stand-in for the cocos2d-android engine interface org.cocos2d.protocols.CCRGBAProtocol, written from the game's callers.
package org.cocos2d.protocols;

import org.cocos2d.types.ccColor3B;

/**
 * A node with a colour and an opacity (0..255), e.g. what CCFadeIn changes.
 */
public interface CCRGBAProtocol {
	void setOpacity(int opacity);

	int getOpacity();

	void setColor(ccColor3B color);

	ccColor3B getColor();
}
