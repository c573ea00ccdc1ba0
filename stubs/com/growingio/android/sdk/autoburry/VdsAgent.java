package com.growingio.android.sdk.autoburry;

import android.widget.Toast;

/**
 * Stand-in for the GrowingIO analytics SDK's hook, which no registry serves: it records nothing.
 */
public class VdsAgent {
   public static void showToast(Toast toast) {
   }
}
