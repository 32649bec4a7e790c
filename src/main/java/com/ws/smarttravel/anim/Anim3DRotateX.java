/*
 * Tilts a view around the X axis from fromDegree to toDegree while sliding it back from a -100 y
 * and 20 z offset to rest. The pivot is at centerX and centerY, given as fractions of the view's
 * size. initialize must run before applyTransformation because the pivot uses the stored width and
 * height.
 */
package com.ws.smarttravel.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * 绕X轴的3D翻转动画，使用加速减速插值器
 */
public class Anim3DRotateX extends Animation{
	private Camera camera = new Camera();
	private float fromDegree = 10f, toDegree = 0f;
	private int width;
	private int height;
	private float centerX = 0.5f;
	private float centerY = 2f / 3;
	private Matrix matrix;

	public Anim3DRotateX() {
		super();
	}

	public Anim3DRotateX(float start, float end, float centerX, float centerY) {
		this();
		this.fromDegree = start;
		this.toDegree = end;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		matrix = t.getMatrix();
		// With the defaults 10 to 0 at interpolatedTime 0.5, the angle is 10 - 10*0.5 = 5 degrees,
		// the y offset is -50 and the z offset is 10. save and restore keep each frame's camera
		// moves from piling up.
		camera.save();
		//绕x轴旋转
		camera.rotateX(fromDegree - (fromDegree - toDegree)*interpolatedTime);
		//沿y轴和z轴平移
		camera.translate(0.0f, -100.0f*(1-interpolatedTime), 20.0f*(1-interpolatedTime));	
		camera.getMatrix(matrix); 
		camera.restore();

		//在运动过程中始终保持图片的中心点在知道的中心位置
		matrix.preTranslate(-width * centerX, -height * centerY);
		// For a 300x600 view with the default pivot, the matrix shifts by (-150, -400) before the
		// rotation and by (150, 400) after it.
		matrix.postTranslate(width * centerX, height * centerY);
	}

	@Override
	public Interpolator getInterpolator() {
		return new AccelerateDecelerateInterpolator();
	}

	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		//初始化的时候会将动画的宽度高度传给我们，但由于我们在应用动画的时候可能需要这个宽度和高度，所以需要保存
		this.width = width;
		this.height = height;
	}
}
