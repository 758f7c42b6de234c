/*
 * A view flipper that turns horizontal swipes into page changes and lets callers choose the
 * animation used in each direction. Touch events go to a GestureDetector driven by the gesture
 * listener, whose scroll and fling callbacks call showPrevious or showNext. Those methods set the
 * stored in and out animations, or AnimUtil defaults when none were given, before flipping.
 */
package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;

public class ViewFlipper extends android.widget.ViewFlipper{

	 private GestureDetector mGestureDetector;  
	 private Animation PreInAnimation, PreOutAnimation;
	 private Animation NextInAnimation, NextOutAnimation;

	public ViewFlipper(Context context) {
		this(context,null);
	}

	public ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run right after super(), so gesture already exists here.
		mGestureDetector = new GestureDetector(context,gesture);  
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {    
		//在ViewFlipper上添加事件处理

		return mGestureDetector.onTouchEvent(event);
	}

	public void setPreviousAnimation(Animation InAnimation, Animation OutAnimation)
	{
		PreInAnimation = InAnimation;
		PreOutAnimation = OutAnimation;
	}

	public void setNextAnimation(Animation InAnimation, Animation OutAnimation)
	{
		NextInAnimation = InAnimation;
		NextOutAnimation = OutAnimation;
	}

	@Override
	public void showPrevious()
	{
		setInAnimation(PreInAnimation==null?AnimUtil.inFromLeftAnimation():PreInAnimation);
		setOutAnimation(PreOutAnimation==null?AnimUtil.outToRightAnimation():PreOutAnimation);
		super.showPrevious();
	}

	@Override
	public void showNext()
	{
		setInAnimation(NextInAnimation==null?AnimUtil.inFromRightAnimation():NextInAnimation);
		setOutAnimation(NextOutAnimation==null?AnimUtil.outToLeftAnimation():NextOutAnimation);
		super.showNext();
	}

	GestureListener gesture = new GestureListener(){
		private static final int SWIPE_MIN_DISTANCE = 20;    
		private static final int SWIPE_MAX_OFF_PATH = 250;    
		private static final int SWIPE_THRESHOLD_VELOCITY = 200; 

		// Taking the down event lets the flipper receive the rest of the gesture.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// A leftward drag, where the start x is greater than the end x, shows the previous
			// child. distanceX is only the step since the last scroll event, so that single step
			// must exceed 200 pixels.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(distanceX) > SWIPE_THRESHOLD_VELOCITY) { 
				showPrevious();
			}  
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(distanceX) > SWIPE_THRESHOLD_VELOCITY) { 
				showNext();
			} 
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {  

			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
				// Needs at least two children, since getChildAt returns null past the last one.
				getChildAt(1).setDrawingCacheEnabled(true);
				showPrevious(); 
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
				showNext();
			}  
			// Returning true consumes the fling even when neither branch matched.
			return true; 
		}  
	};

	/**
	 * Empty subclass that only names the type of the gesture field.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
	}
}
