package fr.bridavo.utils.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * FTP client (commons-net) for copying files to a remote server: connect, login, change
 * directory, upload, logout, disconnect. Transfers are binary, in passive mode. Every refused
 * command throws an IOException carrying the server reply.
 */
public class FTPConnection {

    private static final Logger LOG = Logger.getLogger(FTPConnection.class);

    private final FTPClient client = new FTPClient();

    public FTPConnection() {
    }

    /**
     * @param host server name or address
     * @param port server port
     */
    public void connect(String host, Integer port) throws IOException {
        client.setConnectTimeout(20000);
        client.setDefaultTimeout(20000);
        client.connect(host, port.intValue());
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException("FTP server " + host + " refused the connection: " + reply);
        }
        LOG.debug("connect: connected to " + host + ":" + port);
    }

    public void login(String user, String password) throws IOException {
        if (!client.login(user, password)) {
            throw new IOException("FTP login refused for " + user + ": " + client.getReplyString());
        }
        client.enterLocalPassiveMode();
        if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw new IOException("FTP binary mode refused: " + client.getReplyString());
        }
    }

    /**
     * Changes the working directory. Given the path of a file, goes to the folder of that file.
     *
     * @param path a folder, or a file path whose folder is wanted
     */
    public void changeDirectory(String path) throws IOException {
        if (client.changeWorkingDirectory(path)) {
            return;
        }
        int slash = path.lastIndexOf('/');
        String folder = slash > 0 ? path.substring(0, slash) : (slash == 0 ? "/" : null);
        if (folder == null || !client.changeWorkingDirectory(folder)) {
            throw new IOException("FTP change directory to " + path + " refused: " + client.getReplyString());
        }
    }

    /**
     * Stores a local file on the server.
     *
     * @param remotePath path (or name, in the working directory) of the file on the server
     * @param localPath path of the local file
     */
    public void uploadFile(String remotePath, String localPath) throws IOException {
        InputStream input = new FileInputStream(localPath);
        try {
            if (!client.storeFile(remotePath, input)) {
                throw new IOException("FTP upload of " + localPath + " to " + remotePath + " refused: " + client.getReplyString());
            }
        } finally {
            input.close();
        }
        LOG.info("uploadFile: " + localPath + " stored as " + remotePath);
    }

    public void logout() throws IOException {
        client.logout();
    }

    /**
     * Closes the connection; errors are only logged.
     */
    public void disconnect() {
        if (client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException e) {
                LOG.warn("disconnect: " + e.getMessage());
            }
        }
    }
}
