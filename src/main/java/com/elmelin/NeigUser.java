package com.elmelin;

/** A nearby user, the element type of FindNearFriendActivity.myNearFriListID. */
public class NeigUser {
}
