package com.cyrotia.audioguide.ui.activities.hotels;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names ending ".ghz" or "_13-gh", the folder suffix GraphMapLoader builds. Null is
 * rejected.
 */
public final class GraphHopperFileFilter implements FilenameFilter {
  @Override
  public final boolean accept(File d, String n) {
    boolean accepted;
    if (n != null) {
      boolean matches;
      if (n.endsWith(".ghz") || n.endsWith("_13-gh")) {
        matches = true;
      } else {
        matches = false;
      }

      accepted = matches;
    } else {
      accepted = false;
    }

    return accepted;
  }
}
