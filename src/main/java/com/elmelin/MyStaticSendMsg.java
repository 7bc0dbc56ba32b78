package com.elmelin;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyStaticSendMsg {
	public static SendMessageActivity SendmsgWindow = null;
	
	public static Map<String,Integer> imageMap = new HashMap<String, Integer>();		
	
	/**
	 * On IOException the player is released, the inputting_outputting flag flips, and totalGif
	 * resets when it turns true. The chat's adapter, if a chat was opened, is then refreshed. A
	 * played recording releases its player when it ends.
	 */
	public static void playRecording(String recordFile)   {
		MediaPlayer mPlayer = new MediaPlayer();
		try
	    {
	        //设置要播放的文件
		    mPlayer.setDataSource(recordFile);
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mPlayer.start();
	    }catch(IOException e){
	    	mPlayer.release();
	    	if (MyStaticVar.inputting_outputting) {
	    		MyStaticVar.inputting_outputting = false;
	    	} else {
	    		MyStaticVar.inputting_outputting = true;
	    		MyStaticVar.totalGif= 0;
	    	}
			if (MyFriendListActivity.mra != null) MyFriendListActivity.mra.notifyDataSetChanged();
		}
	}

}
