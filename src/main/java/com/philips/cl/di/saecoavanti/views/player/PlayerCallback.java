/*
 * Declares the player's event notifications, each a void call, and two queries: progress text
 * built from a current and total time, and a localized error message.
 */
package com.philips.cl.di.saecoavanti.views.player;

import android.text.Spanned;

public interface PlayerCallback {
	public void initialized();
	public void start();
	public void play();
	public void stop();
	public void error();
	public void next();
	public void previous();
	public void progress(int seconds);
	public void replay();
	public void ended();
	public void singleStep();
	public Spanned getSpannedText(int currentTime, int totalTime);
	
	public String getLocalizedErrorMessage();
}
