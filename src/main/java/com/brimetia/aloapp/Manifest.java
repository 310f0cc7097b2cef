/*
 * Holds an empty permission class, declaring no permission constants.
 */
package com.brimetia.aloapp;

public final class Manifest {
  public static final class permission {
  }
}
