package stubs.server;

// Part of the local replacement of the app's web back end (the real one can't be had): the plain
// HTTP files outside /api. App update files (/app_update.json, /app_update_beta.json, read by
// com.telsano.diag.net.UpdateManager), firmware (/device2/update_info.json and /device2/<file>,
// also ActivityVehicleDeviceUpdate), the start-up advert (/adv.json for ActivityMain, images
// under /adv/) and the downloads these files name; and an Aliyun OSS PutObject peer (path style,
// PUT /<bucket>/<key>) storing into the run folder, as ActivityVehicleDeviceDebugTest uploads.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import stubs.server.HttpBackend.Reply;
import stubs.server.HttpBackend.Request;

final class FileRoutes implements HttpBackend.Routes {
    private final File ossFolder;
    private final PublicData data;
    private final String baseUrl;

    FileRoutes(File folder, PublicData data, String baseUrl) {
        this.ossFolder = new File(folder, "oss");
        this.data = data;
        this.baseUrl = baseUrl;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        String path = String.join("/", r.segments);
        if (r.method.equals("GET") || r.method.equals("HEAD")) {
            if (path.equals("app_update.json") || path.equals("app_update_beta.json")) {
                return Reply.json(PublicData.withBase(data.object(path.startsWith("app_update_beta") ? "app_update_beta" : "app_update"), baseUrl));
            }
            if (path.equals("device2/update_info.json")) {
                return Reply.json(PublicData.withBase(data.object("firmware"), baseUrl));
            }
            if (path.equals("adv.json")) {
                return Reply.json(advert());
            }
            byte[] file = data.file(path);
            if (file != null) {
                return Reply.bytes(file, path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream");
            }
            File stored = ossFile(r);
            if (stored != null && stored.isFile()) {
                return Reply.bytes(Files.readAllBytes(stored.toPath()), "application/octet-stream");
            }
            return Reply.error(404, "not found");
        }
        if (r.method.equals("PUT") && r.size() >= 2) {
            File target = ossFile(r);
            if (target == null) {
                return Reply.error(400, "bad key");
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), r.raw);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(r.raw)) {
                md5.append(String.format("%02X", b & 0xff));
            }
            Reply reply = Reply.empty();
            reply.headers.put("ETag", "\"" + md5 + "\"");
            reply.headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
            return reply;
        }
        return Reply.error(404, "not found");
    }

    /** The object file of /<bucket>/<key>, kept inside the OSS folder. */
    private File ossFile(Request r) throws Exception {
        File f = new File(ossFolder, String.join(File.separator, r.segments)).getCanonicalFile();
        return f.getPath().startsWith(ossFolder.getCanonicalPath() + File.separator) ? f : null;
    }

    /** The advert set, each item valid for its "days" from now ("expires_in" as the app parses it). */
    private JsonElement advert() {
        JsonObject ad = PublicData.withBase(data.object("advert"), baseUrl).getAsJsonObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        JsonArray items = ad.getAsJsonArray("items");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            long days = item.remove("days").getAsLong();
            item.addProperty("expires_in", format.format(new Date(System.currentTimeMillis() + days * 86400000L)));
        }
        return ad;
    }
}
