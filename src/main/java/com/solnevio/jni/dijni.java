/*
 * Bridges an Android app to a native game library: the constructor gathers locale, screen size and
 * device identifiers, loads the library and calls jniInit, and StartGame, UpdateGame, PauseGame,
 * SurfaceChange and EndGame drive the game. Static On* methods play assets as music and effects,
 * convert Korean and UTF-8 text, measure and rasterize text, and check network and vibration.
 * OnSysEvent and OnOpenUrl record requests in the one static jniEvent slot; results return as enum
 * ordinals through SetResult or Chrage. Sound and text state comes from StartGame, which those
 * methods rely on.
 */
package com.solnevio.jni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

public class dijni implements Serializable
{	
	private static final long serialVersionUID = 1L;

	public enum eSysEvent
    {
    	eSysEventNone,
    	eSysEventShowEditBox,
    	eSysEventShowEditBoxEmail,
    	eSysEventHideEditBox,
    	eSysEventBuyStar,
    	eSysEventChargeSuccess,
    	eSysEventExit,
    	eSysEventUrl,
    	eSysEventTabjoy,
		eSysEventTabjoyStar,
		eSysEventTabjoySpend,
		eSysEventAdShow,
		eSysEventAdHide,
    };
    
    /**
     * Sent to jniSysResult as ordinals, so reordering these constants changes the codes native
     * code receives.
     */
    public enum eSysEventResult
    {
    	eSysEventResultNone,
    	eSysEventResultOK,
    	eSysEventResultCancle,
    	eSysEventResultChargeSuccess,
    	eSysEventResultChargeFaile,
    	eSysEventResultPushToken,
		eSysEventResultJoytab,
		eSysEventResultJoytabStar,
		eSysEventResultJoytabSpend,
		eSysEventResultJoytabSpendFailed
    };
	
	static int	m_iScreenInch		= 3;
	/**
	 * Size of the shared text bitmap; StartGame enlarges it for wide screens.
	 */
	static int	m_iCanvasW			= 1024;
	static int	m_iCanvasH			= 64;

    /**
     * One pending request at a time: a newer one overwrites an older one, and init, StartGame and
     * Chrage reset it.
     */
    public static eSysEvent	jniEvent 	= eSysEvent.eSysEventNone;
    
    public static String	mDlgTitle	= "";
    public static int		mDlgMaxLen	= 10;
    public static Boolean	IsEditShow	= false;

    public static AssetManager AssetMng = null;
    static MediaPlayer BgmPlayer = null;
    static String bgmName = "";
    static float  fBgmVolumn = 0.0f;
    
    /**
     * Set by PauseGame, cleared by SurfaceChange; UpdateGame skips jniLoop and jniDraw while it is
     * true.
     */
    public Boolean IsPause = false;
    public Boolean IsDestroyCall = false;

    public Boolean IsStartGame = false;
    public int iResumeGame = 0;
    
    public int iWidth = 0;
    public int iHeight = 0;
    
    public boolean IsCharging = false;
    
    public int    jniResult		= -1;
    public String jniResultStr	= "";
    public String country		= "";
    
    public dijni(Context ct, DisplayMetrics dm, String Carrier, String SourceDir, String sAndroID, String exPath)    	
	{
		AssetMng  = ct.getAssets();

		try {
			PackageInfo pkgInfo  = ct.getPackageManager().getPackageInfo(ct.getPackageName(),0);
			
			TelephonyManager mgr = (TelephonyManager)ct.getSystemService ( Context.TELEPHONY_SERVICE );
			
			Locale clsLocale = ct.getResources().getConfiguration().locale;
			country = clsLocale.getCountry();
			// Empty locale fields fall back to kr and eng so jniInit gets non-empty values.
			if( country == null || country.trim().equals("") ){
				country = "kr";
			}
			
			String Language = clsLocale.getLanguage();
			if( Language == null || Language.trim().equals("") ){
				Language = "eng";
			}
			String sModel = Build.MODEL;  //android.os.Build.MODEL
			
			// Diagonal in inches, truncated: 1080/400 = 2.7 and 1920/400 = 4.8 give sqrt(7.29 +
			// 23.04) ≈ 5.5, stored as 5.
			float x = dm.widthPixels / dm.xdpi;
			float y = dm.heightPixels / dm.ydpi;
			m_iScreenInch = (int) Math.sqrt(x*x+y*y);
			
			String tmDevice, tmSerial;
			// Concatenating with an empty string turns a null identifier into the text null, so
			// hashCode below still works.
			tmDevice = "" + mgr.getDeviceId();
			tmSerial = "" + mgr.getSimSerialNumber();
			sAndroID = "" + Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
			// High 64 bits from the Android id hash; low 64 bits from the device id hash shifted
			// up 32, ORed with the SIM serial hash; the model is appended.
			UUID deviceUuid = new UUID(sAndroID.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceId = deviceUuid.toString() + sModel;
			
			// Creates the external directory if needed and adds a trailing slash before native
			// code receives it.
			File pDir = new File(exPath);
			if( pDir.isDirectory() == false ) pDir.mkdirs();
			exPath += "/";
			
        	// Loaded before jniInit, since the native methods cannot run until the library is
        	// loaded.
        	System.loadLibrary("wb_modul");                

			sAndroID = "skey" + sAndroID;
			tmSerial = "" + tmSerial;
            jniInit(SourceDir, pkgInfo.applicationInfo.dataDir, 
            		deviceId, sModel, Carrier, country, Language, 
            		sAndroID,tmSerial,
            		exPath );
            

        } catch (PackageManager.NameNotFoundException e) {
             // Only a missing package is caught, and then jniInit is skipped; a failure to load
             // the library propagates to the caller.
             e.printStackTrace();
        }
	}

	public native void jniCreate(int x, int y, int inch);
	public native void jniInit(String sSourceDir, String sDataDir, 
	                                          String sUUID, String sMasterMode, String sNetworkInfo,
	                                          String sCountry, String sLang, 
	                                          String sLocalKey,String sSerialKey, 
	                                          String exPath);
	public native void jniExit();
	public native void jniSysResult(int code, byte[] rutf8);
	
	public static native long jniNonceGet();
	public static native int jniNonceCheck(long n);
	public static native String jniGetKey(int n);
	public native void    jniLoop();
	public native void    jniActive(int i);
	public native void    jniKey(int i, int c);
	public native void    jniTouch(int i, int x, int y);
	public native void    jniDraw();
	
	public void init()
	{
		jniEvent = eSysEvent.eSysEventNone;
		IsEditShow = false;
	}
	
	public void StartGame(int x, int y)
	{
		// Guarded so a repeated call does not recreate the sound pool, bitmap or native game.
		if( IsStartGame == false )
		{ 
			creatSound();

			// x = 1500 gives 2048×256 and x = 3000 gives 4096×512; 1024 or less keeps the current
			// size, 1024×64 unless changed before.
			if( x > 2048 ){
				m_iCanvasW = 4096;
				m_iCanvasH = 512;
			}
			else if( x > 1024 ){
				m_iCanvasW = 2048;
				m_iCanvasH = 256;
			}

			// These static objects exist only after this point, and every text method uses them.
			bitmap2 = Bitmap.createBitmap(m_iCanvasW, m_iCanvasH, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap2);
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setARGB(255, 255, 255, 255);
			
			jniCreate(x, y, m_iScreenInch);
			IsStartGame = true;
			jniEvent = eSysEvent.eSysEventNone;
    	} 
   	}
   	
   	public void EndGame()
   	{    		
   		// The flag is read before it is cleared, so jniExit and destroySound run only for a
   		// started game and only once.
   		Boolean IsExit = IsStartGame;
   		IsStartGame = false;
   		IsDestroyCall = true;
   		if( IsExit == true )
   		{
   	    	jniExit();
   	    	destroySound();
   		}
   	}

    public void PauseGame()
    {
    	IsPause = true;
    	// Stops playback but keeps the pool and loaded samples; only destroySound releases the
    	// pool.
    	releaseSound();
    	jniActive(0);
    }

    public void ResumeGame()
    {
    	
    }
    
    /**
     * Resumes after a pause: clears the pause and delayed-resume state, sends jniActive 0 then 1,
     * and restarts the saved track at its saved volume.
     */
    public void SurfaceChange()
    {
    	IsPause = false;
    	iResumeGame = 0;
    	jniActive(0);
    	jniActive(1);

    	if( bgmName.length() > 0 )
    		OnPlayBGM(bgmName, fBgmVolumn);      	
    }

    public void UpdateEvent()
    {
    }
    
    public void UpdateGame()
    {
    	if( IsStartGame )
    	{
    		// Starting from 1, calls return early at values 2 to 30; the 30th call reaches 31 and
    		// runs SurfaceChange, which resets it to 0.
    		if( iResumeGame > 0 )
    		{
    			iResumeGame++;
    			if( iResumeGame <= 30 ) return;
    	    	SurfaceChange();
    		}
    		
    		if( IsPause == false )
    		{    			
    			jniLoop();
    			jniDraw();
    		}
    	}
    }
    

    public void TouchEvent(MotionEvent event)
    {
    	// Only down, up and move are forwarded; cancel and secondary-pointer actions are dropped,
    	// and coordinates are truncated to int.
    	switch( event.getAction() )
		{
		case MotionEvent.ACTION_DOWN: jniTouch(ePointType.ePointTypePress.ordinal(), (int)event.getX(), (int)event.getY()); break;
		case MotionEvent.ACTION_UP:   jniTouch(ePointType.ePointTypeRelease.ordinal(), (int)event.getX(), (int)event.getY()); break;
		case MotionEvent.ACTION_MOVE: jniTouch(ePointType.ePointTypeMove.ordinal(), (int)event.getX(), (int)event.getY()); break;
		}
    }

    public void SetResult(eSysEventResult r, byte[] rutf8)
    {
    	// Forwards OK, cancel, charge success, charge failure and push token; any other result is
    	// dropped.
    	switch(r)
    	{
    	case eSysEventResultOK: jniSysResult(eSysEventResult.eSysEventResultOK.ordinal(), rutf8); break;
    	case eSysEventResultCancle: jniSysResult(eSysEventResult.eSysEventResultCancle.ordinal(), rutf8); break;
    	case eSysEventResultChargeSuccess: jniSysResult(eSysEventResult.eSysEventResultChargeSuccess.ordinal(), rutf8); break;
    	case eSysEventResultChargeFaile: jniSysResult(eSysEventResult.eSysEventResultChargeFaile.ordinal(), rutf8); break;
    	case eSysEventResultPushToken: jniSysResult(eSysEventResult.eSysEventResultPushToken.ordinal(), rutf8); break;
    	}
	}
	/**
	 * Charge id and star count from OnSysEvent code 4.
	 */
	public static int   iChrageID = 0;
	public static int   iChrageStar = 0;
    public void Chrage(Boolean IsSucess)
    {
    	// Acts only while a request is pending and clears it first, so a repeat call without a new
    	// request sends nothing.
    	if( jniEvent != eSysEvent.eSysEventNone )
    	{
    		String chargeJid = "chrage_recive";
    		jniEvent = eSysEvent.eSysEventNone;
    		if( IsSucess ) jniSysResult(eSysEventResult.eSysEventResultChargeSuccess.ordinal(), chargeJid.getBytes() );
    		else		   jniSysResult(eSysEventResult.eSysEventResultChargeFaile.ordinal(), chargeJid.getBytes() );
    	}
    }
        
    private static SoundPool soundPool;
    public static int[] soundID;
    public static int[] soundPlayID;
    
    void creatSound()
    {
    	soundPool = new SoundPool(64, AudioManager.STREAM_MUSIC,  0);
    	soundPlayID = new int[64];
    	soundID = new int[64];

    	for(int i=0; i<64; i++) 
    	{
    		soundID[i] = -1;
    		soundPlayID[i] = -1;    		
    	}
    }

    void releaseSound()
    {
    	if( BgmPlayer != null )
    	{
    		BgmPlayer.stop();
    		BgmPlayer.release();
    		BgmPlayer = null;
    	}
    	for(int i=0; i<64; i++) 
    	{
    		if( soundPlayID[i] != -1 ) 
    		{
    			soundPool.stop(soundPlayID[i]);
    			soundPlayID[i] = -1;
    		}
    	}
    }
    
    void destroySound()
    {
    	releaseSound();
    	soundPool.release();
    	soundPool = null;
    }

	public static void  OnStopBGM(int IsStop)
    {
    	if( BgmPlayer != null )
    	{
    		BgmPlayer.stop();
    		BgmPlayer.release();
    		BgmPlayer = null;
    		// Clearing the name keeps SurfaceChange from restarting this track.
    		bgmName = "";
    	}
    }
   
    public static void  OnBGMVolumn(float fVolumn)
    {
    	if( BgmPlayer != null ) BgmPlayer.setVolume(fVolumn, fVolumn);
    	fBgmVolumn = fVolumn;
    }
    
    public static void  OnPlayBGM(String string, float fVolumn)
    {
    	OnStopBGM(1);
    	BgmPlayer = new MediaPlayer();
    	AssetFileDescriptor afd;
    	try
    	{
    		afd = AssetMng.openFd(string);
    		// Recorded once the asset opens, so SurfaceChange retries this track even if preparing
    		// fails.
    		bgmName = string;
    		fBgmVolumn = fVolumn;
    		BgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
    		afd.close();
    		BgmPlayer.prepare();
    	}
    	catch (IOException ie)
    	{
    		ie.printStackTrace();
    		// an unprepared player must not be started
    		BgmPlayer.release();
    		BgmPlayer = null;
    	}

    	if( BgmPlayer != null )
    	{
    		BgmPlayer.setVolume(fVolumn, fVolumn);
    		BgmPlayer.setLooping(true);
    		BgmPlayer.start();
    	}    	
    }
   
    public static void  OnPlayFX(int iIndex, String string, float fVolumn, int bLoop)
    {
		// The first call for a slot only loads the sample; later calls stop that slot's stream and
		// play again. iIndex must be 0 to 63.
		if( soundID[iIndex] == -1 )
		{
			AssetFileDescriptor afd;
	    	try
	    	{
	    		afd = AssetMng.openFd(string);
	    		soundID[iIndex] = soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength(), 1);
	    		afd.close();
	    	}
	    	catch (IOException ie)
	    	{
	    		ie.printStackTrace();
	    	}
		}
		else
		{
			if( soundPlayID[iIndex] != -1 ) 
			{
				soundPool.stop(soundPlayID[iIndex]);
				soundPlayID[iIndex] = -1;
			}
			// A loop count of -1 repeats until stopped and 0 plays once; bLoop 1 selects -1.
			soundPlayID[iIndex] = soundPool.play(soundID[iIndex], fVolumn, fVolumn, 0, (bLoop==1)?-1:0, 1.0f);			
		}	    	 
    }
    
    public static void  OnStopFX(int iIndex)
    {
    	if( soundPlayID[iIndex] != -1 ) 
		{
			soundPool.stop(soundPlayID[iIndex]);
			soundPlayID[iIndex] = -1;
		}
    }
    
    static Bitmap					bitmap2;
    static Canvas 				canvas;
    static Paint  				textPaint;
    public static Vibrator				vibrator;
    public static ConnectivityManager   cManager;
    
    /**
     * Decodes rAnsi as KSC5601 and writes UTF-8 plus a 0 into rUtf8, returning the count without
     * it; a two-byte Hangul syllable grows to three bytes. Returns 0 if the charset is missing.
     */
    public static int OnStr_Ansi2Utf8(byte[] rAnsi, byte[] rUtf8) 
		{
			try
			{
				String string = new String(rAnsi, "KSC5601"); //MS949 EUC_KR//KSC5601  EUCKR
				
				byte[] bUtf8 = string.getBytes("UTF8");// "UTF-8"
				
				int iLen = bUtf8.length;				
				for(int i=0; i<iLen; i++) rUtf8[i] = bUtf8[i];				
				rUtf8[iLen] = 0;
				return iLen;
			}
			catch( UnsupportedEncodingException ue)
			{
				ue.printStackTrace();
			}
			return 0;
		}

		/**
		 * Reverse direction; rAnsi needs the KSC5601 byte count plus one for the trailing 0.
		 */
		public static int OnStr_Utf8Ansi(String string, byte[] rAnsi)
		{
			try {
				byte[] bAnsi = string.getBytes("KSC5601"); //MS949 EUC_KR//KSC5601  EUCKR
				int iLen = bAnsi.length;				
				for(int i=0; i<iLen; i++) rAnsi[i] = bAnsi[i];				
				rAnsi[iLen] = 0;
				return iLen;
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			return 0;
		}
		
		public static void   OnLogJni(byte[] rAnsi)
		{
			try 
			{
				String str = new String(rAnsi, "UTF-8");
				Log.e("jnilog", str);
			}
			catch (UnsupportedEncodingException uee)
			{
				uee.printStackTrace();
			}
		}

		/**
		 * Draws white text with its baseline at y = iFontSize on a cleared bitmap, then copies 4
		 * bytes per pixel into OutByteArray: 262144 bytes at 1024×64, and a longer array throws.
		 * Returns the character count.
		 */
		public static int OnStr2Image(byte[] OutByteArray, int iFontSize, String str)
		{
			textPaint.setTextSize(iFontSize);
			bitmap2.eraseColor(0);
			canvas.drawText(str, 0, iFontSize, textPaint);
			
			ByteBuffer buffer = ByteBuffer.allocate(m_iCanvasW * m_iCanvasH * 4);
			bitmap2.copyPixelsToBuffer(buffer);
			buffer.flip();				
			buffer.get(OutByteArray);
			return str.length();						
		}

		public static int  OnStrWidth(int iFontSize, String str)
		{
 		   	textPaint.setTextSize(iFontSize);
 		   	return (int) (textPaint.measureText(str)+0.5f);
		}

		public static int  OnStrWidths(float[] OutWidths, int iFontSize, String str)
		{
 			textPaint.setTextSize(iFontSize);
 			textPaint.getTextWidths(str,	OutWidths);
 			return str.length();
		}

		/**
		 * Returns 2 when mobile data is connected, even with Wi-Fi up, 1 when only Wi-Fi is, 0
		 * when neither; cManager must be assigned beforehand.
		 */
		public static int OnIsWifiCheck()
		{
			int iRes = 1;
    		NetworkInfo MobileNetworkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);    	    	
	    	NetworkInfo WifiNetworkInfo   = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	
	    	if( MobileNetworkInfo != null && MobileNetworkInfo.isConnected() )	iRes = 2;
	    	else if( WifiNetworkInfo  == null || !WifiNetworkInfo.isConnected() )  iRes = 0;

	    	return iRes; 
		}

		public static void OnVibrator(int value)
		{
			vibrator.vibrate(value);			
		}
		
		public static void OnJniFinish()
		{
		}

		public static void OnOpenUrl(String url)
		{
			// Only recorded in jniEvent with the address in urlStr; nothing opens it here.
			jniEvent = eSysEvent.eSysEventUrl;
		    urlStr = url;
		}
		public static String urlStr;
		
		
		public static void   OnSysEvent(int event, byte[] buffer)
		{
			ByteBuffer sParam   = ByteBuffer.allocate(512);
			sParam.put(buffer);
			sParam.flip();			
			
			// Code 7 and codes outside 1 to 12 leave jniEvent unchanged.
			switch( event )
			{
			// Falls through to share code 2's parsing, which switches to the email variant only
			// when event is 2.
			case 1:  jniEvent = eSysEvent.eSysEventShowEditBox;
			case 2:  // eSysEventShowEditBoxEmail
					 if( event == 2 ) jniEvent = eSysEvent.eSysEventShowEditBoxEmail;
					 // A 4-byte maximum length, then the rest as the UTF-8 title: 00 00 00 0A
					 // followed by 5 title bytes gives length 10 and a 5-byte title.
					 mDlgMaxLen = sParam.getInt();
					 try 
					 {
					     byte[] ref = new byte[buffer.length - 4];						
					     sParam.get(ref);
					     mDlgTitle = new String(ref, "UTF-8");
					 } catch (UnsupportedEncodingException e1) { e1.printStackTrace(); }
					 break;
			case 3:  jniEvent = eSysEvent.eSysEventHideEditBox; break;
			case 4:  jniEvent = eSysEvent.eSysEventBuyStar;
					 iChrageID = sParam.getInt();
					 iChrageStar = sParam.getInt();
					 break;					
			case 5:  jniEvent = eSysEvent.eSysEventChargeSuccess; break;			
			case 6:	 jniEvent = eSysEvent.eSysEventExit; break;

			case  8: jniEvent = eSysEvent.eSysEventTabjoy;		break;
			case  9: jniEvent = eSysEvent.eSysEventTabjoyStar; 	break;
			case 10: jniEvent = eSysEvent.eSysEventTabjoySpend; break;
			case 11: jniEvent = eSysEvent.eSysEventAdShow; 		break;
			case 12: jniEvent = eSysEvent.eSysEventAdHide; 		break;
			}
		}
		

}
