package com.sylevia.squore.core.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class FilesUtils {

    private FilesUtils() {
    }

    /**
     * List files. A file name already found (case-insensitive) in a previous directory is skipped.
     *
     * @param dirs     dirs in which be search
     * @param subdir   sub dir in which search
     * @param filter   the filtering expression
     * @return the list of matching files
     */
    public static File[] listFiles(File[] dirs, String subdir, FileFilter filter) {
        List<File> files = new ArrayList<>();
        Set<String> fileNames = new HashSet<>();
        for (File dir: dirs) {
            File root = new File(dir, subdir);
            File[] subFiles = root.listFiles(filter);
            // listFiles returns null when root is not a directory or cannot be read; such a
            // directory contributes nothing.
            if (subFiles != null) {
                for (File file : subFiles) {
                    // ENGLISH keeps case folding independent of the default locale, so "file.xml"
                    // and "FILE.XML" always collide.
                    String fileName = file.getName().toUpperCase(Locale.ENGLISH);
                    if (!fileNames.contains(fileName)) {
                        files.add(file);
                        fileNames.add(fileName);
                    }
                }
            }
        }

        return files.toArray(new File[0]);
    }

    /**
     * Retrieves the files from a collection of path. Ignore null paths.
     *
     * @param paths the paths from which retrieve files.
     * @return the associated files.
     */
    public static File[] retrieveFiles(Collection<String> paths) {
        // Null paths are dropped, so the array can be shorter than paths.
        return paths.stream().map(FilesUtils::retrieveFile).filter(Objects::nonNull).toArray(File[]::new);
    }

    /**
     * Retrieves a file from a path. Return {@code null} if {@code path} is {@code null}.
     *
     * @param path the path from which retrieve the file.
     * @return the associated file.
     */
    public static File retrieveFile(String path) {
        File file = null;
        if (path != null) {
            file = new File(path);
        }
        return file;
    }
}
