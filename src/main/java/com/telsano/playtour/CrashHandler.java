/*
 * Handles uncaught exceptions: it logs the message, writes the full stack trace chain to a crash
 * file when the build is not a debug build, and then ends the process. The trace is written under
 * a temporary .javadmptmp name and renamed to .javadmp only after the writer is closed, so a file
 * with the final extension holds a complete trace. A failure while saving is printed and does not
 * stop the process from being killed.
 */
package com.telsano.playtour;

import android.util.Log;

import com.syrozo.obd_logic_frame.StaticUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    PlayTourApp app;

    public CrashHandler(PlayTourApp app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // String.valueOf turns a missing message into the text "null", so the log call always gets
        // a string.
        Log.i("CatchExcep", String.valueOf(ex.getMessage()));
        Log.i("CatchExcep", "uncaughtException");


        try {
            saveCrashLog(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Killing the process and then exiting makes sure the app ends here and never returns to
        // the failing thread.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);


    }

    private boolean saveCrashLog(Throwable ex) {
        if (null == ex) {
            return false;
        } else {

            if (!ToastUtil.isDebugBuild()) {
                try {

                    // The file name is a timestamp accurate to the second, with a two-digit year
                    // first. Two crashes in the same second share a name, and the later write
                    // replaces the earlier temporary file.
                    SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss", Locale.getDefault());
                    String fdate = sdf.format(new Date());

                    String crashFileName = fdate + ".javadmptmp";
                    String crashPath = StaticUtil.GetWorkCrashPath(app);
                    String crashFullName = crashPath + "/" + crashFileName;

                    StringBuffer sb = buildStackTraceText(ex);

                    FileWriter fw = new FileWriter(crashFullName, false);
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(sb.toString());
                    bw.close();

                    String crashFileName2 = fdate + ".javadmp";
                    String crashFullName2 = crashPath + "/" + crashFileName2;

                    File file = new File(crashFullName);
                    file.renameTo(new File(crashFullName2));
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }

                // Returns true once a save was attempted, even if the write inside the try failed.
                return true;
            } else {
                ex.printStackTrace();
            }

            return false;
        }
    }

    private StringBuffer buildStackTraceText(Throwable ex) {

        StringBuffer stringBuffer = new StringBuffer();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);


        // Prints the top exception, then follows getCause until it is null, printing each cause's
        // own trace into the same writer.
        ex.printStackTrace(printWriter);
        Throwable throwable = ex.getCause();
        while (throwable != null) {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        stringBuffer.append(result);

        return stringBuffer;

    }
}
