/*
 * Shows a dialog listing the drivers known for the device, plus a final entry for adding a new
 * driver, and reports the chosen row to the server connection. Show waits on a background thread
 * until the app's pause flag clears. It then fills the list through setDrivers on the main thread
 * and opens the dialog, unless the settings form is showing. A click while connected sends the row
 * index from a background task and closes the dialog; a cancel while disconnected sends -1.
 * Pressing back before full authorization drops the socket connection.
 */
package sedi.driverclient;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.ToastHelper;

public class SelectDriverForm extends ChoiceDialog {
    private Vector<ShortNameInfo> drivers;

    /**
     * Constructor
     */
    public SelectDriverForm() {
        super(SeDiDriverClient.Instance, R.style.TitleDialog);
        setDialogTitle(R.string.Drivers);
        // Включение элементов формы
        setDialogView(R.layout.selectdriverform);
    }

    /**
     * Отображение формы после окончания паузы
     */
    @Override
    public void Show() {
        AsyncAction.run(new IFunc<Object>() {
                            @Override
                            public Object Func() throws Exception {
                                // Polls once a second with no time limit, so the dialog appears
                                // only after the pause flag turns false.
                                while(AppContext.PAUSE_NOW)
                                    Thread.sleep(1000);

                                // The list and the dialog are view work, so they are handed back
                                // to the main thread; setDrivers runs first so the list is filled
                                // before the dialog opens.
                                AsyncAction.runInMainThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        setDrivers();
                                        show();
                                    }
                                });
                                return null;
                            }
                        }
        );
    }

    @Override
    public void show() {
        // While the settings form is showing this call does nothing, and nothing here retries it
        // later.
        if (!SeDiDriverClient.IsShowSettingForm) {
            super.setCanceledOnTouchOutside(false);
            super.show();
        }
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
     * Отображает водителей в виде списка, инициализирует адаптер
     */
    public void setDrivers() {
        String[] names;
        drivers = SeDiDriverClient.Instance.getDeviceDrivers();
        // Example: two drivers give a three-slot array, with names at 0 and 1 and the new-driver
        // entry at 2; a null or empty vector gives one slot holding only that entry.
        if ((drivers != null) && (drivers.size() != 0)) {
            names = new String[drivers.size() + 1];
            for (int i = 0; i < drivers.size(); i++) {
                names[i] = drivers.get(i).Name;
            }
        } else {
            names = new String[1];
        }

        // последний пункт для добавления нового водителя
        names[names.length - 1] = AppContext.getInstance().getString(R.string.NewDriver);

        listView = (ListView) findViewById(R.id.DriversListView);
        // создаем адаптер
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                getContext(), R.layout.listviewitem, names);

        // Привязываем массив через адаптер к ListView
        listView.setAdapter(dataAdapter);

        // назначаем для формы контекстное меню
        SeDiDriverClient.Instance
                .registerForContextMenu(listView);

        listView.setSelection(0);
        // устанавливаем обработчик нажатий
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                if (SeDiDriverClient.Instance.isServerConnected()) {
                    AsyncAction.run(new IFunc<Object>() {
                        @Override
                        public Object Func() throws Exception {
                            try {
                                // The raw row position is sent, so the final new-driver row
                                // arrives as an index equal to the number of drivers.
                                SeDiDriverClient.Instance.getConnection().setSelectedDriver(arg2);
                                dismiss();
                            } catch (IOException e) {
                                ToastHelper.showError(271, e);
                            } catch (Exception e) {
                                ToastHelper.showError(272, e);
                            }
                            // Runs even after an error, so the dialog closes whether or not the
                            // selection reached the server.
                            close();
                            return null;
                        }
                    });
                }
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Only when disconnected is -1 sent; failures are reported with separate codes for
                // I/O and other exceptions.
                if (!SeDiDriverClient.Instance.isServerConnected())
                    try {
                        SeDiDriverClient.Instance.getConnection().setSelectedDriver(-1);
                    } catch (IOException e) {
                        ToastHelper.showError(273, e);
                    } catch (Exception e) {
                        ToastHelper.showError(274, e);
                    }
            }

        });
    }
}
