package com.evdarex.core.utils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * Fixed locations in the app's private files directory.
 */
public class PathUtil {
    /**
     * The file the crash handler touches when the app crashes. Its modification time tells a
     * restart right after a crash from a normal start.
     */
    public static String getCrashFilePath() {
        return PathUtils.join(PathUtils.getInternalAppFilesPath(), "crash.log");
    }

    /**
     * The directory recordings are written to, ending with a separator so a file name can be
     * appended. It is created if missing.
     */
    public static String getRecordPath() {
        String path = PathUtils.join(PathUtils.getInternalAppFilesPath(), "record");
        FileUtils.createOrExistsDir(path);
        return path + File.separator;
    }
}
