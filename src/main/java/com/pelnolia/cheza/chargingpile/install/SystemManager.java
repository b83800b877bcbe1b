package com.pelnolia.cheza.chargingpile.install;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Helpers that run shell commands through Runtime.exec.
 */
public class SystemManager {
    /**
     * 以root权限执行命令，返回进程退出码，出错时返回-1
     */
    public static int RootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            // "exit" ends the su shell after the command. Without it, waitFor would block while
            // the shell waits for more input.
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // This is the shell's exit status, which is the status of the last command run.
            int i = process.waitFor();
            Log.d("SystemManager", "i:" + i);
            return i;
        } catch (Exception e) {
            Log.d("SystemManager", e.getMessage());
            return -1;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
    }


    public static void setPermission(String _path) {
        // Runs without su; the path is one argument, whatever it holds, and only the owner may
        // write. Waits for chmod and releases the process. The exit status is never read.
        String[] command = {"chmod", "755", _path};
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec(command);
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
