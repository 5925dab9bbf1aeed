/*
 * Reads an ad server reply from a stream into a string, parses it as a JSON array and copies the
 * first ad's fields into an AdResponse. Fill status starts at 1 and drops to 0 on an empty array
 * or any JSON error from the required fields, while optional fields fail alone without changing
 * it.
 */
package com.evdador.sdk.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evdador.sdk.model.AdResponse;
import com.evdador.sdk.util.AdType;
import com.evdador.sdk.util.Log2;

public final class AdResponseParser {

    public AdResponseParser() {
    }

    public final AdResponse parse(InputStream stream) {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A read error ends the loop and keeps whatever was read so far
        try {
            while (true) {
                int count = stream.read(buffer);
                if (-1 == count) {
                    break;
                }
                // Decoded once at the end, so a multi-byte character split across two reads stays
                // whole.
                bytes.write(buffer, 0, count);
            }
        }
        catch (IOException e) { }
        String response = bytes.toString();
        Log2.log(this, "The response is:" + response);
        AdResponse adResponse = new AdResponse();
        adResponse.setFillStatus(1);
        try {
            JSONArray ads = new JSONArray(response);
            if (ads.length() != 0) {
                // Only the first ad is used, and any further elements are ignored.
                JSONObject ad = ads.getJSONObject(0);
                // img_url, landing_url and ad_type are required: a missing one throws
                // JSONException to the outer catch, which leaves fields already set in place but
                // status 0.
                adResponse.setImageUrl(ad.getString("img_url"));
                adResponse.setLandingUrl(ad.getString("landing_url"));
                // An ad_type value matching neither constant leaves the ad type unset.
                if(ad.getInt("ad_type") == AdType.INTERSTITIAL)
                    adResponse.setAdType(AdType.INTERSTITIAL);
                else if(ad.getInt("ad_type") == AdType.BANNER)
                    adResponse.setAdType(AdType.BANNER);

                // Each optional field has its own try, so one missing key skips just that field.
                try {
                    adResponse.setAdText(ad.getString("ad_text"));
                } catch (Exception e) {
                }
                try {
                    adResponse.setLaunchType(ad.getInt("launch_type"));
                } catch (Exception e) {
                }
                try {
                    adResponse.setImpressionPixel(ad.getString("imp_pixel"));
                } catch (Exception e) {
                    Log2.log(this, "unable to get the impression pixel");
                }
            } else {
                adResponse.setFillStatus(0);
                Log2.log(this, "EvdaDor message - No_FILL for ad request");
            }
        }
        catch (JSONException e) {
            Log2.log(this, e.getMessage());
            // A reply that is not a JSON array, such as an empty body, also ends here.
            adResponse.setFillStatus(0);
        }
        return adResponse;
    }
}
