/*
 * Wraps a PlayerCallback in an Android Handler so player events raised on any thread reach the
 * wrapped callback on the thread whose Looper the handler was created with. Each event method
 * posts a message whose what is a PlayerEvent ordinal, and handleMessage maps it back to the
 * matching call. The two text queries bypass the queue. After clear, queued events are dropped.
 */
package com.philips.cl.di.saecoavanti.views.player;

import android.os.Handler;
import android.os.Message;
import android.text.Spanned;

import com.philips.cl.di.saecoavanti.util.AppLog;

/**
 * Forwards player callbacks to the wrapped callback on this handler's thread.
 */
public class PlayerCallbackHandler extends Handler implements PlayerCallback {

	/**
	 * handleMessage decodes msg.what by position, so each constant's ordinal is its message code;
	 * for example PROGRESS is 8.
	 */
	enum PlayerEvent {
		INITIALIZED,
		PLAY,
		REPLAY,
		NEXT,
		PREVIOUS,
		START,
		STOP,
		ERROR,
		PROGRESS, 
		ENDED, 
		SINGLE_STEP
	}
	
	private PlayerCallback callback;
	
	public PlayerCallbackHandler(PlayerCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public Spanned getSpannedText(int currentTime, int totalTime) {
		// Runs synchronously on the caller's thread rather than through the queue, and returns
		// null once cleared.
		if(null == callback) {
			return null;
		}
		return callback.getSpannedText(currentTime, totalTime);
	}
	
	@Override
	public void next() {
		sendEmptyMessage(PlayerEvent.NEXT.ordinal());
	}

	@Override
	public void previous() {
		sendEmptyMessage(PlayerEvent.PREVIOUS.ordinal());
	}

	@Override
	public void replay() {
		sendEmptyMessage(PlayerEvent.REPLAY.ordinal());
	}

	@Override
	public void initialized() {
		sendEmptyMessage(PlayerEvent.INITIALIZED.ordinal());
	}
	
	@Override
	public void start() {
		sendEmptyMessage(PlayerEvent.START.ordinal());
	}

	@Override
	public void ended() {
		sendEmptyMessage(PlayerEvent.ENDED.ordinal());
	}
	
	@Override
	public String getLocalizedErrorMessage() {
		if(null == callback) {
			return null;
		}
		return callback.getLocalizedErrorMessage();
	}
	
	@Override
	public void play() {
		sendEmptyMessage(PlayerEvent.PLAY.ordinal());
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Messages still queued when clear ran are discarded here instead of dispatched.
		if(null == callback) {return;}
		// Guards the values() lookup against codes outside the enum range, such as messages sent
		// with any other what.
		if(msg.what < 0 || msg.what >= PlayerEvent.values().length) {return;}
		switch(PlayerEvent.values()[msg.what]) {
			case INITIALIZED:
				callback.initialized();
				break;
			case NEXT:
				callback.next();
				break;
			case PREVIOUS:
				callback.previous();
				break;
			case START:
				callback.start();
				break;
			case STOP:
				callback.stop();
				break;
			case ERROR:
				callback.error();
				break;
			case PROGRESS:
				callback.progress((Integer) msg.obj);
				break;
			case ENDED:
				callback.ended();
				break;
			case PLAY:
				callback.play();
				break;
			case REPLAY:
				callback.replay();
				break;
			case SINGLE_STEP:
				callback.singleStep();
				break;
			default:
				break;
		}
			
	}
	

	@Override
	public void stop() {
		sendEmptyMessage(PlayerEvent.STOP.ordinal());
	}

	@Override
	public void singleStep() {
		sendEmptyMessage(PlayerEvent.SINGLE_STEP.ordinal());
	}

	@Override
	public void error() {
		sendEmptyMessage(PlayerEvent.ERROR.ordinal());
	}

	@Override
	public void progress(int second) {
		Message message = Message.obtain();
		message.what = PlayerEvent.PROGRESS.ordinal();
		// The int is autoboxed to Integer because obj holds an Object; the PROGRESS case casts and
		// unboxes it back.
		message.obj = second;
		sendMessage(message);
	}
	
	public void clear() {
		AppLog.log("Youtube", "Cleared player interface - no more callbacks to fragment");
		callback = null;
	}

}
