// Stand-in for the MOGA pad SDK (no registry serves it; a pad is a device): a change of the pad's state.
package com.bda.controller;

public class StateEvent
{
	private final int mState;
	private final int mAction;

	public StateEvent(int state, int action)
	{
		mState = state;
		mAction = action;
	}

	public int getState()
	{
		return mState;
	}

	public int getAction()
	{
		return mAction;
	}
}
