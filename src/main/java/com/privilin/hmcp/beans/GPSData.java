package com.privilin.hmcp.beans;

/**
 * A GPS fix sent to the cloud instance: degrees for latitude/longitude, metres for altitude,
 * degrees for course and m/s for speed.
 */
public class GPSData {
    public double longitude;
    public double latitude;
    public double altitude;
    public double course;
    public double speed;

    /**
     * A fix is valid when present and its latitude/longitude lie on the globe.
     */
    public static boolean isValid(GPSData data) {
        return data != null
                && data.latitude >= -90 && data.latitude <= 90
                && data.longitude >= -180 && data.longitude <= 180;
    }

    @Override
    public String toString() {
        return "GPSData{longitude=" + longitude + ", latitude=" + latitude + ", altitude=" + altitude
                + ", course=" + course + ", speed=" + speed + '}';
    }
}
