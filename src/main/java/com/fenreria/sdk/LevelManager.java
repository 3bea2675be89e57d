/*
 * Keeps a bit mask of levels per domain in one process-wide instance. setLevel ORs a new level
 * into the mask already found for a URL and stores the result under the URL's top private domain.
 * getLevel walks the URL's host suffixes from most to least specific and returns the first
 * non-zero OR of fixed and stored levels.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class LevelManager {

    private static LevelManager instance;
    private final Map<String, Long> levels = new HashMap<>();

    public void setLevel(String url, long level) {
        if (TextUtils.isEmpty(url)) return;
        long newLevel = getLevel(url);
        // Bits accumulate, e.g. an existing 0b01 set with level 0b10 stores 0b11.
        newLevel |= level;
        String domain = UrlUtils.extractDomain(url);
        if (domain == null) return;
        levels.put(domain, newLevel);
    }

    private final Hashtable<String, Long> fixedLevels = new Hashtable<>();
    private LevelManager() {

    }

    public static LevelManager getInstance() {
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    public long getLevel(String url) {
        String[] suffixes = null;
        try {
            URL u = new URL(url);
            suffixes = UrlUtils.getDomainSuffixes(u);
            for (String s : suffixes) {
                Long fixedLevel = fixedLevels.containsKey(s) ? fixedLevels.get(s) : 0;
                Long level = levels.containsKey(s) ? levels.get(s) : 0;
                long l =  fixedLevel | level;
                if (l > 0) return l;
            }
        } catch (MalformedURLException e) {
            // A malformed URL falls through to a level of 0.
            e.printStackTrace();
        }
        return 0;
    }
}
