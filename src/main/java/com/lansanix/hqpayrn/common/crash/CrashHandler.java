/*
 * Installs itself as the process-wide default uncaught exception handler. For each crash it writes
 * a report file with the exception and the stack traces of it and its chained causes, then passes
 * the crash on to the handler that was installed before. getInstance gives the single shared
 * object, and init must run once to install it. Reports go to an hqyt/log directory on external
 * storage when that storage is emulated and the directory exists or can be created. Otherwise they
 * go to the app's private files, with one file name per day.
 */
package com.lansanix.hqpayrn.common.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Context context;

    private Properties properties = new Properties();

    private UncaughtExceptionHandler defaultHandler;
    private static Object lock = new Object();


    private CrashHandler() {

    }

    /**
     * Creates the object under a lock at most once and then returns it; the handler is not active
     * until init has run.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The previous handler is saved before it is replaced so uncaughtException can hand the
        // crash on after writing the report.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false for every input, so whenever a previous handler was saved
        // it takes over. The five-second sleep, process kill and exit with code 10 run only when
        // no handler was installed before.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);

        } else {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "Error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }

    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        saveCrashReport(ex);
        return false;
    }

    /**
     * Returns the report file name, or null when writing fails; write errors are logged and not
     * rethrown.
     */
    private String saveCrashReport(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // Appends a separate trace for every cause down the chain, after the trace of ex itself.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        String report = sw.toString();
        pw.close();

        // properties keeps its entries across calls, and this key is overwritten with the latest
        // exception's toString.
        properties.put("EXEPTION", ex.toString());
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
            // The yyyy_MM_dd pattern gives one name per calendar day, so all crashes on the same
            // day target the same file.
            String fileName = "crash-" + format.format(new Date()) + ".error";
            FileOutputStream trace;
            if (Environment.isExternalStorageEmulated()) {
                String dir = Environment.getExternalStorageDirectory() + File.separator + "hqyt" + File.separator + "log";
                File logDir = new File(dir);
                boolean isExists = true;
                if (!logDir.exists()) {
                    isExists = logDir.mkdirs();
                }
                if (isExists) {
                    // Appends to that day's file on external storage; the private-storage branches
                    // use MODE_PRIVATE, which overwrites instead.
                    trace = new FileOutputStream(new File(dir, fileName), true);
                } else {
                    trace = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
                }
            } else {
                trace = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            }

            try {
                // The file receives the properties block (a comment line, a timestamp line and the
                // exception entry), then STACK_TRACE= and the full trace text in the platform
                // default charset.
                properties.store(trace, "");
                trace.write("STACK_TRACE".getBytes());
                trace.write("=".getBytes());
                trace.write(report.getBytes());
                trace.flush();
            } finally {
                trace.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing report file...", e);
        }
        return null;
    }

}
