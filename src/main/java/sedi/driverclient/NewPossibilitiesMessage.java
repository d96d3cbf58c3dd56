/*
 * Asks the driver one-time setup questions in alert dialogs built on the running SeDiDriverClient
 * instance, and stores each answer in Prefs under a fixed key. Each static method checks its key
 * first and shows nothing once the key holds a value, so callers can invoke them repeatedly
 * without asking twice. The two yes/no questions store a boolean, while the map question stores an
 * integer chosen by button.
 */
package sedi.driverclient;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ru.sedi.driver.blackcab.R;

import sedi.configuration.Prefs;

/**
 * Однократно спрашивает пользователя о включении новых возможностей
 */
public class NewPossibilitiesMessage {

    /**
     * Спрашиваем включить функцию автомат. переключения вкладки с бирж. заказами
     */
    public static void ShowQuestion_AutoMove() {

        // The question is shown only while the key's stored string passes this empty-string check;
        // once any value has been written, the method does nothing.
        if (Prefs.getString("AUTO_MOVE_BOURSE_PAGE") == "") {
            // Отмечаем, что вопрос уже задавался
            Prefs.setValue("AUTO_MOVE_BOURSE_PAGE", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(SeDiDriverClient.Instance);
            builder.setTitle(SeDiDriverClient.Instance.getString(R.string.System))
                    .setMessage(SeDiDriverClient.Instance.getString(R.string.msg_MoveAcceptQuery))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        // Only the positive button changes the stored value. "Нет" has no
                        // listener, and closing the dialog any other way also leaves the false
                        // written above, so the feature stays off and the question is not
                        // repeated.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Prefs.setValue("AUTO_MOVE_BOURSE_PAGE", true);
                        }
                    }).setNegativeButton("Нет", null)
                    .show();
        }
    }

    /**
     * Спрашиваем включить функцию отображения диалога с предложением по заказу
     */
    public static void ShowQuestion_ShowOfferWindow() {

        if (Prefs.getString("SHOW_OFFER_WINDOW") == "") {
            // Отмечаем, что вопрос уже задавался
            Prefs.setValue("SHOW_OFFER_WINDOW", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(SeDiDriverClient.Instance);
            builder.setTitle(SeDiDriverClient.Instance.getString(R.string.System))
                    .setMessage(SeDiDriverClient.Instance.getString(R.string.msg_OfferWindowShowQuery))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        // Same rule as the auto-move question: only "Да" turns the option on, and
                        // every other way out keeps the false already stored.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Prefs.setValue("SHOW_OFFER_WINDOW", true);
                        }
                    }).setNegativeButton("Нет", null)
                    .show();
        }
    }

    /**
     * Спрашиваем, какой навигатор использовать
     */
    public static void ShowQuestion_SelectMap() {
        // Unlike the two questions above, nothing is stored before the dialog. If it is dismissed
        // without a button, the key stays unset and the question returns on the next call.
        if (Prefs.getString("PROPERTY_MAP_TYPE") == "") {
            AlertDialog.Builder builder = new AlertDialog.Builder(SeDiDriverClient.Instance);
            builder.setTitle(SeDiDriverClient.Instance.getString(R.string.System))
                    .setMessage(SeDiDriverClient.Instance.getString(R.string.msg_SelectMapShowQuery))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OSM Навигатор", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Button-to-value mapping: OSM is 0, Yandex (negative button) is 1 and
                            // Google (neutral button) is 2; any reader of PROPERTY_MAP_TYPE must
                            // use the same numbers.
                            Prefs.setValue("PROPERTY_MAP_TYPE", 0);
                        }
                    }).setNegativeButton("Яндекс Навигатор", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Prefs.setValue("PROPERTY_MAP_TYPE", 1);
                        }
                    }).setNeutralButton("Google Навигатор", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Prefs.setValue("PROPERTY_MAP_TYPE", 2);
                        }
                    })
                    .show();
        }
    }

}
