/*
 * Hosts a native game inside a GLSurfaceView and relays between the game's JNI object and Android
 * services. On each GL frame it passes any pending result (jniResult with jniResultStr) to native
 * code, handles one pending system event (text entry, purchase, URL, exit, Tapjoy) and then
 * updates the game. Key, text-entry, billing and Tapjoy callbacks only store a result code in
 * jni.jniResult, and the next frame delivers it on the GL thread. The static jni object survives
 * activity recreation and is built once per process.
 */
package com.solnevio.wb_goo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.solnevio.jni.dijni;
import com.solnevio.wb_goo.BillingService.RequestPurchase;
import com.solnevio.wb_goo.BillingService.RestoreTransactions;
import com.solnevio.wb_goo.Consts.PurchaseState;
import com.solnevio.wb_goo.Consts.ResponseCode;

import java.util.Hashtable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends Activity implements GLSurfaceView.Renderer, TapjoyNotifier,TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier
{
	/**
	 * Shared by every activity instance; onCreate builds it only when null, so a recreated
	 * activity reuses the same native game.
	 */
	static dijni		jni = null;
	/**
	 * Bound to the looper of the thread that loads this class; GL-thread code posts UI work (edit
	 * box, offer wall) through it.
	 */
	static Handler		mHandler = new Handler();
	static Handler		mBillingHandler = new Handler();
	
	MotionEvent       	press_motion;
	MotionEvent       	release_motion;
	MotionEvent       	move_motion;
	
	private	GLSurfaceView	glView			= null;
	private EditText		editBox			= null;
	private TextView		txtView			= null;
	
	int					flag_motion		= 0;
	
	String reviewStr = "http://goole";
	
	String Carrier = "goo";
	
	String dir = "";
	
	int fileVersion = 7;
	
	/**
	 * Product id of the latest purchase request; the purchase observer ignores state changes for
	 * any other item.
	 */
	private static String PID = "";
	
	/**
	 * Billing 
	 */
	
	private BillingService mBillingService = null;
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Create GL view
		glView = new GLSurfaceView(this);
		// Requests an RGB565 colour buffer with no alpha, an 8-bit depth buffer and an 8-bit
		// stencil buffer.
		glView.setEGLConfigChooser( 5, 6, 5, 0, 8, 8 );
		glView.setRenderer		( this );
		setContentView( glView );	//캔버스와 FrameLayout 등록

        // Only the first onCreate in the process builds the bridge; later ones, such as after a
        // configuration change, keep the existing instance.
        if( jni == null )
        {
			Display 		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics	metrics	= new DisplayMetrics();
			display.getMetrics( metrics );
			
			String androidid = "";
			String saveRootDir = "";
			
			// When external storage is not mounted, saveRootDir keeps its initial value and is
			// passed on unchanged.
			if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
			{
				saveRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.getPackageName();
			}
			
			jni = new dijni( this , metrics , Carrier, this.getSourceDir(), androidid, saveRootDir);
        }
     
        // Runs on every onCreate, including when the jni instance was reused.
        jni.init();
        
        dijni.cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        dijni.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        onCreateEditBox();
        
        // onSurfaceChanged starts the game only when width >= height, so a portrait size reported
        // before this takes effect is ignored.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        /**
    	 * Billing
    	 * */
    	ChrageInit();
	}
		
	
	@Override
	public void onDestroy()
	{
		TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		super.onDestroy();
    	if (jni.IsDestroyCall)
    	{
    		moveTaskToBack(true);
    		android.os.Process.killProcess(android.os.Process.myPid());
			jni.IsDestroyCall = false;
    	} 
    	// Detaches the observer registered in ChrageInit and releases the billing service.
    	ResponseHandler.unregister(mDungeonsPurchaseObserver);
		mBillingService.unbind();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Once native code has asked to shut down, neither the GL view nor the game is resumed.
		if (!jni.IsDestroyCall)
		{
			glView.onResume();
			jni.ResumeGame();
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false); 
		// Closes the keyboard and the edit overlay before the GL view pauses, so they are not left
		// showing over a paused surface.
		if (dijni.IsEditShow)
		{
			HideEdit();
		}
		glView.onPause();
		jni.PauseGame();
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}


	@Override
	public void onStop()
	{
		super.onStop();
    	// When a shutdown was requested, billing is also released here at stop time.
    	if (jni.IsDestroyCall)
    	{
    		ResponseHandler.unregister(mDungeonsPurchaseObserver);
    		mBillingService.unbind();
    	}
	}


	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if (!jni.IsDestroyCall)
		{
			int iWidth	= glView.getWidth();
			int iHeight	= glView.getHeight();	
		
			// An 800x480 surface starts the game (or, once started, sets iResumeGame = 1 instead
			// of restarting), while a 480x800 surface does nothing.
			if (iWidth >= iHeight)
			{
				if (!jni.IsStartGame)
					jni.StartGame( iWidth, iHeight );
				else
					jni.iResumeGame = 1;
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{ 
		if ((jni.IsStartGame) && (!jni.IsDestroyCall))
		{				
			// -1 means no pending result; the code and its string go to native code once and are
			// then cleared, so they are not delivered twice.
			if (jni.jniResult != -1)
			{
				jni.jniSysResult (jni.jniResult,jni.jniResultStr.getBytes());	
				jni.jniResult = -1;
			}
			
			// Every case except the edit-box ones clears the event before acting; those keep it
			// set until ShowToggleEdit clears it on the UI thread, so later frames may post extra
			// runnables, which find the event cleared and do nothing.
			if (dijni.jniEvent != dijni.eSysEvent.eSysEventNone)
			{
				switch (dijni.jniEvent)
				{
				case eSysEventShowEditBox:
				case eSysEventShowEditBoxEmail:
					mHandler.post(new Runnable() {
						public void run() {
							// The email flag is read from the static event inside the runnable,
							// before ShowToggleEdit resets it.
							ShowToggleEdit((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE), (dijni.jniEvent==dijni.eSysEvent.eSysEventShowEditBoxEmail));
						}
					});
					break;
				case eSysEventBuyStar:
					dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
					Chrage();
					break;
				case eSysEventExit:
					dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
					jni.EndGame();
					finish();
					// Returning skips UpdateGame after the game has been ended.
					return;
				case eSysEventUrl:
					dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
					// A URL equal to reviewStr, ignoring case, opens the store page instead of a
					// browser.
					if (dijni.urlStr.equalsIgnoreCase(reviewStr))
					{
						requestCollaboration( this );
					}
					else
					{
						//ブラウザー
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(dijni.urlStr));
						startActivity(intent);
					}
					break;
				case eSysEventTabjoy:
					dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
					tabjoy_show();
					break;
				case eSysEventTabjoyStar:
					dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
					tabjoy_star();
					break;
				case eSysEventTabjoySpend:
					dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
					tabjoy_spend();
					break;
				default:
					dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
					break;
				}
			}

			jni.UpdateGame();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false leaves the key unconsumed, so the framework's default handling still
		// runs as well.
		KeyEvent(keyCode,true);
		return false;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		KeyEvent(keyCode,false);
		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to native code before default handling.
		jni.TouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	/**
	 * Both views start invisible and are laid over the GL view at full width; ShowToggleEdit makes
	 * them visible.
	 */
	public void onCreateEditBox()
	{
	   editBox = new EditText(this);
	   editBox.setVisibility(View.INVISIBLE);
	   // Stops the keyboard from opening a full-screen extract editor, which it otherwise tends to
	   // do in landscape.
	   editBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	   editBox.setSingleLine();
	   editBox.setPrivateImeOptions("defaultInputmode=english;");
	   
	   txtView = new TextView(this);
	   txtView.setVisibility(View.INVISIBLE);
	   
	   addContentView( editBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));        
	   addContentView( txtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void HideEdit()
	{
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editBox.getWindowToken(), 0);
		editBox.setVisibility(View.INVISIBLE);  
		txtView.setVisibility(View.INVISIBLE);  
		dijni.IsEditShow = false;
	}
	
	/**
	 * Toggles the overlay: if the box is shown, it hides it; otherwise it clears the text, applies
	 * dijni.mDlgMaxLen as a length limit and picks the input type. It then shows the title padded
	 * by 1/40 of the view width and 1/30 of its height, e.g. 20px and 16px on an 800x480 view.
	 */
	public void ShowToggleEdit(InputMethodManager mgr,Boolean IsEmail)
	{
		// Acts only while the event that posted this call is still pending, so duplicate runnables
		// from earlier frames do nothing.
		if (dijni.jniEvent != dijni.eSysEvent.eSysEventNone)
		{
			dijni.jniEvent = dijni.eSysEvent.eSysEventNone;
			//編集状態なら編集を終了
		  if (editBox.isShown())
		  {
			  HideEdit();
		  }
		  else
		  {
			  //This is length
			  InputFilter[] filterArray = new InputFilter[1];
			  filterArray[0] = new InputFilter.LengthFilter(dijni.mDlgMaxLen);
			  editBox.setFilters(filterArray);
			  editBox.setText("");
			  if (IsEmail)
			  {
				  editBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			  }
			  else
			  {
				  editBox.setInputType(InputType.TYPE_CLASS_TEXT);
			  }
			  editBox.setVisibility(View.VISIBLE);  
			  editBox.requestFocus();
			  mgr.showSoftInput(editBox, InputMethodManager.SHOW_FORCED);
			  txtView.setText(dijni.mDlgTitle);
			  txtView.setPadding(glView.getWidth() / 40, glView.getHeight() / 30, 0, 0);
			  txtView.setVisibility(View.VISIBLE);
			  dijni.IsEditShow = true;
			  
			  editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() 
			  {
				    public boolean  onEditorAction( TextView v, int actionId, KeyEvent event )
				    {
				        // Done on the keyboard is routed through KeyEvent as an Enter release,
				        // which stores the text and result 1 and hides the box.
				        if( actionId == EditorInfo.IME_ACTION_DONE ) 
				        	KeyEvent( KeyEvent.KEYCODE_ENTER, false ); 
				        txtView.setVisibility(View.INVISIBLE);  
				        return false;
				    }
			   });
			  editBox.addTextChangedListener(new TextWatcher()	
			  {
					public void afterTextChanged(Editable s)	{		}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {		}

					public void onTextChanged(CharSequence s, int start, int before, int count) 
					{
						// Any typing hides the title so it does not overlap the entered text.
						txtView.setVisibility(View.INVISIBLE); 
					}
			  });
		  }
		}
	}
	
	/**
	 * While the edit box is up, every key copies the current text to jniResultStr, but only a
	 * release of Back (result 2) or Enter (result 1) closes it. With no box showing, only Back is
	 * forwarded, as jniKey(1 on press or 0 on release, 2).
	 */
	public void KeyEvent(int keyCode,Boolean IsDown)
	{
		if ((editBox != null) && (dijni.IsEditShow || editBox.isShown()))
		{
			jni.jniResultStr  = editBox.getText().toString();
			if (!IsDown)
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
					jni.jniResult = 2;
					HideEdit();
					break; 
				case KeyEvent.KEYCODE_ENTER:
					jni.jniResult = 1;
					HideEdit();
					break; 
				default:
					break;
				}
			txtView.setVisibility(View.INVISIBLE);
		}
		else 
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:				
				jni.jniKey(IsDown == false ? 0:1,2);
				break;  
			default:
					break;
			}
		}
	}

	
	/**
	 * レビューを書くようにGoogleplayへリンク 
	 * @param context
	 */
	private void requestCollaboration( Context context )
	{
		// Marketを開く
		try
		{
			// Tries the store app's market: scheme first; the catch falls back to the web page
			// when no activity can handle it.
			startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solnevio.wb_goo")) );
		}
		catch( ActivityNotFoundException e )
		{
			// Marketアプリが無いので、Web(Google Play)を開く
			startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solnevio.wb_goo")) );
		}
	}
	
	/**
	 * On lookup failure, returns whatever dir already held, since dir is only assigned on success.
	 */
	public String getSourceDir()
	{
		try 
		{
			PackageInfo p = getPackageManager().getPackageInfo(getPackageName(), 0);
			dir = p.applicationInfo.sourceDir;
		} 
		catch(PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return dir;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Billling
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	private static String mPayloadContents = null;
	
	/**
	 * Must run before Chrage, which uses mBillingService, and before billing callbacks arrive.
	 */
	void ChrageInit()
	{
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mBillingHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		
		ResponseHandler.register(mDungeonsPurchaseObserver);
		
		// Tabjoy初期化
		tabjoy_init();
	}
	
	/**
	 * Maps the star amount to a product id, e.g. iChrageStar 5000 gives "solnevio.star5000"; any
	 * other amount leaves PID at its previous value. IsCharging stays false while a request is in
	 * flight; an immediate request failure reports 4 and sets it true.
	 */
	public void Chrage()
	{
		jni.IsCharging = false;
		switch (dijni.iChrageStar)
		{
		case 1000: PID="solnevio.star1000";  break;
		case 2000: PID="solnevio.star2000";  break;
		case 5000: PID="solnevio.star5000";  break;
		case 10000: PID="solnevio.star10000";  break;
		case 50000: PID="solnevio.star50000";  break;
		}
		if (!mBillingService.requestPurchase(PID , "inapp", mPayloadContents))
		{
			jni.jniResult = 4;
			jni.IsCharging = true;
		}
    }
	
	private class DungeonsPurchaseObserver extends PurchaseObserver 
    {
        public DungeonsPurchaseObserver(Handler handler) 
        {
            super(MainActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {}

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) 
        {
        	// PURCHASED always reports 3; any other state reports 4 only if nothing has been
        	// reported for this charge yet, so a request yields at most one failure.
        	if (itemId.equalsIgnoreCase(PID))
        	{
				if (purchaseState == PurchaseState.PURCHASED)
				{
					jni.jniResult = 3;
					jni.IsCharging = true;
				}
				else
				{
					if (!jni.IsCharging)
					{
						jni.jniResult = 4;
						jni.IsCharging = true;
					}
				}
        	}
        }
        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) 
        {
			// Non-OK responses follow the same once-per-charge rule and report 4.
			if (responseCode != ResponseCode.RESULT_OK)
			{
				if (!jni.IsCharging)
				{
					jni.jniResult = 4;
					jni.IsCharging = true;
				}
			}
        }
        
		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request,
				ResponseCode responseCode) 
		{
			if (responseCode != ResponseCode.RESULT_OK)
			{
				if (!jni.IsCharging)
				{
					jni.jniResult = 4;
					jni.IsCharging = true;
				}
			}
		}
        
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request code 1 reports 3 on RESULT_OK and 4 otherwise; other request codes are ignored.
		if (requestCode == 1)
		{
			if( resultCode == Activity.RESULT_OK )
            {
               jni.jniResult = 3;
            }
			else
			{
				jni.jniResult = 4;
			}
		}
    }
	
	/////////////////////////////////////////////////////////////////////////////
	// Tabjoy
	/////////////////////////////////////////////////////////////////////////////
	
	public void tabjoy_init()
	{
        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        
        //デバッグモード
        connectFlags.put("enable_logging", "true");
        
    	// Starts the Tapjoy session with the application context and these flags; later calls
    	// reach it through getTapjoyConnectInstance.
    	TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", connectFlags);
    	TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
	}
	
    public void tabjoy_show()
    {
    	mHandler.post(new Runnable() {
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
    }
    
    /**
     * iTapMode tells getUpdatePoints what to do with the balance (0 reports it, 1 spends all of
     * it); iTapStar holds the last total received.
     */
    static int iTapMode = 0;
    static int iTapStar = 0;
    
	public void tabjoy_star()
	{
		iTapMode = 0;
		//TAPPOINTの問い合わせ
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
	
	
	public void tabjoy_spend()
	{
		iTapMode = 1;
		//TAPPOINTの問い合わせ
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
	
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		iTapStar = pointTotal;
		jni.jniResultStr = ""+pointTotal;
		
		if (iTapMode == 1)
		{
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
		}
		else
		{
			jni.jniResult = 7;
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) 
	{
		jni.jniResult = 9;
	}
	
	@Override
	public void earnedTapPoints(int amount) 
	{
		jni.jniResult = jni.jniResult;
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) 
	{
		iTapStar = pointTotal;
		jni.jniResult = 8;
	}
	
	@Override
	public void getSpendPointsResponseFailed(String error) 
	{
		jni.jniResult = 9;
	}
}
