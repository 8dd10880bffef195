/*
 * Measures time since a start point on SystemClock.elapsedRealtime, which keeps counting through
 * deep sleep, and logs it with Log.d as milliseconds, seconds or frames per second; the
 * constructor starts it and start resets it.
 */
package com.selverel.haircoloringmfecommon.utils;

import android.os.SystemClock;
import android.util.Log;

public class MFETimer {
	
	static final String TAG = "MFETimer";
	
	private long startTime;
	
	public MFETimer()
	{
		start();
	}
	
	public void start()
	{
		startTime = SystemClock.elapsedRealtime();
	}
	
	public void start(double delay_secs)
	{
		// A delay moves the start into the future, so 1.5 s gives 1500 ms and wentBy stays
		// negative until that time passes.
		long delay_msec = Math.round(delay_secs * 1000);
		startTime = SystemClock.elapsedRealtime() + delay_msec;
	}
	
	public long wentBy()
	{
		return SystemClock.elapsedRealtime() - startTime;
	}
	
	public double seconds() {
		return (double)wentBy()/1000.0;
	}
	public double fps() {
		// Treats the elapsed time as one frame: 40 ms gives 1/0.04 = 25 fps, and zero elapsed
		// gives Infinity.
		return 1f/seconds();
	}
	
	public void printFPS(String tag, String str) {
		Log.d(tag, str + ": " + fps()+" fps");
	}
	
	public void printFPS(String str) {
		printFPS(TAG, str);
	}
	
	public void printTime(String tag, String str) {
		Log.d(tag, str + ": " + seconds()+" s");
	}
	
	public void printTime(String str) {
		printTime(TAG, str);
	}
	
	public void printTimeMiliseconds(String tag, String str) {
		Log.d(tag, str + ": " + wentBy()+ " ms");
	}
	
	public void printTimeMiliseconds(String str) {
		printTimeMiliseconds("Timer", str);
	}
}
