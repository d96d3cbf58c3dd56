/*
 * Stores the data for a driver badge: three name parts, photo bytes, group name and phones, and
 * the name, address and phones of the control agencies. Objects are built empty and filled through
 * setters, or filled at once through the nine-argument constructor. Neither path checks its
 * values, so any field may be null. getControlOrgs is the only method that combines fields,
 * joining the three agency values into one line of text.
 */
package sedi.android.objects;

public class DriverBadge {
    String Name;
    String Surname;
    String MiddleName;
    /**
     * The constructor and setter store the array reference they are given, so later changes by the
     * caller to that array show here.
     */
    byte[] Photo;
    String GroupName;
    String GroupPhones;
    String ControlAgenciesName;
    String ControlAgenciesAddress;
    String ControlAgenciesPhones;

    public DriverBadge() {
    }

    /**
     * Arguments are assigned in parameter order with no checks; passing them in the wrong order
     * silently swaps fields.
     */
    public DriverBadge(String name, String surname, String middleName, byte[] photo, String groupName, String groupPhones, String controlAgenciesName, String controlAgenciesAddress, String controlAgenciesPhones) {
        Name = name;
        Surname = surname;
        MiddleName = middleName;
        Photo = photo;
        GroupName = groupName;
        GroupPhones = groupPhones;
        ControlAgenciesName = controlAgenciesName;
        ControlAgenciesAddress = controlAgenciesAddress;
        ControlAgenciesPhones = controlAgenciesPhones;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        MiddleName = middleName;
    }

    public byte[] getPhoto() {
        return Photo;
    }

    public void setPhoto(byte[] photo) {
        Photo = photo;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getGroupPhones() {
        return GroupPhones;
    }

    public void setGroupPhones(String groupPhones) {
        GroupPhones = groupPhones;
    }

    public String getControlAgenciesName() {
        return ControlAgenciesName;
    }

    public void setControlAgenciesName(String controlAgenciesName) {
        ControlAgenciesName = controlAgenciesName;
    }

    public String getControlAgenciesAddress() {
        return ControlAgenciesAddress;
    }

    public void setControlAgenciesAddress(String controlAgenciesAddress) {
        ControlAgenciesAddress = controlAgenciesAddress;
    }

    public String getControlAgenciesPhones() {
        return ControlAgenciesPhones;
    }

    public void setControlAgenciesPhones(String controlAgenciesPhones) {
        ControlAgenciesPhones = controlAgenciesPhones;
    }

    /**
     * Joins agency name, address and phones with ", ": "A", "B", "C" gives "A, B, C". A null field
     * is printed as "null", and an empty one leaves ", " next to nothing.
     */
    public String getControlOrgs(){
        return String.format("%s, %s, %s", ControlAgenciesName, ControlAgenciesAddress, ControlAgenciesPhones);
    }
}
