/*
 * Declares how a Fresco CloseableImage becomes a Drawable and whether an image qualifies.
 */
package image.drawable;

import android.graphics.drawable.Drawable;

import com.facebook.imagepipeline.image.CloseableImage;

public interface ImageDrawableFactory {
   public  Drawable createDrawable(CloseableImage image);
   public  boolean supportsImage(CloseableImage image);
}
