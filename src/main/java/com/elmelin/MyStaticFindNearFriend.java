/*
 * Static holder for one shared FindNearFriendActivity reference, null until assigned.
 */
package com.elmelin;

public class MyStaticFindNearFriend {
	public static FindNearFriendActivity findNearFriendActivity;
}
