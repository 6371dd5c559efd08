// Stands in for the "out" file server that receives the merged proposal PDFs: an FTP server (Apache
// FtpServer) and an SSH server accepting scp (Apache SSHD) on 127.0.0.1, both storing what they
// receive under target/data/outserver/.
package stubs.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.log4j.Logger;

import stubs.host.StandIns;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * User and password: the settings proposals.fileupload.server.out.username and .pwd. FTP listens
 * on 127.0.0.1:2121, SSH on 127.0.0.1:2222. The folder the settings give for the PDFs
 * (proposals.fileupload.directory.proposals.out, a path on the server) is created under the
 * storage folder. start() may be called any number of times.
 */
public final class FileServerStandIn {

    private static final Logger LOG = Logger.getLogger(FileServerStandIn.class);

    /** Where received files are stored, relative to the working directory (the 001_bridavo module). */
    private static final String ROOT = "target/data/outserver";

    private static final String HOST = "127.0.0.1";

    private static final int FTP_PORT = 2121;

    private static final int SSH_PORT = 2222;

    private static FtpServer ftpServer;

    private static SshServer sshServer;

    private FileServerStandIn() {
    }

    public static synchronized void start() throws Exception {
        if (ftpServer != null) {
            return;
        }
        Properties settings = StandIns.settings();
        String user = settings.getProperty("proposals.fileupload.server.out.username", "smis").trim();
        final String password = settings.getProperty("proposals.fileupload.server.out.pwd", "smis").trim();
        File root = getRoot();
        String outFolder = settings.getProperty("proposals.fileupload.directory.proposals.out");
        File folder = outFolder == null ? root : new File(root, outFolder.trim());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("cannot create " + folder);
        }

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(HOST);
        listenerFactory.setPort(FTP_PORT);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        ftpUser.setHomeDirectory(root.getAbsolutePath());
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        ftpUser.setAuthorities(authorities);
        userManager.save(ftpUser);
        serverFactory.setUserManager(userManager);
        FtpServer ftp = serverFactory.createServer();
        ftp.start();

        final String sshUser = user;
        SshServer ssh = SshServer.setUpDefaultServer();
        ssh.setHost(HOST);
        ssh.setPort(SSH_PORT);
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        ssh.setPasswordAuthenticator((name, given, session) -> sshUser.equals(name) && password.equals(given));
        ssh.setCommandFactory(new ScpCommandFactory());
        ssh.setFileSystemFactory(new VirtualFileSystemFactory(root.getAbsoluteFile().toPath()));
        try {
            ssh.start();
        } catch (Exception e) {
            ftp.stop();
            throw e;
        }
        ftpServer = ftp;
        sshServer = ssh;
        LOG.info("file server stand-in: FTP on " + HOST + ":" + FTP_PORT + ", SCP on " + HOST + ":" + SSH_PORT + ", storing in "
                + root.getAbsolutePath());
    }

    public static synchronized void stop() {
        if (ftpServer != null) {
            ftpServer.stop();
            ftpServer = null;
        }
        if (sshServer != null) {
            try {
                sshServer.stop(true);
            } catch (Exception e) {
                LOG.warn("SSH stand-in stop failed", e);
            }
            sshServer = null;
        }
        LOG.info("file server stand-in stopped");
    }

    /**
     * @return the folder where received files are stored
     */
    public static File getRoot() {
        return new File(ROOT).getAbsoluteFile();
    }
}
