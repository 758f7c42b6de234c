/*
 * An ImageView that cycles through an array of drawable resources as a slideshow. The array is
 * accepted only once. After that, a Handler message steps to the next non-zero id, shows it, and
 * posts itself again each time it runs.
 */
package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	boolean bFinish = false;
    @Override  
    protected void onFinishInflate() {
    	bFinish = true;
    	super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
    	// A view taken off the screen stops its slideshow.
    	handler.removeMessages(1);
    	super.onDetachedFromWindow();
    }
    
    @Override
    public void setImageResource(int resId) {
    	super.setImageResource(resId);
    }
    
    boolean bSent = false;
    
    /**
     * Later calls are ignored once an array is set. The array needs at least two entries, and the
     * cycle only starts when the second entry is non-zero.
     */
    public void setImageResource(int[] resId){
    	if(!bSent){
	    	bSent = true;
	    	mResId = resId;
	    	intCurrentID=0;
	    	setImageResource(mResId[intCurrentID]);
	    	if(mResId[intCurrentID+1]!=0)
	    		handler.sendEmptyMessageDelayed(1, 2000);
    	}
    }
    
    int[] mResId = null;
    int intCurrentID = 0;
    
    // 每2秒切换到下一个非0的图片资源
    Handler handler = new Handler(){
    	// Loaded once when the view is built, so the same animation object is reused for every
    	// switch.
    	Animation animatinoGone=AnimationUtils.loadAnimation(MyImageView.this.getContext(), R.anim.overin);

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	if(mResId!=null){
            		// Skips zero ids and wraps around to the start: for example, {a, 0, b} goes
            		// from index 0 to index 2, then back to 0.
            		do{
            			intCurrentID++;
            			intCurrentID%=mResId.length;
            		}
            		while(mResId[intCurrentID]==0);
            		try{
            			// bFinish is set only in onFinishInflate, so the transition plays only for
            			// views created in code, not for views inflated from a layout.
            			if(!bFinish)
            				MyImageView.this.startAnimation(animatinoGone);
                		MyImageView.this.setImageResource(mResId[intCurrentID]);
                		MyImageView.this.invalidate();
            		}catch(Exception e){
            			e.getStackTrace();
            		}
            		
            	}
                // Without a break, control falls through into default. Each message schedules the
                // next one, so the cycle runs until the view is detached.
                sendEmptyMessageDelayed(1, 2000);
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };
	
	
}
