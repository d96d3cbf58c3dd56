/*
 * Keeps the driver's chosen way of reporting location together with the stored parts of that
 * location. The constructor loads them from Prefs, and save() writes them all back. Every setter
 * stores its field and then calls save(), so all nine values are persisted on each change.
 * hasStoredLocation checks whether the current type has enough data, and getCurrentLocation builds
 * display text. sendLastLocation dispatches on locationType to one of the send methods, which pass
 * the values to the connection held by SeDiDriverClient.Instance.
 */
package sedi.configuration;

import sedi.android.consts.SendLocationType;
import sedi.android.utils.Utils;
import sedi.driverclient.SeDiDriverClient;

public class UserLocationManager {
   private String country;
   private String city;
   private String street;
   private String house;
   private String postcode;
   private String object;
   /**
    * Decides which fields count in hasStoredLocation, getCurrentLocation and sendLastLocation.
    */
   private SendLocationType locationType;
   
   /**
    * Display text of a location picked from a list; in getCurrentLocation it takes precedence over
    * text built from the parts.
    */
   private String lastLocation;
   private String lastParking;
   
   
   public UserLocationManager()
   {
      country = Prefs.getString(PropertyTypes.COUNTRY);
      city = Prefs.getString(PropertyTypes.CITY);
      street = Prefs.getString(PropertyTypes.STREET);
      house = Prefs.getString(PropertyTypes.HOUSENUMBER);
      object = Prefs.getString(PropertyTypes.OBJECTNAME);
      postcode = Prefs.getString(PropertyTypes.POSTCODE);
      // valueOf accepts only the exact text of a constant name; any other stored value makes it
      // throw, so the constructor fails instead of falling back to a default type.
      locationType = SendLocationType.valueOf(Prefs.getString(PropertyTypes.LOCATION_TYPE));
      lastLocation = Prefs.getString(PropertyTypes.LOCATION_SAVED_CHOISE);
      lastParking = Prefs.getString(PropertyTypes.PARKING_LOCATION);
   }
   
   /**
    * Country must be non-empty for every type, even PostCode and Parking. Parking checks
    * lastParking, the value that sendParking uses.
    */
   public boolean hasStoredLocation()
   {
      boolean result = true;
      if (country.length() == 0)
         result = false;
      else 
         switch(locationType) {
            case Address:
               result = street.length() > 0 && house.length() > 0 && city.length() > 0;
               break;
               
            case ObjectName:
               result = object.length() > 0 && city.length() > 0;
               break;
               
            case PostCode:
               result = postcode.length() > 0;
               break;
               
            case Parking:
               result = lastParking.length() > 0;
               break;

            default:
               result = false;
               break;
         }         
      return result;
   }
   
   /**
    * Returns lastLocation whenever it is non-empty. Otherwise it formats the parts for the current
    * type: street Main, house 5 and city Springfield give "Main 5, Springfield". It returns an
    * empty string if a needed part is missing or the type is Parking, which has no case here.
    */
   public String getCurrentLocation()
   {
      String location = "";
      if (lastLocation.length() > 0)
         location = lastLocation;
      else 
      {
         switch(locationType) {
            case Address:
               if (!Utils.isNullOrEmpty(city) && !Utils.isNullOrEmpty(street) && !Utils.isNullOrEmpty(house))
                  location = String.format("%s %s, %s", street, house, city);
               break;
               
            case ObjectName:
               if (!Utils.isNullOrEmpty(city) && !Utils.isNullOrEmpty(object))
                  location = String.format("%s, %s", object, city);
               break;
               
            case PostCode:
               if (!Utils.isNullOrEmpty(city) && !Utils.isNullOrEmpty(postcode))
                  location = String.format("%s, %s", postcode, city);
               break;
         }
      }
      return location;
   }
   
   
   public void save()
   {
      Prefs.setValue(PropertyTypes.COUNTRY, country);
      Prefs.setValue(PropertyTypes.CITY, city);
      Prefs.setValue(PropertyTypes.STREET, street);
      Prefs.setValue(PropertyTypes.HOUSENUMBER, house);
      Prefs.setValue(PropertyTypes.OBJECTNAME, object);
      Prefs.setValue(PropertyTypes.POSTCODE, postcode);
      // Stored as toString() text and read back with valueOf in the constructor, so the two must
      // agree on the constant's name.
      Prefs.setValue(PropertyTypes.LOCATION_TYPE, locationType.toString());
      Prefs.setValue(PropertyTypes.LOCATION_SAVED_CHOISE, lastLocation);
      Prefs.setValue(PropertyTypes.PARKING_LOCATION, lastParking);
   }
   
   public void sendAddress() throws Exception
   {
      SeDiDriverClient.Instance.getConnection().sendAddress(country, city, street, house);
   }
   
   public void sendObject() throws Exception
   {
      SeDiDriverClient.Instance.getConnection().sendObjectName(country, city, object);
   }
   
   public void sendPostcode() throws Exception
   {
      SeDiDriverClient.Instance.getConnection().sendPostcode(country, postcode);
   }
   
   public void sendParking() throws Exception {
      if (!Utils.isNullOrEmpty(lastParking)) {
           // Stored as "lat|lon"; the separator must be escaped for the regex split
           String[] coords = lastParking.split("\\|");
           if (coords != null && coords.length >= 2) {
              // Reports the parking point as a GPS fix: the two split parts go as the coordinates,
              // "0" as the third argument and the current time in milliseconds as the last. For
              // example, "55.1|37.2" sends "55.1" and "37.2".
              SeDiDriverClient.Instance.getConnection().sendDataGPSGood(coords[0], coords[1], "0", String.valueOf(System.currentTimeMillis()));
           }
      }
   }
   
   /**
    * Sends only the fields the current type needs, and a type with no case sends nothing.
    * Exceptions from the connection propagate to the caller.
    */
   public void sendLastLocation() throws Exception
   {
      switch(locationType) {
      case Address:
         sendAddress();
         break;
         
      case ObjectName:
         sendObject();
         break;
         
      case PostCode:
         sendPostcode();
         break;
         
      case Parking:
         sendParking();
         break;
      }      
   }

   public String getCountry() {
      return country;
   }

   public void setCountry(String country) {
      this.country = country;
      save();
   }

   public String getCity() {
      return city;
   }

   public void setCity(String city) {
      this.city = city;
      save();
   }

   public String getStreet() {
      return street;
   }

   public void setStreet(String street) {
      this.street = street;
      save();
   }

   public String getPostcode()
   {
      return this.postcode;
   }
   
   public void setPostcode(String postcode)
   {
      this.postcode = postcode;
      save();
   }

   public String getHouse() {
      return house;
   }

   public void setHouse(String house) {
      this.house = house;
      save();
   }

   public String getObject() {
      return object;
   }

   public void setObject(String object) {
      this.object = object;
      save();
   }

   public String getLastLocation() {
      return lastLocation;
   }

   public void setLastLocation(String lastLocation) {
      this.lastLocation = lastLocation;
      save();
   }

   public SendLocationType getLocationType() {
      return locationType;
   }

   public void setLocationType(SendLocationType locationType) {
      this.locationType = locationType;
      save();
   }

   /**
    * ChoiceFoundedAddressForm writes this when the Parking type is active, passing the coordinate
    * text of the picked item that sendParking later splits.
    */
   public void setLastParking(String parking) {
      lastParking = parking;
      save();
   }
   
   public String getLastParking() {
      return lastParking;
   }
   
}
