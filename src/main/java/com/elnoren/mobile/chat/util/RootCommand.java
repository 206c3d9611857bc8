/*
 * Runs shell commands by starting su or sh and writing the commands to its standard input, then
 * returns the exit code with any collected output. Every public runner ends in runCommandArray.
 * The overloads differ only in taking one string, a list or an array, and in whether output text
 * is returned. Each call starts and destroys its own process and blocks until the shell exits.
 */
package com.elnoren.mobile.chat.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs shell commands, optionally through su.
 */
public class RootCommand {
    public static final String SU = "su";
    public static final String SH = "sh";
    public static final String EXIT_CMD = "exit\n";
    public static final String NEWLINE = "\n";

    public static class CommandResult {
        /**
         * Exit status of the shell, or -1 when no commands were given or the run failed before the
         * shell finished.
         */
        public int exitCode;
        /**
         * Joined standard output, or null when output was not requested or the run failed.
         */
        public String successMsg;
        public String errorMsg;

        public CommandResult(int exitCode) {
            this.exitCode = exitCode;
        }

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Counts root as available when su runs "echo root" and exits with 0; the output is not kept.
     */
    public static boolean isRootAvailable() {
        return runCommandWithResult("echo root", true, false).exitCode == 0;
    }

    public static CommandResult runCommand(String command, boolean isRoot) {
        // Single-command runner that always asks for the output text.
        return runCommandArray(new String[]{command}, isRoot, true);
    }

    public static CommandResult runCommandWithResult(String command, boolean isRoot, boolean isNeedResultMsg) {
        return runCommandArray(new String[]{command}, isRoot, isNeedResultMsg);
    }

    public static CommandResult runCommands(List<String> commands, boolean isRoot) {
        // A null list becomes a null array, which runCommandArray answers with -1 and null
        // messages.
        String[] arr = commands == null ? null : commands.toArray(new String[0]);
        return runCommandArray(arr, isRoot, true);
    }

    public static CommandResult runCommandsWithResult(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
        String[] arr = commands == null ? null : commands.toArray(new String[0]);
        return runCommandArray(arr, isRoot, isNeedResultMsg);
    }

    public static CommandResult execCommands(String[] commands, boolean isRoot) {
        return runCommandArray(commands, isRoot, true);
    }

    public static CommandResult runCommandArray(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        int result = -1;
        // Nothing to run, so no process is started.
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? SU : SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped. Each command is sent as its bytes in the platform
                // charset plus a newline, flushed per command.
                if (command == null) continue;
                os.write(command.getBytes());
                os.writeBytes(NEWLINE);
                os.flush();
            }
            // Without the exit line the shell keeps waiting for input, its output never ends, and
            // the reading loop would block forever.
            os.writeBytes(EXIT_CMD);
            os.flush();
            // Both outputs are read to their end before waitFor, the error output on a thread of
            // its own: a child that fills either pipe blocks and would never exit. Lines are joined
            // with no separator, so output "a\nb" comes back as "ab". When not requested, both
            // messages stay null.
            final StringBuilder outText = new StringBuilder();
            final StringBuilder errText = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final BufferedReader errReader = errorResult;
            Thread errThread = new Thread(() -> {
                try {
                    String line;
                    while ((line = errReader.readLine()) != null) errText.append(line);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errThread.start();
            String s;
            while ((s = successResult.readLine()) != null) outText.append(s);
            errThread.join();
            // Reached only after both readers hit end of stream. An IOException or interruption
            // before this point leaves the result at -1 and both messages null.
            result = process.waitFor();
            if (isNeedResultMsg) {
                successMsg = outText;
                errorMsg = errText;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed and the process destroyed on every path, including after an
            // exception.
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }
}
