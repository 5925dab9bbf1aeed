/*
 * Checks AdResponseParser against JSON ad replies given as byte streams. A reply whose first array
 * element has an image URL, a landing URL and a type gives fill status 1 with its fields copied.
 * An empty array, text that is not JSON, or an element without img_url gives fill status 0.
 * Optional fields that are absent keep null or 0.
 */
package com.evdador.sdk.parser;

import static org.junit.Assert.*;

import com.evdador.sdk.model.AdResponse;
import com.evdador.sdk.util.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** Ad replies. */
@RunWith(RobolectricTestRunner.class)
public class AdResponseParserTest
{
    @Test
    public void adReplies()
    {
        // The array has two elements, and the assertions match only the first one.
        AdResponse ad = parse("[{\"img_url\":\"http://ads.example/1.png\",\"landing_url\":\"http://ads.example/go\",\"ad_type\":" + AdType.BANNER
                + ",\"ad_text\":\"Play now\",\"launch_type\":2,\"imp_pixel\":\"http://ads.example/px\"},{\"img_url\":\"second\"}]");
        assertEquals(1, ad.getFillStatus());
        assertEquals("http://ads.example/1.png", ad.getImageUrl());
        assertEquals("http://ads.example/go", ad.getLandingUrl());
        assertEquals(AdType.BANNER, ad.getAdType());
        assertEquals("Play now", ad.getAdText());
        assertEquals(2, ad.getLaunchType());
        assertEquals("http://ads.example/px", ad.getImpressionPixel());
    }

    @Test
    public void noFillMissingFieldsAndOptionalFields()
    {
        assertEquals(0, parse("[]").getFillStatus());
        assertEquals(0, parse("not json").getFillStatus());
        // Lacking img_url is enough for no fill, even with a landing URL and type present.
        assertEquals(0, parse("[{\"landing_url\":\"http://ads.example/go\",\"ad_type\":1}]").getFillStatus());

        AdResponse plain = parse("[{\"img_url\":\"i\",\"landing_url\":\"l\",\"ad_type\":" + AdType.INTERSTITIAL + "}]");
        assertEquals(1, plain.getFillStatus());
        assertEquals(AdType.INTERSTITIAL, plain.getAdType());
        // When ad_text, launch_type and imp_pixel are absent they stay at their defaults, null and
        // 0.
        assertNull(plain.getAdText());
        assertEquals(0, plain.getLaunchType());
        assertNull(plain.getImpressionPixel());

        AdResponse odd = parse("[{\"img_url\":\"i\",\"landing_url\":\"l\",\"ad_type\":99}]");
        assertEquals(1, odd.getFillStatus());
        // A type outside the AdType constants still fills, but the type reads 0.
        assertEquals(0, odd.getAdType());
    }

    private static AdResponse parse(String reply)
    {
        // getBytes uses the default charset, which makes no difference here because every reply is
        // ASCII.
        return new AdResponseParser().parse(new ByteArrayInputStream(reply.getBytes()));
    }
}
