package com.tellerio.gamesdk;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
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

    public static void clear() {
        ShadowLog.clear();
    }
}
