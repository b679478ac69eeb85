/*
 * Reports whether a file, whose path is read through EncryptedStrings, has any line containing a
 * marker string that is also read through EncryptedStrings.
 */
package com.talvefen.ree;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AdBlockDetector
{
    public static boolean isBlocked(Context context)
    {
        boolean result = false;

        // The reader is closed however the check ends.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(EncryptedStrings.get(context, R.string.TamilsMotorwaysCitypopulationdeSanskrit)))))
        {
            String line;
            while ((line = in.readLine()) != null) {
                // This is a substring match, and the first matching line ends the scan. A missing
                // or unreadable file is caught below, so the method returns false.
                if (line.contains(EncryptedStrings.get(context, R.string.OfficialSundaVaidyanathaAfford))) {
                    result = true;
                    break;
                }
            }
        }
catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
