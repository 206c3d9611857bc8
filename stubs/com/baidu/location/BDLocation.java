// Stand-in for the Baidu location SDK (com.baidu.location): one location result (a fix from the device's position, or why there is none).
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BDLocation implements Parcelable {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType;
    private String locTypeDescription;
    private double latitude;
    private double longitude;
    private double altitude;
    private float radius;
    private float speed;
    private int satelliteNumber;
    private String time;
    private String addrStr;
    private String city;
    private String adCode;
    /**
     * In this stub the list is always empty and is not parcelled, whereas the SDK fills it with
     * nearby places when they are asked for.
     */
    private List<Poi> poiList = new ArrayList<>();

    public BDLocation() {
    }

    BDLocation(int locType, String description, String time) {
        this.locType = locType;
        this.locTypeDescription = description;
        this.time = time;
    }

    /** A fix at the device's position: GPS, or the network's (cell and Wi-Fi) position; asked, its address is its coordinates (no map data). */
    BDLocation(android.location.Location at, String time, boolean withAddress) {
        this(android.location.LocationManager.GPS_PROVIDER.equals(at.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation,
                at.getProvider() + " location", time);
        latitude = at.getLatitude();
        longitude = at.getLongitude();
        altitude = at.getAltitude();
        radius = at.getAccuracy();
        speed = at.getSpeed();
        // The SDK gives a street address here, but this stub gives the coordinates to four places,
        // so 12.34561 and 65.43219 become "12.3456, 65.4322".
        addrStr = withAddress ? String.format(java.util.Locale.US, "%.4f, %.4f", latitude, longitude) : null;
    }

    protected BDLocation(Parcel in) {
        locType = in.readInt();
        locTypeDescription = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        radius = in.readFloat();
        speed = in.readFloat();
        satelliteNumber = in.readInt();
        time = in.readString();
        addrStr = in.readString();
        city = in.readString();
        adCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locType);
        dest.writeString(locTypeDescription);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(radius);
        dest.writeFloat(speed);
        dest.writeInt(satelliteNumber);
        dest.writeString(time);
        dest.writeString(addrStr);
        dest.writeString(city);
        dest.writeString(adCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in);
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
