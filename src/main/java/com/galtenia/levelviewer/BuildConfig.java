package com.galtenia.levelviewer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
