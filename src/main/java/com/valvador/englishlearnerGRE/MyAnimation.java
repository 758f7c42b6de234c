/*
 * Swings a view in or out about a vertical axis in 3D, in the direction chosen with setOriental
 * before the animation starts. Each frame moves and turns a Camera, copies its matrix into the
 * transformation, and shifts that matrix so the turn pivots on the view's centre.
 */
package com.valvador.englishlearnerGRE;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MyAnimation extends Animation {
	public static enum ANIM_STATUS{LEFT_IN,LEFT_OUT, RIGHT_IN,RIGHT_OUT}
	
	Camera camera;// Camera,主要是位移 
	int mCenterX,mCenterY;// 记录视图中点x，y轴的坐标
	private int mMaxRotationAngle = 30;//3D效果的旋转角度
	private int mMaxZoom = -120;//视图Z轴移动的大小
	
	ANIM_STATUS mStatus;
	public MyAnimation(){
		camera =  new Camera();
	}
	

	/**
	 * Runs once the view's size is known. The centre is half of each dimension, and the duration,
	 * fill-after and easing set here replace any values set earlier.
	 */
	public void initialize(int width, int height , int parentWidth , int parentHeight){
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width/2;
		mCenterY = height/2;
		this.setDuration(700);//播放动画的总时间，单位时毫秒
		setFillAfter(true);//设置为true，动画转化结果被应用
		this.setInterpolator(new AccelerateDecelerateInterpolator());//设定插值器
	}
	
	public void setOriental(ANIM_STATUS status){
		mStatus = status;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		
		camera.save();		
		
		// mStatus has no default, so setOriental must be called first. The IN cases go from a -90
		// degree turn to flat, and the OUT cases go from flat to -90. For example, in a view 400
		// pixels wide, RIGHT_IN starts at x -300 and z -100 and ends at 0.
		switch(mStatus){

		case RIGHT_IN:
			camera.translate(-mCenterX*1.5f * (1 - interpolatedTime), 0.0f, 100.0f * interpolatedTime - 100.0f);
			
			camera.rotateY(-90.0f * (1 - interpolatedTime));	
			break;
		case RIGHT_OUT:
			camera.translate(mCenterX *2.0f * interpolatedTime, 0.0f, 100.0f * interpolatedTime);	

			camera.rotateY(-90.0f * interpolatedTime);	
			break;
		case LEFT_IN:
			camera.translate(mCenterX *1.5f * (1 - interpolatedTime), 0.0f, 100.0f - 100.0f * interpolatedTime);
			
			camera.rotateY(-90.0f * (1 - interpolatedTime));	
			break;
		case LEFT_OUT:
			camera.translate(-mCenterX *2.0f * interpolatedTime, 0.0f, -100.0f * interpolatedTime);
			
			camera.rotateY(-90.0f * interpolatedTime);	
			break;
		}
		
		
		
		
		camera.getMatrix(matrix);

		// Moving the origin to the centre before the camera matrix and back after it makes the
		// rotation pivot on the view's middle instead of its top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
		// Restoring undoes this frame's moves, so the next frame starts from an unchanged camera.
		camera.restore();
		super.applyTransformation(interpolatedTime, t);
	}
}
