/*
 * Converts sp to whole pixels using the scaled density, adding 0.5 to round.
 */
package org.ym.android.component;

import android.content.Context;

public class DensityUtil {

  public static int sp2px(Context context, float sp) {
    return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
  }
}
