/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not here): it makes the game view
 * its content and has the hook that the view calls when it gets its size.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	protected void onSizeChanged_R() {
	}
}
