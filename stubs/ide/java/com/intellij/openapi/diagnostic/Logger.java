// IDE stand-in: plain replacement of the IntelliJ Platform's Logger, only the members this plug-in calls.
package com.intellij.openapi.diagnostic;

public class Logger {
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(Class<?> cls) {
        return new Logger(cls.getName());
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    /**
     * Debug messages are always dropped here, whereas the platform's Logger writes them when debug
     * logging is enabled for the category.
     */
    public void debug(String message) {
    }

    public void debug(String message, Throwable t) {
    }

    public void info(String message) {
        log("INFO", message, null);
    }

    public void info(String message, Throwable t) {
        log("INFO", message, t);
    }

    public void warn(String message) {
        log("WARN", message, null);
    }

    public void warn(Throwable t) {
        log("WARN", String.valueOf(t), t);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    public void error(String message) {
        log("ERROR", message, null);
    }

    public void error(Throwable t) {
        log("ERROR", String.valueOf(t), t);
    }

    public void error(String message, Throwable t) {
        log("ERROR", message, t);
    }

    private void log(String level, String message, Throwable t) {
        System.err.println("[" + level + "] " + category + ": " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
