// Stand-in for the Minecraft server's Bukkit API, not the real thing.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {

    private StringUtil() {}

    /** Adds each original that starts with the token, ignoring case, and returns the collection. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String s : originals) if (s.regionMatches(true, 0, token, 0, token.length())) collection.add(s);
        return collection;
    }
}
