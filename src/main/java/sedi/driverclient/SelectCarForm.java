/*
 * Shows a dialog listing the driver's cars by number and reports the chosen one to the server
 * connection. setCars must run before the dialog is shown, because it fills the list from the
 * client's car vector and installs the click and cancel listeners. A click while connected sends
 * the row index and the auto-login checkbox state, then closes the dialog. A cancel while
 * disconnected sends -1. Pressing back before full authorization drops the socket connection.
 */
package sedi.driverclient;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.IOException;
import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.ToastHelper;

public class SelectCarForm extends ChoiceDialog {
    /**
     * Refilled on each setCars call, in the same order as the list rows, so a clicked position is
     * also an index into this vector.
     */
    public Vector<ShortCarInfo> cars;
    private final CheckBox checkBox;

    /**
     * Constructor
     */
    public SelectCarForm() {
        super(SeDiDriverClient.Instance, R.style.TitleDialog);
        setDialogTitle(R.string.Cars);
        // Включение элементов формы
        setDialogView(R.layout.selectcarform);
        // Looked up after setDialogView, since the checkbox exists only once the layout is set;
        // its state is read later by the click handler.
        checkBox = (CheckBox) findViewById(R.id.cbAutoLogin);
    }

    /**
     * Отображение формы
     */
    @Override
    public void Show() {
        // Touching outside the dialog does not cancel it, so that gesture never reaches the cancel
        // listener.
        super.setCanceledOnTouchOutside(false);
        super.Show();
    }

    /**
     * Закрытие формы
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * В этой форме если отменить действие, соединение с сервером разрывается
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After any disconnect the key still goes on to the default dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (!SeDiDriverClient.IsFullAuthorized)
                SocketManager.GetInstance().Disconnect();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Устанавливает значения таблицы
     */
    public void setCars() {
        String[] carsStrs;
        cars = SeDiDriverClient.Instance.getDriverCars();
        carsStrs = new String[cars.size()];
        for (int i = 0; i < cars.size(); i++) {
            carsStrs[i] = cars.get(i).CarNumber;
        }

        listView = (ListView) findViewById(R.id.CarsListView);
        // создаем адаптер
        final ArrayAdapter<String> values = new ArrayAdapter<String>(getContext(),
                R.layout.listviewitem, carsStrs);
        // устанавливаем для списка адаптер
        listView.setAdapter(values);
        // устанавливаем обработчик нажатий
        listView.setSelection(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // When disconnected the click is ignored and the dialog stays open; for example,
                // clicking the third row while connected sends index 2.
                if (SeDiDriverClient.Instance.isServerConnected()) {
                    try {
                        SeDiDriverClient.Instance.getConnection().setSelectedCar(arg2);
                        SeDiDriverClient.Instance.getConnection().ChangeAutoLogin(
                                checkBox.isChecked());
                    } catch (Exception e) {
                        // Close still runs after a failure, so a handled connected click always
                        // closes the dialog.
                        ToastHelper.showError(269, e);
                    }
                    close();
                }
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Nothing is sent on a cancel while connected; -1 is sent only when disconnected.
                if (!SeDiDriverClient.Instance.isServerConnected())
                    try {
                        SeDiDriverClient.Instance.getConnection().setSelectedCar(-1);
                    } catch (IOException e) {
                        ToastHelper.showError(270, e);
                    }
            }

        });
    }
}
