/*
 * Handles uncaught exceptions on any thread it is set for: it logs the throwable, writes its full
 * stack trace as text to the file logger, then passes it to AnalyticsHelper.onKillProcess.
 */
package velbeto.fandine;

import velbeto.fandine.helpers.AnalyticsHelper;
import velbeto.fandine.utils.FileLogger;
import velbeto.fandine.utils.L;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public CrashHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.e(ex);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        FileLogger.getLogger().log(sw.toString());
        AnalyticsHelper.onKillProcess(ex);
    }

}
