/*
 * Holds a bitmap and its logical size, and draws the bitmap through a matrix built from size mode,
 * scale factor, rotation, reverse/flip, DPI and aspect-ratio settings. Geometry setters act only
 * when the value differs, and then call updateTransform. That method reads the parent's size,
 * computes the current X/Y scales, sets this view's minimum size, requests layout and swaps in a
 * new matrix if it differs. beginUpdate/endUpdate keep a nesting counter that holds back repaints
 * and onTransformChanged until the outermost endUpdate. Subclasses observe changes through the
 * empty onPropertyChanged, onTransformChanged and onImageBitmapChanged hooks.
 */
package belvira.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import belvira.LeadSize;
import belvira.LeadSizeF;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterSupport;
import belvira.RasterSupportType;

/** Internal view that draws the viewer's image bitmap through a transform matrix. */
@SuppressWarnings("unused")
class ImageBox extends View {
   /**
    * Set as the view's tag in initialize, so other code can locate this view with findViewWithTag.
    */
   public static final String IMAGE_BOX_TAG = "Belvira.Controls.ImageBoxView";
   /**
    * These strings are the names passed as the first argument to onPropertyChanged.
    */
   private final String sizeModeProperty = "SizeMode";
   private final String paintFlagsProperty = "PaintFlags";
   private final String reverseProperty = "Reverse";
   private final String rotateAngleProperty = "RotateAngle";
   private final String aspectRatioCorrectionProperty = "AspectRatioCorrection";
   private final String scaleFactorProperty = "ScaleFactor";
   private final String useDpiProperty = "UseDpi";
   private final String enableDpiCorrectionProperty = "EnableDpiCorrection";
   private final String screenDpiXProperty = "ScreenDpiX";
   private final String screenDpiYProperty = "ScreenDpiY";
   private final String imageDpiXProperty = "ImageDpiX";
   private final String imageDpiYProperty = "ImageDpiY";
   private final String newImageResetOptionsProperty = "NewImageResetOptions";
   private final String resizeOnRotateProperty = "ResizeOnRotate";
   private final String imageSizeProperty = "ImageSize";
   private final String colorFilterProperty = "ColorFilter";
   private final String ownerDrawProperty = "OwnerDraw";
   private final String flipProperty = "Flip";
   /**
    * Used as the system DPI when the screen DPI is zero, and as the last fallback in getDpiSize.
    */
   private final int defaultDpiX = 96;
   private final int defaultDpiY = 96;
   /**
    * Set after the first RasterSupport check in updateTransform succeeds, so that check runs at
    * most once per instance unless it throws.
    */
   private boolean licenseChecked = false;

   /**
    * Called at the start of every setImageBitmap, and in setImageSize when a live bitmap is being
    * dropped.
    */
   protected void onImageBitmapChanged() {
   }

   public boolean getFlip() {
      return flip;
   }

   /**
    * Flip mirrors vertically: updateTransform negates the Y display scale and shifts the Y
    * translation so that the mirrored image stays in positive coordinates.
    */
   public void setFlip(boolean value) {
      if (flip != value) {
         Boolean oldValue = flip;
         flip = value;
         onPropertyChanged(flipProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public boolean getReverse() {
      return reverse;
   }

   /**
    * Reverse is the horizontal counterpart of flip and works on the X scale and X translation.
    */
   public void setReverse(boolean value) {
      if (reverse != value) {
         Boolean oldValue = reverse;
         reverse = value;
         onPropertyChanged(reverseProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public float getRotateAngle() {
      return rotateAngle;
   }

   public void setRotateAngle(float value) {
      // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90. As a result, 270 and -90 are
      // stored as different values.
      value = value % 360;
      if (rotateAngle != value) {
         Float oldValue = rotateAngle;
         rotateAngle = value;
         onPropertyChanged(rotateAngleProperty, oldValue, value);

         // getRotatedSize reads these cached absolute values rather than the angle, so they must
         // be refreshed here. For 30°, sin is 0.5 and cos is about 0.866.
         sinAngle = (float) Math.abs(Math.sin(Math.toRadians(rotateAngle)));
         cosAngle = (float) Math.abs(Math.cos(Math.toRadians(rotateAngle)));
         updateTransform(true);
      }
   }

   public float getAspectRatioCorrection() {
      return aspectRatioCorrection;
   }

   /**
    * The correction multiplies every height in getInternalImageSize and getRealImageSize, and the
    * final Y scale of the matrix.
    */
   public void setAspectRatioCorrection(float value) {
      if (aspectRatioCorrection != value) {
         Float oldValue = aspectRatioCorrection;
         aspectRatioCorrection = value;
         onPropertyChanged(aspectRatioCorrectionProperty, oldValue, value);
         updateTransform(true);
      }
   }

   /**
    * False inside a beginUpdate/endUpdate block. It gates invalidate and the onTransformChanged
    * calls made by updateTransform.
    */
   public boolean canUpdate() {
      return updateDepth == 0;
   }

   /**
    * Calls may nest and each must be matched by endUpdate. The matrix is still recomputed inside a
    * block; only notification and repaint wait.
    */
   public void beginUpdate() {
      updateDepth++;
   }

   /**
    * The outermost endUpdate calls onTransformChanged and invalidates even if nothing changed,
    * because changes made inside the block were not reported.
    */
   public void endUpdate() {
      if (updateDepth == 0) {
         throw new UnsupportedOperationException("EndUpdate called without a matching BeginUpdate");
      }
      updateDepth--;
      if (updateDepth == 0) {
         onTransformChanged();
         this.invalidate();
      }
   }


   public float getCurrentScaleFactor() {
      // Y scale includes aspectRatioCorrection. updateTransform compares this value before and
      // after a recompute to report effective scale changes.
      return Math.max(currentXScale, currentYScale);
   }

   public float getCurrentXScaleFactor() {
      return currentXScale;
   }

   public float getCurrentYScaleFactor() {
      return currentYScale;
   }

   public int getScreenDpiX() {
      return screenDpiX;
   }

   /**
    * The screen DPI is the system side of the DPI ratio, and the fallback when the image DPI is
    * zero.
    */
   public void setScreenDpiX(int value) {
      if (screenDpiX != value) {
         Integer oldValue = screenDpiX;
         screenDpiX = value;
         onPropertyChanged(screenDpiXProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public int getScreenDpiY() {
      return screenDpiY;
   }

   public void setScreenDpiY(int value) {
      if (screenDpiY != value) {
         Integer oldValue = screenDpiY;
         screenDpiY = value;
         onPropertyChanged(screenDpiYProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public int getImageDpiX() {
      return imageDpiX;
   }

   /**
    * Zero means the image has no DPI of its own; getDpiAdjustedSize then falls back to the screen
    * DPI.
    */
   public void setImageDpiX(int value) {
      if (imageDpiX != value) {
         Integer oldValue = imageDpiX;
         imageDpiX = value;
         onPropertyChanged(imageDpiXProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public int getImageDpiY() {
      return imageDpiY;
   }

   public void setImageDpiY(int value) {
      if (imageDpiY != value) {
         Integer oldValue = imageDpiY;
         imageDpiY = value;
         onPropertyChanged(imageDpiYProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public float getScaleFactor() {
      return scaleFactor;
   }

   /**
    * Keeps the mode in step with the factor: 1.0 under NONE becomes ACTUAL_SIZE, and any other
    * factor under ACTUAL_SIZE becomes NONE. Both modes use a base scale of 1, so only the reported
    * mode changes. The fit modes are left alone, and the factor multiplies their result.
    */
   public void setScaleFactor(float value) {
      if (scaleFactor != value) {
         Float oldValue = scaleFactor;
         scaleFactor = value;
         onPropertyChanged(scaleFactorProperty, oldValue, value);

         if (scaleFactor == 1.0 && sizeMode == (ImageViewerSizeMode.NONE)) {
            ImageViewerSizeMode oldSizeMode = sizeMode;
            sizeMode = ImageViewerSizeMode.ACTUAL_SIZE;
            onPropertyChanged(sizeModeProperty, oldSizeMode, sizeMode);
         } else if (scaleFactor != 1.0 && sizeMode == ImageViewerSizeMode.ACTUAL_SIZE) {
            ImageViewerSizeMode oldSizeMode = sizeMode;
            sizeMode = ImageViewerSizeMode.NONE;
            onPropertyChanged(sizeModeProperty, oldSizeMode, sizeMode);
         }

         updateTransform(true);
      }
   }

   public boolean getUseDpi() {
      return useDpi;
   }

   /**
    * When on, image sizes and display scales are multiplied by screen DPI over image DPI, e.g.
    * 96/300 for a 300 dpi image on a 96 dpi screen.
    */
   public void setUseDpi(boolean value) {
      if (useDpi != value) {
         Boolean oldValue = useDpi;
         useDpi = value;
         onPropertyChanged(useDpiProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public boolean getEnableDpiCorrection() {
      return enableDpiCorrection;
   }

   public void setEnableDpiCorrection(boolean value) {
      if (enableDpiCorrection != value) {
         Boolean oldValue = enableDpiCorrection;
         enableDpiCorrection = value;
         onPropertyChanged(enableDpiCorrectionProperty, oldValue, value);
         updateTransform(true);
      }
   }

   /**
    * The user's zoom multiplier, applied after the size mode's base scale.
    */
   private float scaleFactor;
   private float aspectRatioCorrection;
   /**
    * Nesting depth of beginUpdate calls; zero means changes are notified and painted at once.
    */
   private int updateDepth;
   /**
    * Current drawing transform; updateTransform replaces it rather than mutating it.
    */
   private Matrix matrix;
   private boolean resizeOnRotate;
   private ColorFilter colorFilter;
   private boolean enableOwnerDraw;
   /**
    * When false, getRotatedSize always returns the rotated bounding box.
    */
   private boolean restrictScroll;
   private boolean useDpi;
   private boolean enableDpiCorrection;
   private int screenDpiX;
   private int screenDpiY;
   private int imageDpiX;
   private int imageDpiY;
   private Paint paint;
   /**
    * Effective scales from the last updateTransform; Y includes the aspect-ratio correction.
    */
   private float currentXScale;
   private float currentYScale;
   private ImageViewerSizeMode sizeMode;
   private boolean reverse;
   private boolean flip;
   private float rotateAngle;
   /**
    * Bitmask of ImageViewerNewImageResetOptions values, read by resetOnNewImage.
    */
   private int newImageResetOptions;
   /**
    * Logical image size, which can differ from the bitmap's pixel size; it drives layout and
    * imageBounds.
    */
   private LeadSizeF imageSize;
   private Bitmap image;
   /**
    * Destination rectangle for drawBitmap, set to the logical size, so the whole bitmap is
    * stretched to it.
    */
   private RectF imageBounds;

   public ImageBox(Context context) {
      this(context, null);
   }

   public ImageBox(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ImageBox(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      initialize();
   }

   private void initialize() {
      this.setTag(IMAGE_BOX_TAG);

      imageSize = LeadSizeF.getEmpty();
      imageBounds = new RectF();
      scaleFactor = 1.0f;
      aspectRatioCorrection = 1.0f;
      currentXScale = 1.0f;
      // Starts equal to the Y scale that updateTransform leaves, which includes the aspect
      // correction; sin 0 and cos 1 match angle 0.
      currentYScale = 1.0f * aspectRatioCorrection;
      flip = false;
      reverse = false;
      rotateAngle = 0;
      sinAngle = 0;
      cosAngle = 1;
      updateDepth = 0;
      useDpi = false;
      enableDpiCorrection = false;
      screenDpiX = defaultDpiX;
      screenDpiY = defaultDpiY;
      imageDpiX = 0;
      imageDpiY = 0;
      sizeMode = ImageViewerSizeMode.NONE;
      // Every reset option is on by default, so a new image restores all transform properties.
      newImageResetOptions = ImageViewerNewImageResetOptions.ALL.getValue();
      matrix = new Matrix();
      resizeOnRotate = true;
      colorFilter = null;
      paint = new Paint();
      enableOwnerDraw = false;
      restrictScroll = true;
   }

   public int getMinimumWidth() {
      // Returns the minimum that updateTransform stored with setMinimumWidth, or the current width
      // while that is zero.
      if (getSuggestedMinimumWidth() != 0)
         return getSuggestedMinimumWidth();
      else
         return getWidth();
   }

   public int getMinimumHeight() {
      if (getSuggestedMinimumHeight() != 0)
         return getSuggestedMinimumHeight();
      else
         return getHeight();
   }

   public int getPaintFlags() {
      return paint.getFlags();
   }

   /**
    * Flags matter only when drawing, so this repaints without recomputing the transform.
    */
   public void setPaintFlags(int value) {
      int oldValue = paint.getFlags();
      if (oldValue != value) {
         paint.setFlags(value);
         onPropertyChanged(paintFlagsProperty, oldValue, value);
         invalidate();
      }
   }

   public boolean getResizeOnRotate() {
      return resizeOnRotate;
   }

   public void setResizeOnRotate(boolean value) {
      if (resizeOnRotate != value) {
         Boolean oldValue = resizeOnRotate;
         resizeOnRotate = value;
         onPropertyChanged(resizeOnRotateProperty, oldValue, value);
         updateTransform(true);
      }
   }

   public LeadSizeF getImageSize() {
      // An empty size stands in for a null field.
      if (imageSize == null) {
         return LeadSizeF.getEmpty();
      }
      return imageSize.clone();
   }

   /**
    * Unrotated size as displayed before scaling. Example: an 800x600 image at 300 dpi on a 96 dpi
    * screen with useDpi on gives 800*96/300=256 by 600*96/300=192, then the height is multiplied
    * by the aspect correction.
    */
   public LeadSizeF getRealImageSize() {
      //if image is Empty or not valid.
      if (imageSize.getIsEmpty()) {
         return LeadSizeF.getEmpty();
      }

      LeadSizeF result = imageSize.clone();

      if (useDpi) {
         LeadSizeF dpiSize = getDpiAdjustedSize();
         LeadSizeF systemDpiSize = getDpiSize(screenDpiX, screenDpiY, defaultDpiX, defaultDpiY);

         result.setWidth((result.getWidth() * systemDpiSize.getWidth()) / dpiSize.getWidth());
         result.setHeight((result.getHeight() * systemDpiSize.getHeight()) / dpiSize.getHeight());
      }

      //correct the Aspect Ratio
      result.setHeight(result.getHeight() * aspectRatioCorrection);

      return result;
   }

   public boolean getEnableOwnerDraw() {
      return enableOwnerDraw;
   }

   /**
    * Only changes whether onDraw paints the bitmap; the transform and layout still update, and no
    * repaint is requested.
    */
   public void setEnableOwnerDraw(boolean value) {
      if (enableOwnerDraw != value) {
         Boolean oldValue = enableOwnerDraw;
         enableOwnerDraw = value;
         onPropertyChanged(ownerDrawProperty, oldValue, value);
      }
   }

   /**
    * Takes effect the next time an image or image size is assigned.
    */
   public void setNewImageResetOptions(int value) {
      if (newImageResetOptions != value) {
         Integer oldValue = newImageResetOptions;
         newImageResetOptions = value;
         onPropertyChanged(newImageResetOptionsProperty, oldValue, value);
      }
   }

   public int getNewImageResetOptions() {
      return newImageResetOptions;
   }

   /**
    * Presence is judged by the logical size, not the bitmap. A non-empty size set without a bitmap
    * still counts, so transforms and layout are computed.
    */
   public boolean hasImage() {
      if (imageSize == null) {
         return false;
      } else {
         return !imageSize.getIsEmpty();
      }
   }

   public Bitmap getImageBitmap() {
      return image;
   }

   /**
    * Order matters: the hook and the reset run first, so the new image starts with reset
    * properties. A usable bitmap then replaces the old reference with the given logical size. A
    * null or recycled bitmap takes the setImageSize path, which empties the size.
    */
   void setImageBitmap(Bitmap value, LeadSizeF size) {
      onImageBitmapChanged();
      resetOnNewImage();

      if (value != null && !value.isRecycled()) {
         clearImageBitmap();
         image = value;
         LeadSizeF oldSize = imageSize;
         imageSize = size;
         onPropertyChanged(imageSizeProperty, oldSize, size);

         // The bounds follow the given size rather than the bitmap's pixels, so drawBitmap scales
         // the bitmap to that size.
         imageBounds.set(0, 0, imageSize.getWidth(), imageSize.getHeight());
      } else {
         setImageSize(LeadSize.getEmpty());
      }

      updateTransform(true);
   }

   public void setImageBitmap(Bitmap image) {
      // The logical size is the bitmap's pixel size. A missing or recycled bitmap passes null and
      // ends in the empty-size branch.
      LeadSizeF imageSize = null;
      if (image != null && !image.isRecycled()) {
         imageSize = new LeadSizeF(image.getWidth(), image.getHeight());
      }
      setImageBitmap(image, imageSize);
   }

   public void update() {
      // Recomputes the transform from the current properties and the parent's current size, then
      // repaints.
      updateTransform(true);
   }

   /**
    * Sets a logical size without a bitmap; null gives an empty size. Any live bitmap is dropped
    * after the hook runs, so nothing is drawn until a new bitmap arrives, while layout follows the
    * size.
    */
   public void setImageSize(LeadSize size) {
      LeadSizeF newImageSize = LeadSizeF.getEmpty();

      if (size != null) {
         newImageSize = new LeadSizeF(size.getWidth(), size.getHeight());
      }

      imageBounds.set(0, 0, newImageSize.getWidth(), newImageSize.getHeight());
      LeadSizeF oldValue = imageSize;
      imageSize = newImageSize.clone();
      onPropertyChanged(imageSizeProperty, oldValue, imageSize);

      resetOnNewImage();

      if (image != null && !image.isRecycled()) {
         resetOnNewImage();
         onImageBitmapChanged();
         clearImageBitmap();
      }

      updateTransform(true);
   }

   /**
    * Called when updateTransform produces a different matrix outside a batch, and once by the
    * outermost endUpdate.
    */
   protected void onTransformChanged() {

   }

   public ImageViewerSizeMode getSizeMode() {
      return sizeMode;
   }

   /**
    * ACTUAL_SIZE forces the scale factor to 1 and reports that change too. Other modes keep the
    * factor, which multiplies their base scale.
    */
   public void setSizeMode(ImageViewerSizeMode value) {
      if (sizeMode != value) {
         ImageViewerSizeMode oldValue = sizeMode;
         sizeMode = value;
         onPropertyChanged(sizeModeProperty, oldValue, value);

         if (sizeMode == ImageViewerSizeMode.ACTUAL_SIZE && scaleFactor != 1.0f) {
            Float oldScaleFactor = scaleFactor;
            scaleFactor = 1.0f;
            onPropertyChanged(scaleFactorProperty, oldScaleFactor, 1.0f);
         }
         updateTransform(true);
      }
   }

   public ColorFilter getColorFilter() {
      return colorFilter;
   }

   public void setColorFilter(ColorFilter value) {
      // Compares by reference, so an equal but distinct filter object still counts as a change.
      if (colorFilter != value) {
         ColorFilter oldValue = colorFilter;
         colorFilter = value;
         onPropertyChanged(colorFilterProperty, oldValue, colorFilter);
         paint.setColorFilter(colorFilter);
         this.invalidate();
      }
   }

   /**
    * Receives the property-name strings above with boxed old and new values. The effective-scale
    * report from updateTransform reuses the ScaleFactor name.
    */
   protected void onPropertyChanged(String name, Object oldValue, Object newValue) {

   }

   /**
    * Changes here raise no property event.
    */
   public void setRestrictScroll(boolean value) {
      if (restrictScroll != value) {
         restrictScroll = value;
         updateTransform(true);
      }
   }

   /**
    * Clears each property whose bit is set, reporting every reset. Rotation goes through
    * setRotateAngle so that sin/cos are refreshed, which also triggers a transform update; the
    * rest assign fields directly. The color filter reset is reported even when the filter was
    * already null.
    */
   private void resetOnNewImage() {
      if (newImageResetOptions == ImageViewerNewImageResetOptions.NONE.getValue()) {
         return;
      }
      //SCALE_FACTOR
      if ((newImageResetOptions & ImageViewerNewImageResetOptions.SCALE_FACTOR.getValue()) == ImageViewerNewImageResetOptions.SCALE_FACTOR.getValue()) {
         if (scaleFactor != 1.0f) {
            Float oldValue = scaleFactor;
            scaleFactor = 1.0f;
            onPropertyChanged(scaleFactorProperty, oldValue, 1.0f);
         }
      }
      //SIZE_MODE        
      if ((newImageResetOptions & ImageViewerNewImageResetOptions.SIZE_MODE.getValue()) == ImageViewerNewImageResetOptions.SIZE_MODE.getValue()) {
         if (sizeMode != ImageViewerSizeMode.NONE) {
            ImageViewerSizeMode oldImageViewerSizeMode = sizeMode;
            sizeMode = ImageViewerSizeMode.NONE;
            onPropertyChanged(sizeModeProperty, oldImageViewerSizeMode, sizeMode);
         }
      }

      //REVERSE
      if ((newImageResetOptions & ImageViewerNewImageResetOptions.REVERSE.getValue()) == ImageViewerNewImageResetOptions.REVERSE.getValue()) {
         if (reverse) {
            Object oldReverseValue = reverse;
            reverse = false;
            onPropertyChanged(reverseProperty, oldReverseValue, false);
         }
      }

      //FLIP
      if ((newImageResetOptions & ImageViewerNewImageResetOptions.FLIP.getValue()) == ImageViewerNewImageResetOptions.FLIP.getValue()) {
         if (flip) {
            Object oldFlipValue = flip;
            flip = false;
            onPropertyChanged(flipProperty, oldFlipValue, false);
         }
      }

      //COLORFILTER
      if ((newImageResetOptions & ImageViewerNewImageResetOptions.COLOR_FILTER.getValue()) == ImageViewerNewImageResetOptions.COLOR_FILTER.getValue()) {
         ColorFilter oldColorFilterValue = colorFilter;
         colorFilter = null;
         onPropertyChanged(colorFilterProperty, oldColorFilterValue, null);
         paint.setColorFilter(null);
      }

      //ROTATE_ANGLE
      if ((newImageResetOptions & ImageViewerNewImageResetOptions.ROTATE_ANGLE.getValue()) == ImageViewerNewImageResetOptions.ROTATE_ANGLE.getValue()) {
         if (rotateAngle != 0) {
            setRotateAngle(0);
         }
      }

      //ASPECT_RATIO_CORRECTION
      if ((newImageResetOptions & ImageViewerNewImageResetOptions.ASPECT_RATIO_CORRECTION.getValue()) == ImageViewerNewImageResetOptions.ASPECT_RATIO_CORRECTION.getValue()) {
         if (aspectRatioCorrection != 1.0f) {
            Float oldValue = aspectRatioCorrection;
            aspectRatioCorrection = 1.0f;
            onPropertyChanged(aspectRatioCorrectionProperty, oldValue, 1.0f);
         }
      }
   }

   /**
    * Axis-aligned bounding box of the rotated image, with the first term of each sum rounded up. A
    * 200x100 image at 30° gives W = ceil(173.2)+50 = 224 and H = ceil(100)+86.6 = 186.6. The
    * unrotated size is returned only when rotation is not requested and scrolling is restricted.
    */
   private LeadSizeF getRotatedSize(boolean withRotation) {
      LeadSizeF imageSize = getImageSize();
      if (!withRotation && restrictScroll) {
         return imageSize;
      } else {
         float W = (float) (Math.ceil(Math.abs(imageSize.getWidth() * cosAngle)) + Math.abs(imageSize.getHeight() * sinAngle));
         float H = (float) (Math.ceil(Math.abs(imageSize.getWidth() * sinAngle)) + Math.abs(imageSize.getHeight() * cosAngle));
         return new LeadSizeF(W, H);
      }
   }

   /**
    * Starts from the rotated or plain size, then applies the DPI ratio and aspect correction to
    * the returned object. updateTransform uses this for the fit math and the measured size.
    */
   public LeadSizeF getInternalImageSize(boolean withRotation) {
      //if image is Empty or not valid.
      if (imageSize.getIsEmpty()) {
         return LeadSizeF.getEmpty();
      }
      LeadSizeF imageSize = getRotatedSize(withRotation);
      if (useDpi) {
         LeadSizeF dpiSize = getDpiAdjustedSize();
         LeadSizeF systemDpiSize = getDpiSize(screenDpiX, screenDpiY, defaultDpiX, defaultDpiY);

         imageSize.setWidth((imageSize.getWidth() * systemDpiSize.getWidth()) / dpiSize.getWidth());
         imageSize.setHeight((imageSize.getHeight() * systemDpiSize.getHeight()) / dpiSize.getHeight());
      }

      //correct the Aspect Ratio
      imageSize.setHeight(imageSize.getHeight() * aspectRatioCorrection);
      return imageSize;
   }

   /**
    * Scale factors for the matrix: the current scales, times screen DPI over image DPI when useDpi
    * is on. A 0.5 scale with 96 screen and 300 image dpi gives 0.16.
    */
   private LeadSizeF getDisplaySize() {
      if (useDpi) {
         LeadSizeF dpiSize = getDpiAdjustedSize();
         LeadSizeF systemDpiSize = getDpiSize(screenDpiX, screenDpiY, defaultDpiX, defaultDpiY);

         return new LeadSizeF((systemDpiSize.getWidth() * currentXScale) / dpiSize.getWidth(), (systemDpiSize.getHeight() * currentYScale) / dpiSize.getHeight());
      } else {
         return new LeadSizeF(currentXScale, currentYScale);
      }

   }

   /**
    * A zero component takes its fallback, and a zero fallback takes 96. For example, (0, 72) with
    * fallbacks (120, 0) gives (120, 72).
    */
   private LeadSizeF getDpiSize(float dpiX, float dpiY, float fallbackDpiX, float fallbackDpiY) {
      LeadSizeF size = new LeadSizeF(dpiX, dpiY);
      if (size.getWidth() == 0) {
         if (fallbackDpiX != 0) {
            size.setWidth(fallbackDpiX);
         } else {
            size.setWidth(defaultDpiX);
         }
      }
      if (size.getHeight() == 0) {
         if (fallbackDpiY != 0) {
            size.setHeight(fallbackDpiY);
         } else {
            size.setHeight(defaultDpiY);
         }
      }
      return size;
   }

   private LeadSizeF getDpiAdjustedSize() {
      LeadSizeF imageSize = getDpiSize(imageDpiX, imageDpiY, screenDpiX, screenDpiY);
      // With correction on, unequal image DPIs become the larger of the two, e.g. 200x100 becomes
      // 200x200.
      if (enableDpiCorrection && imageSize.getWidth() != imageSize.getHeight()) {
         float maxSize = Math.max(imageSize.getWidth(), imageSize.getHeight());
         imageSize.setWidth(maxSize);
         imageSize.setHeight(maxSize);
      }

      return imageSize;
   }

   private float cosAngle;
   private float sinAngle;

   private void updateTransform(boolean invalidate) {
      Matrix newMatrix = new Matrix();
      View parent = ((View) this.getParent());
      // Without an image, the matrix becomes identity, and the scales and minimum size keep their
      // old values.
      if (hasImage()) {

         // When BASIC support is locked, the bitmap reference is cleared and a RasterException is
         // thrown before any state changes.
         if (!licenseChecked) {
            if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
               image = null;
               throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
            } else {
               licenseChecked = true;
            }
         }

         float oldScaleFactor = getCurrentScaleFactor();
         // The available area is the parent's size, not this view's own size, so the view needs a
         // View parent whenever it has an image.
         LeadSize availableImageSize = new LeadSize(parent.getWidth(), parent.getHeight());
         LeadSizeF tempSize = getImageSize();
         // resizeOnRotate decides whether layout and centering use the rotated bounding box or the
         // plain size.
         LeadSizeF rotatedSize = getRotatedSize(resizeOnRotate);
         LeadSizeF internalImageSize = getInternalImageSize(resizeOnRotate);
         // FIT only shrinks. For a 2000x1000 image in a 1000x800 area, X=0.5 and Y=0.8, so both
         // become 0.5, while a 400x300 image stays at 1. FIT_ALWAYS also enlarges, and STRETCH
         // keeps the two scales separate.
         switch (sizeMode) {
            case NONE:
            case ACTUAL_SIZE:
               currentXScale = 1.0f;
               currentYScale = 1.0f;
               break;
            case FIT:
               currentXScale = availableImageSize.getWidth() / internalImageSize.getWidth();
               currentYScale = availableImageSize.getHeight() / internalImageSize.getHeight();
               if (internalImageSize.getWidth() <= availableImageSize.getWidth() && internalImageSize.getHeight() <= availableImageSize.getHeight()) {
                  currentXScale = currentYScale = 1.0f;
               } else if (currentXScale > currentYScale) {
                  currentXScale = currentYScale; //take the smallest factor to zoom out
               } else {
                  currentYScale = currentXScale;
               }
               break;
            case FIT_ALWAYS:
               currentXScale = availableImageSize.getWidth() / internalImageSize.getWidth();
               currentYScale = availableImageSize.getHeight() / internalImageSize.getHeight();
               if (currentXScale > currentYScale) {
                  currentXScale = currentYScale; //take the smallest factor to zoom out
               } else {
                  currentYScale = currentXScale;
               }
               break;
            case FIT_WIDTH:
               currentYScale = currentXScale = availableImageSize.getWidth() / internalImageSize.getWidth();
               break;
            case FIT_HEIGHT:
               currentXScale = currentYScale = availableImageSize.getHeight() / internalImageSize.getHeight();
               break;
            case STRETCH:
               currentXScale = availableImageSize.getWidth() / internalImageSize.getWidth();
               currentYScale = availableImageSize.getHeight() / internalImageSize.getHeight();
               break;
         }

         // The zoom factor multiplies the base scale. A 0.5 fit with a factor of 2 gives 1.0, so a
         // 2000x1000 image measures 2000x1000.
         currentXScale *= scaleFactor;
         currentYScale *= scaleFactor;
         int measureWidth = (int) (internalImageSize.getWidth() * currentXScale);
         int measureHeight = (int) (internalImageSize.getHeight() * currentYScale);

         // When layout ignores rotation, the measured size grows toward the rotated bounds, capped
         // at the available space. rotatedSize shrinks in the same proportion: if the rotated
         // width is 600 and the area is 500, measureWidth becomes 500 and rotatedSize width
         // becomes 600*500/600.
         if (!resizeOnRotate && rotateAngle != 0 && restrictScroll) {
            internalImageSize = getInternalImageSize(true);
            int internalWidth = (int) (internalImageSize.getWidth() * currentXScale);
            int internalHeight = (int) (internalImageSize.getHeight() * currentYScale);
            LeadSizeF rotatedImageSize = getRotatedSize(true);

            //adjust the width to be the smallest value
            if (measureWidth < availableImageSize.getWidth()) {
               if (availableImageSize.getWidth() < internalWidth) {
                  measureWidth = availableImageSize.getWidth();
                  rotatedSize.setWidth(rotatedImageSize.getWidth() * measureWidth / internalWidth);
               } else if (measureWidth < internalWidth) {
                  measureWidth = internalWidth;
                  rotatedSize.setWidth(rotatedImageSize.getWidth());
               }
            }
            //adjust the height to be the smallest value
            if (measureHeight < availableImageSize.getHeight()) {
               if (availableImageSize.getHeight() < internalHeight) {
                  measureHeight = availableImageSize.getHeight();
                  rotatedSize.setHeight(rotatedImageSize.getHeight() * measureHeight / internalHeight);
               } else if (measureHeight < internalHeight) {
                  measureHeight = internalHeight;
                  rotatedSize.setHeight(rotatedImageSize.getHeight());
               }
            }
         }

         // The minimum size is what getMinimumWidth/Height report. requestLayout lets the parent
         // measure with the new values.
         this.setMinimumWidth(measureWidth);
         this.setMinimumHeight(measureHeight);

         this.requestLayout();

         // The measured height already includes the correction through internalImageSize. The
         // matrix maps raw bitmap coordinates, so the Y scale needs it here.
         currentYScale *= aspectRatioCorrection;

         // The translation centers the image in rotatedSize, e.g. (224-200)/2 = 12 by
         // (186.6-100)/2 = 43.3. With reverse, the X offset is -(224+200)/2, which puts the image
         // in [-224, 0] so that the negative scale maps it to [0, 224·s].
         newMatrix.setTranslate(
            getReverse() ? -(rotatedSize.getWidth() + tempSize.getWidth()) / 2 : (rotatedSize.getWidth() - tempSize.getWidth()) / 2,
            getFlip() ? -(rotatedSize.getHeight() + tempSize.getHeight()) / 2 : (rotatedSize.getHeight() - tempSize.getHeight()) / 2);

         // preRotate applies the rotation about the image center before the translation.
         newMatrix.preRotate(rotateAngle, tempSize.getWidth() / 2, tempSize.getHeight() / 2);

         LeadSizeF displaySize = getDisplaySize();
         // postScale applies last, scaling the rotated, centered image. A negative component
         // mirrors that axis.
         newMatrix.postScale(getReverse() ? -displaySize.getWidth() : displaySize.getWidth(), getFlip() ? -displaySize.getHeight() : displaySize.getHeight());

         //notify when the effective scale factor changed
         if (oldScaleFactor != this.getCurrentScaleFactor()) {
            onPropertyChanged(scaleFactorProperty, oldScaleFactor, getCurrentScaleFactor());
         }

      }

      boolean matrixChanged = false;
      // Matrix.equals compares the values, so onTransformChanged fires only on a real change.
      if (!matrix.equals(newMatrix)) {
         matrix = newMatrix;
         matrixChanged = true;
      }

      if (matrixChanged && canUpdate()) {
         onTransformChanged();
      }

      // Repaints the parent rather than this view, and only outside a batch.
      if (invalidate && canUpdate()) {
         //invalidate the parent
         parent.invalidate();
      }
   }

   public Matrix getTransform() {
      // Returns a copy, so changes made by callers do not alter the drawing matrix.
      return new Matrix(matrix);
   }

   /**
    * When the requested DPI mode differs from the current one, the scale is multiplied by the DPI
    * ratio about the translation point. With useDpi on and a 300 dpi image on a 96 dpi screen,
    * asking for false multiplies by 300/96 = 3.125, undoing the 96/300 factor.
    */
   public Matrix getTransform(boolean useDpi) {
      Matrix result = getTransform();
      if (useDpi != this.useDpi) {
         LeadSizeF dpiSize = getDpiAdjustedSize();
         LeadSizeF systemDpiSize = getDpiSize(screenDpiX, screenDpiY, defaultDpiX, defaultDpiY);

         float displayRatioWidth;
         float displayRatioHeight;

         if (!useDpi) {
            displayRatioWidth = dpiSize.getWidth() / systemDpiSize.getWidth();
            displayRatioHeight = dpiSize.getHeight() / systemDpiSize.getHeight();
         } else {
            displayRatioWidth = systemDpiSize.getWidth() / dpiSize.getWidth();
            displayRatioHeight = systemDpiSize.getHeight() / dpiSize.getHeight();
         }

         float values[] = new float[9];
         result.getValues(values);
         float translateX = values[Matrix.MTRANS_X];
         float translateY = values[Matrix.MTRANS_Y];
         // Moving the translation to the origin and back keeps the image origin fixed while only
         // the scale changes.
         result.postTranslate(-translateX, -translateY);
         result.postScale(displayRatioWidth, displayRatioHeight);
         result.postTranslate(translateX, translateY);
      }

      return result;
   }

   @Override
   public void invalidate() {
      // Repaints are suppressed inside a batch; the outermost endUpdate invalidates afterwards.
      if (this.canUpdate()) {
         super.invalidate();
      }
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);

      // A change in this view's size re-runs the transform, which reads the parent's size.
      updateTransform(true);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Nothing is drawn without a live bitmap or in owner-draw mode. save/restore keeps the
      // concatenated matrix from affecting later drawing on the canvas.
      if (image != null && !image.isRecycled() && !enableOwnerDraw) {
         canvas.save();
         canvas.concat(matrix);

         // A null source rectangle draws the whole bitmap into imageBounds, using the paint's
         // flags and color filter.
         canvas.drawBitmap(image, null, imageBounds, paint);
         canvas.restore();
      }
   }

   private void clearImageBitmap() {
      // drops the reference only; the bitmap is not recycled here
      image = null;
   }

}
