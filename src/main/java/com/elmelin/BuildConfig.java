package com.elmelin;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
