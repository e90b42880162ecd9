/* Stand-in for RongCloud IMLib's io.rong.message.LocationMessage, which no registry here serves: a location message
 * (latitude, longitude, place name and the map image's Uri). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Holds a location (latitude, longitude, place name, map Uri) and round-trips it through UTF-8
 * JSON under those four keys.
 */
@MessageTag(value = "RC:LBSMsg", flag = 3)
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;

    private LocationMessage() {
    }

    /** Decodes the wire form. */
    public LocationMessage(byte[] data) {
        JSONObject json = TextMessage.json(data);
        lat = json.optDouble("latitude");
        lng = json.optDouble("longitude");
        poi = json.optString("poi");
        imgUri = Uri.parse(json.optString("imgUri"));
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        return message;
    }

    /**
     * The stored imgUri has no getter here, unlike RongCloud's class, which offers getImgUri.
     */
    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("latitude", lat).put("longitude", lng).put("poi", poi)
                    .put("imgUri", String.valueOf(imgUri)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
