/*
 * Fetches taximeter tariffs from the server, passes them to the caller's callback, then stores a
 * serialized copy in TariffsCache under the app's files directory. Each copy is named by the
 * tariff hash code, or by a fixed name for a manual start. User tariffs are stored as plain text
 * in UserTariffsCache. LoadAllTariff turns both folders into Tariff entries, and HasTariff and
 * RemoveTariff check for or delete files there by the same names.
 */
package sedi.android.taximeter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.simple_tariff2.Tariff;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.TinyFormatter;

public class TariffCache {


    /**
     * Fixed file name in TariffsCache for a manually started tariff; each manual start overwrites
     * it.
     */
    private static String m_lastTariffFileName = "LastTaximeterTariff";

    public static void GetTariff(final int tariffHashCode,
                                 final boolean isManualStart,
                                 final IRemoteCallback<MobileTariffInfo> callback) {
        MobileTariffInfo tariff = null;

        try {
            if (tariff != null) {
                AsyncAction.run(new IFunc<Object>() {
                    @Override
                    public Object Func() throws Exception {
                        GetTariffFromServer(tariffHashCode, isManualStart, callback);
                        return null;
                    }
                });
                callback.Callback(null, tariff);
            } else {
                // The result reaches callback only through the response handler in
                // GetTariffFromServer.
                GetTariffFromServer(tariffHashCode, isManualStart, callback);
            }
        } catch (Exception ex) {
            ToastHelper.showError(101, ex);
        }
    }

    /**
     * GetTariff2 is called without the hash code, so tariffHashCode and isManualStart only choose
     * the cache file name. On a server error the caller's callback is not called; the message is
     * logged and shown instead, and TaximeterService2.Reset is invoked.
     */
    private static void GetTariffFromServer(final int tariffHashCode,
                                            final boolean isManualStart,
                                            final IRemoteCallback<MobileTariffInfo> callback) {
        try {
            ServerProxy.GetInstance().GetTariff2(
                    new IRemoteCallback<MobileTariffInfo>() {
                        @Override
                        public void Callback(Exception ex, MobileTariffInfo result) throws Exception {

                            try {
                                if (ex != null) {
                                    LogUtil.log(2, ex.getMessage());
                                    ToastHelper.showLong(ex.getMessage());
                                    TaximeterService2.Reset();
                                } else {

                                    LogUtil.log(1, "Test: %s (%d) %s", result.TariffDescription, result.TariffId, result.Tariff2);

                                    // The callback runs before the save, so a failing save cannot
                                    // hold back the tariff. If the callback throws, the exception
                                    // is caught below and the save is skipped.
                                    callback.Callback(ex, result);

                                    SaveTariff(tariffHashCode, isManualStart, result);
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }
            );
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private static String GetPathDir() {
        return SeDiDriverClient.Instance.getFilesDir() + "/TariffsCache/";
    }

    private static String GetPathDirUserTariffs() {
        return SeDiDriverClient.Instance.getFilesDir() + "/UserTariffsCache/";
    }

    /**
     * For example, checksum -42 without a manual start is written to TariffsCache/-42. Only
     * IOException is handled here, as toast 104; runtime exceptions go up to the caller's catch.
     */
    private static void SaveTariff(int tariffCheckSum, boolean isManualStart, MobileTariffInfo tariff) {
        try {
            File dataDir = new File(GetPathDir());

            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            File file = null;

            if (isManualStart) {
                file = new File(GetPathDir() + "/" + m_lastTariffFileName);
            } else {
                file = new File(GetPathDir() + "/" + Integer.toString(tariffCheckSum));
            }

            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(TinyFormatter.Serialize(tariff));
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            ToastHelper.showError(104, e);
        }
    }

    /**
     * Writes the tariff text in the platform default charset, overwriting any file with the same
     * key. LoadAllTariff reads it back with new String, also in the default charset, so the text
     * round-trips on the same device.
     */
    public static void SaveUserTariff(String tariffCheckSum, String tariff) {
        try {
            File dataDir = new File(GetPathDirUserTariffs());

            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            File file = new File(GetPathDirUserTariffs() + "/" + tariffCheckSum);

            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(tariff.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            ToastHelper.showError(105, e);
        }
    }

    /**
     * Returns null when the checksum is 0 outside a manual start, when the folder or file is
     * missing, or on any read or deserialization error (toast 103). Otherwise it reads the whole
     * file and deserializes it with TinyFormatter.
     */
    private static MobileTariffInfo LoadTariff(int tariffCheckSum, boolean isManualStart) {
        MobileTariffInfo tariff = null;

        if (tariffCheckSum == 0 && !isManualStart) {
            return tariff;
        }

        try {
            File dataDir = new File(GetPathDir());

            if (!dataDir.exists()) {
                return tariff;
            }

            File file = null;

            if (isManualStart) {
                file = new File(GetPathDir() + "/" + m_lastTariffFileName);
            } else {
                file = new File(GetPathDir() + "/" + Integer.toString(tariffCheckSum));
            }

            if (!file.exists()) {
                return tariff;
            }

            FileInputStream fis = new FileInputStream(file);

            byte[] buffer = new byte[(int) file.length()];

            try {
                fis.read(buffer);
            } finally {
                fis.close();
            }

            tariff = (MobileTariffInfo) TinyFormatter.Deserialize(buffer,
                    MobileTariffInfo.class);
        } catch (Exception e) {
            ToastHelper.showError(103, e);
        }

        return tariff;
    }

    /**
     * Server-cached tariffs are added only in developer mode, each with its file name and the flag
     * false. User tariffs are added after them in every mode, with the flag true. Any failure
     * shows toast 102 and returns null rather than a partial list; with no files the result is an
     * empty list.
     */
    public static QueryList<Tariff> LoadAllTariff() {
        QueryList<Tariff> tariffList = null;
        try {

            tariffList = new QueryList<>();

            File dataDir = new File(GetPathDir());

            if (dataDir.exists() && dataDir.listFiles().length > 0) {

                 /* Cached server tariffs are listed only in developer mode */
                if(Prefs.getBool("DEVELOPER_MODE")) {


                    for (File tempFile : dataDir.listFiles()) {
                        FileInputStream fis = new FileInputStream(tempFile);

                        byte[] buffer = new byte[(int) tempFile.length()];

                        try {
                            fis.read(buffer);
                        } finally {
                            fis.close();
                        }


                        // The file name passed here is the hash code or the manual-start name,
                        // which RemoveTariff needs to delete this entry.
                        Tariff t = new Tariff(((MobileTariffInfo) TinyFormatter.Deserialize(buffer, MobileTariffInfo.class)).Tariff2, tempFile.getName(), false);

                        tariffList.add(t);
                    }
                }
            }

            /* Add saved user tariffs */
            File userDataDir = new File(GetPathDirUserTariffs());

            if (userDataDir.exists() && userDataDir.listFiles().length > 0) {

                for (File tempFile : userDataDir.listFiles()) {
                    FileInputStream fis = new FileInputStream(tempFile);

                    byte[] buffer = new byte[(int) tempFile.length()];

                    try {
                        fis.read(buffer);
                    } finally {
                        fis.close();
                    }


                    Tariff t = new Tariff(new String(buffer), tempFile.getName(), true);

                    tariffList.add(t);
                }
            }

        } catch (Exception e) {
            ToastHelper.showError(102, e);
            tariffList = null;
        }
        return tariffList;
    }

    /**
     * True when the chosen folder exists and holds at least one file. File contents are not
     * checked, and errors yield false.
     */
    public static boolean HasTariff(boolean userTariff) {
        boolean hasTariff = false;

        try {
            File dataDir = new File((userTariff) ? GetPathDirUserTariffs() : GetPathDir());
            if (dataDir.exists() && dataDir.listFiles().length > 0) {
                hasTariff = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return hasTariff;
    }

    /**
     * tariffCheckSum must be the exact file name used when saving, such as the decimal hash code
     * or the manual-start name. A missing file is ignored.
     */
    public static void RemoveTariff(String tariffCheckSum, boolean isUserTariff) {

        File file = new File(((isUserTariff)?GetPathDirUserTariffs():GetPathDir()) + "/" + tariffCheckSum);

        if (file.exists()) {
            file.delete();
        }
    }
}
