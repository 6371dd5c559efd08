package fr.bridavo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * File helpers. Paths are used as given (directory settings end with a separator).
 */
public class MISFileUtils {

    private static final Logger LOG = Logger.getLogger(MISFileUtils.class);

    private static final int BUFFER_SIZE = 8192;

    private MISFileUtils() {
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void makeParentDirs(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LOG.warn("makeParentDirs: could not create " + parent);
        }
    }

    /**
     * Writes the stream (read to its end and closed) to the file, creating its directory.
     * @return true if written, false on an error (logged)
     */
    public static boolean addFileInDir(InputStream input, String filePath) {
        if (input == null || filePath == null) {
            LOG.error("addFileInDir: no input or no path (" + filePath + ")");
            return false;
        }
        File file = new File(filePath);
        makeParentDirs(file);
        try {
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(input, out);
                } finally {
                    out.close();
                }
            } finally {
                input.close();
            }
            return true;
        } catch (IOException e) {
            LOG.error("addFileInDir: could not write " + filePath, e);
            return false;
        }
    }

    /**
     * Copies a file, creating the target directory.
     * @return true if copied, false on an error (logged)
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            LOG.error("copyFile: no file " + sourcePath);
            return false;
        }
        try {
            return addFileInDir(new FileInputStream(source), targetPath);
        } catch (IOException e) {
            LOG.error("copyFile: could not read " + sourcePath, e);
            return false;
        }
    }

    /** Deletes the file if it exists (a failure is logged). */
    public static void dropFile(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            LOG.warn("dropFile: could not delete " + filePath);
        }
    }

    /** Deletes the file of the directory (directory ends with a separator). */
    public static void dropFile(String directory, String fileName) {
        dropFile(MISStringUtils.nvl(directory) + fileName);
    }

    /** @return a File for the path, its directory created if missing */
    public static File newFile(String filePath) {
        File file = new File(filePath);
        makeParentDirs(file);
        return file;
    }

    /** @return a new empty temporary file, deleted when the JVM exits (defaults "mis", ".tmp") */
    public static File newTempFile(String prefix, String suffix) throws IOException {
        File file = File.createTempFile(prefix == null ? "mis" : prefix, suffix);
        file.deleteOnExit();
        return file;
    }

    /** @return the whole content of the file */
    public static byte[] readBytes(String filePath) throws IOException {
        File file = new File(filePath);
        InputStream in = new FileInputStream(file);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream((int) Math.max(file.length(), 16));
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Writes the bytes to the file (replacing it), creating its directory. */
    public static void writeFile(File file, byte[] content) throws IOException {
        makeParentDirs(file);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }
}
