/*
 * Holds one permission name string constant inside a nested permission class.
 */
package com.branoren.k0;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = ".permission.MAPS_RECEIVE";
  }
}
