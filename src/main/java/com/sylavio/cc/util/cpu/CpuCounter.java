/*
 * Counts CPU cores by listing the kernel's sysfs cpu directory and counting entries named cpu
 * followed by digits, returning 1 if anything throws.
 */
package com.sylavio.cc.util.cpu;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CpuCounter {

    private static boolean initialized = false;

    @SuppressWarnings("UnusedDeclaration")
    public static int getCpuCount() {
        try {
            class CpuDirFilter implements FileFilter {
                @Override
                public boolean accept(File file) {
                    // The whole name must match, so siblings like cpufreq or cpuidle are not
                    // counted, while cpu0 and cpu12 are.
                    return Pattern.matches("cpu[0-9]+", file.getName());
                }
            }
            // If the directory cannot be listed, listFiles yields null; reading length then
            // throws, and the catch below falls back to 1.
            File[] cpuFiles = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter());
            Log.d("CPU log", "CPU Count: " + cpuFiles.length);
            return cpuFiles.length;
        } catch (Exception e) {
            Log.d("CPU log", "CPU Count: Failed.");
            e.printStackTrace();
        }
        return 1;
    }
}
