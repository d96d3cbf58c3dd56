/*
 * Persists the driver badge and rating in one file and restores them. Save runs through
 * AsyncAction: it deletes the old file, gathers the badge from the client and the rating from
 * Driver into a new instance, and hands it to SaveObjectHelper.Save. Load, also run through
 * AsyncAction, reads the file back and sets both values in the same places.
 */
package sedi.android.save_data_helpers;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.objects.Driver;
import sedi.android.objects.DriverBadge;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

public class AppDataSaveHelper {

    public final static String FileName = "AppData.bf";

    public DriverBadge Badge;
    private MobileDriverRating Rating;

    public static synchronized void Save() {
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                try {
                    // Deleting first means a failure while gathering the data leaves no file
                    // rather than the earlier one.
                    SaveObjectHelper.Delete(FileName);

                    AppDataSaveHelper data = new AppDataSaveHelper();
                    data.Badge = SeDiDriverClient.Instance.getDriverBadge();
                    data.Rating = Driver.getInstance().getDriverRating();
                    SaveObjectHelper.Save(data, FileName);
                } catch (Exception ex) {
                    ToastHelper.showError(88, ex);
                }
                return null;
            }
        });
    }

    public static void Load() {
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                try {
                    AppDataSaveHelper data = (AppDataSaveHelper) SaveObjectHelper.Load(FileName, AppDataSaveHelper.class);
                    // SaveObjectHelper.Load gives null when the file is missing or cannot be read,
                    // and then badge and rating stay as they are.
                    if (data != null) {
                        SeDiDriverClient.Instance.setDriverBadge(data.Badge);
                        Driver.getInstance().setDriverRating(data.Rating);
                    }
                } catch (Exception ex) {
                    ToastHelper.showError(87, ex);
                }
                return null;
            }
        });
    }
}
