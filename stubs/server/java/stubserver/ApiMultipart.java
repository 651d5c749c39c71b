/*
 * Part of the backend replacement (stubs/server): reads the parts of a multipart/form-data body
 * (the media upload of a report sends one part "file" with the raw file bytes).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApiMultipart {

    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private ApiMultipart() {
    }

    /** The parts of the body, or null when the content type is not multipart with a boundary. */
    static List<Part> parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) return null;
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return null;
        // ISO-8859-1 maps each byte to one char, so string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1).trim();
        List<Part> parts = new ArrayList<>();
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int after = start + delimiter.length();
            if (text.startsWith("--", after)) break;                 // closing delimiter
            int headersStart = text.indexOf("\r\n", after);
            if (headersStart < 0) break;
            headersStart += 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd < 0) break;
            int dataStart = headersEnd + 4;
            int next = text.indexOf("\r\n" + delimiter, dataStart);
            if (next < 0) break;
            String headers = text.substring(headersStart, headersEnd);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                Matcher name = NAME.matcher(line);
                if (name.find()) part.name = name.group(1);
                Matcher filename = FILENAME.matcher(line);
                if (filename.find()) part.filename = filename.group(1);
            }
            part.data = Arrays.copyOfRange(body, dataStart, next);
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }
}
