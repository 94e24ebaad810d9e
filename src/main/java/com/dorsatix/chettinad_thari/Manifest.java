package com.dorsatix.chettinad_thari;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorsatix.chettinad_thari.permission.C2D_MESSAGE";
  }
}
