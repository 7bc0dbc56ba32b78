/*
 * Processes incoming chat messages with command code 4 and stores them as chat records for the
 * sender. For a message whose markup holds images, audio or video, it downloads each referenced
 * file on a worker thread and blocks until that thread signals through a shared lock. Downloaded
 * pictures are resampled, and video thumbnails are generated. saveProcessMsg then builds a
 * MessageRecord, writes it to the history database, and pushes it to the open chat window or the
 * friend list. The handler and its DownloadThread share the URL, target path and success flag, so
 * only one download runs at a time.
 */
package io.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elmelin.FindImage;
import com.elmelin.Hahayaya_msgHistoryDao;
import com.elmelin.MessageRecord;
import com.elmelin.MyFriendListActivity;
import com.elmelin.MyStaticSendMsg;
import com.elmelin.MyStaticSession;
import com.elmelin.MyStaticVar;
import com.elmelin.SendMessageActivity;

import entity.User2;

import io.decoder.DecoderRecvMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HandlerRecordMsg implements Handler {

	/**
	 * Per-message working state lives in fields rather than locals because DownloadThread reads
	 * netUrl and saveFileName and writes downloadOk. Each must therefore be set before the thread
	 * starts and read only after the wait returns.
	 */
	private DecoderRecvMsg received;
	private String messg;
	private String PhotoName;
	private String netUrl;
	private String saveFileName;
	private String AudioVideo_Name;
	private String dura = "";
	private int i;
	private int jj;
	private boolean downloadOk = false;
	private Object downloadSyncObj = new Object();
	private int gifLength = 0;
	private int secnd = 0;
	private Bitmap photo;
	/**
	 * Holds the friend-list reference read when this handler is created; saveProcessMsg searches
	 * it for the sender.
	 */
	List<User2> list = MyFriendListActivity.myfriend_list;
	/**
	 * Message numbers already handled, so a message delivered twice is processed once;
	 * checkDownMsgExist keeps it near 32 entries.
	 */
	private ArrayList<Long> DownMsgList = new ArrayList<Long>();
	private FindImage findImage = new FindImage();
	private User2 user = null;

	@Override
	public boolean canHandle(short cmd) {
		if (cmd == 4) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handle(Object o) {
		// The cast assumes handle is only called for objects accepted by canHandle's command,
		// which are DecoderRecvMsg instances.
		received = (DecoderRecvMsg) o;
        messg = received.getMsg();
		// The number is recorded before any download, so a repeat arriving while this one is still
		// in progress is ignored.
		if(checkDownMsgExist(received.getMsgNO())==false){
	    	DownMsgList.add(received.getMsgNO());
	    	//圖片信息==========================================================
            if (messg.indexOf("alt=") > -1 && messg.indexOf("<img") > -1) {
            	// subNameBypath yields the image paths as one space-separated string; each path
            	// gets its own blocking download in turn.
            	String[] PhotoNamearray = findImage.subNameBypath(messg).split(" ");
            	for (i = 0; i < PhotoNamearray.length; i++) {
            		if(PhotoNamearray[i].indexOf("http://") == -1){
            			netUrl = "http://" + MyStaticVar.IP + PhotoNamearray[i];
            		}else{
            			netUrl = PhotoNamearray[i];
            		}
            		PhotoName = PhotoNamearray[i].substring(
            				PhotoNamearray[i].lastIndexOf("/") + 1);
            		saveFileName = MyStaticVar.PHOTO_SDCARDPATH + PhotoName;
            		Thread mThread = new DownloadThread();
            		synchronized (downloadSyncObj) {
            			mThread.start(); // under the lock, so its notify comes only once this waits
            			try {
            				// Blocks this thread until DownloadThread calls notifyAll. An
            				// interrupt abandons the whole message without saving a record.
            				downloadSyncObj.wait();
            			} catch (InterruptedException e) {
            				e.printStackTrace();
            				return ;
            			}
            		}
            		if(downloadOk){
            			File file1 = new File(saveFileName);
            			// Size in whole kilobytes, truncated. A 71,700-byte GIF gives 70, which
            			// does not exceed the 70 limit in saveProcessMsg.
            			int filelength = (int) (file1.length()/1024);
            			if(saveFileName.indexOf(".gif") > -1 || saveFileName.indexOf(".GIF") > -1){
            				gifLength = filelength;
            			}else{
            				// The downloaded original is kept under an "Org" prefix, and the
            				// resampled copy is written under the original name. That copy is what
            				// the saved message content points to.
            				file1.renameTo(new File(MyStaticVar.PHOTO_SDCARDPATH + "Org" + PhotoName));
            				// The decode starts at sample size 11 and steps down to 1. It stops at
            				// the first size whose width reaches a quarter of screenWidthpx, which
            				// is 270 px on a 1080 px screen. If every size is too narrow, the last
            				// decode is at size 1.
            				int ratio = 11;
            				try {						
            					// shrink the sample size until the picture is wide enough for the screen
            					do{
            						BitmapFactory.Options options = new BitmapFactory.Options();  
            						options.inSampleSize = ratio;  
            						photo = BitmapFactory.decodeFile(MyStaticVar.PHOTO_SDCARDPATH + "Org" + PhotoName, options);  
            					}while(--ratio>=1&&photo.getWidth()< 0.25*MyStaticVar.screenWidthpx);
            					// A decode that returns null throws on getWidth or here, which is
            					// caught and marks the download as failed so no record is saved.
            					findImage.saveImage(photo, MyStaticVar.PHOTO_SDCARDPATH, PhotoName, 100);
            				} catch (Exception e) {
            					downloadOk = false;
            				}
            				photo = null;
            			}
            		}
            	}
            	// A record is saved only if the last image in the message ended successfully, and
            	// the flag is reset for the next message.
            	if(downloadOk){
            		downloadOk = false;
            		saveProcessMsg(received, list, 1);
            	}
            	return ;
            //語音與影片訊息====================================================
            }else if (messg.indexOf("<embed src=")>-1&&(messg.indexOf(".amr")>-1 || messg.indexOf(".3gp")>-1 || messg.indexOf(".mp3")>-1)) {
            	if(messg.indexOf(".amr")>-1){
            		AudioVideo_Name = findImage.subAudioVideoNameBypath(messg,".amr");
            		if(AudioVideo_Name.indexOf("http://") == -1){
            			netUrl = "http://" + MyStaticVar.IP + AudioVideo_Name;
            		}else{
            			netUrl = AudioVideo_Name;
            		}
            		AudioVideo_Name = AudioVideo_Name.substring(
            				AudioVideo_Name.lastIndexOf("/") + 1);
            		saveFileName = MyStaticVar.RECORD_SDCARDPATH + AudioVideo_Name;
            	}else if (messg.indexOf(".3gp")>-1) {
                	AudioVideo_Name = findImage.subAudioVideoNameBypath(messg,".3gp");
            		if(AudioVideo_Name.indexOf("http://") == -1){
            			netUrl = "http://" + MyStaticVar.IP + AudioVideo_Name;
            		}else{
            			netUrl = AudioVideo_Name;
            		}
            		AudioVideo_Name = AudioVideo_Name.substring(
            				AudioVideo_Name.lastIndexOf("/") + 1);
            		saveFileName = MyStaticVar.VIDEO_SDCARDPATH + AudioVideo_Name;
				}else {
					AudioVideo_Name = findImage.subAudioVideoNameBypath(messg,".mp3");
            		if(AudioVideo_Name.indexOf("http://") == -1){
            			netUrl = "http://" + MyStaticVar.IP + AudioVideo_Name;
            		}else{
            			netUrl = AudioVideo_Name;
            		}
            		AudioVideo_Name = AudioVideo_Name.substring(
            				AudioVideo_Name.lastIndexOf("/") + 1);
            		saveFileName = MyStaticVar.RECORD_SDCARDPATH + AudioVideo_Name;
				}
        		// Same start-inside-lock handshake as the image path, run for a single audio or
        		// video file.
        		Thread mThread = new DownloadThread();
        		synchronized (downloadSyncObj) {
        			mThread.start();
        			try {
        				downloadSyncObj.wait();
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        				return ;
        			}
        		}
        		if(downloadOk){
        			downloadOk = false;
        			// A .amr or .mp3 file is stored as type 2 (audio), and a .3gp file as type 3
        			// (video). A failed download falls through and saves nothing.
        			if(messg.indexOf(".amr") > -1 || messg.indexOf(".mp3") > -1){
        				saveProcessMsg(received, list, 2);
        			}else {
        				saveProcessMsg(received, list, 3);
					}
        			return ;
        		}
            }else {
            	// Messages with no recognised media markup are saved directly as text.
            	saveProcessMsg(received, list, 0);
			}
		}
	}
	
	/**
	 * The message_type values are 0 for text, 1 for picture, 2 for audio and 3 for video. The
	 * media types read AudioVideo_Name, saveFileName and gifLength left by handle, so this must
	 * run right after that download.
	 */
	private void saveProcessMsg(DecoderRecvMsg received,List<User2> list,int message_type) {
		user = null;
		// Finds the sender by id. Unless the chat with that sender is open, the entry is moved to
		// the front of the shared friend list and marked with pykey "0", icon 40 and on "1".
		for (int i = 0; i < list.size(); i++) {
			user = list.get(i);
			if (user.getId().equals(received.getFromID())) {
				// 判断聊天界面或是对话框存在与否
				if (MyStaticSendMsg.SendmsgWindow == null
						|| !SendMessageActivity.to_userid.equals(user
						.getId())) {
					// 删除原记录
					MyFriendListActivity.myfriend_list.remove(i);
					// 从0开始
					user.setPykey("0");
					MyFriendListActivity.myfriend_list.add(0, user);
					// 将有信息展示的装入0位
					MyFriendListActivity.myfriend_list.get(0)
					.setIcon(40);
					MyFriendListActivity.myfriend_list.get(0)
					.setOn("1");
				}
				break;
			}
		}
		// the sender is not in the friend list
		if (user != null && !user.getId().equals(received.getFromID())) {
			user = null;
		}
		if (user != null) {
			if (MyStaticVar.hym_chat_record == null) {
				MyStaticVar.hym_chat_record = new HashMap<String, List<MessageRecord>>();
			}
			// A new list created here is only stored in hym_chat_record by the put calls further
			// down.
			List<MessageRecord> MsgList = MyStaticVar.hym_chat_record.get(user
					.getId());
			if (MsgList == null) {
				MsgList = new LinkedList<MessageRecord>();
			}
			MessageRecord msg = new MessageRecord();
			msg.setFrom_userId(user.getId());// 设置消息发送者的ID
			msg.setFromName(user.getName());// 设置消息发送者的用户名
			msg.setFromNickname(user.getNickname());// 设置消息发送者的昵称
			// Adds the stored clock offset differenceTime to the local time before formatting.
			msg.setTime(MyStaticVar.getFormatData(System
					.currentTimeMillis() + MyStaticVar.differenceTime));
			msg.setTo_userId(MyStaticSession.myUser.getId());
			msg.setMsgType(true);
			msg.setIconName(findImage.getIconNameByuser(user));
			if (message_type == 0) {
				msg.setIsMsgPhoto(0);
				msg.setContent(replMsgContent(messg));
			}else if(message_type == 1){
				msg.setIsMsgPhoto(1);
				// gifLength is only set for GIFs, so a JPEG always takes the normal branch. After
				// an oversized GIF the value is reset to 0.
				if(gifLength > 70){
					msg.setContent("系统提示:" + "为了保证哈亲流畅，暂时不支持对方发送超过70K的Gif图片");
					gifLength = 0;
				}else{
					msg.setContent(replMsgContent(messg));
				}
			}else if (message_type == 2) {
				msg.setIsMsgPhoto(0);
				msg.setContent(AudioVideo_Name);
				// Duration in whole seconds, formatted with minutes only above 60. For example, 75
				// gives 1'15" and 45 gives 45".
				secnd = findImage.videoDura(saveFileName);
				if(secnd >60){
					dura = secnd/60 + "'" + secnd%60 + "\"";
				}else{
					dura = secnd%60 + "\"";
				}
				msg.setDura(dura);
			}else if(message_type == 3){
				msg.setIsMsgPhoto(1);
				// Builds the thumbnail name from the video name; for example, "a1.3gp" gives
				// "a1.jpg". An existing thumbnail is reused without decoding the video again.
				String  Video_thumb_pic = AudioVideo_Name.substring(0,AudioVideo_Name.indexOf(".3gp")) + ".jpg" ;
				File file1 = new File(MyStaticVar.VIDEO_SDCARDPATH + Video_thumb_pic);
				if(file1.exists()){
				    msg.setContent("<img src=\"" + MyStaticVar.VIDEO_SDCARDPATH + Video_thumb_pic + "\" alt=\"\" />");
				}else{
					// The full frame is saved first and then overwritten by a copy scaled to 0.39
					// of screen width with the duration drawn on it. Only the scaled, labelled
					// version remains on disk.
					photo = findImage.createVideoThumbnail(saveFileName);   
					if(photo != null){
						dura = findImage.videoDura(saveFileName) + "\"" ;   
						findImage.saveImage(photo, MyStaticVar.VIDEO_SDCARDPATH, Video_thumb_pic, 100);
						photo = findImage.extractThumbnail(photo, 0.39 * MyStaticVar.screenWidthpx);
						photo = findImage.watermarkBitmap(photo, null, dura , 0);
						findImage.saveImage(photo, MyStaticVar.VIDEO_SDCARDPATH, Video_thumb_pic, 100);
						photo = null;
					    msg.setContent("<img src=\"" + MyStaticVar.VIDEO_SDCARDPATH + Video_thumb_pic + "\" alt=\"\" />");
				    }else{
					    msg.setContent("系统提示:" + "对方视频格式不支持!");
				    }
				}
			}
			// 将接收到的聊天记录插入历史记录数据库
			Hahayaya_msgHistoryDao hhyy_mhDao = new Hahayaya_msgHistoryDao(
					user, MyStaticSession.myUser);
			hhyy_mhDao.insertMsgHistory(msg);
			// Runs for every saved message, after the database insert and before the record is
			// routed to the interface.
			MyStaticVar.startRceMsgMedia();
			// 若聊天窗口是打开的
			if (MyStaticSendMsg.SendmsgWindow != null) {
				try {
					// For the chat currently open, the message joins the activity's own list, and
					// that list becomes the sender's cached record. For anyone else, it joins the
					// cached list and the friend list is told to refresh. UI errors are swallowed
					// because the database insert has already happened.
					if (SendMessageActivity.to_userid.equals(user
							.getId())) {// 当前聊天窗
						SendMessageActivity.list.add(msg);
						MyStaticVar.hym_chat_record.put(user.getId(),
								SendMessageActivity.list);
						SendMessageActivity.handler.sendEmptyMessage(1);
					} else { // 其他窗口
						MsgList.add(msg);
						MyStaticVar.hym_chat_record.put(user.getId(),
								MsgList);
						MyFriendListActivity.mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
				}
			} else { // 其他窗口
				MsgList.add(msg);
				MyStaticVar.hym_chat_record.put(user.getId(), MsgList);
				MyFriendListActivity.mHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Maps server picture paths in message markup to the local photo directory, so saved messages
	 * show the downloaded copies. The upload-folder forms only match files whose folder is today's
	 * date formatted yyyyMMdd.
	 */
	public static String replMsgContent(String msgContent) {
		int up = msgContent.indexOf("uploadfile/");
		int up1 = msgContent.indexOf("/js/");
		int up2 = msgContent.indexOf("/MicroBlog/");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
				Locale.CHINESE);
		Date date1 = new Date(); 
		String today = sdf.format(date1);
		// replaceAll treats the first argument as a regular expression; these path literals
		// contain no special characters except in the last pattern's dots.
		String picContent = msgContent.replaceAll(
				"/clusters/script/php/uploadimg/"+today+"/",
				MyStaticVar.PHOTO_SDCARDPATH);
		if(up > -1){
			picContent = picContent.replaceAll(
					"/clusters/script/uploadfile/"+today+"/",MyStaticVar.PHOTO_SDCARDPATH);
		}else if(up1 > -1){
			picContent = picContent.replaceAll(
					"/js/message_picture/",MyStaticVar.PHOTO_SDCARDPATH);
        }else if(up2 > -1){
			picContent = picContent.replaceAll(
					"http://www.chatsite.example/MicroBlog/blog_upload_pic/",MyStaticVar.PHOTO_SDCARDPATH);
        }

		return picContent;
	}
	/**
	 * Trims the oldest entries until at most 32 remain, then searches from newest to oldest.
	 * get(jj)==msgno unboxes the Long, so values are compared, not references.
	 */
	private boolean checkDownMsgExist(long msgno){
        if(DownMsgList!=null){
        	while(DownMsgList.size()>31){
        		DownMsgList.remove(0);
        	}
        	for(jj = DownMsgList.size() - 1;jj>-1;jj--){
        		if(DownMsgList.get(jj)==msgno){
        			return true;
        		}
        	}
        }
        return false;
	}
	/**
	 * Downloads netUrl to saveFileName and reports the result in downloadOk. It always ends by
	 * notifying the waiting handler, even after a failure.
	 */
	class DownloadThread extends Thread {
		public void run() {
			// MyStaticVar.download_webfile acts as a global gate: this thread polls every 10 ms
			// until it is true, claims it by setting it false, and restores it after notifying.
			while (!MyStaticVar.download_webfile) {
				MyStaticVar.wait_miliseconds(10);
			}
			if (MyStaticVar.download_webfile) {
				MyStaticVar.download_webfile = false;
    			URL url = null;
    			HttpURLConnection conn = null;
    			InputStream in = null;
    			FileOutputStream fos = null;
    			int numRead = 0;
    			int count = 0;
            	File file ;
                file = new File(saveFileName);
                // A file already on disk counts as downloaded, so repeated media is fetched once.
                // The delete below keeps partial files from being mistaken for complete ones.
                if (file.exists()) {
                	downloadOk = true;
                }else{
        			try {
        				url = new URL(netUrl);
        				conn = (HttpURLConnection) url.openConnection();
        				in = conn.getInputStream();
        				fos = new FileOutputStream(file);
        				byte[] buf = new byte[256 * 1024];
        				conn.connect();
        				// HTTP status 400 or above counts as a failure, so the empty file created
        				// by the output stream is deleted below.
        				if (conn.getResponseCode() >= 400) {
        					downloadOk = false;
        				} else {
        					// Copies in 256 KB chunks until read reports end of stream, which is
        					// the only way downloadOk becomes true here.
        					while (count <= 100) {
        						if (in == null) {
        							downloadOk = false;
        							break;
        						}
        						numRead = in.read(buf);
        						if (numRead <= 0) {
        							downloadOk = true;
        							break;
        						}
        						fos.write(buf, 0, numRead);
        					}
        				}
        				conn.disconnect();
        				fos.close();
        				in.close();
        			} catch (IOException e) {
        				e.printStackTrace();
        				downloadOk = false;
        			}
        			// a file cut short is not kept, so the next message of that name downloads it again
        			if (!downloadOk) file.delete();
                }
        		// notifyAll must run while holding downloadSyncObj, and the gate flag is reset in
        		// the same block so the next queued download can proceed once this one has
        		// reported.
        		synchronized (downloadSyncObj) {
        			downloadSyncObj.notifyAll();
        			MyStaticVar.download_webfile = true;
        		}
			}
		}
	}

}
