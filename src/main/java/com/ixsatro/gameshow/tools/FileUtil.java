/*
 * Packs a list of files and folders into one zip archive. zipFile creates the parent folder and
 * the output stream, then passes each existing item to addEntry, which recurses through folders
 * and copies each file's bytes into its own entry. Any IOException while writing aborts the whole
 * archive: the stream is closed and the partial zip deleted, so callers get either a complete file
 * or null.
 */
package com.ixsatro.gameshow.tools;

import com.ZaldaTo.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /**
     * Zips the given files and directories (recursively, each under its own name) into zipPath.
     * Missing entries are skipped. Returns the zip, or null when it could not be written.
     */
    public static File zipFile(String zipPath, List<File> files) {
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.exists()) {
                        // Two inputs with the same name make ZipOutputStream throw on the
                        // duplicate entry, which fails the whole zip.
                        addEntry(out, file, file.getName());
                    }
                }
            }
            out.close();
            out = null;
            return zip;
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            zip.delete();
            return null;
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a folder entry, so empty folders are kept; a child then
            // gets a path such as "log/a.txt".
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            FileUtils.copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
