package com.tencent.dressup;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects what the Unity stand-in prints for each message the game is sent, while still printing it.
 */
public class UnityMessages extends ExternalResource {
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                captured.write(b);
                original.write(b);
            }
        }, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    /** Forgets the messages so far. */
    public synchronized void clear() {
        captured.reset();
    }

    /** Each message as "object method argument", oldest first. */
    public synchronized List<String> all() {
        List<String> messages = new ArrayList<String>();
        for (String line : captured.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                messages.add(line.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    /** The printed lines that start with the prefix, without it, one a line. */
    public synchronized String printed(String prefix) {
        StringBuilder lines = new StringBuilder();
        for (String line : captured.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                lines.append(line.substring(prefix.length())).append('\n');
            }
        }
        return lines.toString();
    }

    /** The arguments sent to one method of the game, oldest first. */
    public List<String> sentTo(String method) {
        List<String> arguments = new ArrayList<String>();
        for (String message : all()) {
            String[] parts = message.split(" ", 3);
            if (parts[1].equals(method)) {
                arguments.add(parts.length > 2 ? parts[2] : "");
            }
        }
        return arguments;
    }
}
