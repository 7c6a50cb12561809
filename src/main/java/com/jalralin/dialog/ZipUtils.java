/*
 * Writes the listed files into one zip archive at outputFile. Each file becomes a top-level entry
 * named only by its file name, so two files with the same name from different folders collide, and
 * ZipOutputStream rejects the second entry with a ZipException. On failure the file streams are
 * closed and the error is rethrown, IOException wrapped in RuntimeException.
 */
package com.jalralin.dialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    public static void zipFiles(List<String> paths, String outputFile) {
        FileOutputStream dest = null;
        FileInputStream fi = null;
        try {
            dest = new FileOutputStream(outputFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            // Each file is copied through a 1 KB buffer; read returns -1 at the end of the file,
            // which the count check treats as done.
            byte[] data = new byte[1024];
            for (String path : paths) {
                File file = new File(path);
                fi = new FileInputStream(file);
                out.putNextEntry(new ZipEntry(file.getName()));
                while (true) {
                    int count = fi.read(data);
                    if (count <= 0) {
                        break;
                    }
                    out.write(data, 0, count);
                }
                out.closeEntry();
                fi.close();
                // Clearing fi after closing keeps the cleanup below from closing the same stream
                // twice.
                fi = null;
            }
            out.flush();
            // Closing out also closes dest through the buffered chain, so the later dest.close has
            // nothing left to flush.
            out.close();
            try {
                dest.close();
                if (fi != null) {
                    fi.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            try {
                if (dest != null) {
                    dest.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // The checked exception is wrapped so callers see an unchecked one. An archive file
            // already created at outputFile remains on disk.
            throw new RuntimeException(e2);
        } catch (IOException e4) {
            e4.printStackTrace();
            try {
                if (dest != null) {
                    dest.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            throw new RuntimeException(e4);
        } catch (Throwable th) {
            try {
                if (dest != null) {
                    dest.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch (Exception e6) {
                e6.printStackTrace();
            }
            throw th;
        }
    }
}
