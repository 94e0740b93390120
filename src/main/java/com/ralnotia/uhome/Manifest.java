/*
 * Holds the permission name string used for push messages.
 */
package com.ralnotia.uhome;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ralnotia.uhome.permission.JPUSH_MESSAGE"; 
  }
}
