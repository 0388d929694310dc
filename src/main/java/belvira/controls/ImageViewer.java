package belvira.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.util.ArrayList;

import belvira.LeadEvent;
import belvira.LeadSize;
import belvira.LeadSizeF;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterSupport;
import belvira.RasterSupportType;

/** 
 The ImageViewer control provides properties and methods to display and manipulate an image.
*/
public class ImageViewer extends ViewGroup {
	
	protected void onWorkingInteractiveModeChanged(LeadEvent e) {
		for (WorkingInteractiveModeChangedListener listener : workingInteractiveModeChangedListeners) {
			listener.onWorkingInteractiveModeChanged(e);
		}
	}
	
	/** 
	 Adds a scroll changed event handler to the control. 
	 @param scrollChangedListener The event handler to add.
	*/	
	public void addScrollChangedListener(ScrollChangedListener scrollChangedListener) {
		// Duplicate registrations are ignored, so each listener is notified at most once per
		// event.
		if (!this.scrollChangedListeners.contains(scrollChangedListener)) {
			this.scrollChangedListeners.add(scrollChangedListener);
		}
	}
	
	/** 
	 Adds an image bitmap changed event handler to the control. 
	 @param imageBitmapChangedListener The event handler to add.
	*/	
	public void addImageBitmapChangedListener(ImageBitmapChangedListener imageBitmapChangedListener) {
		if (!this.imageBitmapChangedListeners.contains(imageBitmapChangedListener)) {
			this.imageBitmapChangedListeners.add(imageBitmapChangedListener);
		}
	}
	
	/** 
	 Scrolls to the x and y offset. 
	 @param x The x offset.
	 @param y The y offset.
	*/	
	@Override
	public void scrollTo(int x, int y) {
		// Routes View.scrollTo into setScrollOffset. This viewer itself never scrolls; only the
		// pan layout does.
		this.setScrollOffset(new Point(x, y));
	}
	
	/** 
	The image horizontal alignment which will be applied when image smaller than the control's size.
	The default is CENTER.
	*/	
	public void setImageHorizontalAlignment(ControlAlignment value) {
		// Order matters: gravity is updated, then the transform event fires because the alignment
		// changes getImageOffset, then both layers redraw.
		if (imageHorizontalAlignment != value) {
			ControlAlignment oldValue = imageHorizontalAlignment;
			imageHorizontalAlignment = value;
			onPropertyChanged(horizontalAlignmentProperty, oldValue, value);
			updateImageGravity();
			
			// Invalidate the matrix
			onTransformChanged(LeadEvent.getEmpty(this));
			
			panLayout.invalidate();
			invalidate();
		}
	}
	
	/** 
	 Gets the real size of the image, in pixels, before any transformations have been applied. 
	 @return The actual size of the image.
	*/
	public LeadSizeF getRealImageSize() {
		return imageBox.getRealImageSize();
	}
	
	/** 
	 Sets the pinch interactive mode.
	 @param interactiveMode The pinch interactive mode.
	*/
	public void setPinchInteractiveMode(ImageViewerInteractiveMode interactiveMode) {
		if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		// Unlike the touch setter, this throws without a service even when clearing the mode, and
		// it does not stop listening before the swap.
		if (interactiveService == null) {
			throw new RuntimeException("Cannot set an interactive mode while InteractiveService is null");
		}
		
		if (pinchInteractiveMode == interactiveMode) {
			return;
		}
		
		detachInteractiveMode(pinchInteractiveMode);
		pinchInteractiveMode = interactiveMode;
		attachInteractiveMode(pinchInteractiveMode);
	}
	
	/**
	 Gets the color filter applied when the image is drawn.
	 @return ColorFilter The ColorFilter object.
	*/
	public ColorFilter getColorFilter() {
		return imageBox.getColorFilter();
	}
	
	/** 
		Gets the DPI to use in the x-axis to measure the image, in pixels per logical inch.
	 @return The image's DPI in the x-axis.
	 @see `screenDpiX`
	 @see `screenDpiY`
	 @see `imageDpiY`
	 @see `setUseDpi(bool)`
	 @see `EnableDpiCorrection`
	 @see `aspectRatioCorrection`
	*/
	public int getImageDpiX() {
		return imageBox.getImageDpiX();
	}
	
	/** 
	 Gets the processing pinch interactive mode.
	 @return The processing pinch interactive mode.
	*/
	public ImageViewerInteractiveMode getPinchInteractiveMode() {
		return pinchInteractiveMode;
	}
	
	protected void onScrollChanged(LeadEvent e) {
		for (ScrollChangedListener listener : scrollChangedListeners) {
			listener.onScrollChanged(e);
		}
	}
	
	/** 
	 Gets the Bitmap used by the control to paint the image, or null if the bitmap object has not been initialized. 
	 @return The BitmapImage, or null if the bitmap object has not been initialized.
	*/
	public Bitmap getImageBitmap() {
		return imageBox.getImageBitmap();
	}
	
	/**
	 Indicates whether image DPI correction is enabled.
	 @return True if image DPI correction is enabled, false if it is not.
	 @see `ImageDpiX`
	 @see `ImageDpiY`
	 @see `UseDpi`
	*/
	public boolean getEnableDpiCorrection() {
		return imageBox.getEnableDpiCorrection();
	}
	
	/**
	 Restricts scrolling if the scroll mode is HIDDEN.
	 If set to true, scrolling will be restricted if the scroll mode is ImageViewerScrollMode.HIDDEN; the data displayed will remain within the correct area of the image.
	 If set to false, scrolling is not restricted if the scroll mode is ImageViewerScrollMode.HIDDEN. As a result, the image or part of the image may easily be left out of the control view.
	
	*/
	public void setRestrictHiddenScrollMode(boolean value) {
		if (restrictHiddenScrollMode != value) {
			Boolean oldvalue = restrictHiddenScrollMode;
			restrictHiddenScrollMode = value;
			onPropertyChanged(restrictHiddenScrollModeProperty, oldvalue, value);
			updateScrollBars();
			// Only turning the restriction on corrects the offset. Turning it off leaves an
			// out-of-range offset in place.
			if (restrictHiddenScrollMode) {
				panLayout.correctScroll();
			}
		}
	}
	
	/**
	 Enables or disables image DPI correction.
	 @param enable Whether DPI correction should be enabled.
	 @see `ImageDpiX`
	 @see `ImageDpiY`
	 @see `UseDpi`
	*/
	public void setEnableDpiCorrection(boolean enable) {
		imageBox.setEnableDpiCorrection(enable);
		refreshLayout();
	}
	
	/** 
	 Zooms to the specified rectangle. 
	 @param rectangle The rectangle to zoom into.
	*/
	public void zoomToRect(RectF rectangle) {
		// Perform no zoom if rectangle is invalid
		if((rectangle.left == rectangle.right) || (rectangle.top == rectangle.bottom)){
			return;
		}
		
		rectangle = normalizeRect(rectangle);
		
		// Align the rectangle with the control and the image
		RectF imageRect = imageControlRectangle(false); // do not intersect with control bounding rectangle
		
		// Find the zoom factor from the ratio between the image rectangle and the rectangle
		float zoomFactor;
		// The longer side of the selection decides the factor. For example, imageRect 800 wide, a
		// selection 200 wide and a current scale of 2 give 800 / (200 / 2) = 8.
		if (rectangle.width() >= rectangle.height()) {
			zoomFactor = imageRect.width() / (rectangle.width() / this.getScaleFactor());
		}
		else {
			zoomFactor = imageRect.height() / (rectangle.height() / this.getScaleFactor());
		}
		
		// Do nothing if zoomFactor will cause a size below or above the min and max.
		if((zoomFactor < MINIMUM_SCALE_FACTOR) || (zoomFactor > MAXIMUM_SCALE_FACTOR)){
			return;
		}
		
		// Convert to image coordinates the center of the rectangle with respect to image rect
		PointF controlCenter = new PointF(0, 0);
		controlCenter.x = rectangle.left + rectangle.width() / 2;
		controlCenter.y = rectangle.top + rectangle.height() / 2;
		PointF imageCenter = this.convertPoint(CoordinateType.CONTROL, CoordinateType.IMAGE, controlCenter);
		
		// The update batch is closed in finally, so a throwing setter cannot leave the image box
		// in update mode.
		this.beginUpdate();
		
		try {
			// The size mode is switched to NONE before the scale is set, so the explicit factor is
			// used instead of a fit mode.
			this.setSizeMode(ImageViewerSizeMode.NONE);
			
			// Set the zoom factor needed to maximize selection box in the control
			this.setScaleFactor(zoomFactor);
			
			// Center the point after applying desired zoom
			controlCenter = this.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, imageCenter);
			this.centerAtPoint(new PointF(controlCenter.x, controlCenter.y));
		}
		finally {
			this.endUpdate();
		}
		
	}
	
	/** 
	 Gets the size of the image, in pixels, before any transformations have been applied. 
	 @return The actual size of the image.
	*/
	public LeadSizeF getImageSize() {
		return imageBox.getImageSize();
	}
	
	/** 
	 Removes an image bitmap changed event handler from the control. 
	 @param imageBitmapChangedListener The event handler to remove.
	*/
	public void removeImageBitmapChangedListener(ImageBitmapChangedListener imageBitmapChangedListener) {
		if (this.imageBitmapChangedListeners.contains(imageBitmapChangedListener)) {
			this.imageBitmapChangedListeners.remove(imageBitmapChangedListener);
		}
	}
	
	/**
	 Return the enable owner draw state
	 @return true if enabled, false if not
	*/
	public boolean getEnableOwnerDraw() {
		return imageBox.getEnableOwnerDraw();
	}
	
	private void resetScrollOffset() {
		// The reset happens only when the SCROLL_OFFSET bit is set in the new image reset options
		// bitmask.
		if ((this.getNewImageResetOptions() & ImageViewerNewImageResetOptions.SCROLL_OFFSET.getValue()) ==
			ImageViewerNewImageResetOptions.SCROLL_OFFSET.getValue()) {
			this.setScrollOffset(new Point(0, 0));
		}
	}
	
	/**
	 Gets the image vertical alignment which will be applied when image smaller than the control's size. The default is CENTER.
	 @return The image vertical alignment which will be applied when image smaller than the control's size. The default is CENTER.
	*/
	public ControlAlignment getImageVerticalAlignment() {
		return imageVerticalAlignment;
	}
	
	/** 
	 Occurs when the scaling, scrolling, or rotation of the image has changed, or the image is resized.
	 @param e The argument provides data about the event.
	*/	
	public void onTransformChanged(LeadEvent e) {
		for (TransformChangedListener listener : transformChangedListeners) {
			listener.onTransformChanged(e);
		}
	}
	
	/**
	 Indicates whether image DPI is used when determining image size and location.
	 @param useDpi Whether the image's DPI should be used when determining image size and location.
	 @see `screenDpiX`
	 @see `screenDpiY`
	 @see `ImageDpiX`
	 @see `ImageDpiY`
	 @see `EnableDpiCorrection`
	 @see `AspectRatioCorrection`
	*/
	public void setUseDpi(boolean useDpi) {
		imageBox.setUseDpi(useDpi);
		refreshLayout();
	}
	
	/** 
	 Gets the default origin around which the image is zoomed. 
	 @return The point around which the image will be zoomed.
	*/
	public PointF getDefaultZoomOrigin() {
		PointF imageCenter = new PointF();
		
		LeadSizeF imageSize = this.getImageSize();
		
		// NEAR alignment, or an empty image, leaves that axis at image coordinate 0 before it is
		// mapped to control coordinates.
		if (!imageSize.getIsEmpty()) {
			if (this.getImageHorizontalAlignment() == ControlAlignment.CENTER) {
				imageCenter.x = imageSize.getWidth() / 2;
			}
			else if (this.getImageHorizontalAlignment() == ControlAlignment.FAR) {
				imageCenter.x = imageSize.getWidth();
			}
			if (this.getImageVerticalAlignment() == ControlAlignment.CENTER) {
				imageCenter.y = imageSize.getHeight() / 2;
			}
			else if (this.getImageVerticalAlignment() == ControlAlignment.FAR) {
				imageCenter.y = imageSize.getHeight();
			}
		}
		
		return this.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, imageCenter);
	}
	
	/** 
	 Gets the vertical system DPI (dots per inch). 
	 @return The vertical system DPI.
	*/
	public int getScreenDpiY() {
		return imageBox.getScreenDpiY();
	}
	
	/**
	 * The listener is removed before stop, so work events raised while stopping are not routed to
	 * this viewer.
	 */
	private void detachInteractiveMode(ImageViewerInteractiveMode mode) {
		if (mode != null) {
			mode.removeImageViewerInteractiveModeListener(interactiveModeListener);
			mode.stop(this);
		}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth  = 0;
        int maxHeight = 0;

        // GONE children are skipped. The control wraps the largest child plus padding, within the
        // parent's spec.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View view = getChildAt(i);
            
            if (view.getVisibility() != View.GONE)
            {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
            }
        }
        
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Report our final dimensions.
        setMeasuredDimension(
        		resolveSize(maxWidth, widthMeasureSpec), 
	            resolveSize(maxHeight, heightMeasureSpec));

        // the pan layout fills the control, as its MATCH_PARENT asks, also when the control wraps its content
        panLayout.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }
	
	/** 
	 Sets the image to display in the control from a bitmap and a size.
	 @param bitmapImage The Bitmap representing the image to be displayed in the control.
	 @param size The size of the image, in pixels.
	*/
	void setImageBitmap(Bitmap bitmapImage, LeadSizeF size){
		if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		this.resetScrollOffset();
		imageBox.setImageBitmap(bitmapImage, size);
		refreshLayout();
		panLayout.correctScroll();
	}
	
	/**
	 Adds an image draw event handler to the control.
	 @param imageDrawListener The event handler to add.
	*/	
	public void addImageDrawListener(ImageDrawListener imageDrawListener){
		// Registering a draw listener throws when BASIC support is locked. Removing one does not
		// check the lock.
		if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		if (!this.imageDrawListeners.contains(imageDrawListener)) {
			this.imageDrawListeners.add(imageDrawListener);
		}
	}

	/**
	 Sets the DPI to use in the y-axis to measure the image, in pixels per logical inch.
	 @param imageDpiY The image's DPI in the Y-axis.
	 @see `screenDpiX`
	 @see `screenDpiY`
	 @see `imageDpiX`
	 @see `setUseDpi(bool)`
	 @see `EnableDpiCorrection`
	 @see `aspectRatioCorrection`
	*/
	public void setImageDpiY(int imageDpiY) {
		imageBox.setImageDpiY(imageDpiY);
		refreshLayout();
	}
	
	/**
	 * Offset of the image inside the control. When the image is narrower or shorter than the
	 * control, it is shifted by the alignment, and the pan layout scroll is then subtracted. For
	 * example, with a control 1000 wide, an image 600 wide and CENTER, offsetX is 200, or 400 for
	 * FAR. With a scroll of 50 it becomes 150 or 350.
	 */
	private Point getImageOffset() {
		int offsetX = 0;
		int offsetY = 0;
		
		// Uses strict less-than, matching updateImageGravity, which pins the image to the left
		// once it is at least as wide as the control.
		if ((imageBox.getMinimumWidth() < getWidth()) && (imageHorizontalAlignment != ControlAlignment.NEAR)) {
			if (imageHorizontalAlignment == ControlAlignment.CENTER) {
				offsetX = (getWidth() - imageBox.getMinimumWidth()) / 2;
			}
			else {
				offsetX = getWidth() - imageBox.getMinimumWidth();
			}
		}
		
		if ((imageBox.getMinimumHeight() < getHeight()) && (imageVerticalAlignment != ControlAlignment.NEAR)) {
			if (imageVerticalAlignment == ControlAlignment.CENTER) {
				offsetY = (getHeight() - imageBox.getMinimumHeight()) / 2;
			}
			else {
				offsetY = getHeight() - imageBox.getMinimumHeight();
			}
		}
		
		Point scrollOffset = getScrollOffset();
		offsetX -= scrollOffset.x;
		offsetY -= scrollOffset.y;
		
		return new Point(offsetX, offsetY);
	}
	
	/**
	 Sets whether the image is reversed.
	 @param reverse Whether the image is reversed.
	*/
	public void setReverse(boolean reverse) {
		imageBox.setReverse(reverse);
	}
	
	/**
	 * The viewer draw listeners run twice: before the children, so their output sits under the
	 * image, and after them, so it sits on top. Each pass restores to the saved count, so a
	 * listener's transforms or clips never reach the children or the next pass.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// First draw the viewer
		int count = canvas.getSaveCount();
		canvas.save();
		ImageViewerDrawEvent e = new ImageViewerDrawEvent(this, canvas);
		onPreDrawViewer(e);
		canvas.restoreToCount(count);
		
		// Now let the views get drawn
		super.dispatchDraw(canvas);

		// Last, draw the viewer again
		count = canvas.getSaveCount();
		canvas.save();
		e = new ImageViewerDrawEvent(this, canvas);
		onPostDrawViewer(e);
		canvas.restoreToCount(count);
	}
	

	/**
	 Gets the aspect ratio correction factor that is used when rendering the image.
	 @return The aspect ratio correction factor.
	*/
	public float getAspectRatioCorrection() {
		return imageBox.getAspectRatioCorrection();
	}
	
	/**
	 Sets the image viewer properties that should be reset when a new image is loaded in the viewer.
	 @param value A bitmask value representing the image viewer properties that should be reset when a new image is loaded in the viewer.
	*/
	public void setNewImageResetOptions(int value) {
		this.imageBox.setNewImageResetOptions(value);
	}
	
    public int getNewImageResetOptions() {
		return this.imageBox.getNewImageResetOptions();
	}
	
	/** 
	 Gets the processing working interactive mode 
	 @return The processing working interactive mode
	*/
	public ImageViewerInteractiveMode getWorkingInteractiveMode() {
		return workingInteractiveMode;
	}
	
	/** 
	 Converts a rectangle from one coordinate type to another. If sourceType and destType are equal, no conversion is performed. 
	 @param sourceType The starting coordinate type.
	 @param destType The target coordinate type.
	 @param rect The rectangle to be converted.
	 @return The converted rectangle.
	*/
	public RectF convertRect(CoordinateType sourceType,
			CoordinateType destType, RectF rect) {
				
				// A null rectangle becomes a new empty one. An empty rectangle is returned as the
				// same instance, not a copy.
				if(rect == null) {
					rect = new RectF();
				}
				
				if(rect.isEmpty()) {
					return rect;
				} else if (sourceType == destType) {
					return new RectF(rect);
				}
				
				// Only the top-left and bottom-right corners are mapped through convertPoint.
				PointF topLeft = new PointF(rect.left, rect.top);
				PointF bottomRight = new PointF(rect.right, rect.bottom);
				
				topLeft = this.convertPoint(sourceType, destType, topLeft);
				bottomRight = this.convertPoint(sourceType, destType, bottomRight);
				
				return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
			}
	
    public boolean getResizeOnRotate() {
		return this.imageBox.getResizeOnRotate();
	}
	
	/**
	 Sets a value indicating whether the image will be resized if its transformations are changed.
	 @param resize True if the image will be resized when transformations are changed; false if it will not be resized.
	*/
	public void setResizeOnRotate(boolean resize) {
		this.imageBox.setResizeOnRotate(resize);
	}
	
	/**
	 Sets the size mode of the image on the ImageViewer control.
	 @param mode The size mode to apply.
	*/
	public void setSizeMode(ImageViewerSizeMode mode) {
		this.imageBox.setSizeMode(mode);
		this.refreshLayout();
	}
	
	/** 
	 Removes a property changed event handler from the control. 
	 @param propertyChangedListener The event handler to remove.
	*/	
	public void removePropertyChangedListener(PropertyChangeListener propertyChangedListener) {
		propertyChangeSupport.removePropertyChangeListener(propertyChangedListener);
	}
	
	public ImageViewer(Context context) {
		this(context, null);
	}

	@Override
    public String toString() {
		return "ImageViewer";
	}
	
	/**
	 * The touch mode is restarted only if it is running, idle and asks for a restart on image
	 * change. This happens before the bitmap listeners are notified.
	 */
	public void onImageBitmapChanged(LeadEvent e) {
		ImageViewerInteractiveMode mode = getTouchInteractiveMode();
		if (mode != null && mode.isStarted() && !mode.isWorking() && mode.getInternalRestartOnImageChange()) {
			mode.stop(this);
			mode.start(this);
		}
		
		// Listeners are iterated with for-each, so adding or removing a listener of the same kind
		// while being notified throws ConcurrentModificationException.
		for (ImageBitmapChangedListener listener : imageBitmapChangedListeners) {
			listener.onImageBitmapChanged(e);
		}
	}
	
	/**
	 * A scrollbar is shown only in AUTO mode and only when the image exceeds the control along
	 * that axis. Each content view is sized to the image's minimum size, so the native scroll
	 * range equals the image overflow.
	 */
	private void updateScrollBars() {
		if ((imageBox.getMinimumHeight() > getHeight()) && (scrollMode == ImageViewerScrollMode.AUTO)) {
			verticalScrollView.setVisibility(VISIBLE);
		}
		else {
			verticalScrollView.setVisibility(INVISIBLE);
		}
		if ((imageBox.getMinimumWidth() > getWidth()) && (scrollMode == ImageViewerScrollMode.AUTO)) {
			horizontalScrollView.setVisibility(VISIBLE);
		}
		else {
			horizontalScrollView.setVisibility(INVISIBLE);
		}
		
		verticalScrollContent.setMinimumWidth(panLayout.getWidth());
		verticalScrollContent.setMinimumHeight(imageBox.getMinimumHeight());
		verticalScrollContent.requestLayout();
		
		horizontalScrollContent.setMinimumWidth(imageBox.getMinimumWidth());
		horizontalScrollContent.setMinimumHeight(panLayout.getHeight());
		horizontalScrollContent.requestLayout();
		
		if(scrollMode == ImageViewerScrollMode.AUTO) {
			panLayout.setRestrictScroll(true);
			imageBox.setRestrictScroll(true);
		} else if(scrollMode == ImageViewerScrollMode.HIDDEN) {
			panLayout.setRestrictScroll(restrictHiddenScrollMode);
			// DISABLED falls through both branches, so the restrict-scroll flags keep whatever
			// AUTO or HIDDEN last set.
			imageBox.setRestrictScroll(restrictHiddenScrollMode);			
		}
	}
	
	/**
	 Sets the image to display in the control to the specified image.
	 @param bitmapImage The image for this property.
	*/
	public void setImageBitmap(Bitmap bitmapImage) {
		if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		// Specialize new image reset behavior
		this.resetScrollOffset();
		
		imageBox.setImageBitmap(bitmapImage);
		refreshLayout();
		panLayout.correctScroll();
	}
	
	/**
	 Gets whether the image is flipped.
	 @return Whether the image is flipped.
	*/
	public boolean getFlip() {
		return imageBox.getFlip();
	}
	
	/**
	 Sets the aspect ratio correction factor used when rendering the image. This should be a value greater than 0.
	 @param value The aspect ratio correction factor.
	 @see `AspectRatioCorrection`
	 @see `ImageDpiX`
	 @see `ImageDpiY`
	 @see `UseDpi`
	*/
	public void setAspectRatioCorrection(float value) {
		// Only strictly positive factors are accepted.
		if(value <= 0) {
			throw new IllegalArgumentException("'AspectRatioCorrection' must a value greater than 0");
		}
		
		imageBox.setAspectRatioCorrection(value);
		refreshLayout();
	}

	protected void onPreDrawImage(ImageViewerDrawEvent e){
		for (ImageDrawListener listener : imageDrawListeners) {
			listener.preDraw(e);
		}	
	}
	
	/**
	 * The service listens while either the touch or the pinch mode is set. interactiveService must
	 * not be null here.
	 */
	private void updateInteractiveServiceListening() {
		boolean mustListen = false;
		
		if (touchInteractiveMode != null) {
			mustListen = true;
		}
		
		if (!mustListen && pinchInteractiveMode != null) {
			mustListen = true;
		}
		
		if (mustListen && !interactiveService.isListening()) {
			interactiveService.startListening();
		}
		else if (!mustListen && interactiveService.isListening()) {
			interactiveService.stopListening();
		}
	}
	
	/**
	 Gets or sets the image vertical alignment which will be applied when image smaller than the control's size.
	 The image vertical alignment which will be applied when image smaller than the control's size.
	 The default value is Center.
	*/
	public void setImageVerticalAlignment(ControlAlignment value) {
		if (imageVerticalAlignment != value) {
			ControlAlignment oldValue = imageVerticalAlignment;
			imageVerticalAlignment = value;
			onPropertyChanged(verticalAlignmentProperty, oldValue, value);
			updateImageGravity();
			
			// Invalidate the matrix
			onTransformChanged(LeadEvent.getEmpty(this));
			
			panLayout.invalidate();
			invalidate();
		}
	}
	
	/**
	 Converts a point from one coordinate type to another. If sourceType and destType are equal, no conversion is performed.
	 @param sourceType The starting coordinate type.
	 @param destType The target coordinate type.
	 @param value The point to be converted.
	 @return The converted point.
	*/
	public PointF convertPoint(CoordinateType sourceType, CoordinateType destType, PointF value)
	{
		// A null value is treated as the origin (0, 0). The result is always a new PointF, never
		// the caller's object.
		PointF result = new PointF(0, 0);
		
		if(value != null) {
			result = new PointF(value.x, value.y);
		}
		
		if (sourceType == destType) {
			return result;
		}
		
		// Control to image uses the inverse transform. If the matrix cannot be inverted,
		// Matrix.invert leaves inverseMatrix unchanged, so the point comes back as
		// identity-mapped.
		if (sourceType == CoordinateType.CONTROL) // from control coordinates
		{
			Matrix inverseMatrix = new Matrix();
			Matrix matrix = this.getTransform();
			matrix.invert(inverseMatrix);
			
			float[] values = new float[] { result.x, result.y };
			inverseMatrix.mapPoints(values);
			
			result.x = values[0];
			result.y = values[1];
			return result;
		}
		else if (sourceType == CoordinateType.IMAGE) // from image coordinates
		{
			Matrix matrix = this.getTransform();
			float[] values = new float[] { result.x, result.y };
			matrix.mapPoints(values);
			
			result.x = values[0];
			result.y = values[1];
			return result;
		}
		
		return new PointF(value.x, value.y);
	}
	
	/**
	 Sets whether the image is flipped.
	 @param value Whether the image is flipped.
	*/
	public void setFlip(boolean value){
		imageBox.setFlip(value);
	}
	
	/**
	 Sets the horizontal system DPI (dots per inch).
	 @param dpi The horizontal system DPI.
	*/
	public void setScreenDpiX(int dpi) {
		imageBox.setScreenDpiX(dpi);
		refreshLayout();
	}
	
	/**
	 * An image at least as large as the control along an axis is pinned to TOP or LEFT, so
	 * scrolling starts at its edge. The alignment only applies when the image is smaller.
	 */
	private void updateImageGravity() {
		int gravity = 0;
		
		if (imageBox.getMinimumHeight() >= getHeight()) {
			gravity = Gravity.TOP;
		}
		else {
			switch (imageVerticalAlignment) {
			case NEAR:
				gravity = Gravity.TOP;
				break;
			case CENTER:
				gravity = Gravity.CENTER_VERTICAL;
				break;
			case FAR:
				gravity = Gravity.BOTTOM;
				break;
			default:
				break;
			}
		}
		
		if (imageBox.getMinimumWidth() >= getWidth()) {
			gravity |= Gravity.LEFT;
		}
		else {
			switch (imageHorizontalAlignment) {
			case NEAR:
				gravity |= Gravity.LEFT;
				break;
			case CENTER:
				gravity |= Gravity.CENTER_HORIZONTAL;
				break;
			case FAR:
				gravity |= Gravity.RIGHT;
				break;
			default:
				break;
			}
		}
		
		panLayout.setGravity(gravity);
	}
	
	/**
	 Gets whether the image is reversed.
	 @return Whether the image is reversed.
	*/
	public boolean getReverse() {
		return imageBox.getReverse();
	}	

	private void loadAttributes(Context context, AttributeSet attrs) {
		// Each attribute defaults to the current value, so a missing attribute keeps today's
		// value. The setter still runs and still refreshes the layout.
		if (attrs == null) {
			return;
		}
		
		String androidPackage = "http://schemas.android.com/apk/res/";
		String appPackage = androidPackage + context.getPackageName();
		
		this.setNewImageResetOptions(attrs.getAttributeIntValue(appPackage, "imageviewer_newImageResetOptions", this.getNewImageResetOptions()));
		this.setScrollMode(ImageViewerScrollMode.forValue(attrs.getAttributeIntValue(appPackage, "imageviewer_scrollMode", this.getScrollMode().getValue())));
		this.setSizeMode(ImageViewerSizeMode.forValue(attrs.getAttributeIntValue(appPackage, "imageviewer_sizeMode", this.getSizeMode().getValue())));
		this.setImageHorizontalAlignment(ControlAlignment.forValue(attrs.getAttributeIntValue(appPackage, "imageviewer_horizontalAlignment", this.getImageHorizontalAlignment().getValue())));
		this.setImageVerticalAlignment(ControlAlignment.forValue(attrs.getAttributeIntValue(appPackage, "imageviewer_verticalAlignment", this.getImageVerticalAlignment().getValue())));
		this.setScreenDpiX(attrs.getAttributeIntValue(appPackage, "imageviewer_screenDpiX", this.getScreenDpiX()));
		this.setScreenDpiY(attrs.getAttributeIntValue(appPackage, "imageviewer_screenDpiY", this.getScreenDpiY()));
		this.setImageDpiX(attrs.getAttributeIntValue(appPackage, "imageviewer_imageDpiX", this.getImageDpiX()));
		this.setImageDpiY(attrs.getAttributeIntValue(appPackage, "imageviewer_imageDpiY", this.getImageDpiY()));
		this.setRotateAngle(attrs.getAttributeFloatValue(appPackage, "imageviewer_rotateAngle", this.getRotateAngle()));
		// An attribute outside 0.001–1000 makes setScaleFactor throw, and a value of 0 or less
		// makes setAspectRatioCorrection throw, both from inside the constructor.
		this.setScaleFactor(attrs.getAttributeFloatValue(appPackage, "imageviewer_scaleFactor", this.getScaleFactor()));
		this.setAspectRatioCorrection(attrs.getAttributeFloatValue(appPackage, "imageviewer_aspectRatioCorrection", this.getAspectRatioCorrection()));
		boolean enableOwnerDraw = attrs.getAttributeBooleanValue(appPackage, "imageviewer_enableOwnerDraw", this.getEnableOwnerDraw());
		// setEnableOwnerDraw throws when BASIC support is locked, so it is only called when the
		// attribute actually changes the value.
		if(enableOwnerDraw != this.getEnableOwnerDraw()) {
			this.setEnableOwnerDraw(enableOwnerDraw);
		}
		this.setFlip(attrs.getAttributeBooleanValue(appPackage, "imageviewer_flip", this.getFlip()));
		this.setReverse(attrs.getAttributeBooleanValue(appPackage, "imageviewer_reverse", this.getReverse()));
		this.setResizeOnRotate(attrs.getAttributeBooleanValue(appPackage, "imageviewer_resizeOnRotate", this.getResizeOnRotate()));
		this.setRestrictHiddenScrollMode(attrs.getAttributeBooleanValue(appPackage, "imageviewer_restrictHiddenScrollMode", this.getRestrictHiddenScrollMode()));
		this.setUseDpi(attrs.getAttributeBooleanValue(appPackage, "imageviewer_useDpi", this.getUseDpi()));
		this.setEnableDpiCorrection(attrs.getAttributeBooleanValue(appPackage, "imageviewer_enableDpiCorrection", this.getEnableDpiCorrection()));
		
		// -1 marks the attribute as absent. BitmapFactory.decodeResource returns null if the
		// resource cannot be decoded.
		int imageDrawableResourceId = attrs.getAttributeResourceValue(appPackage, "imageviewer_imageBitmap", -1);
		if(imageDrawableResourceId != -1) {
			Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(), imageDrawableResourceId);
			// Goes to the image box directly, so this viewer's scroll reset, layout refresh and
			// scroll correction do not run here.
			imageBox.setImageBitmap(imageBitmap);
		}
	}
	
	/** 
	 Adds a working interactive mode changed event handler to the control. 
	 @param workingInteractiveModeChangedListener The event handler to add.
	*/
	public void addWorkingInteractiveModeChangedListener(WorkingInteractiveModeChangedListener workingInteractiveModeChangedListener) {
		if (!this.workingInteractiveModeChangedListeners.contains(workingInteractiveModeChangedListener)) {
			this.workingInteractiveModeChangedListeners.add(workingInteractiveModeChangedListener);
		}
	}
	
	/** 
	 Adds a draw event handler to the control. 
	 @param imageViewerDrawListener The event handler to add.
	*/
	public void addImageViewerDrawListener(ImageViewerDrawListener imageViewerDrawListener) {
		if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		if (!this.imageViewerDrawListeners.contains(imageViewerDrawListener)) {
			this.imageViewerDrawListeners.add(imageViewerDrawListener);
		}
	}
	
	/**
	 Centers the image at the specified point.
	 @param point The point to be centered on.
	*/	
	public void centerAtPoint(PointF point) {
		// The point is in control coordinates and is scrolled to the control's center. For
		// example, in an 800x600 control, point (500, 400) scrolls by (100, 100). Fractions are
		// truncated toward zero.
		if (!hasImage()) {
			return;
		}
		
		float xPosition = this.getWidth() / 2.0f;
		float yPosition = this.getHeight() / 2.0f;
		
		Point offset = new Point(
				(int) (point.x - xPosition),
				(int) (point.y - yPosition)
				);
		
		this.scrollBy(offset);
	}
	
	/** 
	 Sets the zoom factor to apply to the image on the ImageViewer control. 
	 @param value The zoom factor, which should be between 0.001 and 1000.
	 @see `ScaleFactor`
	 @see `ImageViewerSizeMode`
	*/	
	public void setScaleFactor(float value) {
		// Values of 0 or less are rejected first. Then anything outside 0.001–1000 throws.
		if(value <= 0) {
			throw new IllegalArgumentException("'ScaleFactor' must a value greater than 0");
		}
		
		if((value < MINIMUM_SCALE_FACTOR) || (value > MAXIMUM_SCALE_FACTOR)) {
			throw new IllegalArgumentException("'ScaleFactor' must a value between 0.001 and 1000");
		}
		
		imageBox.setScaleFactor(value);
		refreshLayout();
	}
	
	/** 
	 Removes a working interactive mode changed event handler from the control. 
	 @param workingInteractiveModeChangedListener The event handler to remove.
	*/	
	public void removeWorkingInteractiveModeChangedListener(WorkingInteractiveModeChangedListener workingInteractiveModeChangedListener) {
		if (this.workingInteractiveModeChangedListeners.contains(workingInteractiveModeChangedListener)) {
			this.workingInteractiveModeChangedListeners.remove(workingInteractiveModeChangedListener);
		}
	}
	
	/** 
	 Removes a scroll changed event handler from the control. 
	 @param scrollChangedListener The event handler to remove.
	*/	
	public void removeScrollChangedListener(ScrollChangedListener scrollChangedListener) {
		if (this.scrollChangedListeners.contains(scrollChangedListener)) {
			this.scrollChangedListeners.remove(scrollChangedListener);
		}
	}
	
	/** 
	 Gets the horizontal system DPI (dots per inch). 
	 @return The horizontal system DPI.
	*/	
	public int getScreenDpiX() {
		return imageBox.getScreenDpiX();
	}
	
	/**
	 * Must run before loadAttributes, whose setters fire property changes under these names.
	 */
	private void initValues(){
		horizontalAlignmentProperty = "ImageHorizontalAlignment";
		verticalAlignmentProperty = "ImageVerticalAlignment";
		interactiveServiceProperty = "InteractiveService";
		restrictHiddenScrollModeProperty = "RestrictHiddenScrollMode";
	}
	
	private final String scrollModeProperty = "ScrollMode";
	private String horizontalAlignmentProperty;
	private String verticalAlignmentProperty;
	private String interactiveServiceProperty;
	private String restrictHiddenScrollModeProperty;
	
	/** The minimum scale factor. */
	public static final float MINIMUM_SCALE_FACTOR = 0.001F;
	
	/** The maximum scale factor. */
	public static final float MAXIMUM_SCALE_FACTOR = 1000.0f;
	
	private ImageBox imageBox;
	
	private PanLayout panLayout;
	
	private ScrollView verticalScrollView;
	private HorizontalScrollView horizontalScrollView;
	
	private View verticalScrollContent;
	private View horizontalScrollContent;
	
	private boolean restrictHiddenScrollMode;
	
	/** The property change event manager for the control. */
	private PropertyChangeSupport propertyChangeSupport;
	
	/** The image bitmap changed listeners. */
	private ArrayList<ImageBitmapChangedListener> imageBitmapChangedListeners;
	
	/** The transform changed listeners. */
	private ArrayList<TransformChangedListener> transformChangedListeners;
	
	/** The image draw listeners. */
	private ArrayList<ImageDrawListener> imageDrawListeners;
	
	/** The working interactive mode changed listeners. */
	private ArrayList<WorkingInteractiveModeChangedListener> workingInteractiveModeChangedListeners;
	
	/** The scroll changed listeners. */
	private ArrayList<ScrollChangedListener> scrollChangedListeners;
	
	/** The interactive mode listener. */
	private ImageViewerInteractiveModeListener interactiveModeListener;
	
	/** The scroll mode. */
	private ImageViewerScrollMode scrollMode;
	
	/** The image viewer draw listeners. */
	private ArrayList<ImageViewerDrawListener> imageViewerDrawListeners;
	
	/** The touch interactive mode. */
	private ImageViewerInteractiveMode touchInteractiveMode;
	
	/** The pinch interactive mode. */
	private ImageViewerInteractiveMode pinchInteractiveMode;
	
	/** The working interactive mode. */
	private ImageViewerInteractiveMode workingInteractiveMode;
	
	/** The interactive service. */
	private InteractiveService interactiveService;
	
	/** The current image horizontal alignment. */
	private ControlAlignment imageHorizontalAlignment;
	
	/** The current image vertical alignment. */
	private ControlAlignment imageVerticalAlignment;
	
	private void initializeComponents(AttributeSet attrs) {
		// The property support and the bitmap and transform listener lists are created before the
		// ImageBox. The ImageBox's overridden callbacks forward into them.
		this.propertyChangeSupport = new PropertyChangeSupport(this);
		this.imageBitmapChangedListeners = new ArrayList<ImageBitmapChangedListener>();
		this.transformChangedListeners = new ArrayList<TransformChangedListener>();
		this.imageDrawListeners = new ArrayList<ImageDrawListener>();
		this.workingInteractiveModeChangedListeners = new ArrayList<WorkingInteractiveModeChangedListener>();
		
		this.scrollMode = ImageViewerScrollMode.AUTO;
		
		this.imageBox = new ImageBox(getContext(), attrs) {
			@Override
			protected void onImageBitmapChanged() {
				ImageViewer.this.onImageBitmapChanged(LeadEvent.getEmpty(ImageViewer.this));
			}
			
			@Override
			protected void onTransformChanged() {
				ImageViewer.this.onTransformChanged(LeadEvent.getEmpty(ImageViewer.this));
			}
			
			@Override
			protected void onPropertyChanged(String propertyName, Object oldValue, Object newValue) {
				ImageViewer.this.onPropertyChanged(propertyName, oldValue, newValue);
			}
		};
		
		this.panLayout = new PanLayout(getContext()) {
			@Override
			protected void onPreDrawChild(Canvas canvas) {
				ImageViewerDrawEvent e = new ImageViewerDrawEvent(this, canvas);
				ImageViewer.this.onPreDrawImage(e);
			}
			
			@Override
			protected void onPostDrawChild(Canvas canvas) {
				ImageViewerDrawEvent e = new ImageViewerDrawEvent(this, canvas);
				ImageViewer.this.onPostDrawImage(e);
			}
		};
		
		// Child order matters. The pan layout holding the image box is added first, and the scroll
		// views after it, so the scrollbars draw over the image and are laid out at the same
		// padding origin.
		this.panLayout.addView(imageBox);
		this.addView(panLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.verticalScrollContent = new View(getContext());
		this.verticalScrollContent.setBackgroundColor(Color.TRANSPARENT);
		
		// This scroll view and the horizontal one only display scrollbars. They refuse touch and
		// key input, and their position is set only by setScrollOffset and scrollBy, so they never
		// drift from the pan layout.
		this.verticalScrollView = new ScrollView(getContext()) {
			public boolean onTouchEvent(MotionEvent ev) {
				return false;
			}
			
			public boolean executeKeyEvent(KeyEvent event) {
				return false;
			}
		};
		
		this.verticalScrollView.addView(this.verticalScrollContent);
		this.addView(verticalScrollView);
		
		this.horizontalScrollContent = new View(getContext());
		this.horizontalScrollContent.setBackgroundColor(Color.TRANSPARENT);
		
		this.horizontalScrollView = new HorizontalScrollView(getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return false;
			}
			
			@Override
			public boolean executeKeyEvent(KeyEvent event) {
				return false;
			}
		};
		
		this.horizontalScrollView.addView(this.horizontalScrollContent);
		this.addView(horizontalScrollView);
		
		verticalScrollView.setVisibility(INVISIBLE);
		horizontalScrollView.setVisibility(INVISIBLE);
		
		imageHorizontalAlignment = ControlAlignment.CENTER;
		imageVerticalAlignment = ControlAlignment.CENTER;
		// Needs panLayout, imageBox and both alignments to exist already, so it cannot move above
		// them.
		updateImageGravity();
		
		this.interactiveModeListener = new ImageViewerInteractiveModeListener() {
			
			@Override
			public void workStarted(LeadEvent e) {
				// A work event from a source that is not an interactive mode leaves no working
				// mode recorded.
				workingInteractiveMode = e.getSource() instanceof ImageViewerInteractiveMode ? (ImageViewerInteractiveMode)e.getSource() : null;
				ImageViewer.this.onWorkingInteractiveModeChanged(e);
			}
			
			@Override
			public void workCompleted(LeadEvent e) {
				workingInteractiveMode = null;
				ImageViewer.this.onWorkingInteractiveModeChanged(e);
			}
		};
		
		this.imageViewerDrawListeners = new ArrayList<ImageViewerDrawListener>();
		
		this.scrollChangedListeners = new ArrayList<ScrollChangedListener>();
		
		createInteractiveService();
		restrictHiddenScrollMode = true;
		
		// Use a software layer when the API is available
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Method m = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
				
				m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				// Not important
			}
		}
	}
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    int count = super.getChildCount();
	    
	    // Every visible child is placed at the padding origin with its measured size, so all
	    // children overlap.
	    for (int i = 0; i < count; i++) {
	      View view = getChildAt(i);
	      
	      if (view.getVisibility() != View.GONE) {
	    	  view.layout(
	    			  	getPaddingLeft(), 
	    			  	getPaddingTop(), 
	    			  	getPaddingLeft() + view.getMeasuredWidth(), 
	    			  	getPaddingTop() + view.getMeasuredHeight());
	      }
	    }
	    
	    // The image box has an image but no computed size yet, so it is asked to update during
	    // layout.
	    if (hasImage() && (imageBox.getMinimumWidth() <= 0) && (imageBox.getMinimumHeight() <= 0)) {
	    	imageBox.update();
	    }
	}
	
	/**
	 Removes an image draw event handler from the control.
	 @param imageDrawListener The event handler to remove.
	*/	
	public void removeImageDrawListener(ImageDrawListener imageDrawListener){
		if (this.imageDrawListeners.contains(imageDrawListener)) {
			this.imageDrawListeners.remove(imageDrawListener);
		}
	}
	
	protected void onPostDrawImage(ImageViewerDrawEvent e) {
		for (ImageDrawListener listener : imageDrawListeners) {
			listener.postDraw(e);
		}
	}
	
	private PointF getImageCenter() {
		LeadSizeF size = getImageSize();
		
		// An empty image gives (0, 0).
		if (!size.getIsEmpty()) {
			return new PointF(size.getWidth() / 2, size.getHeight() / 2);
		}
		
		return new PointF();
	}
	
	/** 
	 Gets the interactive service 
	 @return The interactive service
	*/
	public InteractiveService getInteractiveService() {
		return interactiveService;
	}
	
	/** 
	 Sets the scroll mode of the image on the ImageViewer control. The default value is AUTO.
	 @param value The scroll mode of the image on the ImageViewer control.
	 @see `SizeMode`
	 @see `ImageViewerScrollMode`
	*/
	public void setScrollMode(ImageViewerScrollMode value) {
		if (scrollMode != value) {
			ImageViewerScrollMode oldScrollMode = scrollMode;
			scrollMode = value;
			onPropertyChanged(scrollModeProperty, oldScrollMode, value);
			// Coming back to AUTO, the offset is clamped into range again. Going to HIDDEN, it is
			// reset to 0, 0. The property change fires before either of these.
			if ((oldScrollMode == ImageViewerScrollMode.HIDDEN) && (scrollMode == ImageViewerScrollMode.AUTO)) {
				panLayout.correctScroll();
			}
			else if ((oldScrollMode == ImageViewerScrollMode.AUTO) && (scrollMode == ImageViewerScrollMode.HIDDEN)) {
				this.setScrollOffset(new Point(0, 0));
			}
			updateScrollBars();
		}
	}
	
	/**
	 Sets the interactive service.
	 @param value The interactive service.
	*/
	public void setInteractiveService(InteractiveService value) {
		// The services are compared with equals. On a change, both modes are detached and cleared,
		// and the old service stops listening. Modes are not carried over to the new service.
		if (interactiveService == null ? value != null : !interactiveService.equals(value)) {
			if (interactiveService != null) {
				if (touchInteractiveMode != null) {
					detachInteractiveMode(touchInteractiveMode);
					touchInteractiveMode = null;
				}
				if (pinchInteractiveMode != null) {
					detachInteractiveMode(pinchInteractiveMode);
					pinchInteractiveMode = null;
				}
				updateInteractiveServiceListening();
			}
			InteractiveService oldValue = interactiveService;
			interactiveService = value;
			onPropertyChanged(interactiveServiceProperty, oldValue, value);
		}
	}
	
	/**
	 Gets a Matrix which represents the transformation defined by the properties of the control.
	 @return The Matrix which represents the transformation defined by the properties of the control.
	*/
	public Matrix getTransform() {
		return this.getTransform(this.getUseDpi());
	}
	
	/**
	 * Listening is settled first. The mode is started before the listener is added, so only work
	 * begun after start reaches workStarted.
	 */
	private void attachInteractiveMode(ImageViewerInteractiveMode mode) {
		updateInteractiveServiceListening();
		if (mode != null) {
			mode.start(this);
			mode.addImageViewerInteractiveModeListener(interactiveModeListener);
		}
	}

	/** 
	Gets the scaling factor that is currently applied to the image.
	 @return The actual factor by which the image is scaled.
	*/
	public float getCurrentScaleFactor() {
		return imageBox.getCurrentScaleFactor();
	}

	/** 
	 Adds a property changed event handler to the control. 
	 @param propertyChangedListener The event handler to add.
	*/	
	public void addPropertyChangedListener(PropertyChangeListener propertyChangedListener) {
		this.propertyChangeSupport.addPropertyChangeListener(propertyChangedListener);
	}
	
	/** 
	 Sets the current scroll offset of the control. 
	 @param value The new scroll offset, as clipped by the X and Y scroll ranges.
	*/	
	public void setScrollOffset(Point value) {
		// In DISABLED mode offset changes are ignored entirely, including resets requested by
		// other methods.
		if (scrollMode == ImageViewerScrollMode.DISABLED) {
			return;
		}
		
		int oldScrollX = panLayout.getScrollX();
		int oldScrollY = panLayout.getScrollY();
		
		// The pan layout may clamp the requested offset, so the offset is read back. Events fire
		// only when the real offset moved.
		panLayout.scrollTo(value.x, value.y);
		
		int scrollX = panLayout.getScrollX();
		int scrollY = panLayout.getScrollY();
		
		if ((oldScrollX != scrollX) || (oldScrollY != scrollY)) {
			onScrollChanged(LeadEvent.getEmpty(this));
			// The scrollbar views mirror the offset only in AUTO. In HIDDEN mode they are
			// invisible and not kept in sync.
			if (scrollMode == ImageViewerScrollMode.AUTO) {
				verticalScrollView.scrollTo(scrollX, scrollY);
				horizontalScrollView.scrollTo(scrollX, scrollY);
			}
			// The offset feeds getImageOffset and therefore getTransform, so the transform changed
			// event must follow every real scroll change.
			onTransformChanged(LeadEvent.getEmpty(this));
		}
	}
	
	/** 
	 Get the current scroll offset of the control. This is clipped by the X and Y scroll extents.
	 @return The Point representing current scroll offset of the control.
	*/	
	public Point getScrollOffset() {
		return new Point(
				panLayout.getScrollX(), 
				panLayout.getScrollY()
				);
	}
	
	/**
	 Allows multiple changes to be made, and then causes a single refresh when the changes are complete.
	*/
	public void beginUpdate(){
		this.imageBox.beginUpdate();
	}
	
	/**
	 Sets the rotate angle transformation for the image displayed on the ImageViewer control, in degrees.
	*/
	public void setRotateAngle(float angle) {
		imageBox.setRotateAngle(angle);
		refreshLayout();
	}
	
	private void createInteractiveService() {
		this.interactiveService = new InteractiveService(this);
	}
	
	/**
	 Sets the DPI to use in the x-axis to measure the image, in pixels per logical inch.
	 @param dpi The horizontal image DPI.
	*/
	public void setImageDpiX(int dpi) {
		imageBox.setImageDpiX(dpi);
		refreshLayout();
	}
	
	private void refreshLayout() {
		updateImageGravity();
		updateScrollBars();
	}
	
	/**
	 Gets the vertical DPI to use in the y-axis to measure the image, in pixels per logical inch.
	 @return The image's DPI in the Y-axis.
	 @see `ScreenDpiX`
	 @see `ScreenDpiY`
	 @see `ImageDpiX`
	 @see `UseDpi`
	 @see `EnableDpiCorrection`
	 @see `AspectRatioCorrection`
	*/
	public int getImageDpiY() {
		return imageBox.getImageDpiY();
	}
	
	protected void onPropertyChanged(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	/** 
	 Scrolls the control by the offset indicated 
	 @param point The offset to scroll by.
	*/
	public void scrollBy(Point point) {
		if (scrollMode == ImageViewerScrollMode.DISABLED) {
			return;
		}
		
		int oldScrollX = panLayout.getScrollX();
		int oldScrollY = panLayout.getScrollY();
		
		// The point is a relative delta. The same clamping and event rules as setScrollOffset
		// apply.
		panLayout.scrollBy(point.x, point.y);
		
		int scrollX = panLayout.getScrollX();
		int scrollY = panLayout.getScrollY();
		
		if ((oldScrollX != scrollX) || (oldScrollY != scrollY)) {
			onScrollChanged(LeadEvent.getEmpty(this));
			if (scrollMode == ImageViewerScrollMode.AUTO) {
				verticalScrollView.scrollTo(scrollX, scrollY);
				horizontalScrollView.scrollTo(scrollX, scrollY);
			}
			onTransformChanged(LeadEvent.getEmpty(this));
		}
	}
	
	/** 
	 Gets the location of the image within the control. The returned RectF is the image rectangle after being scaled, zoomed, and scrolled. 
	 @param clipToControl True if intersection with the control bounding rectangle is desired.
	 @return The location of the image within the control.
	*/
	public RectF imageControlRectangle(boolean clipToControl) {
		Point imageOffset = getImageOffset();
		
		RectF imageRect = new RectF(
				imageOffset.x, 
				imageOffset.y,
				imageOffset.x + imageBox.getMinimumWidth(),
				imageOffset.y + imageBox.getMinimumHeight());
		
		// RectF.intersect leaves the rectangle unchanged when there is no overlap, so an image
		// scrolled fully out of view comes back unclipped.
		if (!imageRect.isEmpty() && clipToControl) {
			imageRect.intersect(0, 0, this.getWidth(), this.getHeight());
		}
		
		return imageRect;
	}
	
	/** 
	 Removes an draw event handler from the control. 
	 @param imageViewerDrawListener The event handler to remove.
	*/
	public void removeImageViewerDrawListener(ImageViewerDrawListener imageViewerDrawListener) {
		if (this.imageViewerDrawListeners.contains(imageViewerDrawListener)) {
			this.imageViewerDrawListeners.remove(imageViewerDrawListener);
		}
	}
	
	/** 
	Gets the x scaling factor that is applied to the image.
	 @return The actual factor by which the image is scaled in the X direction.
	*/
	public float getCurrentXScaleFactor() {
		return imageBox.getCurrentXScaleFactor();
	}


	protected void onPreDrawViewer(ImageViewerDrawEvent e) {
		for (ImageViewerDrawListener listener : imageViewerDrawListeners) {
			listener.preDraw(e);
		}
	}
	
	protected void onPostDrawViewer(ImageViewerDrawEvent e) {
		for (ImageViewerDrawListener listener : imageViewerDrawListeners) {
			listener.postDraw(e);
		}
	}
	
	/** 
	 Gets the scroll range in the control. 
	 @return The scroll range in the control.
	*/
	public LeadSize getScrollRange(){
		
		// Overflow of the image over the control, floored at 0. For example, an image 1200 wide in
		// a control 800 wide gives xRange 400, and an image 600 wide gives 0.
		int xRange = imageBox.getMinimumWidth() - getWidth();	
		int yRange = imageBox.getMinimumHeight() - getHeight();

		if( yRange < 0) {
			yRange = 0;
		}
		
		if(xRange < 0 ) {
			xRange = 0;
		}
		
		return new LeadSize(xRange, yRange);
	}
	
	@Override
    public void invalidate() {
		super.invalidate();
	}
	
	/**
	 Sets the vertical system DPI (dots per inch).
	 @param dpi The vertical system DPI.
	*/
	public void setScreenDpiY(int dpi){
		imageBox.setScreenDpiY(dpi);
		refreshLayout();
	}
	
	/** 
	 Sets the touch interactive mode.
	 @param interactiveMode The touch interactive mode.
	*/
	public void setTouchInteractiveMode(ImageViewerInteractiveMode interactiveMode) {
		 if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		// Clearing the mode when no service exists is a silent no-op. Setting one without a
		// service throws.
		if (touchInteractiveMode == null && interactiveService == null) {
		    return;
		}
		
		if (interactiveService == null) {
		    throw new RuntimeException("Cannot set an interactive mode while InteractiveService is null");
		}
		
		if (touchInteractiveMode != interactiveMode) {
		    // Listening is stopped before the swap. attachInteractiveMode restarts it when either
		    // mode is still set.
		    interactiveService.stopListening();
		    detachInteractiveMode(touchInteractiveMode);
		    touchInteractiveMode = interactiveMode;
		    attachInteractiveMode(touchInteractiveMode);
		}
	}

	/**
	 Gets the zoom ratio to apply to the ImageViewer control.
	 @return The zoom ratio to apply to the ImageViewer control.
	*/	
	public float getScaleFactor() {
		return imageBox.getScaleFactor();
	}
	
	/**
	 Sets the paint flags to apply to the image on the ImageViewer control.
	 @param value The paint flags to apply to the image on the ImageViewer control.
	*/
	public void setPaintFlags(int value) {
		this.imageBox.setPaintFlags(value);
	}
	
	/** 
	 Gets the y scaling factor that is applied to the image 
	 @return The actual factor by which the image is scaled in the Y direction.
	*/	
	public float getCurrentYScaleFactor() {
		return imageBox.getCurrentYScaleFactor();
	}
	
	public ImageViewer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Order is required. initValues sets the property names that the setters in loadAttributes
	 * fire with, and initializeComponents builds imageBox and panLayout, which those setters use.
	 */
	public ImageViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initValues();
		initializeComponents(attrs);
		loadAttributes(context, attrs);
	}
	
	/**
	 Sets the zoom ratio and the size mode of the image displayed on the ImageViewer control. 
	 @param sizeMode The size mode to be applied to the control.
	 @param scaleFactor The new value of the zoom ratio for the image on the control.
	 @param origin The control location that will be used as reference for the zoom action.
	 @see `ScaleFactor`
	 @see `ImageViewerSizeMode`
	*/
	public void zoom(ImageViewerSizeMode sizeMode, float scaleFactor, PointF origin){
		// Out-of-range factors are clamped here, whereas setScaleFactor throws on them.
		scaleFactor = Math.max(MINIMUM_SCALE_FACTOR, Math.min(MAXIMUM_SCALE_FACTOR, scaleFactor));

		this.beginUpdate();
		try {
			if (sizeMode == ImageViewerSizeMode.NONE) {
				// A null origin zooms around the control's top-left corner.
				if (origin == null) {
					origin = new PointF();
				}
				
				boolean zoomingAroundCenter = false;
				// The image point under the origin is captured before the scale changes.
				// Afterwards the view scrolls by how far it moved, keeping it under the origin.
				// For example, origin (100, 100) landing at (250, 180) scrolls by (150, 80).
				PointF imageZoomOrigin = this.convertPoint(CoordinateType.CONTROL, CoordinateType.IMAGE, origin);
				ImageViewerSizeMode currentZoomMode = this.getSizeMode();
				
				if ((currentZoomMode == ImageViewerSizeMode.FIT_WIDTH || 
						currentZoomMode == ImageViewerSizeMode.ACTUAL_SIZE || 
						currentZoomMode == ImageViewerSizeMode.FIT ||
						currentZoomMode == ImageViewerSizeMode.FIT_HEIGHT || 
						currentZoomMode == ImageViewerSizeMode.FIT_ALWAYS)) {
					this.setSizeMode(ImageViewerSizeMode.NONE);
				}
				
				this.setScaleFactor(scaleFactor);
				
				if (!zoomingAroundCenter) {
					// Keep the image point under the origin at the same control position
					PointF zoomOrigin = this.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, imageZoomOrigin);
					this.scrollBy(new Point((int)(zoomOrigin.x - origin.x), (int)(zoomOrigin.y - origin.y)));
				}
			}
			else {
				// In a fit mode, the scale is set first, then the mode, and the scroll always
				// returns to 0, 0.
				this.setScaleFactor(scaleFactor);
				this.setSizeMode(sizeMode);
				this.setScrollOffset(new Point(0, 0));
			}
		}
		finally {
			this.endUpdate();
		}
	}
	
	/** 
	 Returns the current transformation matrix that controls image behavior. 
	 @return The current transformation matrix.
	*/
	public Matrix getTransform(boolean applyDpiAdjustments) {
		 // The image box transform is post-translated by the alignment and scroll offset, so every
		 // control/image conversion in this class goes through the same matrix. Anything that
		 // changes the offset must raise a transform changed event.
		 final Point imageOffset = getImageOffset();
		 Matrix result = imageBox.getTransform(applyDpiAdjustments);
		 
		 result.postTranslate(imageOffset.x, imageOffset.y);
		 
		 return result;
	}
	
	/** 
	 Gets the rotate angle transformation for the image displayed on the ImageViewer control. 
	 @return The rotate angle transformation for the image displayed on the ImageViewer control, in degrees.
	*/
	public float getRotateAngle() {
		return imageBox.getRotateAngle();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Gravity and scrollbar visibility depend on the control size, so they are recomputed on
		// each resize.
		refreshLayout();

		if (interactiveService != null) {
		    interactiveService.onSizeChanged(LeadEvent.getEmpty(this));
		}
	}
	
	/**
	 True if scrolling will be restricted if the scroll mode is ImageViewerScrollMode.HIDDEN and false if not. The default is `true`.
	 If set to true, scrolling will be restricted if the scroll mode is ImageViewerScrollMode.HIDDEN; the data displayed will remain within the correct area of the image.
	 If set to false, scrolling is not restricted if the scroll mode is ImageViewerScrollMode.HIDDEN. As a result, the image or part of the image may easily be left out of the control view.
	*/
	public boolean getRestrictHiddenScrollMode() {
		return restrictHiddenScrollMode;
	}
	
	public boolean canUpdate() {
		return this.imageBox.canUpdate();
	}
	
	/** 
	 Gets the size mode of the image on the ImageViewer control.
	 @return The size mode of the image in the ImageViewer control.
	*/
	public ImageViewerSizeMode getSizeMode() {
		return this.imageBox.getSizeMode();
	}
	/**
	 * This overrides View.scrollBy, so the standard scroll call pans the image through the same
	 * clamping and events as scrollBy(Point).
	 */
	public void scrollBy(int x, int y) {
		this.scrollBy(new Point(x, y));
	}
	public int getPaintFlags() {
		return this.imageBox.getPaintFlags();
	}
	public PointF getImageControlCenter() {
		return this.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, this.getImageCenter());
	}
	
	/**
	 Ends the update process and causes a refresh.
	*/
	public void endUpdate() {
		this.imageBox.endUpdate();
	}
	
	/** 
	 Gets the processing touch interactive mode 
	 @return The processing touch interactive mode
	*/
	public ImageViewerInteractiveMode getTouchInteractiveMode() {
		return touchInteractiveMode;
	}
	
	public boolean hasImage() {
		return imageBox.hasImage();
	}
	
	public void setColorFilter(ColorFilter value) {
		imageBox.setColorFilter(value);
	}
	
	/**
	 Gets or sets the image horizontal alignment which will be applied when image smaller than the control's size. The default is CENTER.
	 The ControlAlignment which applies to a smaller-than-normal image.
	*/
	public ControlAlignment getImageHorizontalAlignment() {
		return imageHorizontalAlignment;
	}
	
	/**
	 Enables or disables owner draw of the image.
	 @param enable Sets the enable owner draw state
	*/
	public void setEnableOwnerDraw(boolean enable) {
		if(RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		imageBox.setEnableOwnerDraw(enable);
	}
	
	/**
	 Indicates whether DPI is used when the image is scaled or rotated.
	 @return true if an image DPI is used when the image is scaled or rotated; false if it is not.
	 @see `ScreenDpiX`
	 @see `ScreenDpiY`
	 @see `ImageDpiX`
	 @see `ImageDpiY`
	 @see `EnableDpiCorrection`
	 @see `AspectRatioCorrection`
	*/
	public boolean getUseDpi(){
		return imageBox.getUseDpi();
	}
	
	/** 
	 Removes an transform changed event handler from the control. 
	 @param transformChangedListener The event handler to remove.
	*/
	public void removeTransformChangedListener(TransformChangedListener transformChangedListener) {
		if (this.transformChangedListeners.contains(transformChangedListener)) {
			this.transformChangedListeners.remove(transformChangedListener);
		}
	}
	
	private RectF normalizeRect(RectF rc) {
		float temp = 0;
		
		if (rc.left > rc.right) {
			temp = rc.left;
			rc.left = rc.right;
			rc.right = temp;
		}
		
		if (rc.top > rc.bottom) {
			temp = rc.top;
			rc.top = rc.bottom;
			rc.bottom = temp;
		}
		
		return rc;
	}
	
	/** 
	 Adds a transform changed event handler to the control. 
	 @param transformChangedListener The event handler to add.
	*/
	public void addTransformChangedListener(TransformChangedListener transformChangedListener) {
		if (!this.transformChangedListeners.contains(transformChangedListener)) {
			this.transformChangedListeners.add(transformChangedListener);
		}
	}
	
	/**
	 Gets or sets the scroll mode of the image on the ImageViewer control. The default value is `AUTO`.
	 The scroll mode of the image on the ImageViewer control. The default value is `AUTO`.
	 @see `SizeMode`
	 @see `ImageViewerScrollMode`
	*/
	public ImageViewerScrollMode getScrollMode(){
		return scrollMode;
	}

	/**
	 Sets the size of the image to process.
	 @param value The size of the image.
	*/
	public void setImageSize(LeadSize value) {
		if (RasterSupport.isLocked(RasterSupportType.BASIC))
		{
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		imageBox.setImageSize(value);
		refreshLayout();
	}
}
