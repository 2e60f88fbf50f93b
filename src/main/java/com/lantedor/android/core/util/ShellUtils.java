/*
 * Starts sh or su, writes the command to its standard input, and collects the merged output until
 * the shell exits.
 */
package com.lantedor.android.core.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a shell command, as root through su when asked.
 */
public final class ShellUtils {

    private ShellUtils() {
    }

    /**
     * The command's output (standard output, then errors), or null when no shell could be started.
     */
    public static String execCommand(String command, boolean isRoot) {
        java.lang.Process process = null;
        try {
            process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            OutputStream stdin = process.getOutputStream();
            // The trailing exit ends the shell, and closing stdin also signals end of input, so
            // the read loop below reaches end of stream.
            stdin.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            stdin.flush();
            stdin.close();
            InputStream out = process.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = out.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            // Output is drained before waitFor so a full pipe cannot stall the shell. The
            // command's exit status does not affect the returned text.
            process.waitFor();
            return result.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
