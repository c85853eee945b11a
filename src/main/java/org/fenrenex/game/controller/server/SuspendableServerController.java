/*
 * Extends the server controller with suspend and resume calls per seat.
 */
package org.fenrenex.game.controller.server;

public interface SuspendableServerController extends ServerController {
   
   public void suspend(int seatIndex);
   public void resume(int seatIndex);
   
}
