/*
 * Static holder for one shared AddhahafriendActivity reference, null until assigned.
 */
package com.elmelin;

public class MyStaticAddhahaFriend {	
	public static AddhahafriendActivity addhahafriendActivity;
}
