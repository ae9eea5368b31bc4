package com.tellerio.gamesdk;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Reads what the UnityPlayer stand-in logged, as "Method: arg" lines. */
public final class UnityMessages {
    private static final String PREFIX = "UnityCallbackDelegate.";

    public static List<String> all() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            out.add(item.msg.startsWith(PREFIX) ? item.msg.substring(PREFIX.length()) : item.msg);
        }
        return out;
    }

    /** The messages logged under one tag, e.g. by another stand-in. */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** Waits up to 10 s for the first message to a Unity method and returns its argument. */
    public static String await(String method) {
        return awaitLine(method + ": ").substring(method.length() + 2);
    }

    /** Waits for a data result's chunks and returns the decoded text (the chunks are Base64). */
    public static String awaitData(String method) {
        awaitLine(method + "Chunk: _SEND_END_");
        StringBuilder data = new StringBuilder();
        for (String line : all()) {
            if (line.startsWith(method + "Chunk: ") && !line.endsWith("_SEND_END_")) {
                data.append(line.substring(method.length() + 7));
            }
        }
        return new String(Base64.getDecoder().decode(data.toString()), StandardCharsets.UTF_8);
    }

    private static String awaitLine(String prefix) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            for (String line : all()) {
                if (line.startsWith(prefix)) return line;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no Unity message " + prefix + " in " + all());
    }

    public static void clear() {
        ShadowLog.clear();
    }
}
