/*
 * Lets a native engine run inside an Android activity: onCreate builds a GameView, an OpenGL ES 2
 * surface that is its own renderer, and the view turns keys, joystick axes and touches into calls
 * on the activity's native methods, while the GL thread calls resize and drawFrame. Subclasses
 * tune it through the public fields, which take effect on the next event they govern:
 * wantsMultitouch picks how many pointers reach touchEvent, and supportPauseResume decides whether
 * activity pauses and resumes reach the GL view.
 */
package com.elsalio.DoomGLESTD;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//bridge between the activity and the native engine
public class CustomActivity extends Activity
{
	/**
	 * When false, only pointer index 0 reaches touchEvent, so other fingers are dropped; when
	 * true, every pointer of the event is sent.
	 */
	public boolean wantsMultitouch = false;
	/**
	 * When false, the GL view's own onPause and onResume are never called.
	 */
	public boolean supportPauseResume = false;
	public GLSurfaceView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view is only built here, not set as the content view.
		mainView = new GameView(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(supportPauseResume)
			mainView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(supportPauseResume)
			mainView.onResume();
	}

	//asked by the engine; subclasses answer 1 in reverse landscape
	public int getOrientation()
	{
		return 0;
	}

	//the engine's OpenGL ES 2 view, it hands keys, sticks and touches to the engine
	class GameView extends GLSurfaceView implements GLSurfaceView.Renderer
	{
		public GameView(Context context)
		{
			super(context);
			// This call must come before setRenderer, because GLSurfaceView rejects it once a
			// renderer is set.
			setEGLContextClientVersion(2);
			setRenderer(this);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// A key that handleKey takes stops here; the back key falls through to the default
			// handling, so the activity still sees it.
			return handleKey(keyCode, event) || super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			return handleKey(keyCode, event) || super.onKeyUp(keyCode, event);
		}

		//the back key is left to the activity
		private boolean handleKey(int keyCode, KeyEvent event)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
				return false;
			// Both presses and releases pass through here, told apart only by the action value,
			// and the raw KeyEvent goes along too.
			keyEvent(event.getAction(), keyCode, event.getUnicodeChar(), event.getMetaState(), event.getDeviceId(), event);
			return true;
		}

		@Override
		public boolean onGenericMotionEvent(MotionEvent event)
		{
			// Only joystick-class moves are taken. The axis reads below use pointer 0; for
			// example, X=10, RZ=0.5 from device 7 give axes 0 to 3 as 10, 0, 0, 0.5.
			if((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0 || event.getAction() != MotionEvent.ACTION_MOVE)
				return super.onGenericMotionEvent(event);
			InputDevice device = event.getDevice();
			// The engine gets indices 0 to 3 in this fixed order for X, Y, Z and RZ, not Android's
			// axis ids.
			axisEvent(0, event.getAxisValue(MotionEvent.AXIS_X), event.getDeviceId(), device);
			axisEvent(1, event.getAxisValue(MotionEvent.AXIS_Y), event.getDeviceId(), device);
			axisEvent(2, event.getAxisValue(MotionEvent.AXIS_Z), event.getDeviceId(), device);
			axisEvent(3, event.getAxisValue(MotionEvent.AXIS_RZ), event.getDeviceId(), device);
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// getActionMasked strips the pointer index bits, so a second finger going down sends
			// the same action for each pointer, with only its id and position differing.
			int count = wantsMultitouch ? event.getPointerCount() : 1;
			for(int i = 0; i < count; i++)
				touchEvent(event.getActionMasked(), event.getPointerId(i), event.getX(i), event.getY(i));
			return true;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// Called on the GL thread when the surface first gets a size and on every size change
			// after that.
			resize(width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			drawFrame();
		}
	}

	public native void keyEvent(int action, int keyCode, int unicodeChar, int metaState, int deviceId, KeyEvent event);
	public native void axisEvent(int axis, float value, int deviceId, InputDevice device);
	public native void touchEvent(int action, int pointerId, float x, float y);
	public native void resize(int width, int height);
	public native void drawFrame();
}
