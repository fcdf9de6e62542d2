/*
 * Defines one constant build switch, computed by comparing two fixed strings, so its value is
 * false.
 */
package com.pellevex.altivario;

public final class BuildFlags {
  public static final boolean isGpRow = "standard".equals("gprow");
}
