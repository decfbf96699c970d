/*
 * Speech-output contract: init, play text, query, stop, destroy, register callback.
 */
package com.wt.here.t.navi;

public interface TTS {
	
	void init();
	
	void playText(String ttsText);
	
	boolean isPlaying();
	
	void stopSpeak();
	
	void destroy();

	void setCallback(ICallBack iCallBack);
}
