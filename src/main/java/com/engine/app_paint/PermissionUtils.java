/*
 * Gates an action behind Android runtime permissions. askPermission either runs the action at once
 * or starts a system permission request. The caller later passes that request's outcome to
 * onRequestPermissionsResult, which picks the success or refusal action.
 */
package com.engine.app_paint;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static void askPermission(Activity activity, String[] neededPermissions, int requestCode, Runnable runnable) {
        boolean permissionGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : neededPermissions) {
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        // One missing permission is enough to request the whole array again,
                        // including those already granted.
                        permissionGranted = false;
                    }
                }
                if (!permissionGranted) {
                    // The runnable is not run here; the outcome arrives later through the
                    // activity's permission callback.
                    ActivityCompat.requestPermissions(activity, neededPermissions, requestCode);
                }else
                if(runnable!=null) runnable.run();
            }else
            if(runnable!=null) runnable.run();

    }

    public static void onRequestPermissionsResult(boolean result, int[] grantResults, Runnable runnableOk, Runnable runnableNo)
    {
        // When result is false, neither runnable runs.
        if(result)
        {
           // Only the first grant is checked, so if several permissions were requested and only a
           // later one was refused, this still counts as success.
           if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(runnableOk!=null) runnableOk.run();
            }else
            {
                if(runnableNo!=null) runnableNo.run();
            }
        }
    }
}
