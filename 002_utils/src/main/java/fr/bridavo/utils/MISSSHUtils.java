package fr.bridavo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Copies files to a remote server with scp over SSH (JSch), with password authentication.
 */
public final class MISSSHUtils {

    private static final Logger LOG = Logger.getLogger(MISSSHUtils.class);

    private MISSSHUtils() {
    }

    /**
     * Copies a local file to the remote server (scp -t).
     *
     * @param localFile path of the local file
     * @param remoteFile path of the file on the server
     * @param user user name
     * @param password password
     * @param host server name or address
     * @param port server port, 22 if empty
     * @throws Exception if the connection, the login or the copy fails
     */
    public static void scpTo(String localFile, String remoteFile, String user, String password, String host, String port)
            throws Exception {
        File file = new File(localFile);
        if (!file.canRead()) {
            throw new IOException("scpTo: cannot read " + localFile);
        }
        int portNumber = MISStringUtils.isEmpty(port) ? 22 : Integer.parseInt(port.trim());
        JSch jsch = new JSch();
        Session session = jsch.getSession(user, host, portNumber);
        session.setPassword(password);
        // the out server is reached on the site network: its host key is not checked
        session.setConfig("StrictHostKeyChecking", "no");
        session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
        ChannelExec channel = null;
        try {
            session.connect(20000);
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand("scp -t " + quote(remoteFile));
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect(20000);
            checkAck(in);

            String header = "C0644 " + file.length() + " " + file.getName() + "\n";
            out.write(header.getBytes("UTF-8"));
            out.flush();
            checkAck(in);

            InputStream fileInput = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = fileInput.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                fileInput.close();
            }
            out.write(0);
            out.flush();
            checkAck(in);
            out.close();
            LOG.info("scpTo: " + localFile + " copied to " + host + ":" + remoteFile);
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
            session.disconnect();
        }
    }

    /**
     * Quotes the remote path for the server's shell when it holds blanks or shell characters.
     */
    private static String quote(String path) {
        if (path.matches("[A-Za-z0-9_./+:@,-]+")) {
            return path;
        }
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * Reads the scp acknowledgement: 0 is success, 1 and 2 carry an error message.
     */
    private static void checkAck(InputStream in) throws IOException {
        int b = in.read();
        if (b == 0) {
            return;
        }
        if (b == -1) {
            throw new IOException("scp: connection closed by the server");
        }
        StringBuilder message = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            message.append((char) c);
        }
        throw new IOException("scp error: " + message);
    }
}
