/*
 * Callbacks a character uses: grid lookups and forwarding of drags.
 */
package com.ixrelin.kiko.playground;

import android.view.MotionEvent;

public interface KKKikoCharacterProtocol {
    KKGrid getGrid();
    void kikoCharacter(KKKikoCharacter aKiko, MotionEvent event);
}
