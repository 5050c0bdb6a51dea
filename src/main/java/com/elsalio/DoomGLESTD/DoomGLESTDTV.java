/*
 * Runs the game's Android activity for TV-style setups. It loads the native library, probes the
 * device for TV mode, gamepads and free storage, and then shows a non-cancelable options dialog
 * whose checkboxes write static int flags; the dialog's OK button passes control to the native
 * SetOptions. The public UI methods (ShowKeyboard, ShowTexGenPD, DismissPD) post Runnables to a
 * Handler created in onCreate, so they only work after onCreate has run. A controller listener
 * turns external pad input into the base class's keyEvent and axisEvent calls, and a WebView
 * client decides which links open outside the app.
 */
package com.elsalio.DoomGLESTD;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.io.File;

public class DoomGLESTDTV extends CustomActivity
{
	public static int g_iVersion;
	/**
	 * 1 only when Build.DEVICE equals one of the three listed R800 codes, otherwise 0.
	 */
	public static int g_iXperiaPlay;
	/**
	 * Set to 1 before super.onCreate and then replaced in onCreate by the real UI mode: 1 for
	 * television, 0 otherwise.
	 */
	public static int g_iATV = 0;
	public static int g_iMoga = 0;
	public static int g_iMogaPro = 0;
	/**
	 * Set to 1 when the model string contains "AFT" or any input device reports a joystick source
	 * class; onCreate never sets it back to 0.
	 */
	public static int g_iGamePad = 0;
	public static int g_iAFT;
	public static String g_szCmdLine;
	public static String iwadName;
	public static String szDataDirectory;
	/**
	 * Free space on external storage in MiB, computed once in onCreate.
	 */
	public static double megaAvailable;
	public static AssetManager assetManager;
	/**
	 * Created by mShowTexGenProgDialog and dismissed by mDismissProgDialog; it stays null until
	 * the first ShowTexGenPD post runs.
	 */
	private ProgressDialog pd = null;
	private AlertDialog.Builder adb = null;
	public int g_iWad;
	public int g_waitingForDownload;
	public int g_waitingForLicense;
	public int g_waitingForQueue;
	public double sizeNeeded;
	private DownloadManager dm;
	private long dldDoom1;
	
	//keep options
	public static int g_iLumiSM;
	public static int g_iMD2;
	public static int g_iNoMouseLook;
	public static int g_iNoMouseLook2;
	public static int g_iInvMouseLk;//if 1, invert the Y axis
	public static int g_iSwapTurnStraf;
	public static int g_iHideTouchItf;
	public static int g_iUseBlood;
	public static int g_iLowRes;
	public static int g_iDynLight;
	public static int g_iDualSticks;
	public static int g_iUseWater;
	public static int g_iUseParticles;
	public static int g_iFirenmove;
	public static int g_iNoAlwRun;
	
	//debug relative
	public static int g_iDebugLF;
	public static int g_iDebugGR;
	public static int g_iDebugBlood;
	public static int g_iCanDeleteZip;
	
	public String texExt;

	public static String deviceId;
	public static String Resp;
	public static String Sign;
	
	//posts UI work to the main thread
	private Handler mHandler;

	/**
	 * Returns the fixed directory if iwad + ".wad" exists there as a regular file, and ""
	 * otherwise; for example "doom1" checks for doom1.wad.
	 */
	public String GetWADDir(String iwad)
	{
		File file = new File("/sdcard/Gamedev/DoomGLES/" + iwad + ".wad");
		if(file.isFile() == true)
		{
			return "/sdcard/Gamedev/DoomGLES/";
		}
		return "";
	}
	
	static {
		// Runs when the class loads, so the native methods declared below resolve before onCreate
		// calls LoadOptions.
		System.loadLibrary("DoomGLESTD");
      }
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These flags are set before super.onCreate, so they are already in place when the base
		// class's onCreate runs.
		wantsMultitouch = true;
		supportPauseResume = true;
		g_waitingForDownload = 0;
		g_waitingForLicense = 1;
		g_waitingForQueue = 0;
		
		g_iATV = 1;
		super.onCreate(savedInstanceState);
		
		System.out.println("assetManager setted");

		szDataDirectory = Environment.getExternalStorageDirectory().getPath() + "/Gamedev/DoomGLES/";
	    File myf = new File(szDataDirectory + "OpenGLES2");
	    // mkdirs creates the whole chain, including the OpenGLES2 subfolder; its result is
	    // ignored, and a path that already exists just returns false.
	    myf.mkdirs();
		
		//detect Xperia Play
		if(	Build.DEVICE.equals("R800a") || Build.DEVICE.equals("R800i") || Build.DEVICE.equals("R800x") )
		{
			g_iXperiaPlay = 1;
		}
		else
		{
			g_iXperiaPlay = 0;
		}
		
		// ATV-related
		if( Build.MODEL.contains("AFT") )
		{
			g_iGamePad = 1;
			g_iAFT = 1;
		}
		else
		{
			g_iAFT = 0;
		}
		
		UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		// This check replaces the g_iATV = 1 set before super.onCreate, so the dialog styling
		// later follows the actual UI mode.
		if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
		{
			// looks like we are running on a TV system
			g_iATV = 1;
		}
		else
		{
			g_iATV = 0;
		}

		//Moga controller only below Lollipop
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			mController = Controller.getInstance(this);
			mController.init();
			mController.setListener(mListener, null);
		}

		int[] gDevices = InputDevice.getDeviceIds();
		// The loop guard handles a null array; a single joystick-class device is enough to set
		// g_iGamePad.
		for(int i=0; gDevices!=null && i<gDevices.length; i++)
		{
			InputDevice devn = InputDevice.getDevice(gDevices[i]);
			if ( (devn.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
			{
				g_iGamePad = 1;
			}
		}
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

		// Both factors are cast to double before multiplying so the int block counts cannot
		// overflow; for example, 1,000,000 blocks × 4096 bytes = 4,096,000,000, which exceeds the
		// int range, and dividing by 1048576 gives about 3906.25 MiB.
		double sdAvailSize = (double) stat.getAvailableBlocks() * (double)stat.getBlockSize();
		megaAvailable =  sdAvailSize / 1048576;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, which is why setContentView comes
		// last in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mHandler = new Handler();

		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// LoadOptions runs before the dialog is built, so any option values it sets are the ones
		// the checkboxes show at first.
		LoadOptions();

		File fQuitSave = new File("/sdcard/Gamedev/DoomGLES/iwadquitsav.txt");
		File SaveG6 = new File("/sdcard/Gamedev/DoomGLES/doomsav6.dsg");

		// The layout is inflated with no parent because the AlertDialog becomes its host through
		// setView.
		View alertDialogView = LayoutInflater.from(this).inflate(R.layout.configtv, null);
		WebView webview = alertDialogView.findViewById(R.id.webviewTV);

		adb = new AlertDialog.Builder(this);

		// The dialog is shown before setContentView, so it appears over mainView; mainView then
		// requests focus for key input.
		showOptionsDialog(alertDialogView, webview, fQuitSave, SaveG6);
			
		setContentView(mainView);
		mainView.requestFocus();
	}

	/**
	 * Each checkbox starts from its static flag and writes 1 or 0 back on every click; OK creates
	 * a directory and then calls SetOptions with "doom1.wad" and an empty options string.
	 */
	public void showOptionsDialog(View alertDialogView, WebView webview, File fQuitSave, File SaveG6)
	{
		adb.setView(alertDialogView);
		adb.setTitle("D-GLES options");
	    Typeface dmFont = Typeface.createFromAsset(getAssets(), "DooM.ttf");
	    TextView myMsg = new TextView(this);
	    myMsg.setText("D-GLES options");
		myMsg.setTextSize(20);
		if(g_iATV == 1)
			myMsg.setTextColor(Color.WHITE);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	    myMsg.setTypeface(dmFont);
	    adb.setCustomTitle(myMsg);
	    // The dialog cannot be cancelled, so pressing OK, which runs SetOptions, is the only way
	    // to close it.
	    adb.setCancelable(false);
		adb.setPositiveButton("OK",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
				File file = new File("/sdcard/Gamedev/DoomGLESTD/OpenGLES2");
				file.mkdirs();
				String sOptions = "";
				SetOptions("doom1.wad", sOptions);
            }
        });
		
		CheckBox checkLR = alertDialogView.findViewById(R.id.checkLRTV);
		checkLR.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iLowRes = 1;
				else
					g_iLowRes = 0;
			}
		});
		// setChecked does not fire an OnClickListener, so setting the initial state here does not
		// write anything back to g_iLowRes.
		checkLR.setChecked(g_iLowRes == 1);
		checkLR.setTypeface(dmFont);
		checkLR.setTextColor(Color.YELLOW);

		CheckBox checkiml = alertDialogView.findViewById(R.id.invmouselkTV);
		checkiml.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iInvMouseLk = 1;
				else
					g_iInvMouseLk = 0;
			}
		});
		checkiml.setChecked(g_iInvMouseLk == 1);
		checkiml.setTypeface(dmFont);
		checkiml.setTextColor(Color.YELLOW);
		
		// This flag is forced to 1 each time the dialog is built, whatever LoadOptions may have
		// set.
		g_iHideTouchItf = 1;/**not needed on ATV**/

		CheckBox checktnml2 = alertDialogView.findViewById(R.id.nomouse2TV);
		checktnml2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iNoMouseLook2 = 1;
				else
					g_iNoMouseLook2 = 0;
			}
		});
		checktnml2.setChecked(g_iNoMouseLook2 == 1);
		checktnml2.setTypeface(dmFont);
		checktnml2.setTextColor(Color.YELLOW);

		CheckBox checksts = alertDialogView.findViewById(R.id.swapTSTV);
		checksts.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iSwapTurnStraf = 1;
				else
					g_iSwapTurnStraf = 0;
			}
		});
		checksts.setChecked(g_iSwapTurnStraf == 1);
		checksts.setTypeface(dmFont);
		checksts.setTextColor(Color.YELLOW);

		//debug options
		CheckBox checktdbl = alertDialogView.findViewById(R.id.debugBldTV);
		checktdbl.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iDebugBlood = 1;
				else
					g_iDebugBlood = 0;
			}
		});
		checktdbl.setChecked(g_iDebugBlood == 1);
		checktdbl.setTypeface(dmFont);
		checktdbl.setTextColor(Color.YELLOW);

		CheckBox checktdgr = alertDialogView.findViewById(R.id.debugGRTV);
		checktdgr.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iDebugGR = 1;
				else
					g_iDebugGR = 0;
			}
		});
		checktdgr.setChecked(g_iDebugGR == 1);
		checktdgr.setTypeface(dmFont);
		checktdgr.setTextColor(Color.YELLOW);

		CheckBox checktdlf = alertDialogView.findViewById(R.id.debugLFTV);
		checktdlf.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iDebugLF = 1;
				else
					g_iDebugLF = 0;
			}
		});
		checktdlf.setChecked(g_iDebugLF == 1);
		checktdlf.setTypeface(dmFont);
		checktdlf.setTextColor(Color.YELLOW);

		CheckBox checktlsm = alertDialogView.findViewById(R.id.lumiSMTV);
		checktlsm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					g_iLumiSM = 1;
				else
					g_iLumiSM = 0;
			}
		});
		checktlsm.setChecked(g_iLumiSM == 1);
		checktlsm.setTypeface(dmFont);
		checktlsm.setTextColor(Color.YELLOW);
			
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		// The info page loads only outside TV mode; which page it loads depends on whether the
		// HereticGLES directory exists.
		if(g_iATV == 0)
		{
			File heretic = new File("/sdcard/Gamedev/HereticGLES/");
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setVisibility(View.VISIBLE);
			webview.setWebViewClient(new MyWebViewClient());
			if (heretic.isDirectory() == false)
				webview.loadUrl("http://dgles.example/android/DGLESinfo0H.htm");
			else
				webview.loadUrl("http://dgles.example/android/DGLESinfo1.htm");
		}

		AlertDialog altDia = adb.create();
		if(g_iATV == 1)
		{
			// The styling is done in onShow because AlertDialog.getButton returns null until the
			// dialog has been created.
			altDia.setOnShowListener( new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					((AlertDialog)dialog).getWindow().setBackgroundDrawableResource(R.color.black);
					Button btnPositive = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					btnPositive.setTypeface(dmFont);
					btnPositive.setTextColor(Color.BLACK);
					btnPositive.setBackgroundResource(R.color.red);
					// The button is green while it holds focus and red otherwise, which gives a
					// visible cue when moving with a D-pad.
					btnPositive.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							if(hasFocus)
								v.setBackgroundResource(R.color.green);
							else
								v.setBackgroundResource(R.color.red);
							v.getBackground().invalidateSelf();
						}
					});
				}
			} );
		}
		altDia.show();
	}
	
	/**
	 * Stays null unless onCreate runs on an API level below 21.
	 */
	Controller mController = null;
	final MogaControllerListener mListener = new MogaControllerListener();
	
	/**
	 * Run through mHandler so that showSoftInput is called on the main thread whatever thread
	 * calls ShowKeyboard.
	 */
	final Runnable mShowVKeyboard = new Runnable()
	{
	   	public void run()
		{
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(mainView, 0);
		}
	};

	public void ShowKeyboard()
	{
		mHandler.post(mShowVKeyboard);
	}
	
	final Runnable mShowTexGenProgDialog = new Runnable()
	{
	   	public void run()
		{
			// The dialog is indeterminate and cannot be cancelled, so only DismissPD closes it.
			pd = ProgressDialog.show(DoomGLESTDTV.this, "D-GLES", "Generating Textures...", true, false);
		}
	};

	public void ShowTexGenPD()
	{
		mHandler.post(mShowTexGenProgDialog);
	}

	final Runnable mDismissProgDialog = new Runnable()
	{
	   	public void run()
		{
			pd.dismiss();
		}
	};

	/**
	 * Runnables posted to the same Handler run in order, so a ShowTexGenPD followed by DismissPD
	 * from one thread shows the dialog before dismissing it.
	 */
	public void DismissPD()
	{
		mHandler.post(mDismissProgDialog);
	}

	@Override
	public void onBackPressed()
	{
		// Sends back as a synthetic key-down to the native keyEvent path with -2 as the fifth
		// argument; because super is not called, the activity does not finish by default.
		KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
		keyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK,0,0,-2,ke);
	}
	
	@Override
	public void onDestroy()
	{
	   	// The controller is released before super.onDestroy, and UIHelper.killApp then ends the
	   	// process.
	   	if(mController != null)
	        mController.exit();
		super.onDestroy();
		UIHelper.killApp(true);
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
	   if(mController != null)
	      mController.onPause();
	}

	@Override
	protected void onResume() {
	   super.onResume();
	   if(mController != null)
	      mController.onResume();
	}
	
	@Override
	public int getOrientation()
	{
		// Returns 1 for reverse landscape and 0 for any other requested orientation.
		return (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? 1 : 0);
	}
	
    MediaPlayer mediaPlayer;
    
	/**
	 * MediaPlayer.create returns null when the file cannot be opened; mediaPlayer then stays null
	 * and every other MIDI method does nothing.
	 */
	public void LoadMidiZic()
	{
		Uri Uristring = Uri.parse("/sdcard/Gamedev/DoomGLES/dtemp.mid");
        mediaPlayer = MediaPlayer.create(getBaseContext(), Uristring);
        if(mediaPlayer == null)
        	return;
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
	}

	public void PlayMidiZic()
	{
        if(mediaPlayer != null)
        	mediaPlayer.start();
	}

	public void StopMidiZic()
	{
        if(mediaPlayer != null)
        	mediaPlayer.stop();
	}

	public void PauseMidiZic()
	{
        if(mediaPlayer != null)
        	mediaPlayer.pause();
	}

	public void ReleaseMidiZic()
	{
        if(mediaPlayer != null)
        	mediaPlayer.release();
	}

	/**
	 * The same gain is applied to both channels; MediaPlayer expects values from 0.0 to 1.0.
	 */
	public void SetVolumeMidiZic(float vol)
	{
        if(mediaPlayer != null)
        	mediaPlayer.setVolume(vol, vol);
	}

	 /**
	  * These native methods are implemented in the DoomGLESTD library loaded in the static block.
	  */
	 public native void LoadOptions();    
	 public native void SetOptions(String iwad, String options);
	 public native void DatasReady(String Sign);
	 public native void ConfigDone();

	/**
	 * Converts the controller library's key and motion events into the base class's keyEvent and
	 * axisEvent calls, and sets pad flags when a controller connects.
	 */
	class MogaControllerListener implements ControllerListener
	{
			@Override
	      public void onKeyEvent(com.bda.controller.KeyEvent event)
	      {
				KeyEvent ke = new KeyEvent(event.getAction(), event.getKeyCode());
				keyEvent(event.getAction(),event.getKeyCode(),0,0,0,ke);
	      }

	      @Override
	      public void onMotionEvent(MotionEvent event)
	      {
			// Each motion event sends all four sticks as axis indices 0–3 (X, Y, Z, RZ), each with
			// a zero third argument and no event object.
			axisEvent(0,event.getAxisValue(MotionEvent.AXIS_X),0,null);
			axisEvent(1,event.getAxisValue(MotionEvent.AXIS_Y),0,null);      
			axisEvent(2,event.getAxisValue(MotionEvent.AXIS_Z),0,null);
			axisEvent(3,event.getAxisValue(MotionEvent.AXIS_RZ),0,null);      
	      }
	      
	      @Override
	      public void onStateEvent(StateEvent event)
	      {
	         switch(event.getState())
	         {
	            case Controller.STATE_CONNECTION:
	               if(event.getAction() == Controller.ACTION_CONNECTED)
	               {
	                   // 0 = Moga, 1 = Moga Pro
	                   switch(mController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
	                   {
	                      case 0:
	                    	  g_iMogaPro = 0;
	                    	  g_iMoga = 1;
	                    	  g_iInvMouseLk = 1;
	                    	  g_iHideTouchItf = 1;
	                    	  g_iNoAlwRun = 1;
	                          break;
	                      case 1:
	                    	  g_iMogaPro = 1;
	                    	  g_iMoga = 0;
	                    	  g_iInvMouseLk = 1;
	                    	  g_iHideTouchItf = 1;
	                    	  g_iNoAlwRun = 1;

	                          break;
	                          
	                      default:
	                          break;
	                   }
	               }
	               break;
	               
	           default:
	               break;
	         }
	      }
	};
		
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages whose URL contains "DGLESinfo" load inside the WebView (return false); any
			// other link opens in an external app through ACTION_VIEW.
			if(url.contains("DGLESinfo") == false)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity( intent );
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
}
