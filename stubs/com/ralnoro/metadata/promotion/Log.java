package com.ralnoro.metadata.promotion;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the desktop promotion tool: the log of an operation. It keeps its lines ("WARN ...")
 * and prints them to the stream it is given, if any.
 */
public class Log {

    private final PrintStream out;
    private final boolean debug;
    private final List<String> lines = new ArrayList<String>();

    public Log(PrintStream out, boolean debug) {
        this.out = out;
        this.debug = debug;
    }

    public List<String> getLines() {
        return lines;
    }

    public boolean isDebugEnabled() {
        return debug;
    }

    public void debug(String message) {
        if (debug) {
            write("DEBUG", message);
        }
    }

    public void info(String message) {
        write("INFO", message);
    }

    public void warn(String message) {
        write("WARN", message);
    }

    public void error(String message) {
        write("ERROR", message);
    }

    public void error(String message, Throwable cause) {
        write("ERROR", message + " (" + cause + ")");
    }

    private void write(String level, String message) {
        lines.add(level + " " + message);
        if (out != null) {
            out.println("  log: " + level + " " + message);
        }
    }
}
