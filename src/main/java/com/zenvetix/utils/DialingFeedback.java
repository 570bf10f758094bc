/*
 * Keeps at most one ToneGenerator: resume creates it and pause releases it, so its resources are
 * held only between those two calls.
 */
package com.zenvetix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Holds the dial tone generator while a dialing screen is in front.
 */
public class DialingFeedback {
	private final boolean inCall;
	private ToneGenerator toneGenerator;

	public DialingFeedback(Context context, boolean inCall) {
		this.inCall = inCall;
	}

	public void resume() {
		if (toneGenerator == null) {
			// Uses the voice-call stream during a call and the DTMF stream otherwise; 80 is the
			// volume on ToneGenerator's 0 to 100 scale.
			toneGenerator = new ToneGenerator(inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF, 80);
		}
	}

	public void pause() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
