// Stand-in for the MOGA pad SDK (no registry serves it; a pad is a device): a move of the pad's sticks.
package com.bda.controller;

public class MotionEvent
{
	public static final int AXIS_X = android.view.MotionEvent.AXIS_X;
	public static final int AXIS_Y = android.view.MotionEvent.AXIS_Y;
	public static final int AXIS_Z = android.view.MotionEvent.AXIS_Z;
	public static final int AXIS_RZ = android.view.MotionEvent.AXIS_RZ;

	private final float[] mAxes = new float[AXIS_RZ + 1];

	public MotionEvent(float x, float y, float z, float rz)
	{
		mAxes[AXIS_X] = x;
		mAxes[AXIS_Y] = y;
		mAxes[AXIS_Z] = z;
		mAxes[AXIS_RZ] = rz;
	}

	public float getAxisValue(int axis)
	{
		return mAxes[axis];
	}
}
