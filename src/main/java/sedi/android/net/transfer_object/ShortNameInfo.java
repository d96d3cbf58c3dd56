/*
 * Holds an id and name pair whose toString returns the name, so it displays as that text.
 */
package sedi.android.net.transfer_object;

public class ShortNameInfo {
	public int Id;
	public String Name;

    public ShortNameInfo(){}

    public ShortNameInfo(int id, String name, String number) {
        Id = id;
        Name = name;
    }


    /**
     * Returns null when Name is unset.
     */
    @Override
    public String toString() {
        return Name;
    }
}
