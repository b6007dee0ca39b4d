/*
 * Two yes/no checks a cell answers for a character entering or leaving it.
 */
package com.ixrelin.kiko.playground.nodes;

import com.ixrelin.kiko.playground.KKKikoCharacter;

public interface KKNodeProtocol {
	public boolean kikoCanEnterCell(KKKikoCharacter aKiko);
	public boolean kikoCanExitCell(KKKikoCharacter aKiko);
}
