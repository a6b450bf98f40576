/*
 * Exposes one custom permission name as a constant nested under permission.
 */
package com.brisalin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.brisalin.royalFilms.permission.C2D_MESSAGE";
  }
}
