package stubs.server;

// Part of the local replacement of the app's back end (the real FTP host can't be had): Apache
// FtpServer on a free loopback port, for the data log upload (ToastUtil, folder /mobd_log) and the
// crash upload (StaticUtil.SendFTP, folder /mobd_crash/android). Files land in <run folder>/ftp.
// It knows the two users the app logs in with, with write access to that folder.

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

final class FtpBackend {
    /** The user names and passwords the app's two upload paths send. */
    private static final String[][] USERS = {{"FTP_USERNAME", "FTP_PASSWORD"}, {"<FTP_USER>", "<FTP_PASSWORD>"}};

    private final FtpServer server;
    private final int port;
    final File home;

    FtpBackend(File folder) throws FtpException {
        home = new File(folder, "ftp");
        new File(home, "mobd_log").mkdirs();
        new File(home, "mobd_crash/android").mkdirs();

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        for (String[] u : USERS) {
            BaseUser user = new BaseUser();
            user.setName(u[0]);
            user.setPassword(u[1]);
            user.setHomeDirectory(home.getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            userManager.save(user);
        }

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        dataConnection.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(userManager);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    int port() {
        return port;
    }

    void stop() {
        server.stop();
    }
}
