package com.solnevio.wb_goo;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's start, not a test: launches MainActivity under Robolectric, Android's host here, on a
 * landscape surface, runs a few frames and prints the log, the engine stand-in's calls among it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameStart
{
	@Test
	public void game()
	{
		ShadowLog.stream = System.out;
		// The device's part: storage, a store with its billing service, and media that plays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BillingTest.installStore();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The GL thread's part: the surface, then frames.
		activity.onSurfaceChanged(null, 470, 320);
		for (int i = 0; i < 3; i++) activity.onDrawFrame(null);
	}
}
