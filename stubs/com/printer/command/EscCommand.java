package com.printer.command;

/**
 * Stand-in for the GPrinter SDK's ESC/POS command builder (not served by Maven Central): the
 * on/off switch the label commands take.
 */
public class EscCommand {

    public enum ENABLE {
        OFF,
        ON
    }
}
