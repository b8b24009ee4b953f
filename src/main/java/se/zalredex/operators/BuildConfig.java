package se.zalredex.operators;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "se.zalredex.operators";
  public static final String BUILD_TYPE = "release";
}
