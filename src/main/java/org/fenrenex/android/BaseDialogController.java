/*
 * Base for controllers that open a game dialog through a MarkedLifecycle executor and pause that
 * executor while the dialog is up. showDialog optionally queues the opening hooks, then queues
 * creation of the view from GameApplication, calls pause() just before show(), and relies on the
 * dismiss listener to reach onDialogDismissed, which runs onAfterDismiss and then resume().
 * Subclasses supply the panel, the redraw and the delayed action.
 */
package org.fenrenex.android;

import android.content.DialogInterface;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.android.report.CrashReporter;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.marked.MarkedLifecycle;

public abstract class BaseDialogController implements GameHandler
{
   private final FenreNexActivity activity;

   private final MarkedLifecycle executor;

   public BaseDialogController(FenreNexActivity activity, MarkedLifecycle executor)
   {
      this.activity = activity;
      this.executor = executor;
   }

   public FenreNexActivity getActivity()
   {
      return activity;
   }

   public MarkedLifecycle getExecutor()
   {
      return executor;
   }

   public void showDialog(boolean quick)
   {
      // Copied to final locals so the anonymous Runnables can capture them.
      final MarkedLifecycle executor = this.executor;
      final FenreNexActivity activity = this.activity;
      final GameApplication application = activity.getGameApplication();
      final AppSettings settings = application.getOptionsStore();

      // A quick open skips onDialogOpening and onAction; otherwise both are queued ahead of the
      // dialog task, with the configured game delay.
      if (!quick)
      {
         executor.execute(new Runnable()
         {
            public void run()
            {
               onDialogOpening();
               onAction(settings.getGameDelayMillis());
            }
         });
      }

      GameModel model = application.getGameModel();
      Stage targetStage = model == null ? Stage.GAME : model.getTargetStage();

      // Enum compareTo orders by declaration, so matchOnly is true when the target stage is MATCH
      // or declared before it; without a model, GAME is compared instead.
      final boolean matchOnly = targetStage.compareTo(Stage.MATCH) <= 0;

      executor.execute(new Runnable()
      {
         public void run()
         {
            GameDialog dialog = activity.getGameApplication().createView(activity,
                  matchOnly);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

               @Override
               public void onDismiss(DialogInterface di)
               {
                  onDialogDismissed();
               }
            });
            executor.pause();
            dialog.show();
         }
      });

      // The report is sent directly from showDialog, not from the queued tasks.
      if (matchOnly && application.hasFullscreen())
      {
         CrashReporter.sendReport(getActivity(), "Match",
               "Automatic match report", "");
      }
   }

   public abstract SpriteManager createPanel();

   /**
    * Redraws the screen, for example after the interface settings changed.
    */
   public abstract void refresh();

   protected void onDialogOpening()
   {

   }

   /**
    * An override that does not call super leaves the executor paused after the dialog closes.
    */
   protected void onDialogDismissed()
   {
      onAfterDismiss();
      executor.resume();
   }

   protected void onAfterDismiss()
   {
   }

   public void onPause()
   {
   }

   protected abstract void onAction(int delayMillis);

}
