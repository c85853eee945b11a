/*
 * Holds the stage machine back at each game boundary until every seat whose player is not a robot
 * has reported in. resetReady arms a wait by counting those seats, and suspend counts it down; the
 * last suspend increments the counters and advances. While the wait is armed, incrementCounters
 * does nothing. In simultaneous games, stages past GAME stop every non-robot seat, and their moves
 * are refused until resume.
 */
package org.fenrenex.game.controller.server;

import org.fenrenex.game.Game;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageTracker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.table.TableModel;

/**
 * A server controller that, while the stage is at or above {@link Stage#GAME},
 * waits until every seat whose player is not a robot has called suspend before
 * it advances. In simultaneous games players that are not robots are stopped,
 * and moves of stopped players are ignored until they are resumed.
 *
 */
public abstract class SuspendingServerController<G extends Game<M>, M extends GameModel<?, ?, ?>>
      extends GameServerController<G, M> implements SuspendableServerController
{
   public SuspendingServerController(G game)
   {
      super(game);

      M model = getModel();
      PublicModel publicModel = model.getPublicModel();
      publicModel.addStageListener(new StageTracker(SuspendableServerController.class.getSimpleName()));

      int seatCount = getSeatCount();

      // Both arrays are indexed by seat; pendingCount starts at zero, so the first tryBeginRound
      // can arm the wait.
      ready = new boolean[seatCount];
      stopped = new boolean[seatCount];
      suspendStage = Stage.GAME;
   }
   
   @Override
   protected void incrementCounters()
   {
      // tryBeginRound returns true when a wait is pending or has just been reset, and then the
      // counters stay put; stages only move on past GAME with nothing pending.
      if (!tryBeginRound())
      {
         G game = getGame();

         if (game.isSimultaneous())
            suspendIdlePlayers();
         
         super.incrementCounters();
      }
   }

   @Override
   public void suspend(int seatIndex)
   {
      // A repeated suspend from the same seat is ignored, so pendingCount drops once per seat per
      // round.
      if (!ready[seatIndex])
      {
         ready[seatIndex] = true;
         pendingCount--;

         if (pendingCount == 0)
         {
            // Calls the parent directly, skipping this class's gate, which would see pendingCount
            // at 0 and could re-arm the wait.
            super.incrementCounters();

            M model = getModel();
            
            if (model.getTargetStage() != Stage.DONE)
               advance();
            
            model.stopStageHandler();
            onAdvance();
         }
      }
   }

   @Override
   public void resume(int seatIndex)
   {
      // Clears the stopped flag before restarting the lifecycle, so moves from this seat are
      // accepted again.
      setStopped(seatIndex, false);

      M model = getModel();
      PrivateModel privateModel = model.getPrivateModel(seatIndex);
      privateModel.getLifecycle().start();
   }

   @Override
   protected void activateModel(PublicModel publicModel)
   {
      super.activateModel(publicModel);
      // Arms the first wait once the model becomes active.
      tryBeginRound();
   }
   
   protected void stopPlayer(int seatIndex)
   {
      M model = getModel();
      PrivateModel privateModel = model.getPrivateModel(seatIndex);
      privateModel.getLifecycle().stop();
      stopped[seatIndex] = true;
   }

   protected void setStopped(int seatIndex, boolean value)
   {
      stopped[seatIndex] = value;
   }

   @Override
   protected void onAdvance()
   {
   }

   @Override
   public MoveResult applyMove(int seatIndex, Move move)
   {
      MoveResult result;

      // Moves from a stopped seat are neither applied nor dispatched; the caller receives null
      // instead of a result.
      if (stopped[seatIndex])
      {
         System.err.println("WARN: ignoring move " + move + " because player " + seatIndex + " suspended.");
         result = null;
      }
      else
         result = super.applyMove(seatIndex, move);

      return result;
   }

   // --------------------------------------------------------------------------

   private boolean tryBeginRound()
   {
      boolean result = true;
      // At GAME with nothing pending, it resets and returns true; past GAME with nothing pending,
      // it returns false; with any seat pending, it returns true without resetting.
      if (pendingCount <= 0)
      {
         Stage suspendStage = this.suspendStage;

         Stage stage = getModel().getStage();

         if (stage.compareTo(suspendStage) <= 0)
            resetReady();
         else
            result = false;
      }
      
      return result;
   }
   
   private void suspendIdlePlayers()
   {
      int seatCount = getSeatCount();
      
      for (int i = 0; i < seatCount; i++)
      {
         // Every non-robot seat is stopped, whether it is ready or not.
         if (getModel().getPublicModel().getTableModel().getPlayerInfo(i).isRobot() == false)
            stopPlayer(i);
      }
   }

   private void resetReady()
   {
      M model = getModel();
      PublicModel publicModel = model.getPublicModel();
      TableModel tableModel = publicModel.getTableModel();
      int seatCount = getSeatCount();
      pendingCount = 0;

      // Three seats with one robot leave pendingCount at 2, so two suspend calls are needed.
      for (int i = 0; i < seatCount; i++)
      {
         if (tableModel.getPlayerInfo(i).isRobot())
            ready[i] = true;
         else
         {
            ready[i] = false;
            pendingCount++;
         }
      }

      model.startStageHandler();
   }

   private final boolean[] ready;
   private final boolean[] stopped;
   /**
    * Number of non-robot seats that still have to call suspend since the last reset.
    */
   private int pendingCount;

   private final Stage suspendStage;
}
