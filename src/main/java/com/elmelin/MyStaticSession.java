/*
 * App-wide static session: myUser, null until set, and two int counters starting at 0.
 */
package com.elmelin;

import entity.User2;

public class MyStaticSession {	
	public static User2 myUser = null;
	public static int myPhoto = 0;
	public static int myVoice = 0;
}
