/*
 * Class loading sets DEFAULT_VALUE to zero, then calls AGApplication accessors and discards their
 * results.
 */
package app.prefs;

import com.cyrotia.audioguide.AGApplication;

public final class AppStartup
{
  public static final int DEFAULT_VALUE;

  static
  {
    DEFAULT_VALUE = 0;
    AGApplication.getInstance();
    AGApplication.instance.getPackageName();
  }
}
