/*
 * Static checks on user input: a mobile number pattern, an 18-character ID number with its check
 * character, and whether the back camera can be opened right now. None of them keeps state.
 */
package com.dorremex.fanlemeapp.util;

import android.hardware.Camera;

public class PhoneValidator {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isValid(String mobile) {
        // matches needs the whole string to fit, so spaces or a leading +86 fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * An 18-character resident ID number whose last character is the GB 11643 check digit (0-9 or X).
     */
    public static boolean isIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]"))
            return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the first 17 digits is multiplied by its weight. The weighted sum mod 11 picks
        // the expected check character from the string below.
        for (int i = 0; i < 17; i++)
            sum += (id.charAt(i) - '0') * weights[i];
        // For example, a sum with remainder 2 selects 'X'. A lower-case x in the input is compared
        // as upper case.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * Opens and releases the back camera; false when there is none or it can't be opened (no
     * permission, or in use).
     */
    public static boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            if (camera == null)
                return false;
            // Released at once, so the check leaves the camera free for the screen that asked.
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
