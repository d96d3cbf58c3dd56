/*
 * Writes objects to files and reads them back, in a SavedData folder under app files. Save
 * serializes with TinyFormatter in an AsyncAction, writes to the name plus .temp and then renames
 * that file to the name. Load reads only the final name, never the .temp file. Delete removes a
 * file by name. Load reads a whole file and deserializes it as the given class, giving null when
 * the folder or file is missing or an error occurs.
 */
package sedi.android.save_data_helpers;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.TinyFormatter;

public class SaveObjectHelper {

    private static String GetPathDir() {
        return SeDiDriverClient.Instance.getFilesDir() + "/SavedData/";
    }

    /**
     * Returns before the write happens, so a Delete called earlier on the same thread, as the
     * other helpers do, runs before this write.
     */
    public static void Save(final Object data, final String name) {

        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                try {

                    File fileDir = new File(GetPathDir());
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    String filename = name;

                    FileOutputStream fos;
                    filename += ".temp";

                    File fileToSave = new File(GetPathDir() + "/" + filename);
                    fos = new FileOutputStream(fileToSave);

                    byte[] mes = TinyFormatter.Serialize(data);

                    try {
                        fos.write(mes);
                    } finally {
                        fos.close();
                    }

                    // переименование файла

                    File file = new File(GetPathDir() + "/" + filename);
                    if (file.exists()) {
                        // Moves the temp file onto the final name; for example, AppData.bf.temp
                        // becomes AppData.bf.
                        file.renameTo(new File(GetPathDir() + "/" + name));
                    }

                } catch (IOException e) {
                    ToastHelper.showError(93, e);
                }
                return null;
            }
        });
    }

    public static void Delete(String name) {
        try {

            File fileDir = new File(GetPathDir());
            // The folder is created here even though only a removal was asked for.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            File fileToSave = new File(GetPathDir() + "/" + name);

            if (fileToSave.exists()) {
                fileToSave.delete();
            }
        } catch (Exception ex) {
            ToastHelper.showError(91, ex);
        }
    }

    /**
     * The caller casts the result to type, and null means there is nothing to restore.
     */
    public static Object Load(String name, Class<?> type) {
        Object load = null;
        try {
            byte[] buf = LoadFile(name);
            if (buf != null) {
                load = TinyFormatter.Deserialize(buf, type);
            }
        } catch (Exception ex) {
            ToastHelper.showError(92, ex);
        }
        return load;
    }

    /**
     * Returns null after a verbose log line when the folder or file is missing; read errors
     * propagate to Load's catch.
     */
    private static byte[] LoadFile(String name) throws Exception {

        File fileDir = new File(GetPathDir());
        if (!fileDir.exists()) {
            LogUtil.log(Log.VERBOSE, "Dir not found!");
        } else {

            File fileToSave = new File(GetPathDir() + "/" + name);

            if (!fileToSave.exists()) {
                LogUtil.log(Log.VERBOSE, "File %s not found!", name);
            } else {
                FileInputStream fis = new FileInputStream(fileToSave);

                // The buffer is sized to the file length and filled by a single read call.
                byte[] buf = new byte[(int) fileToSave.length()];
                try {
                    fis.read(buf);
                } finally {
                    fis.close();
                }
                return buf;
            }
        }
        return null;
    }

}
