/*
 * Answers environment questions with false or null instead of exceptions. It probes for a Play
 * Services class by reflection, scans fixed paths for su and Superuser.apk, and runs a preset
 * command to collect its output lines. Missing classes, absent files and commands that cannot
 * start all end up as false or null.
 */
package com.quaderia.sdk.internal.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks of the environment the SDK runs in: the Google Play Services library and root access.
 */
public final class SystemChecks
{

    private SystemChecks()
    {
    }

    /**
     * Whether the app bundles Google Play Services 4.0.30 or newer: that release brought the
     * advertising id client, so the check looks for that class.
     */
    public static boolean hasGooglePlayServices()
    {
        try
        {
            // Looked up by name, so this class has no compile-time dependency on the library.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        }
        catch(ClassNotFoundException e)
        {
            return false;
        }
    }

    /** Whether one of the files a root install leaves behind (an su binary, Superuser.apk) exists. */
    public static boolean isRootDetected()
    {
        // The first existing path ends the scan; only presence is tested, not whether the file can
        // run.
        for(String path : ROOT_FILES)
            if(new File(path).exists())
                return true;
        return false;
    }

    private static final String[] ROOT_FILES = {
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su"
    };

    /** Runs a fixed shell command and collects what it prints. */
    public static final class ShellExecutor
    {

        public ShellExecutor(byte unused)
        {
        }

        /**
         * The lines the command printed, or null when it could not run or printed nothing
         * (check_su_binary: no su on the path).
         */
        public static Object execute(ShellCommand command)
        {
            Process process = null;
            try
            {
                // The array is handed to exec as a program and its arguments, not as one shell
                // line.
                process = Runtime.getRuntime().exec(command.command);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                List<String> lines = new ArrayList<String>();
                String line;
                // Reads standard output until the process closes it; standard error is not read.
                while((line = reader.readLine()) != null)
                    lines.add(line);
                reader.close();
                return lines.isEmpty() ? null : lines;
            }
            catch(IOException e)
            {
                return null;
            }
            finally
            {
                // destroy runs on every path, including after a normal finish, so no child process
                // outlives the call.
                if(process != null)
                    process.destroy();
            }
        }

        public enum ShellCommand
        {
            /**
             * which prints the full path of su when it finds one, such as /system/xbin/su, giving
             * a one-line result.
             */
            check_su_binary(new String[] { "/system/xbin/which", "su" });

            ShellCommand(String[] command)
            {
                this.command = command;
            }

            final String[] command;
        }
    }
}
