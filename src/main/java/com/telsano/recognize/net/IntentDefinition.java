package com.telsano.recognize.net;

import java.util.regex.Pattern;

/**
 * One entry of the command list (assets/cmd.json: id, pattern, title). The pattern is compiled
 * once and must match the whole recognized text.
 */
public class IntentDefinition {

    private final int id;
    private final String command;
    private final String title;
    private final Pattern pattern;

    public IntentDefinition(int id, String pattern, String title) {
        this.id = id;
        this.command = pattern;
        this.title = title;
        this.pattern = Pattern.compile(pattern);
    }

    public int getId() {
        return id;
    }

    public int getCommandId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getCommand() {
        return command;
    }

    public String getAction() {
        return title;
    }
}
