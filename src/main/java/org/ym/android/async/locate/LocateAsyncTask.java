/*
 * Holds a location fix with a Handler and message code; tasks count as equal when they share the
 * same Handler instance and code, whatever their coordinates or time.
 */
package org.ym.android.async.locate;

import android.os.Handler;

public class LocateAsyncTask {
  public double longitude;
  public double latitude;
  public long time;
  public Handler handler;
  public int what;

  @Override
  public boolean equals(Object o) {
    if (o instanceof LocateAsyncTask) {
      LocateAsyncTask task = (LocateAsyncTask) o;
      if (task.handler == handler && task.what == what) return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Identity hash matches the reference comparison in equals, so equal tasks always hash alike.
    return 31 * System.identityHashCode(handler) + what;
  }
}
