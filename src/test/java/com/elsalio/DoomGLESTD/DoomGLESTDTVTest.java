/*
 * Runs DoomGLESTDTV under Robolectric and checks its dialogs, its files under /sdcard/Gamedev, its
 * static option fields, pad and view input, and lifecycle, partly through lines naming engine
 * calls that appear on System.out. listen copies System.out into engine before each test, and
 * engineGot searches it for whole lines; clean restores the console and removes the directories
 * the tests create. start builds and resumes a fresh activity and drains the main looper, so
 * assertions see work queued during startup. ShadowGameView is installed for every test so that GL
 * view pauses can be observed.
 */
package com.elsalio.DoomGLESTD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bda.controller.Controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DoomGLESTDTVTest.ShadowGameView.class)
public class DoomGLESTDTVTest
{
	//Robolectric's GLSurfaceView leaves pauses out: this one keeps them
	@Implements(GLSurfaceView.class)
	public static class ShadowGameView extends ShadowGLSurfaceView
	{
		/**
		 * This flag stays false until onPause runs, so gameView can check that the activity
		 * lifecycle reached the view.
		 */
		boolean paused;

		@Implementation
		protected void onPause()
		{
			paused = true;
		}

		@Implementation
		protected void onResume()
		{
			paused = false;
		}
	}

	private final PrintStream console = System.out;
	/**
	 * This buffer gathers every byte written to System.out while a test runs; it is never cleared,
	 * so a search covers all output since listen.
	 */
	private final ByteArrayOutputStream engine = new ByteArrayOutputStream();

	//the engine stand-in's lines show on the console and stay for the test
	@Before
	public void listen()
	{
		// Autoflush is on, and each byte goes to both the buffer and the real console, so the
		// output stays visible while it is captured.
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				engine.write(b);
				console.write(b);
			}
		}, true));
	}

	@After
	public void clean()
	{
		System.setOut(console);
		// Paths are removed deepest first, because File.delete fails on a directory that is not
		// empty; the empty entry removes /sdcard/Gamedev/ itself before /sdcard.
		for(String path : new String[] {"DoomGLESTD/OpenGLES2", "DoomGLESTD", "HereticGLES", "DoomGLES/doom1.wad", "DoomGLES", ""})
			new File("/sdcard/Gamedev/" + path).delete();
		new File("/sdcard").delete();
	}

	private DoomGLESTDTV start()
	{
		DoomGLESTDTV activity = Robolectric.buildActivity(DoomGLESTDTV.class).setup().get();
		// setup runs create through resume; draining the looper then lets queued messages, such as
		// showing a dialog, run before the test asserts.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private boolean engineGot(String line)
	{
		// Adding the newline makes only a whole line match, so checking for a line ending in -1
		// does not match one ending in -10.
		return engine.toString().contains(line + "\n");
	}

	private int color(View view)
	{
		// This throws ClassCastException if the background is not a ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void launch()
	{
		ShadowBuild.setModel("AFTM");
		ShadowBuild.setDevice("R800x");
		// With 512 blocks available, megaAvailable is expected to be that many blocks in MiB; a
		// 4096-byte block would give 512*4096/1048576 = 2.0.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 512, 512);
		DoomGLESTDTV activity = start();
		assertEquals(1, DoomGLESTDTV.g_iAFT);
		assertEquals(1, DoomGLESTDTV.g_iGamePad);
		assertEquals(1, DoomGLESTDTV.g_iXperiaPlay);
		assertEquals(512.0 * ShadowStatFs.BLOCK_SIZE / 1048576, DoomGLESTDTV.megaAvailable, 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Gamedev/DoomGLES/OpenGLES2").isDirectory());
		int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Masking with flags ignores any other window flags, so only these two must be set.
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
		assertTrue(engineGot("LoadOptions()"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertSame(activity.mainView, shadowOf(activity).getContentView());
		assertTrue(activity.mainView.isFocused());
	}

	@Test
	public void optionsDialog()
	{
		String[] options = {"g_iLowRes", "g_iInvMouseLk", "g_iNoMouseLook2", "g_iSwapTurnStraf", "g_iDebugBlood", "g_iDebugGR", "g_iDebugLF", "g_iLumiSM"};
		int[] boxes = {R.id.checkLRTV, R.id.invmouselkTV, R.id.nomouse2TV, R.id.swapTSTV, R.id.debugBldTV, R.id.debugGRTV, R.id.debugLFTV, R.id.lumiSMTV};
		// Setting every option to 1 before start means each box should open checked if the dialog
		// reads the fields.
		for(String option : options)
			ReflectionHelpers.setStaticField(DoomGLESTDTV.class, option, 1);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("D-GLES options", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		for(int i = 0; i < boxes.length; i++)
		{
			CheckBox box = dialog.findViewById(boxes[i]);
			assertTrue(options[i], box.isChecked());
			// Each click must flip the static field, 1 to 0 and then back to 1, so the boxes write
			// straight to the options.
			box.performClick();
			assertEquals(options[i], 0, (int) ReflectionHelpers.getStaticField(DoomGLESTDTV.class, options[i]));
			box.performClick();
			assertEquals(options[i], 1, (int) ReflectionHelpers.getStaticField(DoomGLESTDTV.class, options[i]));
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK handler's work is queued, so the looper has to run before its directory and the
		// SetOptions line can be checked.
		ShadowLooper.idleMainLooper();
		assertTrue(new File("/sdcard/Gamedev/DoomGLESTD/OpenGLES2").isDirectory());
		assertTrue(engineGot("SetOptions(doom1.wad, )"));
	}

	@Test
	public void tvOrPhoneLook()
	{
		DoomGLESTDTV activity = start();
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webviewTV);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/DGLESinfo0H.htm"));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page on the info site stays in the WebView (false); a URL on another host returns true
		// and must start an ACTION_VIEW intent for that exact URI.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://dgles.example/android/DGLESinfo1.htm"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page.htm"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://other.example/page.htm"), browser.getData());
		// With this directory present, a new start is expected to load the other info page.
		new File("/sdcard/Gamedev/HereticGLES").mkdirs();
		start();
		web = ShadowDialog.getLatestDialog().findViewById(R.id.webviewTV);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/DGLESinfo1.htm"));

		UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
		((ShadowUIModeManager) Shadow.extract(uiModeManager)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		start();
		assertEquals(1, DoomGLESTDTV.g_iATV);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Color.BLACK, ((ColorDrawable) shadowOf(dialog.getWindow()).getBackgroundDrawable()).getColor());
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Color.BLACK, ok.getCurrentTextColor());
		assertEquals(Color.RED, color(ok));
		ok.getOnFocusChangeListener().onFocusChange(ok, true);
		assertEquals(Color.GREEN, color(ok));
		ok.getOnFocusChangeListener().onFocusChange(ok, false);
		assertEquals(Color.RED, color(ok));
	}

	@Test
	public void back()
	{
		DoomGLESTDTV activity = start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back must reach the engine as a down event (action 0) without finishing the activity,
		// even though GameView leaves it unhandled.
		assertTrue(engineGot("keyEvent(0, " + KeyEvent.KEYCODE_BACK + ", 0, 0, -2)"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void mogaPad()
	{
		int sdk = Build.VERSION.SDK_INT;
		// The SDK level is forced only around setup and restored in finally, so later tests and
		// the start() at the end run at the real level, where mController is expected to be null.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		ActivityController<DoomGLESTDTV> started;
		try
		{
			started = Robolectric.buildActivity(DoomGLESTDTV.class).setup();
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		Controller pad = started.get().mController;
		pad.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		pad.moveSticks(0.25f, -0.5f, 0.75f, -1f);
		assertTrue(engineGot("keyEvent(0, " + KeyEvent.KEYCODE_BUTTON_A + ", 0, 0, 0)"));
		// Stick values are expected to come out in axis order 0 to 3 with two decimals, from pad
		// device 0.
		assertTrue(engineGot("axisEvent(0, 0.25, 0)\naxisEvent(1, -0.50, 0)\naxisEvent(2, 0.75, 0)\naxisEvent(3, -1.00, 0)"));
		// These are cleared first, so the sum of 3 proves that connecting product version 1 set
		// all three back to 1.
		DoomGLESTDTV.g_iInvMouseLk = DoomGLESTDTV.g_iHideTouchItf = DoomGLESTDTV.g_iNoAlwRun = 0;
		pad.connect(1);
		assertEquals(1, DoomGLESTDTV.g_iMogaPro);
		assertEquals(0, DoomGLESTDTV.g_iMoga);
		assertEquals(3, DoomGLESTDTV.g_iInvMouseLk + DoomGLESTDTV.g_iHideTouchItf + DoomGLESTDTV.g_iNoAlwRun);
		started.pause();
		// Controller.listening is false while paused, so this connect must not reach the listener
		// and g_iMoga stays 0.
		pad.connect(0);
		assertEquals(0, DoomGLESTDTV.g_iMoga);
		started.resume();
		pad.connect(0);
		assertEquals(1, DoomGLESTDTV.g_iMoga);
		assertEquals(0, DoomGLESTDTV.g_iMogaPro);
		started.destroy();
		// After destroy, the listener is expected to be gone, so connecting version 1 leaves
		// g_iMoga at 1 instead of switching to g_iMogaPro.
		pad.connect(1);
		assertEquals(1, DoomGLESTDTV.g_iMoga);

		assertNull(start().mController);
	}

	@Test
	public void gameView()
	{
		ActivityController<DoomGLESTDTV> started = Robolectric.buildActivity(DoomGLESTDTV.class).setup();
		GLSurfaceView view = started.get().mainView;
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(engineGot("keyEvent(0, " + KeyEvent.KEYCODE_DPAD_UP + ", 0, 0, -1)"));

		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		properties[0].id = 0;
		properties[1].id = 1;
		coords[0].setAxisValue(MotionEvent.AXIS_X, 10);
		coords[0].setAxisValue(MotionEvent.AXIS_RZ, 0.5f);
		coords[1].setAxisValue(MotionEvent.AXIS_X, 30);
		// The event has one pointer from device 7, so only coords[0] is read: X=10 and RZ=0.5,
		// with Y and Z at 0.
		view.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
		assertTrue(engineGot("axisEvent(0, 10.00, 7)\naxisEvent(1, 0.00, 7)\naxisEvent(2, 0.00, 7)\naxisEvent(3, 0.50, 7)"));
		// Both pointers are expected, which needs wantsMultitouch set; 5 is ACTION_POINTER_DOWN
		// after masking.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		assertTrue(engineGot("touchEvent(5, 0, 10.0, 0.0)\ntouchEvent(5, 1, 30.0, 0.0)"));

		ShadowGameView shadow = Shadow.extract(view);
		// This assertion holds only if supportPauseResume is true, since otherwise CustomActivity
		// never passes the pause on to the view.
		started.pause();
		assertTrue(shadow.paused);
		started.resume();
		assertFalse(shadow.paused);
	}

	@Test
	public void enginesCalls() throws Exception
	{
		DoomGLESTDTV activity = start();
		activity.ShowTexGenPD();
		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Generating Textures...", ((ShadowProgressDialog) Shadow.extract(progress)).getMessage().toString());
		activity.DismissPD();
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());

		activity.ShowKeyboard();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		activity.LoadMidiZic();
		// With no media info registered for the file, loading is expected to leave the player
		// null, and the calls after it must not throw.
		assertNull(activity.mediaPlayer);
		activity.PlayMidiZic();
		activity.PauseMidiZic();
		activity.SetVolumeMidiZic(0.5f);
		activity.StopMidiZic();
		activity.ReleaseMidiZic();
		// Registering the file as 1000 ms long lets the next load succeed and start looping
		// playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("/sdcard/Gamedev/DoomGLES/dtemp.mid")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.LoadMidiZic();
		ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
		assertTrue(activity.mediaPlayer.isLooping());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		activity.PauseMidiZic();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		activity.PlayMidiZic();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		activity.SetVolumeMidiZic(0.5f);
		assertEquals(0.5f, player.getRightVolume(), 0);
		activity.StopMidiZic();
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		activity.ReleaseMidiZic();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());

		// An empty string is expected when the WAD is missing; once the file exists, the directory
		// is returned with a trailing slash.
		assertEquals("", activity.GetWADDir("doom1"));
		new File("/sdcard/Gamedev/DoomGLES").mkdirs();
		new File("/sdcard/Gamedev/DoomGLES/doom1.wad").createNewFile();
		assertEquals("/sdcard/Gamedev/DoomGLES/", activity.GetWADDir("doom1"));

		// The default is 0; reverse landscape is expected to give 1, as
		// CustomActivity.getOrientation describes.
		assertEquals(0, activity.getOrientation());
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		assertEquals(1, activity.getOrientation());
	}

	@Test
	public void exit()
	{
		Robolectric.buildActivity(DoomGLESTDTV.class).setup().destroy();
		// This check is met by UIHelper.killApp(true), which kills the activity's own pid.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
