/*
 * Launches MainActivity under Robolectric and checks how it drives the native engine, whose calls
 * appear as log lines under the jnilog tag. launch clears the static MainActivity.jni so that
 * setup builds a new bridge. start then adds a 470 by 320 landscape surface and clears the log,
 * and engine reads back the calls made since. Engine requests go in through dijni.OnSysEvent and
 * take effect on the next onDrawFrame, while UI work the frame posts runs only when idle drains
 * the main looper. Other test classes use these helpers.
 */
package com.solnevio.wb_goo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevio.jni.dijni;
import com.solnevio.jni.dijni.eSysEventResult;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameTest
{
	/**
	 * Kept so that a test can pause, resume or destroy the activity that launch made.
	 */
	static ActivityController<MainActivity> controller;

	/** Launches the game with a new bridge, as a first start of the process does. */
	static MainActivity launch()
	{
		// jni is static and outlives an activity; clearing it makes setup build a new bridge
		// instead of reusing the last test's.
		MainActivity.jni = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Launches the game and hands it a landscape surface; the engine's log starts empty. */
	public static MainActivity start()
	{
		MainActivity activity = launch();
		activity.onSurfaceChanged(null, 470, 320);
		// Clearing after the surface keeps jniInit and jniCreate out of what engine returns.
		ShadowLog.clear();
		return activity;
	}

	/** The engine stand-in's calls since the log was last cleared. */
	public static List<String> engine()
	{
		List<String> calls = new ArrayList<String>();
		// Only the message text is kept, in log order, so tests can compare whole call sequences.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jnilog")) calls.add(item.msg);
		return calls;
	}

	static void idle()
	{
		// Runs every task waiting on the main looper, where the frame's posts and billing replies
		// land.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View content(MainActivity activity, int index)
	{
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
	}

	/** Engine event 1 or 2 (the maximum length, then the title), dispatched by a frame. */
	static void edit(MainActivity activity, int event, int maxLength, String title)
	{
		// The payload is a big-endian int followed by the title's bytes with no terminator; for
		// example, 8 and "Name" make 8 bytes.
		byte[] text = title.getBytes();
		dijni.OnSysEvent(event, ByteBuffer.allocate(4 + text.length).putInt(maxLength).put(text).array());
		activity.onDrawFrame(null);
		// idle runs the UI work that the frame posted, so the box is shown before the test looks
		// at it.
		idle();
	}

	@Test
	public void launchMakesTheBridgeWithItsSaveFolderAndLoadsTheEngine()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = launch();
		// The save folder is the package's folder under Android/data on external storage; the
		// engine gets it with a trailing slash.
		File saveDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.solnevio.wb_goo");

		String init = engine().get(0);
		// Only the two ends of the message are checked: the source path after jniInit, and the
		// save path last.
		assertTrue(init, init.startsWith("jniInit source=" + activity.getSourceDir() + " "));
		assertTrue(init, init.endsWith(" save=" + saveDir.getAbsolutePath() + "/"));
		assertTrue(saveDir.isDirectory());
		// Child 1 of the content view is the edit box, hidden until an edit event asks for it.
		assertEquals(View.INVISIBLE, content(activity, 1).getVisibility());
		assertTrue(TapjoyConnect.getTapjoyConnectInstance() != null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void aLandscapeSurfaceStartsTheGameOnceThenFlagsAResume()
	{
		MainActivity activity = launch();
		ShadowLog.clear();
		activity.onSurfaceChanged(null, 470, 320);
		// The second change creates nothing new: it only sets iResumeGame to 1, so one engine call
		// is logged.
		activity.onSurfaceChanged(null, 470, 320);

		List<String> calls = engine();
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("jniCreate 470 "));
		assertEquals(1, MainActivity.jni.iResumeGame);
	}

	@Test
	public void aPortraitSurfaceStartsNoGame()
	{
		RuntimeEnvironment.setQualifiers("port");
		MainActivity activity = launch();
		// A surface taller than it is wide leaves IsStartGame false, so no game is created.
		activity.onSurfaceChanged(null, 320, 470);
		assertFalse(MainActivity.jni.IsStartGame);
	}

	@Test
	public void framesHandAResultOnceAndResumeAfterThirtyFrames()
	{
		MainActivity activity = start();
		// A result set on jni reaches the engine once, on the next frame, ahead of loop and draw;
		// the second frame only loops and draws.
		MainActivity.jni.jniResult = 1;
		MainActivity.jni.jniResultStr = "abc";
		activity.onDrawFrame(null);
		activity.onDrawFrame(null);
		assertEquals(List.of("jniSysResult 1 abc", "jniLoop", "jniDraw", "jniLoop", "jniDraw"), engine());

		ShadowLog.clear();
		activity.onSurfaceChanged(null, 470, 320);
		// After a resume surface, 29 frames call nothing; the 30th sends jniActive 0 then 1 before
		// loop and draw, and sets iResumeGame back to 0.
		for (int i = 0; i < 29; i++) activity.onDrawFrame(null);
		assertEquals(List.of(), engine());
		activity.onDrawFrame(null);
		assertEquals(List.of("jniActive 0", "jniActive 1", "jniLoop", "jniDraw"), engine());
		assertEquals(0, MainActivity.jni.iResumeGame);
	}

	@Test
	public void touchesReachTheEngineAsDownMoveUp()
	{
		MainActivity activity = start();
		// The first number is the engine's touch kind: down 0, move 2, up 3, so up is not
		// Android's ACTION_UP value of 1; cancel is not passed on.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 21, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 13, 23, 0));
		assertEquals(List.of("jniTouch 0 10 20", "jniTouch 2 11 21", "jniTouch 3 12 22"), engine());
	}

	@Test
	public void onlyBackReachesTheEngineOutsideTheEditBox()
	{
		MainActivity activity = start();
		// Back is sent as jniKey 1 2 when pressed and 0 2 when released; the A key sends nothing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		activity.onKeyUp(KeyEvent.KEYCODE_A, null);
		assertEquals(List.of("jniKey 1 2", "jniKey 0 2"), engine());
	}

	@Test
	public void aPlainEditBoxHandsBackTheTextOnEnter()
	{
		MainActivity activity = start();
		edit(activity, 1, 8, "Name");

		// Event 1 shows a plain text box whose length filter takes the payload's maximum, and its
		// title appears in child 2.
		EditText box = (EditText) content(activity, 1);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType());
		assertEquals(8, ((InputFilter.LengthFilter) box.getFilters()[0]).getMax());
		assertEquals("Name", ((TextView) content(activity, 2)).getText().toString());

		box.setText("Kim");
		// Enter hides the box and leaves its text as result 1, which the next frame hands over.
		activity.onKeyUp(KeyEvent.KEYCODE_ENTER, null);
		assertEquals(View.INVISIBLE, box.getVisibility());
		ShadowLog.clear();
		activity.onDrawFrame(null);
		assertEquals("jniSysResult 1 Kim", engine().get(0));
	}

	@Test
	public void anEmailEditBoxCancelsOnBackAndTheSameEventHidesIt()
	{
		MainActivity activity = start();
		EditText box = (EditText) content(activity, 1);
		edit(activity, 2, 30, "Mail");
		// Event 2 asks for an email keyboard.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, box.getInputType());
		// Back on a shown box cancels it with result 2 and hides it.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertEquals(2, MainActivity.jni.jniResult);
		assertEquals(View.INVISIBLE, box.getVisibility());

		// Two more events leave the box hidden: the second hides what the first showed.
		for (int i = 0; i < 2; i++) edit(activity, 2, 30, "Mail");
		assertEquals(View.INVISIBLE, box.getVisibility());
	}

	@Test
	public void urlsOpenTheBrowserAndTheReviewUrlTheStore()
	{
		MainActivity activity = start();
		dijni.OnOpenUrl("http://example.com/a");
		activity.onDrawFrame(null);
		assertEquals("http://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
		// The review URL matches regardless of case and is replaced by the store's details page
		// for the game's package.
		dijni.OnOpenUrl("HTTP://GOOLE");
		activity.onDrawFrame(null);
		assertEquals("market://details?id=com.solnevio.wb_goo", shadowOf(activity).getNextStartedActivity().getDataString());

		// A device without a store app: only a browser answers.
		String web = "http://play.google.com/store/apps/details?id=com.solnevio.wb_goo";
		// Only a browser resolves the web link, and checkActivities makes unresolved starts fail,
		// so the store link falls back to the http page.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dijni.OnOpenUrl("http://goole");
		activity.onDrawFrame(null);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitEndsTheGameAndDestroyLetsGoOfBilling()
	{
		MainActivity activity = start();
		// Event 6 makes the frame call jniExit and finish the activity.
		dijni.OnSysEvent(6, new byte[0]);
		activity.onDrawFrame(null);
		assertEquals(List.of("jniExit"), engine());
		assertTrue(activity.isFinishing());

		// After destroy, a billing response with IsCharging cleared leaves jniResult at -1.
		controller.pause().stop().destroy();
		MainActivity.jni.IsCharging = false;
		ResponseHandler.responseCodeReceived(null, Consts.ResponseCode.RESULT_USER_CANCELED);
		idle();
		assertEquals(-1, MainActivity.jni.jniResult);
	}

	@Test
	public void pauseHidesTheEditBoxAndStopsTheFrames()
	{
		MainActivity activity = start();
		edit(activity, 1, 8, "Name");
		ShadowLog.clear();
		// Pausing hides the edit box, and a frame while paused only sends jniActive 0.
		controller.pause();
		assertEquals(View.INVISIBLE, content(activity, 1).getVisibility());
		activity.onDrawFrame(null);
		assertEquals(List.of("jniActive 0"), engine());

		controller.resume();
		activity.onSurfaceChanged(null, 470, 320);
		for (int i = 0; i < 30; i++) activity.onDrawFrame(null);
		// The first jniActive 0 comes from the paused frame; the 0 and 1 that follow come from the
		// thirtieth frame after resume.
		assertEquals(List.of("jniActive 0", "jniActive 0", "jniActive 1", "jniLoop", "jniDraw"), engine());
	}

	@Test
	public void onlyTheResultsMeantForTheEngineReachIt()
	{
		start();
		// SetResult and Chrage log at once, without a frame: only the OK result and a true Chrage
		// during eSysEventBuyStar reach the engine.
		MainActivity.jni.SetResult(eSysEventResult.eSysEventResultOK, "a".getBytes());
		MainActivity.jni.SetResult(eSysEventResult.eSysEventResultJoytab, "b".getBytes());
		dijni.jniEvent = dijni.eSysEvent.eSysEventBuyStar;
		MainActivity.jni.Chrage(true);
		MainActivity.jni.Chrage(false);
		assertEquals(List.of("jniSysResult 1 a", "jniSysResult 3 chrage_recive"), engine());
	}
}
