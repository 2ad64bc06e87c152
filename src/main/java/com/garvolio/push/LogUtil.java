package com.garvolio.push;

public class LogUtil {

  private static final int MAX_TAG_LENGTH = 23;

  /** A log tag of the class's simple name, cut to the length Android accepts. */
  public static String makeLogTag(Class<?> cls) {
    String tag = cls.getSimpleName();
    return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
  }
}
