package com.talrevex.hashtagify.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Helper class to use at runtime permissions
 */
public class PermissionHelper {

    /**
     * Compares the passed list of permissions against the already granted ones and tries to request the missing ones from the user.
     * @param activity Activity that will host the system permission dialog
     * @param requestCode Identifier for the permission request
     * @param permissions Permissions that are needed
     * @return Whether all permissions are already granted or not
     */
    public static boolean requestMissingPermissions(Activity activity, int requestCode, String... permissions) {
        //Check which permissions weren't already granted
        ArrayList<String> neededPermissions = new ArrayList<>();
        // Stays true for an empty permission list, so no request is made and true is returned.
        boolean allPermissionsGranted = true;
        for (String perm : permissions) {
            boolean isPermGranted = (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
            allPermissionsGranted = allPermissionsGranted && isPermGranted;
            // Only missing permissions are requested; already granted ones are left out of the
            // dialog.
            if (!isPermGranted) neededPermissions.add(perm);
        }

        //Return early check
        if (allPermissionsGranted) return true;

        //Request all the not granted permissions
        ActivityCompat.requestPermissions(activity, neededPermissions.toArray(new String[neededPermissions.size()]), requestCode);

        //Return false, because of not granted permissions
        return false;
    }

    /**
     * Checks whether the given permission was granted or not
     * @param requestCode Identifier for the permission
     * @param requestedCode Identifier for the request callback
     * @param grantResults Results of the requests
     * @return Whether the access was granted or not
     */
    public static boolean isPermissionGranted(int requestCode, int requestedCode, int[] grantResults) {
        // Only the first result is checked, so this fits requests for a single permission. An
        // empty result array, as on an interrupted request, yields false.
        return requestCode == requestedCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
