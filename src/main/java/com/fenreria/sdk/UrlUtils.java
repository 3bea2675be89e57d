/*
 * String and URL helpers for comparing URLs and deriving domains. isSameUrl decodes both URLs and
 * compares them part by part, with equalsOrBothEmpty treating null and empty as equal.
 * extractDomain and getTopPrivateDomain reduce a host to the shortest suffix ending in a label
 * outside commonTlds. getDomainSuffixes lists the suffixes of a host for lookups such as
 * LevelManager's.
 */
package com.fenreria.sdk;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class UrlUtils {

    public static final int NONE = 0;

    /**
     * Labels treated as generic top-level names when trimming a host in getTopPrivateDomain.
     */
    private static final Set<String> commonTlds =
            new HashSet<>(Arrays.asList(
                    "com", "org", "net", "edu", "gov", "mil", "aero", "biz", "coop", "info", "museum", "name", "pro"));
    private static Pattern ipPattern = Pattern.compile("(\\d{1,3}\\.){3}(\\d{1,3})");

    public static boolean isSameUrl(String url1, String url2) {
        if (equalsOrBothEmpty(url1, url2)) return true;
        if (url1 == null || url2 == null) return false;
        try {
            url1 = URLDecoder.decode(url1);
        } catch (Exception ignored) {
        }
        URL u1;
        try {
            u1 = new URL(url1);
            try {
                url2 = URLDecoder.decode(url2);
            } catch (Exception ignored) {
            }
            URL u2 = new URL(url2);

            // Fragment and query must match exactly, except that null and empty count as equal.
            if (!equalsOrBothEmpty(u1.getRef(), u2.getRef())) return false;
            if (!equalsOrBothEmpty(u1.getQuery(), u2.getQuery())) return false;
            return (u1.getProtocol() == u2.getProtocol() || (u1.getProtocol() != null && u1.getProtocol().equalsIgnoreCase(u2.getProtocol()))) &&
                    (stripTrailingSlash(u1.getPath()) == stripTrailingSlash(u2.getPath()) || (stripTrailingSlash(u1.getPath()) != null && stripTrailingSlash(u1.getPath()).equals(stripTrailingSlash(u2.getPath())))) &&
                    ((u1.getPort() != -1 ? u1.getPort() : u1.getDefaultPort()) == (u2.getPort() != -1 ? u2.getPort() : u2.getDefaultPort())) &&
                    ((u1.getHost() != null && u2.getHost() != null && u1.getHost().equalsIgnoreCase(u2.getHost())) || (u1.getHost() == null && u2.getHost() == null));
        } catch (MalformedURLException e) {
        }
        return false;
    }


    private static String getTopPrivateDomain(URI uri) {
        String domain = uri.getHost();
        // A host the URI parser rejects as a server name (e.g. one with "_") has no domain.
        if (domain == null) {
            return null;
        }
        if (ipPattern.matcher(domain).matches()) {
            return domain;
        }
        final String[] labels = domain.split("\\.");
        if (labels.length < 2) {
            // A single-label host gets a leading dot, e.g. "localhost" → ".localhost".
            return "." + domain;
        }
        StringBuilder label = new StringBuilder();
        label.insert(0, labels[labels.length - 1]);
        label.insert(0, ".");
        for (int i = labels.length - 2; i >= 0; i--) {
            final String l = labels[i];
            label.insert(0, l);
            label.insert(0, ".");
            if (!commonTlds.contains(l)) {
                return label.toString();
            }
        }
        return "." + domain;
    }


    public static String[] getDomainSuffixes(URL url) {
        final String domain = url.getHost();
        // An IP host is returned as a single entry without a leading dot.
        if (ipPattern.matcher(domain).matches()) {
            return new String[]{domain};
        }
        final String[] labels = domain.split("\\.");
        List<String> suffixList = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            if (i == 0 && "www".equals(labels[i])) continue;
            StringBuilder suffix = new StringBuilder();
            for (int j = i; j < labels.length; j++) {
                suffix.append(".").append(labels[j]);
            }
            suffixList.add(suffix.toString());
        }
        return suffixList.toArray(new String[suffixList.size()]);
    }

    public static String stripTrailingSlash(String url) {
        if (url == null) return url;
        int l = url.lastIndexOf("/");
        // Only one slash is removed: "/a//" → "/a/", and "/" → "".
        if (l >= 0 && l == url.length() - 1) {
            return url.substring(0, url.lastIndexOf("/"));
        }
        return url;
    }


    private static boolean equalsOrBothEmpty(String url1, String url2) {
        if (url1 == url2) return true;
        if (url1 != null && url1.equals(url2)) return true;
        final int l1 = url1 != null ? url1.length() : 0;
        final int l2 = url2 != null ? url2.length() : 0;
        return l1 == 0 && l2 == 0;
    }


    public static String extractDomain(String url) {
        if (url == null) return null;
        if (!url.startsWith("http://") && !url.startsWith("https://")) return null;
        try {
            return getTopPrivateDomain(new URI(url));
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static String stripQuery(String url) {
        if (url == null) return url;
        int index = url.indexOf("?");
        // Because index must be greater than 0, a string that starts with "?" stays unchanged;
        // "h/p?a=1" → "h/p".
        if (index > 0) {
            return url.substring(0, index);
        }
        return url;
    }
}
