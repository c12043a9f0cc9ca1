package com.example.yinleme.zhuanzhuandashi;

public final class Manifest {
  public static final class permission {
    /**
     * This is the custom permission string; it has to match the package name exactly.
     */
    public static final String JPUSH_MESSAGE="com.example.yinleme.zhuanzhuandashi.permission.JPUSH_MESSAGE";
  }
}
