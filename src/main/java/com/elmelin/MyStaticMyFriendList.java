/*
 * Static holder for one shared MyFriendListActivity reference, null until assigned.
 */
package com.elmelin;

public class MyStaticMyFriendList {
	public static MyFriendListActivity myFriendListActivity;
}
