package com.elsalio.DoomGLESTD;

public class UIHelper
{
	//ends the app's own process, or the whole VM when not safely
	public static void killApp(boolean killSafely)
	{
		if(killSafely)
			android.os.Process.killProcess(android.os.Process.myPid());
		else
			System.exit(0);
	}
}
