/*
 * Stand-in for the Cocos2d-x engine's game view (the engine is not here). There is no GL thread:
 * queued events run on the UI thread.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;
	private final Cocos2dxActivity activity;

	public Cocos2dxGLSurfaceView(Cocos2dxActivity activity) {
		super(activity);
		this.activity = activity;
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	@Override
	public void queueEvent(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		activity.onSizeChanged_R();
	}
}
