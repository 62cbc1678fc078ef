package com.belnotra.androidhurricanesapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.justhurricanes.hou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kprc";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "3.4";
}
