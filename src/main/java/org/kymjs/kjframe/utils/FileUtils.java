/*
 * Deletes the file at a path; false for a null path or a failed delete.
 */
package org.kymjs.kjframe.utils;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
