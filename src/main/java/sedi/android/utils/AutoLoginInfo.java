/*
 * Stores one driver login record (id, car number, name, licence) in a single fixed file under the
 * app's files directory, serialized with TinyFormatter. Save creates the folder if needed and
 * overwrites the file, Load reads it back or returns null, and Clear deletes it; failures are
 * shown as a toast and never thrown to the caller.
 */
package sedi.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.TinyFormatter;

public class AutoLoginInfo {
    /**
     * Leaves DriverId at 0 and the three strings null.
     */
    public AutoLoginInfo() {}
    public AutoLoginInfo(int driverId, String carNumber, String driverName, String licence) {
        DriverId = driverId;
        CarNumber = carNumber;
        DriverName = driverName;
        Licence = licence;
    }

    public int DriverId;
    public String CarNumber;
    public String DriverName;
    public String Licence;

    /**
     * The path ends with a slash and callers add another before the file name; java.io.File
     * collapses the doubled separator.
     */
    private static String GetPathDir() {
        return SeDiDriverClient.Instance.getFilesDir() + "/AutoLogin/";
    }


    public static void Save(AutoLoginInfo info) {
        try {
            File directory = new File(GetPathDir());
            if (!directory.exists())
                directory.mkdirs();

            // Save, Load and Clear each build this same path, so a new file name must be changed
            // in all three.
            File file = new File(String.format("%s/AutoLogin" + ".al", GetPathDir()));

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(TinyFormatter.Serialize(info));
            } finally {
                fos.close();
            }
        } catch (Exception e) {

            // The exception is swallowed, so the caller cannot tell whether the record was
            // written.
            ToastHelper.showError(131, e);
        }
    }

    public static AutoLoginInfo Load()
    {
        try
        {
            File file = new File(String.format("%s/AutoLogin" + ".al", GetPathDir()));

            // A missing file means no stored login; null is also returned after any read or
            // deserialization error.
            if (!file.exists())
                return null;

            FileInputStream fis = null;
            fis = new FileInputStream(file);

            // The buffer is sized from the file length, which is cast to int.
            byte[] bytes = new byte[(int) file.length()];
            try {
                fis.read(bytes);
            } finally {
                fis.close();
            }
            return (AutoLoginInfo)TinyFormatter.Deserialize(bytes, AutoLoginInfo.class);
        }
        catch (Exception e)
        {
            ToastHelper.showError(130, e);
        }
        return null;
    }

    public static void Clear()
    {
        try
        {
            // The result of delete is ignored, so clearing when no file exists does nothing.
            new File(String.format("%s/AutoLogin" + ".al", GetPathDir())).delete();
        }
        catch (Exception e)
        {
            ToastHelper.showError(129, e);
        }
    }
}
