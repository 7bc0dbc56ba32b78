package com.elmelin;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyStaticSendMsg {
	public static SendMessageActivity SendmsgWindow = null;
	
	public static Map<String,Integer> imageMap = new HashMap<String, Integer>();		
	
	/**
	 * On IOException the inputting_outputting flag flips, and totalGif resets when it turns true.
	 * The friend list adapter is then refreshed.
	 */
	public static void playRecording(String _file_record_name)   {
		MediaPlayer mPlayer = new MediaPlayer();
		try
	    {
	        //设置要播放的文件
		    mPlayer.setDataSource(_file_record_name);
			mPlayer.prepare();
			mPlayer.start();
	    }catch(IOException e){
	    	if (MyStaticVar.inputting_outputting) {
	    		MyStaticVar.inputting_outputting = false;
	    	} else {
	    		MyStaticVar.inputting_outputting = true;
	    		MyStaticVar.totalGif= 0;
	    	}
			MyFriendListActivity.mra.notifyDataSetChanged();
		}
	}

}
