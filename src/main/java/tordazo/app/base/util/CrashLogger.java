/*
 * Writes a crash report for a Throwable to one log file per day in a "Crash" folder under the
 * app's external cache directory. logCrash builds a header with level, timestamp, package and
 * exception class name, puts the stack traces after it, and appends the entry to a file named
 * yyyyMMdd.log. The folder and file are created when missing. Errors during logging are printed or
 * swallowed, so reporting a crash does not throw.
 */
package tordazo.app.base.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLogger {
    private synchronized static String formatLogLine(String extTag, String logLevel, String packageName, String className, String msg) {
        StringBuilder sb = new StringBuilder();

        sb.setLength(0);

        // A null or empty tag leaves out both the tag and its trailing space. logCrash passes "",
        // so its lines start with the level, e.g. "ERROR <time> <package> NullPointerException".
        if (!TextUtils.isEmpty(extTag)) {
            sb.append(extTag);
            sb.append(" ");
        }

        sb.append(logLevel);
        sb.append(" ");
        sb.append(timestamp());
        sb.append(" ");
        sb.append(packageName);
        sb.append(" ");
        sb.append(className);
        sb.append("\n");

        // An empty message gives an entry with only the header.
        if (msg != null && msg.length() > 0) {
            sb.append(msg);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * For a directory ".../Crash" this gives ".../Crash/<yyyyMMdd>.log". Every entry from the same
     * local calendar day goes to the same file. A null directory gives "".
     */
    private final static String dailyLogPath(String dirPath) {
        if (dirPath == null)
            return "";

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return dirPath + "/" + today + ".log";
    }

    private synchronized static void writeLog(final String logDir, final String line) {
        if (logDir == null || logDir.length() <= 0) {
            return;
        }
        String fullFileName = dailyLogPath(logDir);
        File file = new File(fullFileName);
        // A failure to create the file is only printed. FileWriter in writeFile still tries to
        // open the path and creates the file itself.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The leading newline leaves a blank line between appended entries.
        String content = "\n" + line;
        writeFile(fullFileName, content, true);

    }
    private static File getCrashDir(Context context) {
        File crashDir = new File(context.getExternalCacheDir(), "Crash");
        if (!crashDir.exists()) {
            // The result of mkdirs is ignored.
            crashDir.mkdirs();
        }
        return crashDir;
    }

    private static String timestamp() {
        // The three spaces between date and time are part of the logged text.
        String time = new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(new Date());
        return time;
    }

    private static String stackTraceToString(Throwable stackTrace) {
        if (stackTrace == null)
            return "";

        String ret = "";
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace already prints the "Caused by" sections, so this loop prints each cause
        // a second time as its own full block.
        while (stackTrace != null) {
            try {
                // An error while printing one throwable is ignored so the rest of the chain is
                // still written.
                stackTrace.printStackTrace(printWriter);
            } catch (Exception e) {
            }
            // 异常源
            stackTrace = stackTrace.getCause();
        }

        ret = stringWriter.toString();

        if (ret == null)
            ret = "";

        return ret;
    }

    /**
     * Calls are serialized on the class lock, which formatLogLine and writeLog take again on the
     * same thread. Any Throwable here, including one from a null context or ex, is swallowed.
     */
    public synchronized static void logCrash(Context context, Throwable ex) {
        try {
            File crashDir = getCrashDir(context);
            String className = ex.getClass().getSimpleName();

            String line = formatLogLine("", "ERROR", context.getPackageName(), className, stackTraceToString(ex));

            writeLog(crashDir.getAbsolutePath(), line);
        } catch (Throwable ex2) {
        }
    }

    /**
     * Returns true once the write call succeeds. Errors from flush or close are ignored, so they
     * do not change that result. Open or write failures return false.
     */
    private static boolean writeFile(String filepath, String content, boolean append) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filepath, append));
            writer.write(content);
            return true;
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ex) {
        } finally {
            if (writer != null) {
                try {
                    try {
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                } catch (IOException ex) {

                }
            }
        }
        return false;
    }

}
