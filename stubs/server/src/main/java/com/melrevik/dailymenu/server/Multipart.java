// Stand-in helper for the replacement of the app's API server: a small multipart/form-data parser
// (boundary split) for the private-recipe uploads (text parts and an optional file part "image").
package com.melrevik.dailymenu.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    record Part(String name, String filename, String type, byte[] data) {
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    /** Splits body at the boundary named in contentType; parts are keyed by their form name. */
    static Map<String, Part> parse(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = find(contentType, "boundary=\"?([^\";,]+)");
        if (boundary == null) return parts;
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int i = s.indexOf(delim);
        while (i >= 0 && !s.startsWith("--", i + delim.length())) {
            int start = i + delim.length(), end = s.indexOf("\r\n" + delim, start), head = s.indexOf("\r\n\r\n", start);
            if (end < 0 || head < 0 || head > end) break;
            String h = s.substring(start, head), name = find(h, "(?<![a-z])name=\"([^\"]*)\"");
            if (name != null) parts.put(name, new Part(name, find(h, "filename=\"([^\"]*)\""),
                    find(h, "(?m)^content-type:\\s*(.+?)\\s*$"), Arrays.copyOfRange(body, head + 4, end)));
            i = end + 2;
        }
        return parts;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
