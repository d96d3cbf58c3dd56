/*
 * Lists the six sides and interior views of a car that photo control needs, with size() returning
 * their count.
 */
package sedi.driverclient.activities.photo_control_activity;

public enum CarPhotoType
{
  CarFront,
  CarBack,
  CarLeft,
  CarRight,
  SalonFront,
  SalonBack;

  public static int size()
  {
    return (CarPhotoType.values().length);
  }
}
