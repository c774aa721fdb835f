/*
 * Converts between a theme file and a folder: unzip writes entries as files below a folder, and
 * zip walks a folder tree into entries named by relative path. SavePathFragment's pack step
 * depends on zip throwing IOException, rather than returning, whenever any file or folder fails.
 */
package store.linetheme.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Unpacks a theme file (a zip holding theme.json and images/) into a folder, and packs one.
 */
public class ZipUtil {

    /**
     * Writes every entry of zip under dir, creating the folders the entries name.
     */
    public static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry name is joined to dir as written, so "images/a.png" lands at
                // dir/images/a.png.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for each file too, because an archive need not list a
                // folder entry before its files.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes exactly one entry's bytes.
                    FileUtils.copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Packs every file under dir into zip, named by their paths inside dir ("images/a.png").
     */
    public static void zip(File dir, File zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // The empty prefix puts top-level files at the archive root, e.g. "theme.json", not
            // under the folder's own name.
            addFolder(out, dir, "");
        } finally {
            // Closing here writes the archive's central directory, so the file is complete only
            // when zip returns normally.
            out.close();
        }
    }

    private static void addFolder(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            // An unreadable folder fails the whole pack instead of silently leaving files out.
            throw new IOException("Can't list " + dir);
        }
        for (File f : list) {
            if (f.isDirectory()) {
                // The prefix grows by one folder name per level: images/sub/x.png. An empty folder
                // adds no entry.
                addFolder(out, f, prefix + f.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            InputStream in = new FileInputStream(f);
            try {
                FileUtils.copy(in, out);
            } finally {
                in.close();
            }
            // Closing each entry before the next putNextEntry completes its size and checksum.
            out.closeEntry();
        }
    }
}
