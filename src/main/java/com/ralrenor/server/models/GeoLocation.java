/*
 * Holds one position fix, with latitude and longitude as doubles and satellite count, SNR and
 * speed as ints. Coordinates can be filled from two numeric strings, from two doubles or from a
 * JSON object. Setters store values without any range check, and toString renders only the
 * coordinate pair.
 */
package com.ralrenor.server.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoLocation {
    private double latitude;
    private double longitude;
    private int    satellite;
    private int    SNR;
    private int    speed;

    /**
     * Latitude is written before longitude is parsed, so a bad longitude string throws
     * NumberFormatException after latitude has already changed.
     */
    public void GeofromString(String lat, String lon){
        setlatitude(Double.parseDouble(lat));
        setlongitude(Double.parseDouble(lon));
    }

    public void Geolocation() {
    }

    public void Geolocation(double lat, double lon) {
        setlatitude(lat);
        setlongitude(lon);
    }

    /**
     * Keys are matched case-sensitively and only present keys are applied; a missing key leaves
     * its field unchanged. The lowercase keys are read last, so when both "Latitude" and
     * "latitude" exist the lowercase value wins. Every path that returns gives true.
     */
    public boolean parseFromJSON(JSONObject js) throws JSONException {
        if (js.has("Latitude"))
            setlatitude(js.getDouble("Latitude"));
        if (js.has("Longitude"))
            setlongitude(js.getDouble("Longitude"));
        if (js.has("latitude"))
            setlatitude(js.getDouble("latitude"));
        if (js.has("longitude"))
            setlongitude(js.getDouble("longitude"));
        return true;
    }

    public void setlatitude(double lat) {
        this.latitude=lat;
    }

    public Double getlatitude() {
        return latitude;
    }

    public void setlongitude(double lon) {
        this.longitude=lon;
    }

    public Double getlongitude() {
        return longitude;
    }

    public void setsatellite(int sat) {
        satellite = sat;
    }

    public int getsatellite() {
        return satellite;
    }

    public void setSNR(int SN) {
        this.SNR = SN;
    }

    public int getSNR() {
        return SNR;
    }

    public void setspeed(int s) {
        this.speed=s;
    }

    public int getspeed() {
        return speed;
    }

    @Override
    public String toString() {
        // For example, latitude 40.5 and longitude -3.25 give "40.5,-3.25".
        return latitude+","+longitude;
    }
}
