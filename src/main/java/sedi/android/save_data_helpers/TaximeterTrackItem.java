/*
 * Holds one taximeter track point (time, coordinates, speed and driver status) and converts it to
 * and from a compact byte record. GetBytes writes the fields in a fixed order, and the byte-array
 * constructor reads them back in that same order, so the two must change together. Driver status
 * travels as a single byte code from 0 to 4.
 */
package sedi.android.save_data_helpers;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class TaximeterTrackItem {
    public DateTime Time;
    public LatLong Position;
    public int Speed;
    public TrackDriverStatus DriverStatus;

    public TaximeterTrackItem() {
    }

    /**
     * Reads a record laid out as 8 bytes of time, a 4-byte latitude float, a 4-byte longitude
     * float, a speed byte and a status byte, 18 bytes in all. Status codes other than 1 to 4 leave
     * DriverStatus null.
     */
    public TaximeterTrackItem(byte[] bytes) {
        //1. dateTime
        //2. position
        //3. speed
        //4. status
        ByteBufferWrapper reader = new ByteBufferWrapper(bytes);
        Time = BinaryConverter.ToDateTime(reader.GetBytes(8));
        // Java evaluates constructor arguments left to right, so latitude is read before
        // longitude.
        Position = new LatLong(BinaryConverter.ToFloat(reader.GetBytes(4)), BinaryConverter.ToFloat(reader.GetBytes(4)));
        // Speed is read back as an unsigned byte, so values from 0 to 255 round-trip. For
        // example, 200 is written as (byte)200 and read back as 200.
        Speed = reader.GetByte() & 0xFF;
        byte status = reader.GetByte();
        switch (status){
            case 0:
                //None
                break;
            case 1:
                DriverStatus = TrackDriverStatus.InWay;
                break;
            case 2:
                DriverStatus = TrackDriverStatus.NearCustomer;
                break;
            case 3:
                DriverStatus = TrackDriverStatus.Work;
                break;
            case 4:
                DriverStatus = TrackDriverStatus.WaitNextOrder;
                break;
        }
    }

    public TaximeterTrackItem(DateTime time, LatLong position, int speed, TrackDriverStatus driverStatus) {
        // Time is wrapped in a new DateTime, while Position is kept as the same object the caller
        // passed.
        Time = new DateTime(time);
        Position = position;
        Speed = speed;
        DriverStatus = driverStatus;
    }

    public byte[] GetBytes(){
        Vector<byte[]> buffer = new Vector<byte[]>();
        buffer.add(BinaryConverter.ToBinary(Time));
        buffer.add(BinaryConverter.ToBinary((float)Position.Latitude));
        buffer.add(BinaryConverter.ToBinary((float)Position.Longitude));
        // Only the low 8 bits of Speed are kept, so 300 is written as 44.
        buffer.add(new byte[] {(byte)Speed});
        // A status not listed below stays 0 and therefore reads back as null.
        byte status = 0;
        switch (DriverStatus){
            case InWay:
                status = 1;
                break;
            case NearCustomer:
                status = 2;
                break;
            case Work:
                status = 3;
                break;
            case WaitNextOrder:
                status = 4;
                break;
        }
        buffer.add(new byte[] {status});
        buffer.trimToSize();

        int size = 0;
        for (int i = 0; i < buffer.size(); i++) {
            size += buffer.get(i).length;
        }

        // The piece lengths are summed first so the buffer is allocated at exactly the record
        // length, and array() returns no padding.
        ByteBuffer writer = ByteBuffer.allocate(size);
        for (byte[] item : buffer) {
            writer.put(item);
        }

        return writer.array();
    }
}
