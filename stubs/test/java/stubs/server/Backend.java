package stubs.server;

// The local replacement of the app's back end (the real one can't be had), as the tests and the
// app's start command run it: an HTTP server for com.telsano.api, the update and firmware files,
// the start-up advert and the OSS upload, and an FTP server for the log and crash uploads, both on
// free loopback ports, with state kept for the run in a folder of the run.
//
// start() points the app at them: com.telsano.api.ApiClient.baseUrl, and the system properties
// the app reads where its placeholder hosts stand:
//   playtour.server     base URL of the HTTP replacement (update, firmware, advert, OSS hosts)
//   playtour.ftp.host   FTP host, playtour.ftp.port   FTP port

import com.telsano.api.ApiClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public final class Backend {
    private final HttpBackend http;
    private final FtpBackend ftp;
    private final ApiRoutes api;
    public final File folder;

    private Backend(File folder) throws Exception {
        this.folder = folder;
        http = new HttpBackend(folder, new PublicData());
        api = http.api;
        ftp = new FtpBackend(folder);
    }

    /** Starts both servers with a new temporary run folder and points the app at them. */
    public static Backend start() throws Exception {
        return start(Files.createTempDirectory("playtour-backend").toFile());
    }

    public static Backend start(File folder) throws Exception {
        Backend b = new Backend(folder);
        System.setProperty("playtour.server", b.http.baseUrl);
        System.setProperty("playtour.ftp.host", "127.0.0.1");
        System.setProperty("playtour.ftp.port", String.valueOf(b.ftp.port()));
        ApiClient.baseUrl = b.http.baseUrl + "/api";
        return b;
    }

    public int httpPort() {
        return http.port();
    }

    public int ftpPort() {
        return ftp.port();
    }

    /** Base URL of the HTTP replacement, e.g. http://127.0.0.1:PORT (the API is under /api). */
    public String baseUrl() {
        return http.baseUrl;
    }

    /** Folder the FTP uploads land in; OSS objects land in folder/oss/<bucket>/<key>. */
    public File ftpHome() {
        return ftp.home;
    }

    /** The verification codes the back end "sent by SMS", by mobile number. */
    public Map<String, String> smsOutbox() {
        return api.smsOutbox;
    }

    public void stop() {
        http.stop();
        ftp.stop();
    }
}
