/*
 * Holds the app's custom permission name as a string constant.
 */
package com.bradavia.yh;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String yh = "getui.permission.GetuiService.com.zksr.yh";
  }
}
