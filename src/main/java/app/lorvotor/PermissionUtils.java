/*
 * Reports whether a permission is granted, using checkSelfPermission from API 23 on and
 * checkCallingOrSelfPermission on older releases, where the newer method does not exist.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
  @TargetApi(23)
  public static final boolean hasPermission(Context context, String permission) {
      if (Build.VERSION.SDK_INT >= 23 ?
              context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED :
              context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
          return true;
      } else {
          return false;
      }
  }
}
