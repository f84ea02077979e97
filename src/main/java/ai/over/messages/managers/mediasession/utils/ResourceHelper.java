package ai.over.messages.managers.mediasession.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;

/**
 * Simple proxy for accessing resources from some context.
 */
public class ResourceHelper {

  /**
   * Returns the color associated with {@code attr} from the application's
   * {@code Theme}, or {@code defValue} if that attribute isn't defined by the theme.
   */
  public static int getThemeColor(final Context context, final int attr, final int defValue) {
    // Stays 0 unless the theme lookup below completes.
    int color = 0;
    final String packageName = context.getPackageName();
    try {
      // A separate package context lets the application theme be set without changing the caller's
      // context theme.
      final Context packageContext = context.createPackageContext(packageName, 0);
      final ApplicationInfo applicationInfo =
          context.getPackageManager().getApplicationInfo(packageName, 0);
      packageContext.setTheme(applicationInfo.theme);
      final Theme theme = packageContext.getTheme();
      // Index 0 of the array is attr; getColor falls back to defValue when the theme leaves it
      // undefined.
      final TypedArray arr = theme.obtainStyledAttributes(new int[] {attr});
      color = arr.getColor(0, defValue);
      arr.recycle();
    } catch(final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return color;
  }

}
