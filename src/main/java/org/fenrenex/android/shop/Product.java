/*
 * Immutable description of one shop item: id, display title and description, image and a locked
 * flag. The shop dialog uses the id as its row key and purchase argument, and treats a locked
 * product as not yet buyable.
 */
package org.fenrenex.android.shop;

import android.graphics.drawable.Drawable;

public class Product
{
   private final String productId;

   private final String title;

   private final String description;

   private final Drawable image;

   private final boolean locked;

   public Product(String productId, String title, String description,
         Drawable image, boolean locked)
   {
      super();
      this.productId = productId;
      this.title = title;
      this.description = description;
      this.image = image;
      this.locked = locked;
   }

   public String getId()
   {
      return productId;
   }

   public String getTitle()
   {
      return title;
   }

   public String getDescription()
   {
      return description;
   }

   public Drawable getImage()
   {
      return image;
   }

   public boolean isLocked()
   {
      return locked;
   }

   /**
    * Leaves out the image and the locked flag.
    */
   @Override
   public String toString()
   {
      return "Product[id=" + productId + ",title=" + title + ",description="
            + description + "]";
   }

}
