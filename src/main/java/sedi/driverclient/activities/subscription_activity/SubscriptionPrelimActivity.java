/*
 * Edits a preliminary driver subscription for orders: a time window, a pickup address with radius,
 * an optional destination with radius, tariff values, an on/off switch, a group-only flag and an
 * order source system. onCreate reads the "id" extra and either loads a stored subscription into
 * the shared static order or starts a fresh one. initUiElements then wires the views and calls
 * LoadSubscription or InitialData to fill them. Addresses must be confirmed through the check
 * buttons: CheckAddress sends the typed text to a geocoder on a background task and fills a list,
 * and ShowObjectDialog stores the picked coordinate in order and remembers the confirmed text.
 * SetSubscriptionOnOrder validates the form, asks for confirmation, copies the fields into order
 * and sends it to the server on a background task, closing the screen on success.
 */
package sedi.driverclient.activities.subscription_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.loopj.android.http.HttpGet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.media.SpeechRecognitionHelper;
import sedi.android.net.ServerConnection;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.subscription.DriverSubscriptionForOrderSourceSystem;
import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.subscription.YandexAddress;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.web_help_screen.WebHelpManager;

/**
 * Form state lives in the views and a few fields, while order itself is static, so it outlives
 * this activity and is shared by every instance of it.
 */
public class SubscriptionPrelimActivity extends BaseActivity {

    private EditText etRadiusFrom;
    private EditText etRadiusTo;
    private EditText etDateFrom;
    private EditText etDateTo;
    private EditText etTimeFrom;
    private EditText etTimeTo;
    private EditText etMinimalCost;
    private EditText etIncludedKm;
    private EditText etNextKmCost;
    private EditText etMinuteCost;
    private CheckBox cbEnableSubscription;
    private CheckBox cbOwnerGroupOnly;

    private AutoCompleteTextView etAddressFrom;
    private AutoCompleteTextView etAddressTo;
    private ImageButton checkAdressFrom;
    private ImageButton checkAdressTo;
    /**
     * The order is static. A new screen starts from a fresh order; editing replaces it with the
     * stored subscription.
     */
    private static  MobileDriverSubscriptionForOrder order = new MobileDriverSubscriptionForOrder();
    /**
     * Taken in onCreate; its current driver id is written into order and also passed to the server
     * save call.
     */
    private ServerConnection connection;
    private Spinner snSubscriptionSystem;
    /**
     * Spinner labels. Their order must match the declaration order of
     * DriverSubscriptionForOrderSourceSystem, because spinner position and enum ordinal are
     * matched to each other in both directions.
     */
    String[] orderSourceSystem;

    /**
     * Address text last confirmed for From, either picked in the check dialog or loaded from the
     * stored subscription. Saving is refused unless the field still equals it and it is not empty.
     */
    String oldAddressFrom ="";
    /**
     * Same for To, except that an empty value is allowed: empty field text together with an empty
     * value means no destination.
     */
    String oldAddressTo ="";
    /**
     * Value of the "id" extra. Zero or less means a new subscription; a positive value means the
     * stored subscription with that id is edited.
     */
    private int subscriptionId = 0;
    /**
     * Id of the microphone button that started speech input, so the result knows which field to
     * fill; -1 when nothing is pending.
     */
    int voiceButtonRequest = -1;
    /**
     * Results of the latest address check. They hold the same description strings the pick dialog
     * shows, so a tapped row can be matched back to its coordinate.
     */
    QueryList<YandexAddress> yandexAddresses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_item_info);

        updateTitleInfoWithBack(R.drawable.ic_calendar, R.string.CreatePrelimSubs);
        // Built before initUiElements, which hands this array to the spinner adapter.
        orderSourceSystem = new String[]{
                AppContext.getInstance().getString(R.string.AllSystem),
                AppContext.getInstance().getString(R.string.OnlySedi),
                AppContext.getInstance().getString(R.string.OnlyYandex)};
        try {
            connection = SeDiDriverClient.Instance.getConnection();
            // An id above zero switches the screen to editing. The old address fields are seeded
            // from the stored addresses, so unchanged addresses pass the save check without being
            // checked again.
            subscriptionId = getIntent().getIntExtra("id", 0);

            if (subscriptionId > 0) {
                order = SubscriptionManager.GetInstance().GetSubscriptionById(subscriptionId);
                oldAddressFrom = order.AddressString == null ? "" : order.AddressString;
                oldAddressTo = order.AddressStringTo == null ? "" : order.AddressStringTo;
            } else {
                // A fresh order is needed here because order is static and may still hold the
                // values of a previously edited subscription.
                order = new MobileDriverSubscriptionForOrder();
            }
            // Called inside the try, so a failure while getting the connection or the stored
            // subscription skips the whole UI setup and only shows an error toast.
            initUiElements();
        } catch (Exception ex) {
            ToastHelper.ShowError(354, ex.toString());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not close the screen at once. It asks whether to close without saving and
        // returns true to consume the key, so only the Yes choice finishes the activity; every
        // other key goes to the base class.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertMessage.show(this, getString(R.string.msg_CloseWithoutSave),  getString(R.string.Close), true, new UserChoiseListener() {
                public void OnOkClick() {
                    super.OnOkClick();
                    closeActivity(SubscriptionPrelimActivity.this);
                }

                public void onCancelClick() {
                    super.onCancelClick();
                }
            }, new int[]{R.string.Yes, R.string.No});
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is handled as a speech result. The first entry of the recognizer's result
        // list replaces the text of the field chosen by voiceButtonRequest, where any value other
        // than the From microphone id fills To. A cancelled result or null data changes nothing.
        // Dictated text is not a confirmed address, so it still has to go through the check dialog
        // before saving.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (voiceButtonRequest == R.id.ibtnMicFrom) {
                        EditText editText = (EditText) findViewById(R.id.etAddressFrom);
                        editText.setText(text.get(0));
                        voiceButtonRequest = -1;
                    } else {
                        EditText editText = (EditText) findViewById(R.id.etAddressTo);
                        editText.setText(text.get(0));
                        voiceButtonRequest = -1;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subscription, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // Home finishes directly, without the confirmation the Back key asks for, so unsaved
            // changes are dropped.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_subscription_help:
                WebHelpManager.GetHelpSubscription(this);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Looks up the form views and wires the spinner, save, microphone, check and date/time
     * handlers, then fills the form. The fill step sits outside the try, so it still runs after a
     * failed lookup.
     */
    private void initUiElements() {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item, orderSourceSystem);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            etAddressFrom = (AutoCompleteTextView) findViewById(R.id.etAddressFrom);
            etAddressTo = (AutoCompleteTextView) findViewById(R.id.etAddressTo);
            etRadiusFrom = (EditText) findViewById(R.id.etRadiusFrom);
            etRadiusTo = (EditText) findViewById(R.id.etRadiusTo);
            etDateFrom = (EditText) findViewById(R.id.etDateFrom);
            etTimeFrom = (EditText) findViewById(R.id.etTimeFrom);
            etDateTo = (EditText) findViewById(R.id.etDateTo);
            etTimeTo = (EditText) findViewById(R.id.etTimeTo);
            etMinimalCost = (EditText) findViewById(R.id.etMinimalCost);
            etIncludedKm = (EditText) findViewById(R.id.etIncludeKm);
            etNextKmCost = (EditText) findViewById(R.id.etNextKmCost);
            etMinuteCost = (EditText) findViewById(R.id.etMinuteCost);
            cbEnableSubscription = (CheckBox) findViewById(R.id.cbEnableSubscription);
            cbOwnerGroupOnly = (CheckBox) findViewById(R.id.sn_cbOwnerGroupOnly);
            snSubscriptionSystem = (Spinner) findViewById(R.id.snSubscriptionSystem);

            snSubscriptionSystem.setAdapter(adapter);
            snSubscriptionSystem.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView,
                                                   View view, int position, long id) {
                            // Stores in order the enum constant whose ordinal equals the spinner
                            // position. A position with no matching constant leaves SourceSystem
                            // unchanged.
                            for (DriverSubscriptionForOrderSourceSystem value : DriverSubscriptionForOrderSourceSystem.values()) {
                                if (value.ordinal() == position) {
                                    order.SourceSystem = value;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

            ((Button) findViewById(R.id.btnSaveSubscription)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetSubscriptionOnOrder();
                }
            });
            checkAdressFrom = (ImageButton) findViewById(R.id.ibtnCheckFrom);
            checkAdressTo = (ImageButton) findViewById(R.id.ibtnCheckTo);


            // Microphone buttons may be absent from the layout, hence the null checks. Each
            // records its own id before starting recognition so onActivityResult fills the right
            // field.
            ImageButton voiceWriterFrom = (ImageButton) findViewById(R.id.ibtnMicFrom);
            if (voiceWriterFrom != null) {
                voiceWriterFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        voiceButtonRequest = R.id.ibtnMicFrom;
                        SpeechRecognitionHelper.run(SubscriptionPrelimActivity.this);
                    }
                });
            }

            ImageButton voiceWriterTo = (ImageButton) findViewById(R.id.ibtnMicTo);
            if (voiceWriterTo != null) {
                voiceWriterTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        voiceButtonRequest = R.id.ibtnMicTo;
                        SpeechRecognitionHelper.run(SubscriptionPrelimActivity.this);
                    }
                });
            }

            // The From check always opens the pick dialog. With empty text CheckAddress sends no
            // request, so the dialog opens on an empty list.
            if (checkAdressFrom != null) {
                checkAdressFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayAdapter<String> adapter = CheckAddress(etAddressFrom);
                        ShowObjectDialog(etAddressFrom, adapter);
                    }
                });
            }
            if (checkAdressTo != null) {
                checkAdressTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pressing check on an empty destination resets oldAddressTo. This is how
                        // a confirmed destination is removed so that the save check passes with an
                        // empty To field.
                        if (etAddressTo.getText().toString().length() == 0) {
                            oldAddressTo = "";
                        } else {
                            ArrayAdapter<String> adapter = CheckAddress(etAddressTo);
                            ShowObjectDialog(etAddressTo, adapter);
                        }
                    }
                });
            }

            // Date and time fields open pickers on tap, and the keyboard is hidden so it does not
            // cover the picker.
            if (etDateFrom != null) {
                etDateFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageBox.showDatePiker(SubscriptionPrelimActivity.this, etDateFrom);
                        hideKeyboard();
                    }
                });
            }

            if (etDateTo != null) {
                etDateTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageBox.showDatePiker(SubscriptionPrelimActivity.this, etDateTo);
                        hideKeyboard();
                    }
                });
            }

            if (etTimeFrom != null) {
                etTimeFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePickerDialog(etTimeFrom);
                        hideKeyboard();
                    }
                });
            }

            if (etTimeTo != null) {
                etTimeTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePickerDialog(etTimeTo);
                        hideKeyboard();
                    }
                });
            }

        } catch (Exception ex) {
            ToastHelper.ShowError(351, ex.toString());
        }
        // Если редактирование, то заполняем данные по подписке
        if (subscriptionId > 0) {
            LoadSubscription();
        } else {
            InitialData();
        }
    }

    /**
     * Defaults for a new subscription. The spinner goes to its first position and
     * order.SourceSystem is set to All directly. The switches take the fresh order's values, and
     * the date and time fields are filled from the current time.
     */
    private void InitialData() {
        try {
            snSubscriptionSystem.setSelection(0);
            order.SourceSystem = DriverSubscriptionForOrderSourceSystem.All;

            cbEnableSubscription.setChecked(order.TurnedOn);
            cbOwnerGroupOnly.setChecked(order.OwnGroupOnly);

            // New subscriptions start five minutes from now and last thirty minutes, each with the
            // date of its own time. For example, at 23:40 From is 23:45 today and To is 00:15 tomorrow.
            DateTime selectedDateTime = DateTime.now().plusMinutes(5);
            String date = selectedDateTime.toString("dd.MM.yyyy");
            String time = selectedDateTime.toString("HH:mm");
            etDateFrom.setText(date);
            etTimeFrom.setText(time);

            DateTime to = selectedDateTime.plusMinutes(30);
            time = to.toString("HH:mm");
            etDateTo.setText(to.toString("dd.MM.yyyy"));
            etTimeTo.setText(time);

        } catch (Exception ex) {
            ToastHelper.ShowError(352, ex.toString());
        }
    }

    /**
     * Copies the stored subscription into the form. The destination radius is shown with one
     * decimal in an English locale so the separator is a dot; for example 2.5 is shown as "2.5",
     * which getDoubleValue reads back directly. A null destination radius leaves the field empty.
     */
    private void LoadSubscription() {
        try {
            etRadiusFrom.setText(String.valueOf(order.Radius));
            etRadiusTo.setText(
                    order.DestinationPointRadius == null ? "" :
                            String.format(Locale.ENGLISH, "%.1f", order.DestinationPointRadius));

            etAddressFrom.setText(order.AddressString == null ? "" : String.valueOf(order.AddressString));
            etAddressTo.setText(order.AddressStringTo == null ? "" : String.valueOf(order.AddressStringTo));


            // Utils.GetDate and Utils.GetTime fill the separate date and time fields from TimeFrom
            // and TimeTo, which the save step writes in the dd.MM.yyyy HH:mm pattern.
            etDateFrom.setText(Utils.GetDate(order.TimeFrom));
            etDateTo.setText(Utils.GetDate(order.TimeTo));
            etTimeFrom.setText(Utils.GetTime(order.TimeFrom));
            etTimeTo.setText(Utils.GetTime(order.TimeTo));

            etMinimalCost.setText(String.valueOf(order.MinCost));
            etIncludedKm.setText(String.valueOf(order.KmIncludedInMinCost));
            etNextKmCost.setText(String.valueOf(order.KilometerCost));
            etMinuteCost.setText(String.valueOf(order.MinuteCost));

            cbEnableSubscription.setChecked(order.TurnedOn);
            cbOwnerGroupOnly.setChecked(order.OwnGroupOnly);

            // Matches the stored source system by equality and selects the spinner row at its
            // ordinal, the inverse of the mapping in the spinner listener.
            DriverSubscriptionForOrderSourceSystem[] values = DriverSubscriptionForOrderSourceSystem.values();
            for (DriverSubscriptionForOrderSourceSystem value : values) {
                if (order.SourceSystem.equals(value)) {
                    snSubscriptionSystem.setSelection(value.ordinal());
                    break;
                }
            }
        } catch (Exception ex) {
            ToastHelper.ShowError(353, ex.toString());
        }
    }

    /**
     * Starts a geocoder lookup for the field text and returns the adapter at once. The adapter and
     * yandexAddresses are filled later on the UI thread when the request finishes, and
     * ArrayAdapter.add notifies the list, so the caller's dialog shows rows as they arrive. Text
     * of length zero sends nothing and returns an empty adapter.
     */
    private ArrayAdapter<String> CheckAddress(final EditText edtAddress) {
        hideKeyboard();
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.getBaseContext(), R.layout.list_item, R.id.tvListItem);
        // One-element array so the background function can hand the response body to the UI
        // callback, since anonymous classes may only capture final locals.
        final String[] jsonAddresses = new String[1];

        if (edtAddress.getText().toString().length() >= 1) {
            ProgressDialogHelper.Show(getString(R.string.Check));
            // Replaced on each check so the next dialog cannot match results from an earlier
            // query.
            yandexAddresses = new QueryList<YandexAddress>();
            AsyncAction.run(
                    new IFunc<Object>() {
                        @Override
                        public Object Func() throws Exception {
                            // GetAddressFromYandex blocks, so it runs here on the background
                            // thread. It returns an empty string on a non-200 status or an I/O
                            // error, which makes the JSON parsing below fail into the error toast
                            // with no rows added.
                            jsonAddresses[0] = GetAddressFromYandex(edtAddress);
                            return null;
                        }
                    }, new IActionFeedback<Object>() {
                        @Override
                        public void FeedbackUiThread(Exception e, Object info) {
                            try {
                                // Hidden before parsing so the progress dialog closes even when
                                // parsing throws.
                                ProgressDialogHelper.Hide();
                                // Expected shape: response.GeoObjectCollection.featureMember is an
                                // array whose items hold GeoObject, with the display text at
                                // metaDataProperty.GeocoderMetaData.text and the position at
                                // Point.pos. A missing key throws, stopping at that item while
                                // keeping the rows already added.
                                JSONObject json = new JSONObject(jsonAddresses[0]);
                                JSONObject json2 = json.getJSONObject("response");
                                JSONObject json3 = json2.getJSONObject("GeoObjectCollection");
                                JSONArray jsonArray = new JSONArray(String.valueOf(json3.getJSONArray("featureMember")));
                                for (int jsonListItem = 0; jsonListItem < jsonArray.length(); jsonListItem++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(jsonListItem);
                                    JSONObject jsonObjectInfo = jsonObject.getJSONObject("GeoObject");
                                    JSONObject jsonObjectForDesc = jsonObjectInfo.getJSONObject("metaDataProperty");
                                    JSONObject jsonObjectForDesc2 = jsonObjectForDesc.getJSONObject("GeocoderMetaData");
                                    JSONObject jsonObjectForLatLong = jsonObjectInfo.getJSONObject("Point");
                                    String objDesc = jsonObjectForDesc2.getString("text");
                                    // Descriptions under 30 characters get a newline before and
                                    // after; for example, a 12-character text becomes 14
                                    // characters. The padded string is what the list shows, what
                                    // the result collection stores and what later goes into the
                                    // field and oldAddress, so the equality tests in
                                    // ShowObjectDialog and SetSubscriptionOnOrder compare the same
                                    // value.
                                    if (objDesc.length() < 30) {
                                        objDesc = "\n" + objDesc + "\n";
                                    }
                                    // The position string is split on a space by
                                    // LatLong.fromStringWithRevert.
                                    String objLatLong = jsonObjectForLatLong.getString("pos");
                                    yandexAddresses.add(new YandexAddress(objDesc, LatLong.fromStringWithRevert(objLatLong, " ")));

                                    arrayAdapter.add(objDesc);
                                }
                            } catch (Exception ex) {
                                ToastHelper.ShowError(346, ex.toString());
                            }
                        }
                    }
            );
        }
        return arrayAdapter;
    }

    /**
     * Shows the checked results as a single-choice list. A tap finds the first result whose
     * description equals the tapped row, so with duplicate descriptions the first coordinate wins.
     * It then writes the text into the field and, chosen by the field's view id, stores the
     * coordinate in order and remembers the text as the confirmed address.
     */
    private void ShowObjectDialog(final EditText edtAddress, final ArrayAdapter<String> arrayAdapter) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.Select));
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int i) {
                        YandexAddress address = yandexAddresses.FirstOrDefault(new IWhere<YandexAddress>() {
                            @Override
                            public boolean Condition(YandexAddress item) {
                                return item.getDescription().equals(arrayAdapter.getItem(i));
                            }
                        });
                        edtAddress.setText(arrayAdapter.getItem(i));
                        if (edtAddress.getId() == R.id.etAddressFrom) {
                            order.CoordinateToSearchFrom = address.getCoordinate();
                            oldAddressFrom = address.getDescription();
                        } else if (edtAddress.getId() == R.id.etAddressTo) {
                            order.CoordinateToSearchTo = address.getCoordinate();
                            oldAddressTo = address.getDescription();
                        }
                    }
                });
        final AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
    }

    /**
     * Joins the date and time texts with a space and parses them with the pattern dd.MM.yyyy
     * HH:mm. On failure it shows an error toast and falls back to the current time instead of
     * stopping the save flow.
     */
    private DateTime GetDateTimeFromString(String date, String time) {
        DateTime result;
        try {
            String value = date + " " + time;
            result = DateTime.parse(value, DateTimeFormat.forPattern("dd.MM.yyyy HH:mm"));
        } catch (Exception ex) {
            ToastHelper.ShowError(350, ex.toString());
            result = DateTime.now();
        }
        return result;
    }

    /**
     * Uses the current field text as the picker's start value. Every character except digits and
     * dots is removed, and the first four characters become hour and minute; for example, "14:05"
     * becomes "1405", giving 14 and 5. Text with fewer than four such characters, such as an empty
     * field, throws, and the error toast is shown with no dialog.
     */
    private void TimePickerDialog(final EditText editText) {
        try {
            String tmp = editText.getText().toString();
            tmp = tmp.replaceAll("[^\\d.]", "");
            final int hours = Integer.parseInt(tmp.substring(0, 2));
            final int minute = Integer.parseInt(tmp.substring(2, 4));

            View view = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.timepicker_layout, null);
            final TimePicker picker = (TimePicker) view.findViewById(R.id.timePicker);
            picker.setIs24HourView(true);
            picker.setCurrentHour(hours);
            picker.setCurrentMinute(minute);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.SelectTime))
                    .setView(view);

            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Writes the chosen time back zero-padded in the HH:mm form that
                    // GetDateTimeFromString and this method expect; for example, hour 9 and minute
                    // 5 give "09:05".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String hours = "";

                            if (picker.getCurrentHour() < 10)
                                hours = "0" + picker.getCurrentHour().toString();
                            else
                                hours = picker.getCurrentHour().toString();

                            String minutes = "";

                            if (picker.getCurrentMinute() < 10)
                                minutes = "0" + picker.getCurrentMinute().toString();
                            else
                                minutes = picker.getCurrentMinute().toString();
                            String text = String.format("%s:%s", hours, minutes);
                            editText.setText(text);
                        }
                    });
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            ToastHelper.ShowError(356, ex.toString());
        }
    }

    /**
     * Returns the value only when it parses as a positive int. Empty, zero, negative, decimal or
     * non-numeric text gives 0; for example, "12" gives 12, while "-3" and "1.5" give 0.
     */
    private int getIntValue(String value) {
        int ret = 0;

        try {
            if (value.length() > 0 && Integer.parseInt(value) > 0)
                ret = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Works like getIntValue for decimals, with a second try after replacing commas by dots: "2,5"
     * fails first, becomes "2.5" and gives 2.5. Text that parses but is not positive, such as
     * "-1", returns 0 without the retry.
     */
    private double getDoubleValue(String value) {
        double ret = 0;

        try {
            if (value.length() > 0 && Double.parseDouble(value) > 0)
                ret = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            value = value.replace(",", ".");
            try {
                if (Double.parseDouble(value) > 0)
                    ret = Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Checks, in order, the From address, the To address, the pickup radius, the destination
     * radius, the time range and the overlap, and stops at the first failure with a toast and
     * focus on that field. Only a form passing all of them reaches the confirmation dialog, and
     * only its Yes copies the fields into order and saves.
     */
    private void SetSubscriptionOnOrder() {
        // Both instants are parsed before validation, so the confirmation callback uses the same
        // values that were checked.
        final DateTime dateTimeFrom = GetDateTimeFromString(etDateFrom.getText().toString(), etTimeFrom.getText().toString());
        final DateTime dateTimeTo = GetDateTimeFromString(etDateTo.getText().toString(), etTimeTo.getText().toString());

        // The From field must be non-empty and still equal the text confirmed in the check dialog
        // or loaded for editing, so any edit after checking fails here.
        if (!(oldAddressFrom.equals(etAddressFrom.getText().toString()) && oldAddressFrom.length() != 0)) {
            ToastHelper.showLong(getString(R.string.msg_AddressNotChecked));
            etAddressFrom.requestFocus();
        } else if (!oldAddressTo.equals(etAddressTo.getText().toString())) {
            ToastHelper.showLong(getString(R.string.msg_AddressNotChecked));
            etAddressTo.requestFocus();
        } else {
            // Without a destination the coordinate is reset to 0,0, replacing any coordinate left
            // from an earlier check or from the stored subscription.
            if (etAddressTo.getText().toString().length() == 0)
                order.CoordinateToSearchTo = new LatLong(0, 0);

            // Radii go through getDoubleValue, so empty or unparsable text counts as 0 and is
            // rejected. The destination radius is required only when a destination was confirmed.
            if (getDoubleValue(etRadiusFrom.getText().toString()) <= 0) {
                ToastHelper.showLong(getString(R.string.msg_RadiusNotBuNull));
                etRadiusFrom.requestFocus();
            } else if (getDoubleValue(etRadiusTo.getText().toString()) <= 0 && oldAddressTo.length() > 0) {
                ToastHelper.showLong(getString(R.string.msg_RadiusNotBuNull));
                etRadiusTo.requestFocus();
            } else if (!(dateTimeFrom.getMillis() < dateTimeTo.getMillis()) ||
                    dateTimeFrom.toString("dd.MM.yyyy HH:mm").contains(dateTimeTo.toString("dd.MM.yyyy HH:mm"))) {
                // Reached when To is not after From. Both come from minute-precision text, so the
                // range must span at least one minute.
                ToastHelper.showLong(getString(R.string.msg_DateFromBigDateTo));
                etDateFrom.requestFocus();
            } else if (SubscriptionManager.GetInstance().SubscriptionCrossingTime(dateTimeFrom, dateTimeTo, order)) {
                ToastHelper.showLong(getString(R.string.msg_SubscriptionCrossingTime));
                etDateFrom.requestFocus();
            } else {
                // The confirmation text is shown in red when the subscription is switched on; a
                // different message is used when it is off.
                MessageBox.show(cbEnableSubscription.isChecked()? Html.fromHtml("<font color='#FF0000'>"+getString(R.string.msg_SaveTurnedOnPrelimSubscriptionQuery)+"</font>"):getString(R.string.msg_SaveTurnedOffSubscriptionQuery), getString(R.string.CreateSubscriptionQuery), new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {
                        try {
                            super.OnOkClick();
                            // Fields are copied into the static order only after Yes, so
                            // cancelling leaves order as loaded, apart from coordinates already
                            // stored by the pick dialog.
                            order.DriverId = connection.GetCurrentDriverId();
                            order.Radius = getDoubleValue(etRadiusFrom.getText().toString());

                            // The destination radius is written only with a confirmed destination;
                            // otherwise order keeps its previous value.
                            if (oldAddressTo.length() > 0) {
                                order.DestinationPointRadius = getDoubleValue(etRadiusTo.getText().toString());
                            }

                            // Times are stored as text in the same dd.MM.yyyy HH:mm pattern that
                            // GetDateTimeFromString parses.
                            order.TimeFrom = dateTimeFrom.toString("dd.MM.yyyy HH:mm");
                            order.TimeTo = dateTimeTo.toString("dd.MM.yyyy HH:mm");
                            order.MinCost = 0;
                            order.MinCost = getIntValue(etMinimalCost.getText().toString());
                            order.KmIncludedInMinCost = getIntValue(etIncludedKm.getText().toString());
                            order.KilometerCost = getIntValue(etNextKmCost.getText().toString());
                            order.MinuteCost = getIntValue(etMinuteCost.getText().toString());
                            order.AddressString = etAddressFrom.getText().toString();
                            order.AddressStringTo = etAddressTo.getText().toString();
                            order.TurnedOn = cbEnableSubscription.isChecked();
                            order.OwnGroupOnly = cbOwnerGroupOnly.isChecked();
                            // Every save from this screen fixes the type to Preliminary.
                            order.Type = DriverSubscriptionForOrderType.Preliminary;
                            try {
                                ProgressDialogHelper.Show(getString(R.string.Saving));
                                // The server call runs off the UI thread. The callback hides the
                                // progress dialog and then either shows the exception text,
                                // keeping the screen open for another try, or confirms and
                                // finishes.
                                AsyncAction.run(
                                        new IFunc<Object>() {
                                            @Override
                                            public Object Func() throws Exception {
                                                ServerProxy.GetInstance().ChangeMobileDriverSubscriptionForOrder(connection.GetCurrentDriverId(), order);
                                                return null;
                                            }
                                        }, new IActionFeedback<Object>() {
                                            @Override
                                            public void FeedbackUiThread(Exception e, Object info) {
                                                ProgressDialogHelper.Hide();
                                                if (e != null) {
                                                    ToastHelper.showLong(e.toString());
                                                } else {
                                                    ToastHelper.showShort(getString(R.string.SubscriptionSaveSuccess));
                                                    ActivityClose();
                                                }
                                            }
                                        }
                                );
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ToastHelper.ShowError(355, ex.toString());
                        }
                    }

                    public void OnCancelButtonClick() {
                        super.OnCancelButtonClick();
                    }
                }, true, new int[]{R.string.Yes, R.string.No});
            }
        }
    }

    /**
     * Called only from the successful save callback, and closes without the confirmation the Back
     * key asks for.
     */
    private void ActivityClose() {
        finish();
    }

    /**
     * Runs a blocking HTTP GET against the base URL from the GEOCODER_URL preference, with
     * format=json, sco=latlong and the URL-encoded field text as geocode. It returns the whole
     * body with line breaks dropped, or an empty string on a non-200 status or an IOException. A
     * new client is built per call and its connection manager is shut down in finally.
     */
    public String GetAddressFromYandex(EditText editText) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        String param = URLEncoder.encode(editText.getText().toString());
        HttpGet httpGet = new HttpGet(sedi.configuration.Prefs.getString("GEOCODER_URL") + "?format=json&sco=latlong&geocode=" + param);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
            }
        } catch (IOException ex) {
            ToastHelper.ShowError(349, ex.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return builder.toString();
    }
}
