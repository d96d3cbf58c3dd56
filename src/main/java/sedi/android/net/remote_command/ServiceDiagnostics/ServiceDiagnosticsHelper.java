/*
 * Works with a ServiceDiagnostics folder under the app's files directory that holds error files
 * with the .dg extension. Clear removes every such file and reports any failure through an error
 * toast instead of throwing it to the caller.
 */
package sedi.android.net.remote_command.ServiceDiagnostics;

import java.io.File;
import java.io.FilenameFilter;

import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

/**
 * Хранение последних ошибок сервиса.
 */
public class ServiceDiagnosticsHelper {

    private static final String EXTENSION_DEBUG_FILE = ".dg";

    /**
     * The path ends with a slash, so Clear can append a bare file name to it.
     */
    private static String GetPathDir() {
        return SeDiDriverClient.Instance.getFilesDir() + "/ServiceDiagnostics/";
    }

    /**
     * Сохранить.
     *
     * @param commandData пришедшая команда
     * @param errorType   тип ошибки
     */
    public static void Save(byte[] commandData, ServiceErrorType errorType) {
    }

    /**
     * Загрузить.
     *
     * @return загруженные локально ошибки.
     */
    public static ServiceDiagnosticsItem[] Load() {
        return new ServiceDiagnosticsItem[0];
    }

    /**
     * Очистить.
     */
    public static void Clear() {
        try {
            File dataDir = new File(GetPathDir());
            // A missing folder means there is nothing to delete, so the method returns quietly.
            if (dataDir.exists()) {
                FilenameFilter filter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        // Only files with the diagnostics extension are selected, so other files
                        // in the folder are left alone.
                        return filename.endsWith(EXTENSION_DEBUG_FILE);
                    }
                };

                File folder = new File(GetPathDir());
                String[] files = folder.list(filter);
                for (String file : files) {
                    new File(GetPathDir() + file).delete();
                }
            }
        } catch (Exception exception) {
            ToastHelper.showError(70, exception);
        }
    }

}
