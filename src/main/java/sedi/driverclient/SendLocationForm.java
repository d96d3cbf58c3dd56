/*
 * Shows a dialog where the driver reports a location in one of four ways: a parking list, an
 * address, a postcode or an object name, or the driver can fall back to GPS. Each show*Page method
 * disables its own tab, records locationType and swaps a cached page into the shared container,
 * inflating it the first time. The Send handler and the text watcher both branch on locationType.
 * Sending copies the field values into the shared UserLocationManager, saves the entry as the one
 * autocomplete suggestion in Prefs, calls the matching send method and closes the dialog. The
 * parking page instead registers the dialog for a server command and fills its list when the
 * GetParkingGeoMarks reply arrives.
 */
package sedi.driverclient;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.consts.SendLocationType;
import sedi.android.ui.CommandReceiver;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.Parking;
import sedi.android.ui.adapters.ParkingsAdapter;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.configuration.UserLocationManager;

/**
 * The dialog plays three roles: it is the click listener for every tab and the Send button, the
 * command receiver for the parking reply, and the text watcher attached to every input field.
 */
public class SendLocationForm extends AppCompatDialog implements android.view.View.OnClickListener, CommandReceiver, TextWatcher
{
    public SendLocationForm(SendLocationType sendLocationType, Context context)
    {
        // The dialog style and title are applied before setContentView, so findViewById only works
        // from this point on.
        super(context, R.style.TitleDialog);
        setTitle(context.getString(R.string.Parkings));
        setContentView(R.layout.sendlocationform);

        ImageButton button;
        // llParking hosts the parking page, while the other three pages share the ScrollView
        // svLocationTypeContaner; each page switch hides or shows llParking.
        llParking = (LinearLayout) findViewById(R.id.llParkingTypeContanier);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.locationLayout);
        layout.setBackgroundColor(ThemeSelector.GetBackgroundColor());

        // Each listener is attached only if the layout contains that button, so a layout without
        // some of these buttons does not throw here.
        button = (ImageButton)findViewById(R.id.parkingButton);
        if(button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.addressButton);
        if(button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.postcodeButton);
        if(button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.objectButton);
        if(button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.gpsButton);
        if(button != null)
            button.setOnClickListener(this);

        Button myButton = (Button)findViewById(R.id.buttonSend);
        if(myButton != null)
            myButton.setOnClickListener(this);

        // The autocomplete arrays stay null until the page that uses them is first inflated;
        // isValueExist treats null as "no stored value".
        postcodeValues = null;
        objectValues = null;
        streetValues = null;
        cityValues = null;

        // The location manager comes from the client singleton and must be set before the page
        // switch below, because each show*Page call fills its fields from it.
        locationManager = SeDiDriverClient.Instance.mLocationManager;

        // Parking, and any type not listed, opens the parking page.
        switch(sendLocationType)
        {
            case Address:
                showAddressPage();
                break;

            case ObjectName:
                showObjectPage();
                break;

            case PostCode:
                showPostcodePage();
                break;

            case Parking:
            default:
                showParkingPage();
                break;
        }
    }

    private UserLocationManager locationManager;
    private View addressView;

    /**
     * Reads the street, city and house fields, requires all three to be non-empty, and on success
     * pushes them to the location manager and closes the dialog. If validation fails it returns
     * early, so the dialog stays open.
     */
    private void sendAddress()
    {
        try
        {
            if (addressView != null)
            {
                AutoCompleteTextView streetValue = null;
                AutoCompleteTextView cityValue = null;
                EditText houseValue = null;

                String street = "";
                String city = "";
                String house = "";

                // Lookups go through the whole dialog. The ScrollView holds only the current page,
                // so cityValue resolves to the field on the page being shown, even though the
                // object page uses the same id.
                streetValue = (AutoCompleteTextView)this.findViewById(R.id.streetValue);
                cityValue = (AutoCompleteTextView)this.findViewById(R.id.cityValue);
                houseValue = (EditText)this.findViewById(R.id.houseValue);

                if(streetValue != null)
                    street = streetValue.getText().toString();

                if(cityValue != null)
                    city = cityValue.getText().toString();

                if(houseValue != null)
                    house = houseValue.getText().toString();

                // For the two AutoCompleteTextView fields, length() is the length of their text,
                // so this check covers empty street, city and house input.
                if ((streetValue == null) || (streetValue.length() == 0)
                        || (city == null) || (city.length() == 0)
                        || (houseValue == null) || (houseValue.length() == 0))
                {
                    return;
                }

                // Only one suggestion per field is kept in Prefs. A new value replaces it unless
                // it matches the stored one, ignoring case: with "Main St" stored, typing "main
                // st" leaves Prefs unchanged.
                if(!isValueExist(streetValues, street))
                {
                    Prefs.setValue("AUTOCOMPLETE_STREET", street);
                }
                if(!isValueExist(cityValues, city))
                {
                    Prefs.setValue("AUTOCOMPLETE_CITY", city);
                }

                // The values and the type are set on the manager before sendAddress is called. If
                // the manager is null, the dialog still closes without sending anything.
                if (locationManager != null)
                {
                    locationManager.setCity(city);
                    locationManager.setStreet(street);
                    locationManager.setHouse(house);
                    locationManager.setLocationType(SendLocationType.Address);
                    locationManager.sendAddress();
                }

                dismiss();
            }
        }
        catch (Exception e)
        {
            // Each catch block in this class passes its own numeric code to ToastHelper.showError,
            // so the code shown to the user tells which method failed.
            ToastHelper.showError(279,e);
        }
    }

    /**
     * Sends a postcode the same way sendAddress sends an address. The single field must be
     * non-empty, or the method returns and the dialog stays open.
     */
    private void sendPostcode()
    {
        try
        {
            if (postcodeView != null)
            {
                AutoCompleteTextView postcodeValue = null;

                String postcode = "";

                postcodeValue = (AutoCompleteTextView)this.findViewById(R.id.postcodeValue);

                if(postcodeValue != null)
                    postcode = postcodeValue.getText().toString();

                if ((postcode == null) || (postcode.length() == 0))
                {
                    return;
                }

                if(!isValueExist(postcodeValues, postcode))
                {
                    Prefs.setValue("AUTOCOMPLETE_POSTCODE", postcode);
                }

                if (locationManager != null)
                {
                    locationManager.setPostcode(postcode);
                    locationManager.setLocationType(SendLocationType.PostCode);
                    locationManager.sendPostcode();
                }

                dismiss();
            }
        }
        catch (Exception e)
        {
            ToastHelper.showError(282,e);
        }
    }

    /**
     * Needs both an object name and a city. The city field and the city suggestion are the same
     * ones the address page uses.
     */
    private void sendObjectName()
    {
        try
        {
            if (objectView != null)
            {
                AutoCompleteTextView objectValue = null;
                AutoCompleteTextView cityValue = null;

                String objectName = "";
                String city = "";

                objectValue = (AutoCompleteTextView)this.findViewById(R.id.objectValue);
                cityValue = (AutoCompleteTextView)this.findViewById(R.id.cityValue);

                if(objectValue != null)
                    objectName = objectValue.getText().toString();

                if(cityValue != null)
                    city = cityValue.getText().toString();

                if ((objectName == null) || (objectName.length() == 0)
                        || (city == null) || (city.length() == 0))
                {
                    return;
                }

                if(!isValueExist(objectValues, objectName))
                {
                    Prefs.setValue("AUTOCOMPLETE_OBJECT", objectName);
                }

                if(!isValueExist(cityValues, city))
                {
                    Prefs.setValue("AUTOCOMPLETE_CITY", city);
                }

                if (locationManager != null)
                {
                    locationManager.setCity(city);
                    locationManager.setObject(objectName);
                    locationManager.setLocationType(SendLocationType.ObjectName);
                    locationManager.sendObject();
                }

                dismiss();
            }
        }
        catch (Exception e)
        {
            ToastHelper.showError(280,e);
        }
    }

    /**
     * Stores the chosen parking on the location manager, splits parkingData on "|", and sends the
     * first two fields as a GPS fix with "0" and the current time in milliseconds. It then loads
     * bourse orders for the same two fields. For "a|b" the calls receive "a" and "b".
     */
    private void sendParking(String parkingName, String parkingData)
    {
        try
        {
            if(locationManager != null)
            {
                locationManager.setLastParking(parkingData);
                locationManager.setLastLocation(parkingName);
            }

            String dataSource[] = Utils.split(parkingData,"|");
            SeDiDriverClient.Instance.getConnection().sendDataGPSGood(dataSource[0],dataSource[1],"0", String.valueOf(System.currentTimeMillis()));
            SeDiDriverClient.Instance.loadBourseOrders(dataSource[0],dataSource[1]);
        } catch (Exception e)
        {
            ToastHelper.showError(281,e);
        }

        finally
        {
            // Dismissing in finally closes the dialog even when splitting or sending throws.
            dismiss();
        }
    }

    /**
     * Disables the tab button of the page being shown and enables the other three; the GPS button
     * is not in the list and is never touched. The Send button is hidden on the parking page and
     * shown on the others.
     */
    private void enableButtons(int exceptButtonId)
    {
        try
        {
            ImageButton ImgButton;
            int indexBT[] = { R.id.parkingButton, R.id.addressButton, R.id.postcodeButton, R.id.objectButton };

            for (int indexBTId : indexBT)
            {
                ImgButton = (ImageButton)findViewById(indexBTId);
                if (ImgButton != null)
                {
                    ImgButton.setEnabled(indexBTId != exceptButtonId);
                }
            }

            Button myButton = (Button)findViewById(R.id.buttonSend);
            if (myButton != null)
            {
                myButton.setVisibility(exceptButtonId == R.id.parkingButton ? View.GONE : View.VISIBLE);
                // Only the address page forces Send on, because afterTextChanged leaves the button
                // alone for Address. On the postcode and object pages, the state set by
                // afterTextChanged decides it.
                if (exceptButtonId == R.id.addressButton)
                    myButton.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            ToastHelper.showError(276,e);
        }
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // The Send button does nothing on the parking page; choosing a parking is not sent
            // from this dialog.
            switch (view.getId())
            {
                case R.id.buttonSend:
                    switch (locationType)
                    {
                        case Parking:
                            break;

                        case Address:
                            sendAddress();

                            break;

                        case PostCode:
                            sendPostcode();

                            break;

                        case ObjectName:
                            sendObjectName();

                            break;
                    }

                    break;

                case R.id.parkingButton:
                    showParkingPage();

                    break;

                case R.id.addressButton:
                    showAddressPage();

                    break;

                case R.id.postcodeButton:
                    showPostcodePage();

                    break;

                case R.id.objectButton:
                    showObjectPage();

                    break;

                case R.id.gpsButton:
                    // GPS is started only if it is not already connected, and the dialog closes in
                    // both cases.
                    if (!SeDiDriverClient.Instance.isGPSConnected())
                    {
                        SeDiDriverClient.Instance.startGPS();
                    }
                    dismiss();
                    break;

            }
        } catch (Exception e)
        {
            ToastHelper.showError(277,e);
        }
    }

    /**
     * Cached postcode page. It is inflated once, so text typed earlier is still there when the
     * user comes back to this tab.
     */
    private View postcodeView;
    private String[] postcodeValues;

    /**
     * Switches to the postcode page. The view is built and filled from the location manager only
     * on the first visit; later visits just re-attach the cached view.
     */
    private void showPostcodePage()
    {
        try
        {
            this.enableButtons(R.id.postcodeButton);

            LayoutInflater layoutInflater;

            // locationType must be set before the setText call below. setText fires
            // afterTextChanged, which branches on this field to enable or disable Send.
            locationType = SendLocationType.PostCode;

            ScrollView locationTypeContaner = (ScrollView)this.findViewById(R.id.svLocationTypeContaner);
            llParking.setVisibility(View.GONE);

            locationTypeContaner.setBackgroundColor(ThemeSelector.GetBackgroundColor());

            if (locationTypeContaner != null)
            {
                // A ScrollView accepts only one direct child, and a cached view must be detached
                // before it is added again, so the container is cleared first.
                locationTypeContaner.removeAllViews();

                if (postcodeView == null)
                {
                    layoutInflater = this.getLayoutInflater();
                    if (layoutInflater == null)
                        return;

                    postcodeView = layoutInflater.inflate(R.layout.sendpostcode, null);

                    String postcodeCity;
                    TextView caption;
                    AutoCompleteTextView postcodeValue;

                    // The suggestion list holds only the one stored postcode.
                    postcodeValues = new String[]{ Prefs.getString("AUTOCOMPLETE_POSTCODE") };

                    RelativeLayout post = (RelativeLayout)postcodeView.findViewById(R.id.postCodeLayout);
                    post.setBackgroundColor(ThemeSelector.GetBackgroundColor());
                    caption = (TextView)postcodeView.findViewById(R.id.postcodeCaption);
                    caption.setTextColor(ThemeSelector.GetTextColor());

                    if (postcodeView != null)
                    {
                        postcodeValue = (AutoCompleteTextView)postcodeView.findViewById(R.id.postcodeValue);
                        if(postcodeValue != null)
                        {
                            ArrayAdapter<String> adapterPostcode = new ArrayAdapter<>(SeDiDriverClient.Instance, android.R.layout.simple_list_item_1, postcodeValues);
                            postcodeValue.setAdapter(adapterPostcode);
                            // The watcher is attached before setText. Restoring the saved postcode
                            // therefore runs afterTextChanged at once, and Send starts enabled
                            // exactly when the restored text is non-empty.
                            postcodeValue.addTextChangedListener(this);

                            if (locationManager != null)
                            {
                                postcodeCity = locationManager.getPostcode();
                                postcodeValue.setText(postcodeCity);
                            }
                        }
                    }
                }

                locationTypeContaner.addView(postcodeView);
            }

        }
        catch (Exception e)
        {
            ToastHelper.showError(286,e);
        }
    }

    /**
     * Cached object-name page and its suggestion arrays. cityValues is shared with the address
     * page and is reloaded from Prefs by whichever of the two pages is inflated later.
     */
    private View objectView;
    private String[] objectValues;
    private String[] cityValues;

    /**
     * Switches to the object-name page, which works like the postcode page but with an object
     * field and a city field.
     */
    private void showObjectPage()
    {
        try
        {
            this.enableButtons(R.id.objectButton);

            LayoutInflater layoutInflater;
            locationType = SendLocationType.ObjectName;

            ScrollView locationTypeContaner = (ScrollView)this.findViewById(R.id.svLocationTypeContaner);
            llParking.setVisibility(View.GONE);
            locationTypeContaner.setBackgroundColor(ThemeSelector.GetBackgroundColor());

            if (locationTypeContaner != null)
            {
                locationTypeContaner.removeAllViews();

                if (objectView == null)
                {
                    layoutInflater = this.getLayoutInflater();
                    if (layoutInflater == null)
                        return;

                    objectView = layoutInflater.inflate(R.layout.sendobjectname, null);

                    TextView caption;
                    String objectName;
                    String cityName;

                    objectValues = new String[]{ Prefs.getString("AUTOCOMPLETE_OBJECT") };
                    cityValues = new String[]{ Prefs.getString("AUTOCOMPLETE_CITY") };

                    RelativeLayout post = (RelativeLayout)objectView.findViewById(R.id.sendObjectLayout);
                    post.setBackgroundColor(ThemeSelector.GetBackgroundColor());

                    caption = (TextView)objectView.findViewById(R.id.cityCaption);
                    caption.setTextColor(ThemeSelector.GetTextColor());

                    caption = (TextView)objectView.findViewById(R.id.objectCaption);
                    caption.setTextColor(ThemeSelector.GetTextColor());

                    if (objectView != null)
                    {
                        AutoCompleteTextView objectValue = (AutoCompleteTextView)objectView.findViewById(R.id.objectValue);
                        AutoCompleteTextView cityValue = (AutoCompleteTextView)objectView.findViewById(R.id.cityValue);

                        if(objectValue != null)
                        {
                            ArrayAdapter<String> adapterStreet = new ArrayAdapter<>(SeDiDriverClient.Instance, android.R.layout.simple_dropdown_item_1line, objectValues);
                            objectValue.setAdapter(adapterStreet);
                            // objectView is already assigned at this point, so the
                            // afterTextChanged call fired by the setText below can look up both
                            // fields. Because the city is still empty, Send stays disabled until
                            // the city text is restored.
                            objectValue.addTextChangedListener(this);
                            if (locationManager != null)
                            {
                                objectName = locationManager.getObject();
                                objectValue.setText(objectName);
                            }
                        }

                        if(cityValue != null)
                        {
                            ArrayAdapter<String> adapterCity = new ArrayAdapter<>(SeDiDriverClient.Instance, android.R.layout.simple_dropdown_item_1line, cityValues);
                            cityValue.setAdapter(adapterCity);
                            cityValue.addTextChangedListener(this);

                            if (locationManager != null)
                            {
                                cityName = locationManager.getCity();
                                cityValue.setText(cityName);
                            }
                        }
                    }
                }

                locationTypeContaner.addView(objectView);
            }

        }
        catch (Exception e)
        {
            ToastHelper.showError(284,e);
        }
    }

    private View parkingView;
    private LinearLayout llParking;
    /**
     * Shows the parking page and asks the client to reload the parking list each time, not only
     * when the view is first inflated.
     */
    public void showParkingPage()
    {
        try
        {
            this.enableButtons(R.id.parkingButton);
            LayoutInflater layoutInflater;
            locationType = SendLocationType.Parking;
            llParking.setVisibility(View.VISIBLE);
            llParking.setBackgroundColor(ThemeSelector.GetBackgroundColor());
            if (llParking != null)
            {
                llParking.removeAllViews();

                // The receiver is registered before loadDriverParkings sends its request.
                // onCommandReceived removes it again, so each visit to this page registers it once
                // more.
                SeDiDriverClient.Instance.getMessageHandler().addReceiver(this);
                if (parkingView == null)
                {
                    layoutInflater = this.getLayoutInflater();
                    if (layoutInflater == null)
                        return;

                    parkingView = layoutInflater.inflate(R.layout.sendparking, null);
                    RelativeLayout parkings =  (RelativeLayout)parkingView.findViewById(R.id.parkingsLayout);
                    parkings.setBackgroundColor(ThemeSelector.GetBackgroundColor());
                }

                // The cached parking view is re-added after removeAllViews, so the list from an
                // earlier reply stays visible until the new reply replaces its adapter.
                if (parkingView != null)
                    llParking.addView(parkingView);

                SeDiDriverClient.Instance.loadDriverParkings();
            }
        } 
        catch (Exception e)
        {
            ToastHelper.showError(285,e);
        }
    }

    private String []streetValues;

    /**
     * Switches to the address page: three fields filled from the location manager on first
     * inflation, then kept in the cached view.
     */
    private void showAddressPage()
    {
        try
        {
            this.enableButtons(R.id.addressButton);
            LayoutInflater layoutInflater;
            locationType = SendLocationType.Address;

            ScrollView locationTypeContaner = (ScrollView)this.findViewById(R.id.svLocationTypeContaner);
            llParking.setVisibility(View.GONE);
            locationTypeContaner.setBackgroundColor(ThemeSelector.GetBackgroundColor());

            if (locationTypeContaner != null)
            {
                locationTypeContaner.removeAllViews();

                if (addressView == null)
                {
                    layoutInflater = this.getLayoutInflater();
                    if (layoutInflater == null)
                        return;

                    addressView = layoutInflater.inflate(R.layout.sendaddressform, null);
                    TextView cityCaption;
                    TextView streetCaption;
                    TextView houseCaption;

                    RelativeLayout layout = (RelativeLayout)addressView.findViewById(R.id.sendAdressLayout);
                    layout.setBackgroundColor(ThemeSelector.GetBackgroundColor());
                    cityCaption = (TextView)layout.findViewById(R.id.cityCaption);
                    cityCaption.setTextColor(ThemeSelector.GetTextColor());
                    streetCaption = (TextView)layout.findViewById(R.id.streetCaption);
                    streetCaption.setTextColor(ThemeSelector.GetTextColor());
                    houseCaption = (TextView)layout.findViewById(R.id.houseCaption);
                    houseCaption.setTextColor(ThemeSelector.GetTextColor());

                    streetValues = new String[] { Prefs.getString("AUTOCOMPLETE_STREET") };
                    cityValues = new String[] { Prefs.getString("AUTOCOMPLETE_CITY") };

                    if (addressView != null)
                    {
                        AutoCompleteTextView streetValue = (AutoCompleteTextView)addressView.findViewById(R.id.streetValue);
                        String street;
                        String city;

                        AutoCompleteTextView cityValue = (AutoCompleteTextView)addressView.findViewById(R.id.cityValue);
                        if(streetValue != null)
                        {
                            ArrayAdapter<String> adapterStreet = new ArrayAdapter<>(SeDiDriverClient.Instance, android.R.layout.simple_dropdown_item_1line, streetValues);
                            streetValue.setAdapter(adapterStreet);
                            // No Send state depends on these watchers for Address, since
                            // afterTextChanged ignores that type; Send is instead enabled by
                            // enableButtons.
                            streetValue.addTextChangedListener(this);
                            if (locationManager != null)
                            {
                                street = locationManager.getStreet();
                                streetValue.setText(street);
                            }
                        }

                        if(cityValue != null)
                        {
                            ArrayAdapter<String> adapterCity = new ArrayAdapter<>(SeDiDriverClient.Instance, android.R.layout.simple_dropdown_item_1line, cityValues);
                            cityValue.setAdapter(adapterCity);
                            cityValue.addTextChangedListener(this);

                            if (locationManager != null)
                            {
                                city = locationManager.getCity();
                                cityValue.setText(city);
                            }
                        }

                        String house;
                        EditText houseValue = (EditText)addressView.findViewById(R.id.houseValue);
                        if (houseValue != null)
                        {
                            if (locationManager != null)
                            {
                                house = locationManager.getHouse();
                                houseValue.setText(house);
                            }
                        }
                    }
                }

                locationTypeContaner.addView(addressView);
            }

        }
        catch (Exception e)
        {
            ToastHelper.showError(283,e);
        }
    }

    /**
     * The page currently shown; set by every show*Page method and read by onClick and
     * afterTextChanged.
     */
    private SendLocationType locationType;

    @Override
    public boolean canHandleCommand(String commandName)
    {
        // Only the parking-list reply is handled; the name is compared ignoring case.
        return (commandName.equalsIgnoreCase("GetParkingGeoMarks"));
    }

    /**
     * Builds the parking list from the reply and attaches an adapter to the list view.
     */
    @Override
    public void onCommandReceived(String commandName, String[] Params, byte[] binData)
    {
        try
        {
            if (commandName.equalsIgnoreCase("GetParkingGeoMarks"))
            {
                // The receiver is removed before the checks, so even an empty reply, or one that
                // arrives with no parking view, ends the registration.
                SeDiDriverClient.Instance.getMessageHandler().removeReceiver(this);

                if (Params == null || Params.length == 0 || parkingView == null)
                    return;

                String parkingName, parkingCoords;
                ListView parkingsListView =  (ListView)parkingView.findViewById(R.id.parkingsListView);
                int i;

                if (parkingsListView != null)
                {
                    // Params alternates name and data: {"P1","d1","P2","d2"} gives two Parking
                    // entries, P1 with d1 and P2 with d2.
                    Vector <Parking> parkings = new Vector<>();
                    // Parameters come as name / coordinates pairs
                    for (i=0; i < Params.length;i=i+2)
                    {
                        parkingName = Params[i];
                        parkingCoords = Params[i+1];

                        parkings.add(new Parking(parkingName,parkingCoords));

                    }
                    ListView listView = (ListView) parkingView.findViewById(R.id.parkingsListView);
                    ParkingsAdapter mParkingsAdapter = new ParkingsAdapter(this.getContext(),parkings.toArray(new Parking[parkings.size()]));
                    listView.setAdapter(mParkingsAdapter);
                    // Every item shows the same fixed notice through MessageBox, whichever parking
                    // is tapped; nothing is sent.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
                        {
                            MessageBox.show("Установка на стоянку фиксируется автоматически при помощи GPS, как только авто попадает в зону действия стоянки." ,null);
                        }
                    });
                }

            }

        }
        catch (Exception e)
        {
            ToastHelper.showError(278,e);
        }
    }

    /**
     * Case-insensitive membership test used to decide whether a typed value differs from the
     * stored suggestion. A null or empty array returns false, so the value gets saved.
     */
    private static boolean isValueExist(String[] array, String value)
    {
        if(array == null || array.length <= 0)
            return false;

        for(String item : array)
        {
            if(item.equalsIgnoreCase(value))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * This method and onTextChanged are empty but required by TextWatcher; the dialog reacts only
     * once an edit is complete.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    /**
     * Shared by every field on every page, so it re-derives the Send state from locationType
     * rather than from which field changed.
     */
    @Override
    public void afterTextChanged(Editable editable)
    {
        try
        {
            boolean enabled;
            Button sendButton = (Button)findViewById(R.id.buttonSend);
            if(sendButton != null)
            {
                switch (locationType)
                {
                    case Parking:
                        break;

                    case Address:
                        break;

                    case PostCode:
                        // The postcode page has a single field, so the edited text alone decides
                        // whether Send is enabled.
                        enabled = editable.toString() != null && editable.toString().length() > 0;
                        sendButton.setEnabled(enabled);
                        break;

                    case ObjectName:
                        // Either of the two fields may have changed, so both are read again and
                        // Send is enabled only when neither is empty.
                        AutoCompleteTextView objectValue = (AutoCompleteTextView)objectView.findViewById(R.id.objectValue);
                        AutoCompleteTextView cityValue = (AutoCompleteTextView)objectView.findViewById(R.id.cityValue);
                        if(cityValue != null && objectValue != null)
                        {
                            enabled = objectValue.getText().toString() != null && objectValue.getText().toString().length() > 0
                                    && cityValue.getText().toString() != null && cityValue.getText().toString().length() > 0;
                            sendButton.setEnabled(enabled);
                        }

                        break;
                }
            }
        }
        catch (Exception e)
        {
            ToastHelper.showError(275,e);
        }
    }
}
