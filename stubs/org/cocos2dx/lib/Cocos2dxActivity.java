package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for the cocos2d-x engine: no renderer; one thread stands for the GL thread. */
public class Cocos2dxActivity extends Activity {
	private static final Executor GL_THREAD = Executors.newSingleThreadExecutor();

	public void runOnGLThread(Runnable runnable) {
		GL_THREAD.execute(runnable);
	}
}
