package stubs.server;

// Part of the local replacement of the app's web back end (the real one can't be had): the public
// data that no request creates (weather, fuel prices, restriction rules, service providers,
// skins, app and firmware versions, the advert, small files), read from public.json beside it on
// the test class path (src/test/resources/stubs/server/public.json).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class PublicData {
    final JsonObject root;

    PublicData() {
        try (Reader in = new InputStreamReader(PublicData.class.getResourceAsStream("public.json"), StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/public.json", e);
        }
    }

    JsonObject object(String key) {
        return root.getAsJsonObject(key);
    }

    JsonArray array(String key) {
        return root.getAsJsonArray(key);
    }

    /** A file of the "files" map (base64), or null. */
    byte[] file(String name) {
        JsonElement e = root.getAsJsonObject("files").get(name);
        return e == null ? null : Base64.getDecoder().decode(e.getAsString());
    }

    /** The copy of a JSON value with "${base}" replaced by the server's address. */
    static JsonElement withBase(JsonElement value, String base) {
        return new JsonParser().parse(value.toString().replace("${base}", base));
    }

    /** The wire date form of com.telsano.util.DateUtils2: ISO with milliseconds, in UTC. */
    static String formatDate(Date date) {
        return isoFormat().format(date);
    }

    static Date parseDate(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        ParsePosition p = new ParsePosition(0);
        Date d = isoFormat().parse(text, p);
        return p.getIndex() != 0 ? d : null;
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
