/*
 * Callback interface whose two methods each receive the KKGrid raising the event.
 */
package com.ixrelin.kiko.playground;

public interface KKGridProtocol {
   public void gameSolvedOnGrid(KKGrid theGrid);
   public void showTipOnGrid(KKGrid theGrid);
}
