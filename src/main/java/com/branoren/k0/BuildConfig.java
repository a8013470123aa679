package com.branoren.k0;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
