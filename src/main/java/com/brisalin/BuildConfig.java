package com.brisalin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brisalin.royalFilms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "royalfilms";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "3.43";
  // Fields from product flavor: royalfilms
  public static final String REST_BRISALIN = "https://rest.moviehub.example/";
}
