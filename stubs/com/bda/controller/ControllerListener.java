// Stand-in for the MOGA pad SDK (no registry serves it; a pad is a device): receives what the pad sends.
package com.bda.controller;

public interface ControllerListener
{
	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
