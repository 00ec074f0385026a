package stubs.server;

// Part of the local replacement of the app's web back end (the real one can't be had): reads and
// writes the request and reply bodies the app's HTTP layer (com.telsano.http.RequestBody) uses:
// JSON, the "application/jsonex" binary form and multipart/form-data.

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Bodies {
    private Bodies() {
    }

    /** One part of a multipart body. */
    static final class Part {
        String fileName;
        String contentType;
        byte[] data;
    }

    /** A parsed request body: JSON (also the JSON part of jsonex), the jsonex binaries, or the parts. */
    static final class Body {
        JsonElement json;
        List<byte[]> binaries = new ArrayList<byte[]>();
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
    }

    static Body parse(String contentType, byte[] raw) {
        Body body = new Body();
        if (raw == null || raw.length == 0 || contentType == null) {
            return body;
        }
        String mime = contentType.split(";")[0].trim().toLowerCase();
        if (mime.equals("application/json")) {
            body.json = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
        } else if (mime.equals("application/jsonex")) {
            decodeJsonex(raw, body);
        } else if (mime.startsWith("multipart/")) {
            parseMultipart(contentType, raw, body);
        }
        return body;
    }

    /** int32LE json length | json | int32LE n | n x (int32LE length | bytes); length 0 is a null entry. */
    static void decodeJsonex(byte[] raw, Body body) {
        int jsonLength = readInt(raw, 0);
        body.json = new JsonParser().parse(new String(raw, 4, jsonLength, StandardCharsets.UTF_8));
        int index = 4 + jsonLength;
        int count = readInt(raw, index);
        index += 4;
        for (int i = 0; i < count; i++) {
            int length = readInt(raw, index);
            index += 4;
            byte[] data = null;
            if (length > 0) {
                data = new byte[length];
                System.arraycopy(raw, index, data, 0, length);
                index += length;
            }
            body.binaries.add(data);
        }
    }

    static byte[] encodeJsonex(JsonElement json, List<byte[]> binaries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        writeInt(out, text.length);
        out.write(text, 0, text.length);
        writeInt(out, binaries.size());
        for (byte[] data : binaries) {
            int length = data != null ? data.length : 0;
            writeInt(out, length);
            if (length > 0) {
                out.write(data, 0, length);
            }
        }
        return out.toByteArray();
    }

    static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }

    static void parseMultipart(String contentType, byte[] raw, Body body) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(raw, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    part.fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(raw, dataStart, part.data, 0, part.data.length);
            if (name != null) {
                body.parts.put(name, part);
            }
            at = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String item : line.split(";")) {
            item = item.trim();
            if (item.startsWith(key + "=")) {
                return item.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
