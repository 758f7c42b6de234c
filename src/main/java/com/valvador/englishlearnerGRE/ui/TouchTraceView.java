/*
 * Draws a trail of up to five circles following finger movement. onTouchEvent stores the latest
 * move position, each onDraw pushes it into a five-slot queue and draws older entries smaller,
 * then schedules the next redraw 50 ms later through the handler.
 */
package com.valvador.englishlearnerGRE.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TouchTraceView extends SurfaceView {		//   触笔 跟踪 类
	float curX;
	float curY;
	Queue<Position> trace=new LinkedBlockingQueue<Position>(5);
	class Position{
		float x,y;
		public Position(float x,float y){
			this.x=x;
			this.y=y;
		}
		public Position(){
			x=0;
			y=0;
		}
	}

	public TouchTraceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getCurrentPos resets the position, so frames without movement add a (0,0) entry that is
		// queued but not drawn.
		trace.offer(getCurrentPos());
		Paint p=new Paint();
		p.setARGB(128, 200, 150, 100);
		Iterator<Position>  posIterator=trace.iterator();
		// Radius grows with queue order: the oldest circle is 6 px, the fifth and newest 30 px.
		int index=1;
		while(posIterator.hasNext()){
			Position pos=posIterator.next();
			if(pos.x!=0||pos.y!=0)
				canvas.drawCircle(pos.x, pos.y, index*6, p);
			index++;
		}
		// Dropping the head at five leaves room for the next offer, which would otherwise fail on
		// the full queue.
		if(trace.size()==5)
			trace.poll();
		handler.sendEmptyMessageDelayed(0, 50);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_MOVE){
			curX=event.getX();
			curY=event.getY();
		}
		return false;
	}

	private Position getCurrentPos(){
		Position pos=new Position(curX,curY);
		curX=0;curY=0;
		return pos;
	}

	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				invalidate();
				break;

			default:
				break;
			}
		};
	};
}
