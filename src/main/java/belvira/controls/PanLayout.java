package belvira.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

/** 
 * 
 * This class is used internally by the SDK and is not intended to be used directly from your code.
 */
class PanLayout extends LinearLayout {
	private boolean restrictScroll = true;
	
	/** 
	 * Init the PanLayout.
	 * 
	 * @param context
	 *           - Set the context of this View.
	 */
	public PanLayout(Context context) {
		super(context);
	}	
	
	/** 
	 * Updates the image box when the size of the layout changes.
	 * 
	 * @param w
	 *           - The new width of the layout.
	 * @param h
	 *           - The new height of the layout.
	 * @param oldw
	 *           - The old width of the layout.
	 * @param oldh
	 *           - The old height of the layout.
	 *           
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		ImageBox imageBox = findViewWithTag(ImageBox.IMAGE_BOX_TAG);
		if (!imageBox.hasImage())
			return;

		final int leftBefore = imageBox.getLeft();
		final int topBefore = imageBox.getTop();
		imageBox.update();
		measureChildWithMargins(imageBox, 0, 0, 0, 0);

		post(new Runnable() {
			
			@Override
			public void run() {
				ImageBox imageBox = findViewWithTag(ImageBox.IMAGE_BOX_TAG);
				if (leftBefore != imageBox.getLeft() || topBefore != imageBox.getTop()) {
					imageBox.onTransformChanged();
					invalidate();
				}
				requestLayout();
			}
		});
	}
	
	/** 
	 * Moves this View's scroll X and Y coordinates to the newly-specified X and Y (relative to the View's own coordinate space).  
	 *           
	 */
	@Override
	public void scrollTo(int x, int y) {
		ImageBox imageBox = findViewWithTag(ImageBox.IMAGE_BOX_TAG);
		
		int maxW = Math.abs(imageBox.getMinimumWidth() - getWidth());
		int maxH = Math.abs(imageBox.getMinimumHeight() - getHeight());

		if (restrictScroll) {
			if (x < 0 || !canScrollHorizontal()) {
				x = 0;
			}
			else if (x > maxW) {
				x = maxW;
			}
			
			if (y < 0 || !canScrollVertical()) {
				y = 0;
			}
			else if (y > maxH) {
				y = maxH;
			}
		}
		super.scrollTo(x, y);
	}
	
	
	/** 
	 * Checks whether the ImageBox is taller than the layout, so that vertical scrolling is possible.
	 * 
	 * @return            
	 *             - true if the ImageBox minimum height plus the vertical padding exceeds the layout height.
	 *             - false otherwise, or if there is no ImageBox.
	 *           
	 */
	public boolean canScrollVertical() {
		ImageBox imageBox = findViewWithTag(ImageBox.IMAGE_BOX_TAG);
		if (imageBox != null) {
			int clientPadding = getPaddingTop()  + getPaddingBottom();
			int minHeight = imageBox.getMinimumHeight();
			return (getHeight() < minHeight + clientPadding);
		}
		return false;
	}
	
	/** 
	 * Checks whether the ImageBox is wider than the layout, so that horizontal scrolling is possible.
	 * 
	 * @return
	 *             - true if the ImageBox minimum width plus the horizontal padding exceeds the layout width.   
	 *             - false otherwise, or if there is no ImageBox.         
	 */
	public boolean canScrollHorizontal() {
		ImageBox imageBox = findViewWithTag(ImageBox.IMAGE_BOX_TAG);
		if (imageBox != null) {
			int clientPadding = getPaddingLeft()  + getPaddingRight();
			int minWidth = imageBox.getMinimumWidth();
			return (getWidth() < minWidth + clientPadding);
		}
		return false;
	}
	
	/** 
	 * Moves this View's scroll position by X and Y, kept within the ImageBox when scrolling is restricted.  
	 * 
	 *           
	 */
	@Override
	public void scrollBy(int x, int y) {
		ImageBox imageBox = findViewWithTag(ImageBox.IMAGE_BOX_TAG);
		int currentXScroll = getScrollX();
		int currentYScroll = getScrollY();
		int newXScroll = x + currentXScroll;
		int newYScroll = y + currentYScroll;
		
		if (restrictScroll) {
			if (newXScroll < 0 || !canScrollHorizontal()) {
				x = -currentXScroll;
			}
			else if (newXScroll + getWidth() > imageBox.getMinimumWidth()) {
				x = imageBox.getMinimumWidth() - currentXScroll - getWidth();
			}
			
			if (newYScroll < 0 || !canScrollVertical()) {
				y = -currentYScroll;
			}
			else if (newYScroll + getHeight() > imageBox.getMinimumHeight()) {
				y =  imageBox.getMinimumHeight() - currentYScroll - getHeight();
			}
		}
		super.scrollBy(x, y);
	}
	
	/**
	 *	Clamps the current scroll position to the range allowed by the ImageBox.
	 *
	 */
	public void correctScroll() {
		int dx = getScrollX();
		int dy = getScrollY();
		
		ImageBox imageBox = findViewWithTag(ImageBox.IMAGE_BOX_TAG);
		
		int maxW = Math.abs(imageBox.getMinimumWidth() - getWidth());
		int maxH = Math.abs(imageBox.getMinimumHeight() - getHeight());

		if (dx < 0 || !canScrollHorizontal()) {
			dx = 0;
		}
		else if (dx > maxW) {
			dx = maxW;
		}
		
		if (dy < 0 || !canScrollVertical()) {
			dy = 0;
		}
		else if (dy > maxH) {
			dy = maxH;
		}
		if (dx != getScrollX() || dy != getScrollY())
			scrollTo(dx, dy);
	}
	
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		if (restrictScroll) {
			correctScroll();
		}
	}
	
	protected void onPreDrawChild(Canvas canvas) {
		
	}
	
	protected void onPostDrawChild(Canvas canvas) {
		
	}
	@Override
	/** 
	 * PreDrawChild before dispatchDraw().
	 * PostDrawChild after dispatchDraw().
	 * 
	 *           
	 */
	protected void dispatchDraw(Canvas canvas) {
		int saveCount;
		saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.translate(getScrollX(), getScrollY());
		onPreDrawChild(canvas);
		canvas.restoreToCount(saveCount);

		super.dispatchDraw(canvas);

		saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.translate(getScrollX(), getScrollY());
		onPostDrawChild(canvas);
		canvas.restoreToCount(saveCount);
	}
	
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		if (restrictScroll) {
			correctScroll();
		}
	}

	/** 
	 * Sets whether scrolling is restricted to the ImageBox.
	 * 
	 * @param restrictScroll
	 *           - This is true/false flags, which allow to restrictScroll or not.
	 *           
	 */
	public void setRestrictScroll(boolean restrictScroll) {
		this.restrictScroll = restrictScroll;
	}
}
