/*
 * Shows the shop as a panel dialog with one row per product from GameApplication.createProducts,
 * kept in a map by product id. Each row stacks four status views in one frame, and refresh makes
 * the right one visible: coming soon for locked products, the bought mark when the application has
 * seen the product's flag, otherwise the buy button. Clicks are routed first by view identity for
 * the close and update-all buttons, then by tag type: a Product tag starts a purchase and a String
 * tag opens help. A purchase click switches the row to its progress view, and only a later refresh
 * call brings the row back to a settled state.
 */
package org.fenrenex.android.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.HelpDialog;

public class ShopDialog extends Dialog implements View.OnClickListener
{
   private final GamePlayActivity activity;

   private final Button updateAllButton;

   private final Button closeButton;

   /**
    * Keeps the order in which rows were added to the layout; refresh walks this list.
    */
   private final List<Product> products;

   /**
    * Keyed by product id; if two products share an id, both rows are added to the layout but only
    * the later one stays in the map and gets refreshed.
    */
   private final Map<String, View> rows;

   public ShopDialog(GamePlayActivity activity)
   {
      super(activity, android.R.style.Theme_Panel);
      this.activity = activity;
      setContentView(R.layout.g4a_shop_dialog);
      updateAllButton = (Button) findViewById(R.id.g4a_shopDialogUpdateAll);
      updateAllButton.setOnClickListener(this);
      closeButton = (Button) findViewById(R.id.g4a_closeButton);
      closeButton.setOnClickListener(this);
      LinearLayout content = (LinearLayout) findViewById(R.id.g4a_shopDialogContent);
      GameApplication gameApplication = activity.getGameApplication();
      products = gameApplication.createProducts();
      rows = new HashMap<String, View>();
      for (Product product : products)
      {
         View row = createProductRow(product);
         content.addView(row);
         rows.put(product.getId(), row);
      }
      // Rows are built with all four status views visible, so this first refresh sets their
      // initial state.
      refresh();
   }

   private View createProductRow(Product product)
   {
      Context context = getContext();
      Resources resources = context.getResources();

      LinearLayout row = new LinearLayout(context);

      row.setOrientation(LinearLayout.HORIZONTAL);

      ImageView image = new ImageView(context);
      image.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT));
      image.setImageDrawable(product.getImage());
      row.addView(image);

      LinearLayout textColumn = new LinearLayout(context);
      textColumn.setOrientation(LinearLayout.VERTICAL);
      // Width 0 with weight 1 lets the text column take whatever width the image, status frame and
      // help button leave.
      textColumn.setLayoutParams(new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      // The column is always clickable, but only an unlocked product gets the listener; because
      // the column is tagged with the Product, tapping an unlocked title starts a purchase, and
      // tapping a locked one does nothing here.
      textColumn.setClickable(true);
      textColumn.setTag(product);

      if (!product.isLocked())
      {
         textColumn.setOnClickListener(this);
      }

      TextView textElement = new TextView(context);
      textElement.setText(product.getTitle());
      textElement.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.g4a_shopDialogProductTitleSize));
      textElement.setTextColor(resources
            .getColor(R.color.g4a_shopDialogProductTitleColor));
      textElement.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
      textColumn.addView(textElement);

      textElement = new TextView(context);
      textElement.setText(product.getDescription());
      textElement.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources
                  .getDimension(R.dimen.g4a_shopDialogProductDescriptionSize));
      textElement.setTextColor(resources
            .getColor(R.color.g4a_shopDialogProductDescriptionColor));
      textElement.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
      textColumn.addView(textElement);

      row.addView(textColumn);

      // The four status views below share this frame at the same spot; refresh keeps only one of
      // them visible.
      FrameLayout collection = new FrameLayout(context);
      collection
            .setLayoutParams(new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT, 0));

      ImageView bought = new ImageView(context);
      bought.setImageResource(R.drawable.g4a_bought);
      bought.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT));
      // The same view ids repeat in every row, so lookups must go through the row, as refresh and
      // onClick do, not through the dialog.
      bought.setId(R.id.g4a_shopDialogBought);
      collection.addView(bought);

      ImageButton addToCart = new ImageButton(context);
      addToCart.setBackgroundResource(R.drawable.g4a_button_shopping);
      FrameLayout.LayoutParams buyParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
      buyParams.gravity = Gravity.CENTER;
      // Padding is in raw pixels, not density-scaled.
      addToCart.setPadding(20, 0, 20, 0);
      addToCart.setLayoutParams(buyParams);
      addToCart.setId(R.id.g4a_shopDialogBuy);
      collection.addView(addToCart);
      addToCart.setTag(product);
      addToCart.setOnClickListener(this);

      ProgressBar progress = new ProgressBar(context, null,
            android.R.attr.progressBarStyleSmall);
      progress.setIndeterminate(true);
      FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
      progressParams.gravity = Gravity.CENTER;
      progress.setLayoutParams(progressParams);
      progress.setId(R.id.g4a_shopDialogProcessing);
      collection.addView(progress);

      ImageView comingSoon = new ImageView(context);
      comingSoon.setImageResource(R.drawable.g4a_coming_soon);
      FrameLayout.LayoutParams comingSoonParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
      comingSoonParams.gravity = Gravity.CENTER;
      comingSoon.setLayoutParams(comingSoonParams);
      comingSoon.setId(R.id.g4a_shopDialogComingSoon);
      collection.addView(comingSoon);

      row.addView(collection);

      ImageButton helpButton = new ImageButton(context);
      helpButton.setBackgroundResource(R.drawable.g4a_button_info);
      helpButton.setOnClickListener(this);
      LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

      helpButton.setLayoutParams(helpParams);
      // The help button carries the id as a String, which is how onClick tells it apart from the
      // Product-tagged views.
      helpButton.setTag(product.getId());
      row.addView(helpButton);

      row.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
      return row;
   }

   public void refresh()
   {
      // Assumes the application context is a GameApplication; any other type throws
      // ClassCastException.
      GameApplication gameApplication = (GameApplication) getContext()
            .getApplicationContext();
      for (Product product : products)
      {
         View row = rows.get(product.getId());
         View bought = row.findViewById(R.id.g4a_shopDialogBought);
         View addToCart = row.findViewById(R.id.g4a_shopDialogBuy);
         View progress = row.findViewById(R.id.g4a_shopDialogProcessing);
         View comingSoon = row.findViewById(R.id.g4a_shopDialogComingSoon);
         // Locked is checked first, so a locked product shows coming soon even if its flag has
         // been seen.
         if (product.isLocked())
         {
            bought.setVisibility(View.INVISIBLE);
            addToCart.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);
            comingSoon.setVisibility(View.VISIBLE);
         }
         else if (gameApplication.isFlagSeen(product.getId()))
         {
            bought.setVisibility(View.VISIBLE);
            addToCart.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);
            // Coming soon is GONE rather than INVISIBLE, so it no longer counts toward the frame's
            // measured size, while the hidden views still do.
            comingSoon.setVisibility(View.GONE);
         }
         else
         {
            bought.setVisibility(View.INVISIBLE);
            addToCart.setVisibility(View.VISIBLE);
            // Hiding the progress view here ends the processing state that a purchase click sets.
            progress.setVisibility(View.INVISIBLE);
            comingSoon.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public void onClick(View view)
   {
      if (view == closeButton)
      {
         dismiss();
      }
      else
      {
         if (view == updateAllButton)
         {
            // Two-button alert: index 0 is the update action and index 1 cancels; only index 0
            // triggers the inventory query.
            GameAlertDialog alert = new GameAlertDialog(activity, 2);
            alert.setTitle(R.string.g4a_shopDialogUpdateAllTitle);
            alert.setMessageId(R.string.g4a_shopDialogUpdateAllMessage);
            alert.setButtonTextId(0, R.string.g4a_shopDialogUpdateAll);
            alert.setButtonTextId(1, R.string.g4a_cancelButton);
            alert.setOnButtonClickListener(new DialogInterface.OnClickListener()
            {

               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  if (which == 0)
                  {
                     onUpdateAll();
                  }
               }
            });
            alert.show();
         }
         // Both the text column and the buy button carry a Product tag; views without a tag get no
         // action from this branch.
         Object tag = view.getTag();
         if (tag != null)
         {
            if (tag instanceof Product)
            {
               Product product = (Product) tag;
               // The row shows the purchase as processing until its result refreshes the dialog.
               View row = rows.get(product.getId());
               row.findViewById(R.id.g4a_shopDialogBuy).setVisibility(View.INVISIBLE);
               row.findViewById(R.id.g4a_shopDialogProcessing).setVisibility(View.VISIBLE);
               activity.startPurchase(product.getId());
            }
            else if (tag instanceof String)
            {
               showHelp((String) tag);
            }
         }
      }
   }

   /**
    * Package-private and called from the update-all alert when its first button is pressed.
    */
   void onUpdateAll()
   {
      activity.queryInventory();
   }

   private void showHelp(String productId)
   {
      HelpDialog dialog = new HelpDialog(activity);

      Resources resources = activity.getResources();

      // The title resource name and the help page name are both built from the id: an id of
      // "bonus" looks up the string g4a_product_bonus and loads the page product_bonus.
      String productTitle = new ResourceHelper(activity)
            .getString("g4a_product_" + productId);

      // The looked-up product title fills the format argument of the help title string.
      String title = resources.getString(
            R.string.g4a_shopDialogProductHelpTitle, productTitle);

      dialog.loadLocalizedPage(title, "product_" + productId);

      dialog.show();
   }
}
