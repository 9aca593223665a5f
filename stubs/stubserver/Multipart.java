// Stand-in for the backend ("mobile gateway") server: reads the multipart/form-data bodies that
// the app's uploads and light requests send.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Multipart {

    /** One part: its form name, the file name when it is a file, its type and its bytes. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StubServer.charsetOf(contentType == null ? "" : contentType));
        }
    }

    final List<Part> parts = new ArrayList<>();

    static Multipart parse(String contentType, byte[] body) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null || boundary.isEmpty()) throw new StubServer.BadRequest("multipart body without a boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Multipart mp = new Multipart();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new StubServer.BadRequest("multipart body without its boundary");
        pos += delim.length;
        while (true) {
            if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            if (pos + 2 > body.length) throw new StubServer.BadRequest("multipart body ends without its closing boundary");
            pos += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) throw new StubServer.BadRequest("multipart part without a header end");
            Map<String, String> heads = new LinkedHashMap<>();
            for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) heads.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            int start = headEnd + 4;
            int end = indexOf(body, next, start);
            if (end < 0) throw new StubServer.BadRequest("multipart part without a following boundary");
            String disposition = heads.getOrDefault("content-disposition", "");
            String name = attribute(disposition, "name");
            if (name == null) throw new StubServer.BadRequest("multipart part without a name");
            mp.parts.add(new Part(name, attribute(disposition, "filename"), heads.get("content-type"),
                    Arrays.copyOfRange(body, start, end)));
            pos = end + next.length;
        }
        return mp;
    }

    Part part(String name) {
        for (Part p : parts) {
            if (p.name.equals(name)) return p;
        }
        return null;
    }

    /** The text of a plain (non-file) field, or null. */
    String field(String name) {
        Part p = part(name);
        return p == null || p.filename != null ? null : p.text();
    }

    /** Every plain field, by name. */
    Map<String, String> fields() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Part p : parts) {
            if (p.filename == null) m.put(p.name, p.text());
        }
        return m;
    }

    private static String attribute(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
