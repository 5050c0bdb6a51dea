// Stand-in for the MOGA pad SDK (no registry serves it; a pad is a device). No pad is attached:
// the pad side (connect, sendKey, moveSticks) sends the listener what a pad would.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller
{
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
	public static final int ACTION_CONNECTED = 1;

	private final int[] mStates = new int[STATE_CURRENT_PRODUCT_VERSION + 1];
	private ControllerListener mListener;
	private boolean mPaused;

	public static Controller getInstance(Context context)
	{
		return new Controller();
	}

	public void init()
	{
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
	}

	public int getState(int state)
	{
		return mStates[state];
	}

	//no events reach a paused activity
	public void onPause()
	{
		mPaused = true;
	}

	public void onResume()
	{
		mPaused = false;
	}

	public void exit()
	{
		mListener = null;
		mStates[STATE_CONNECTION] = 0;
	}

	private boolean listening()
	{
		return mListener != null && !mPaused;
	}

	public void connect(int productVersion)
	{
		mStates[STATE_CURRENT_PRODUCT_VERSION] = productVersion;
		mStates[STATE_CONNECTION] = ACTION_CONNECTED;
		if(listening())
			mListener.onStateEvent(new StateEvent(STATE_CONNECTION, ACTION_CONNECTED));
	}

	public void sendKey(int action, int keyCode)
	{
		if(listening())
			mListener.onKeyEvent(new KeyEvent(action, keyCode));
	}

	public void moveSticks(float x, float y, float z, float rz)
	{
		if(listening())
			mListener.onMotionEvent(new MotionEvent(x, y, z, rz));
	}
}
