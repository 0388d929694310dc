package belvira.controls;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import belvira.LeadEvent;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterSupport;
import belvira.RasterSupportType;

/**
 * Provides a framework of services that connects the touch events in a target
 * view with the connected user views <b>UserViews</b>.
 */
public class InteractiveService {
	private View targetView;
	
	private InteractivePinchGestureDetector pinchDetector;
	
	private InteractiveSimpleGuestureDetector gestureDetector;
	
	private boolean listening;
	
	private List<View> userViews = new ArrayList<View>();
	
	private ArrayList<InteractiveOnPinchGestureListener> pinchListeners = new ArrayList<InteractiveOnPinchGestureListener>();
	
	private ArrayList<InteractiveSimpleOnGestureListener> gestureListeners = new ArrayList<InteractiveSimpleOnGestureListener>();
	
	private boolean pinchIgnored = false;
	
	private boolean pinchStarted = false;
	
	/**
	 * Initializes a new instance of the InteractiveService class whose target
	 * view can be set using the setTargetView method.
	 */
	protected InteractiveService() {
	}
	
	/**
	 * Initializes a new instance of the InteractiveService class with the
	 * specified view.
	 * 
	 * 
	 * @param view The target view for the new instance of the InteractiveService
	 * class.
	 */
	public InteractiveService(View view) {
		this();
		createControl(view);
	}
	
	/**
	 * Sets up the service with the specified target view.
	 * 
	 * 
	 * @param targetView The target view for the InteractiveService class.
	 */
	protected void createControl(View targetView) {
		if (targetView == null)
			throw new IllegalArgumentException("'targetView' cannot be null");

		this.targetView = targetView;
	}
	
	/**
	 * Called when the size has changed. Does nothing by default.
	 * 
	 * 
	 * @param e The event data.
	 */
	public void onSizeChanged(LeadEvent e) {
		
	}
	
	/**
	 * Sets the target view <b>targetView</b>.
	 * 
	 * 
	 * @param view The target view for the InteractiveService class.
	 */
	public void setTargetView(View view) {
		if (view == null)
			throw new IllegalArgumentException("'view' cannot be null"); //$NON-NLS-1$

		boolean wasListening = listening;
		stopListening();
		this.targetView = view;
		if (wasListening)
			startListening();
	}
	
	/**
	 * Gets the target view.
	 * 
	 * 
	 * @return The target view of the InteractiveService class.
	 */
	public View getTargetView() {
		return targetView;
	}
	
	protected void onSingleTapUp(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onSingleTapUp(this, event);
		}
	}
	
	protected void onDown(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onDown(this, event);
		}
	}
	
	protected void onMove(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onMove(this, event);
		}
	}
	
	protected void onDoubleTap(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onDoubleTap(this, event);
		}
	}
	
	protected void onLongPress(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onLongPress(this, event);
		}
	}
	
	protected void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onFling(this, e1, e2, velocityX, velocityY);
		}
	}
	
	protected void onSingleTap(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onSingleTap(this, event);
		}
	}
	
	protected void onShowPress(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onShowPress(this, event);
		}
	}
	
	protected void onUp(MotionEvent event) {
		for (InteractiveSimpleOnGestureListener listener : gestureListeners) {
			listener.onUp(this, event);
		}
	}

	/**
	 * This event is raised when a multi-touch operation begins in a target view.
	 * 
	 * 
	 * @param event The touch event that occurred in the control.
	 */
	protected void onPinchStarted(PinchGestureEvent event) {
		for (InteractiveOnPinchGestureListener listener : pinchListeners) {
			listener.onStarted(this, event);
		}
	}
	
	/**
	 * This event is raised during a multi-touch operation that occurs in the target view.
	 * 
	 * 
	 * @param event The touch event that occurred in the control.
	 */
	protected void onPinchWorking(PinchGestureEvent event) {
		for (InteractiveOnPinchGestureListener listener : pinchListeners) {
			listener.onWorking(this, event);
		}
	}
	
	/**
	 * This event is raised when a multi-touch operation stops in the target view.
	 * 
	 * 
	 * @param event The touch event that occurred in the control.
	 */
	protected void onPinchCompleted(PinchGestureEvent event) {
		for (InteractiveOnPinchGestureListener listener : pinchListeners) {
			listener.onCompleted(this, event);
		}
	}
	
	private void setUpDetectors() {
		gestureDetector = new InteractiveSimpleGuestureDetector(targetView.getContext(), new InteractiveSimpleOnGestureListener() {
			@Override
			public void onShowPress(Object sender, MotionEvent event) {
				InteractiveService.this.onShowPress(event);
			}
			
			@Override
			public void onSingleTap(Object sender, MotionEvent event) {
				InteractiveService.this.onSingleTap(event);
			}
			
			@Override
			public void onLongPress(Object sender, MotionEvent event) {
				InteractiveService.this.onLongPress(event);
			}
			
			@Override
			public void onFling(Object sender, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				InteractiveService.this.onFling(e1, e2, velocityX, velocityY);
			}
			
			@Override
			public void onSingleTapUp(Object sender, MotionEvent event) {
				InteractiveService.this.onSingleTapUp(event);
			}
			
			@Override
			public void onUp(Object sender, MotionEvent event) {
				InteractiveService.this.onUp(event);
			}
			
			@Override
			public void onDown(Object sender, MotionEvent event) {
				InteractiveService.this.onDown(event);
			}
			
			public void onMove(Object sender, MotionEvent event) {
				InteractiveService.this.onMove(event);
			}
			
			@Override
			public void onDoubleTap(Object sender, MotionEvent event) {
				InteractiveService.this.onDoubleTap(event);
			}
		});
		
		pinchDetector = new InteractivePinchGestureDetector(new InteractiveOnPinchGestureListener() {
			@Override
			public void onStarted(Object sender, PinchGestureEvent event) {
				if (pinchIgnored) {
					pinchStarted = false;
					return;
				}
				
				onPinchStarted(event);
				pinchStarted = true;
			}
			
			@Override
			public void onWorking(Object sender, PinchGestureEvent event) {
				/*
				 * If the started event was ignored, the first working event
				 * raises the started event instead.
				 */
				if (pinchIgnored && pinchStarted == false) {
					onPinchStarted(event);
					pinchStarted = true;
					return;
				}
				
				onPinchWorking(event);
			}
			
			@Override
			public void onCompleted(Object sender, PinchGestureEvent event) {
				onPinchCompleted(event);
			}
		});
	}
	
	/**
	 * Returns whether the control is listening for events.
	 * 
	 * 
	 * @return TRUE if the control is listening for events; FALSE if it is not.
	 */
	public boolean isListening() {
		return listening;
	}
	
	/**
	 * Returns the connected user views.
	 * 
	 * 
	 * @return The connected user views.
	 */
	public List<View> getUserViews() {
		return userViews;
	}
	
	/**
	 * Stops listening for events.
	 */
	public void stopListening() {
		if (!listening)
			return;

		listening = false;
		targetView.setOnTouchListener(null);
	}
	
	/**
	 * Begins listening for events.
	 * 
	 * @see RasterException
	 * @see RasterExceptionCode
	 */
	public void startListening() {		
		if (RasterSupport.isLocked(RasterSupportType.BASIC)) {
			throw new RasterException(RasterExceptionCode.BASIC_NOT_ENABLED);
		}
		
		if (listening)
			throw new RuntimeException("Interactive service already listening"); //$NON-NLS-1$
		
		setUpDetectors();
				
		this.listening = true;
		
		targetView
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						onTouchEvent(event);
						return true;
					}
				});
	}
	
	/**
	 * Processes a motion event.
	 * This method is invoked when event's action changes or it's x,y,z coordinates change.
	 * 
	 * 
	 * @param event The motion event that occurred.
	 */
	public void onTouchEvent(MotionEvent event) {
		boolean isPichWorking = pinchDetector.isWorking();
		boolean isPinch = pinchDetector.onTouchEvent(event);
		if (!isPinch) {
			gestureDetector.onTouchEvent(event);
		}
		
		// When we are starting the pinch gesture, we let all touch (down) events go to the pinch
		// then, once the pinch gesture is started, we cancel any pending touch events and make the pinch get all touch events
		if (isPinch && !isPichWorking) {
			MotionEvent me = MotionEvent.obtain(event); 
			me.setAction(MotionEvent.ACTION_UP);
			
			gestureDetector.onTouchEvent(me);
			
			me.recycle();
		}
	}
	
	/**
	 * Adds a PinchGestureListener to be called when the target view is being touched.
	 * 
	 * 
	 * @param listener The listener to add to the Interactive Service.
	 */
	public void addPinchGuestureListener(InteractiveOnPinchGestureListener listener) {
		if (pinchListeners.contains(listener)) {
			return;
		}
		
		pinchListeners.add(listener);
	}
	
	/**
	 * Removes a PinchGestureListener to be called when the target view is being touched.
	 * 
	 * 
	 * @param listener The listener to remove from the Interactive Service.
	 */
	public void removePinchGuestureListener(InteractiveOnPinchGestureListener listener) {
		if (pinchListeners.contains(listener)) {
			pinchListeners.remove(listener);
		}
	}
	
	/**
	 * Adds a SimpleOnGestureListener to be called when the target view is being touched.
	 * 
	 * 
	 * @param listener The listener to add to the Interactive Service.
	 */
	public void addSimpleGuestureListener(InteractiveSimpleOnGestureListener listener) {
		if (gestureListeners.contains(listener)) {
			return;
		}
		
		gestureListeners.add(listener);
	}
	
	/**
	 * Removes a SimpleOnGestureListener to be called when the target view is being touched.
	 * 	 
	 * 
	 * @param listener The listener to remove from the Interactive Service.
	 */
	public void removeSimpleGuestureListener(InteractiveSimpleOnGestureListener listener) {
		if (gestureListeners.contains(listener)) {
			gestureListeners.remove(listener);
		}
	}	
}
