// Stand-in for the MOGA pad SDK (no registry serves it; a pad is a device): a pad key.
package com.bda.controller;

public class KeyEvent
{
	private final int mAction;
	private final int mKeyCode;

	public KeyEvent(int action, int keyCode)
	{
		mAction = action;
		mKeyCode = keyCode;
	}

	public int getAction()
	{
		return mAction;
	}

	public int getKeyCode()
	{
		return mKeyCode;
	}
}
