/*
 * Renames a file into SessionState.imageDir under a new name unless a file with that name already
 * exists there, and returns the destination File in both cases.
 */
package im.civo.client.util;

import android.util.Log;

import im.civo.client.session.SessionState;

import java.io.File;

public class FileMover {
    private final static String TAG = FileMover.class.getName();

    public  static File moveFile(String currentFilePath , String newFileName ){
        File currentFile = new File(currentFilePath);
        // The path is built by plain string concatenation, so imageDir must end with a separator.
        File newFile = new File(SessionState.imageDir + newFileName);

        if (newFile.exists()) {
            Log.e(TAG, "file ：" + newFileName + "已经存在");

        } else {
            currentFile.renameTo(newFile);
        }
        return newFile;
    }
}
