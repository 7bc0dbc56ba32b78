/*
 * Inserts, reads and deletes chat messages between two users in the hahayaya_msgHistory SQLite
 * table. Every pair query binds the same four ids through userPairArgs, and the paged ones order
 * by Message_Time, so getMsgHistoryByFromid and deleteMsgHistory with the same pageNo and limit
 * address the same rows. The constructor opens the database and stores the pair's message count in
 * the static rowNumber, which each new instance overwrites.
 */
package com.elmelin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import entity.User2;

import java.util.ArrayList;

public class Hahayaya_msgHistoryDao {
  
	 private SQLiteDatabase mDb; 	
	 private static final String DATABASE_TABLE3 = "hahayaya_msgHistory";	
	 /**
	  * One FindImage shared by all instances, used only to look up sender icons.
	  */
	 private static FindImage  findImage=new FindImage(); 
	 public static int rowNumber;
	 
	    
    public Hahayaya_msgHistoryDao(User2 my,User2 friend) {
    	    mDb=MyStaticVar.openDatabase(); 
    	    rowNumber=getMsgHistoryRowNumber(my,friend);
	    }
    
    // 查询参数：两个用户的id，依次对应 From_UserId 和 To_UserId 的 in 条件
    private static String[] userPairArgs(User2 my,User2 friend) {
        // Both in-lists hold the same two ids, so a row matches in either direction, and also when
        // sender and recipient are the same one of the two.
        return new String[] {String.valueOf(friend.getId()), String.valueOf(my.getId()),
                String.valueOf(friend.getId()), String.valueOf(my.getId())};
    }
       
    public int insertMsgHistory(MessageRecord messageRecord) {
        ContentValues initialvalues = new ContentValues();     
        initialvalues.put("From_UserID", messageRecord.getFrom_userId());
        initialvalues.put("To_UserID", messageRecord.getTo_userId());
        initialvalues.put("Message_Text", messageRecord.getContent());
        initialvalues.put("Message_Time", messageRecord.getTime());
        initialvalues.put("Audio_Dura", messageRecord.getDura());
        mDb.insert(DATABASE_TABLE3, null, initialvalues);    
        // The count is over the whole table, not this pair: if the table held 9 rows before the
        // insert, this returns 9, the new row's zero-based position overall.
        return getMsgHistorySize()-1;        
    }
    
    
   public ArrayList<MessageRecord> getMsgHistoryByFromid(User2 my,User2 friend,int pageNo,int limit) { 	   
 	    	ArrayList<MessageRecord> msgRecord_list = new ArrayList<MessageRecord>();      
 	        String sql="select From_UserId,To_UserId,Message_Text,Message_Time,Audio_Dura from "+
            DATABASE_TABLE3+" where From_UserId in(?,?) and To_UserId in (?,? ) order by Message_Time limit "
            +((pageNo-1)*limit)+","+limit;
 	            	         
 	        Cursor cur = mDb.rawQuery(sql, userPairArgs(my,friend));  
 	       while (cur.moveToNext()) {         
           MessageRecord messageRecord=new MessageRecord();    
              messageRecord.setFrom_userId(cur.getString(0));
              messageRecord.setTo_userId(cur.getString(1));  
           messageRecord.setContent(cur.getString(2));
                        messageRecord.setTime(cur.getString(3));
                      messageRecord.setDura(cur.getString(4));    
              String text=cur.getString(2);
             // isMsgPhoto is set only for non-empty text; text containing "/photo/" or "/video/"
             // anywhere marks the record as media.
             if (text!=null && !text.equals("")){
             	if (text.indexOf("/photo/")>-1 || text.indexOf("/video/")>-1) 
             	    messageRecord.setIsMsgPhoto(1);
             	 else messageRecord.setIsMsgPhoto(0);             	           	
               }                
                        // A row whose recipient is not my.getId() is treated as sent by me
                        // (msgType false, my names and icon); otherwise it is treated as coming
                        // from the friend.
                        if (!messageRecord.getTo_userId().equals(my.getId())){
                        	   messageRecord.setFromName(my.getName());
                        	   messageRecord.setFromNickname(my.getNickname());
                            messageRecord.setIconName(findImage.getIconNameByuser(my)); 
                            messageRecord.setMsgType(false);
                                   
                        } else  {  
                                messageRecord.setFromName(friend.getName());
                                messageRecord.setFromNickname(friend.getNickname());
                              messageRecord.setIconName(findImage.getIconNameByuser(friend));
                               messageRecord.setMsgType(true);
                            }             
 	               msgRecord_list.add(messageRecord);  	           
         	} 
 	      cur.close();
    	return msgRecord_list;
   }
     
   
   public int getMsgHistoryRowNumber(User2 my,User2 friend) { 	   
	        String sql="select count(*) from "+
           DATABASE_TABLE3+" where From_UserId in(?,?) and To_UserId in (?,? )";
	            	         
	        Cursor cur = mDb.rawQuery(sql, userPairArgs(my,friend));
	        // count(*) always returns exactly one row, so moveToFirst lands on it and a pair with
	        // no messages yields 0.
	        cur.moveToFirst();
	        int count=cur.getInt(0);
	        cur.close(); 	
    	return count;
    }
   

 
    public int getMsgHistorySize() {  	   
	        String sql="select count(*) from "+
           DATABASE_TABLE3;
	        Cursor cur = mDb.rawQuery(sql, null);
	        cur.moveToFirst();
	        int count=cur.getInt(0);
	        cur.close();    	
    	return count;
    }  

    public void deleteOneMsgHistory(User2 my,User2 friend) {  	   
    	 // A default SQLite build accepts no ORDER BY or LIMIT on DELETE, so the target rowids are
    	 // picked in a subquery; this removes the pair's single earliest message.
    	 String sql="delete from "+DATABASE_TABLE3+" where rowid in (select rowid "+
                 "from "+DATABASE_TABLE3+" where From_UserId in (?,?) and To_UserId in (?,? ) order by Message_Time limit 0,1)";
    	 mDb.execSQL(sql, userPairArgs(my,friend));
    }
    public void deleteLastMsgHistory(User2 my,User2 friend,int pos) {  	   
   	 String sql="delete from "+DATABASE_TABLE3+" where rowid in (select rowid "+
                "from "+DATABASE_TABLE3+" where From_UserId in (?,?) and To_UserId in (?,? )  limit "+pos+",1 )";
       mDb.execSQL(sql, userPairArgs(my,friend)); 
                                 
   }
    
    public void deleteMsgHistory(User2 my,User2 friend,int pageNo,int limit) {  	   
     	 String sql="delete from "+DATABASE_TABLE3+" where rowid in (select rowid "+
                   "from "+DATABASE_TABLE3+" where From_UserId in (?,?) and To_UserId in (?,? ) order by Message_Time limit "
                   +((pageNo-1)*limit)+","+limit+")";
          mDb.execSQL(sql, userPairArgs(my,friend)); 
                                    
      }    
  
    public void deleteAllMsgHistory(User2 my,User2 friend) {  	   
    	 String sql="delete from "
                    +DATABASE_TABLE3+" where From_UserId in(?,?) and To_UserId in (?,? ) ";
    	 mDb.execSQL(sql, userPairArgs(my,friend));                               
    }
    
    
}
