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

/**
 * Turns a raw ad-server reply into an AdResponse; parse never throws for bad JSON, it reports no
 * fill instead.
 */
public final class AdResponseParser {

    public AdResponseParser() {
    }

    public final AdResponse parse(InputStream inputstream) {
        byte abyte0[] = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A read error ends the loop and keeps whatever was read so far
        try {
            while (true) {
                int i = inputstream.read(abyte0);
                if (-1 == i) {
                    break;
                }
                // Decoded once at the end, so a multi-byte character split across two reads stays
                // whole.
                bytes.write(abyte0, 0, i);
            }
        }
        catch (IOException ioexception) { }
        String s1 = bytes.toString();
        Log2.log(this, (new StringBuilder("The response is:")).append(s1).toString());
        AdResponse adresponse = new AdResponse();
        // Fill status starts at 1 and drops to 0 for an empty array or any JSON error, including a
        // missing required field.
        adresponse.setFillStatus(1);
        try {
            // The body must be a JSON array; only its first element is used, later ones are
            // ignored.
            JSONArray jsonarray = new JSONArray(s1);
            if (jsonarray.length() != 0) {
                JSONObject jsonobject = jsonarray.getJSONObject(0);
                adresponse.setImageUrl(jsonobject.getString("img_url"));
                adresponse.setLandingUrl(jsonobject.getString("landing_url"));
                // An ad_type matching neither constant leaves the ad type unset rather than
                // failing.
                if(jsonobject.getInt("ad_type") == AdType.INTERSTITIAL)
                    adresponse.setAdType(AdType.INTERSTITIAL);
                else if(jsonobject.getInt("ad_type") == AdType.BANNER)
                    adresponse.setAdType(AdType.BANNER);

                // ad_text, launch_type and imp_pixel are optional: each is caught on its own so
                // one missing field doesn't drop the others.
                try {
                    adresponse.setAdText(jsonobject.getString("ad_text"));
                } catch (Exception e2) {
                }
                try {
                    adresponse.setLaunchType(jsonobject.getInt("launch_type"));
                } catch (Exception e2) {
                }
                try {
                    adresponse.setImpressionPixel(jsonobject.getString("imp_pixel"));
                } catch (Exception e2) {
                    Log2.log(this, "unable to get the impression pixel");
                }
            } else {
                adresponse.setFillStatus(0);
                Log2.log(this, "EvdaDor message - No_FILL for ad request");
            }
        }
        catch (JSONException jsonexception) {
            Log2.log(this, jsonexception.getMessage());
            adresponse.setFillStatus(0);
        }
        return adresponse;
    }
}
