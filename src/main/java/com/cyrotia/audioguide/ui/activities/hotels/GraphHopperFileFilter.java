/*
 * Accepts names ending in ".ghz" or "_13-gh", the suffix GraphMapLoader gives area folders; a null
 * name is rejected.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.io.File;
import java.io.FilenameFilter;

public final class GraphHopperFileFilter implements FilenameFilter {
  @Override
  public final boolean accept(File dir, String name) {
    return name != null && (name.endsWith(".ghz") || name.endsWith("_13-gh"));
  }
}
