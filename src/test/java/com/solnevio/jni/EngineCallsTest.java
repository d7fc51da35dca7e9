/*
 * Exercises the static methods on dijni that the native engine calls into Java, and checks the
 * fields and return values those calls leave behind. Most tests first start the game through
 * GameTest.start, so the bridge's players, managers and canvas fields exist before any call.
 * Sound, text, charset conversion, network state and vibration are checked through Robolectric
 * shadows. Log output is read back with GameTest.engine.
 */
package com.solnevio.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnevio.wb_goo.GameTest;
import com.solnevio.wb_goo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.Charset;
import java.util.List;

/** The engine's calls into Java, run as the native library calls them, in a started game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class EngineCallsTest
{
	/**
	 * A JVM without this charset fails the class's static initialisation, so every test here
	 * depends on it.
	 */
	static final Charset KSC5601 = Charset.forName("KSC5601");

	@Test
	public void theCanvasGrowsWithTheWidth()
	{
		// Each row holds the screen width in dp, then the expected canvas width and height; for
		// example, 1100 dp expects 2048 by 256, so the canvas width steps up by powers of two as
		// the screen widens.
		int[][] sizes = { { 1000, 1024, 64 }, { 1100, 2048, 256 }, { 2100, 4096, 512 } };
		for (int[] size : sizes)
		{
			// The fields are static, so they are reset before each start; that way the assertions
			// prove that start recomputed both values rather than kept the previous row's.
			dijni.m_iCanvasW = 1024;
			dijni.m_iCanvasH = 64;
			// mdpi makes one dp equal one pixel, so the width given here is also the width in
			// pixels.
			RuntimeEnvironment.setQualifiers("w" + size[0] + "dp-h600dp-land-mdpi");
			GameTest.start();
			assertEquals(size[1], dijni.m_iCanvasW);
			assertEquals(size[2], dijni.m_iCanvasH);
		}
	}

	@Test
	public void musicLoopsAndIsReplayedOnResumeUnlessStopped()
	{
		// Every media source reports 1000 ms of length and no preparation delay, so the shadow
		// player can reach the playing state.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = GameTest.start();
		dijni.OnPlayBGM("sound.wav", 0.5f);
		assertTrue(dijni.BgmPlayer.isPlaying() && dijni.BgmPlayer.isLooping());
		dijni.OnBGMVolumn(0.25f);
		assertEquals(0.25f, ((ShadowMediaPlayer) shadowOf(dijni.BgmPlayer)).getLeftVolume(), 0f);

		// Pausing releases the background player, and the field becomes null.
		activity.onPause();
		assertNull(dijni.BgmPlayer);
		// Music returns only after a new surface and then thirty frames, the same resume count
		// that GameTest checks.
		activity.onSurfaceChanged(null, 470, 320);
		for (int i = 0; i < 30; i++) activity.onDrawFrame(null);
		assertTrue(dijni.BgmPlayer.isPlaying());

		// A stopped track stays stopped through the same resume sequence that brought the music
		// back above.
		dijni.OnStopBGM(1);
		activity.onSurfaceChanged(null, 470, 320);
		for (int i = 0; i < 30; i++) activity.onDrawFrame(null);
		assertNull(dijni.BgmPlayer);
		dijni.OnPlayBGM("missing.wav", 0.5f);
		assertNull(dijni.BgmPlayer);
	}

	@Test
	public void theFirstEffectCallLoadsAndLaterCallsPlay()
	{
		GameTest.start();
		// The first call for slot 3 only loads: soundID is set while soundPlayID stays -1; the
		// next call for the same slot plays it.
		dijni.OnPlayFX(3, "sound.wav", 1f, 0);
		assertNotEquals(-1, dijni.soundID[3]);
		assertEquals(-1, dijni.soundPlayID[3]);
		dijni.OnPlayFX(3, "sound.wav", 1f, 1);
		assertNotEquals(-1, dijni.soundPlayID[3]);
		// Stopping puts the play id back to -1, the value that marks a slot with nothing playing.
		dijni.OnStopFX(3);
		assertEquals(-1, dijni.soundPlayID[3]);
	}

	@Test
	public void textIsDrawnAndMeasured()
	{
		GameTest.start();
		// Four bytes per canvas pixel, sized from the fields that start just set, so the buffer
		// holds the whole canvas.
		byte[] pixels = new byte[dijni.m_iCanvasW * dijni.m_iCanvasH * 4];
		// Both the drawing call and the widths call return the number of characters handled, 2 for
		// "Hi"; widths gets one float per character.
		assertEquals(2, dijni.OnStr2Image(pixels, 20, "Hi"));
		float[] widths = new float[2];
		assertEquals(2, dijni.OnStrWidths(widths, 20, "Hi"));
		assertTrue(dijni.OnStrWidth(20, "Hi") > 0);
	}

	@Test
	public void koreanTextConvertsBetweenKsc5601AndUtf8()
	{
		// Each Hangul syllable takes 2 bytes in KSC5601 and 3 in UTF-8, so these 4 bytes in become
		// 6 out.
		byte[] ansi = "한글".getBytes(KSC5601);
		byte[] utf8 = new byte[16];
		assertEquals(6, dijni.OnStr_Ansi2Utf8(ansi, utf8));
		assertEquals("한글", new String(utf8, 0, 6, Charset.forName("UTF-8")));
		// A zero byte follows the 6 text bytes, as at the end of a C string.
		assertEquals(0, utf8[6]);

		byte[] back = new byte[16];
		// Going the other way returns 4; only those first bytes are compared, because the rest of
		// the buffer is untouched zeros.
		assertEquals(4, dijni.OnStr_Utf8Ansi("한글", back));
		assertArrayEquals(ansi, java.util.Arrays.copyOf(back, 4));
	}

	/**
	 * Sets the shadow state for one network type; dijni.cManager exists only once the game has
	 * started, so callers start it first.
	 */
	static void network(int type, boolean up)
	{
		shadowOf(dijni.cManager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void theNetworkCheckPrefersMobileThenWifi()
	{
		GameTest.start();
		network(ConnectivityManager.TYPE_MOBILE, true);
		network(ConnectivityManager.TYPE_WIFI, true);
		// Both networks up gives 2, Wi-Fi alone gives 1 and neither gives 0, which traces the
		// order in which the check looks at mobile and then Wi-Fi.
		assertEquals(2, dijni.OnIsWifiCheck());
		network(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals(1, dijni.OnIsWifiCheck());
		network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals(0, dijni.OnIsWifiCheck());
	}

	@Test
	public void theDeviceVibratesAndLogs()
	{
		GameTest.start();
		dijni.OnVibrator(120);
		assertEquals(120, shadowOf(dijni.vibrator).getMilliseconds());
		// OnLogJni takes UTF-8 bytes and logs their text under the jnilog tag, which is why
		// engine() returns the decoded string.
		dijni.OnLogJni("한".getBytes(Charset.forName("UTF-8")));
		assertEquals(List.of("한"), GameTest.engine());
	}
}
