/*
 * Stand-in for the Flurry agent's cloud store (obfuscated com.flurry.android.bv): keeps each cloud
 * reply under its key and records when it came.
 */
package com.flurry.android;

import java.util.HashMap;
import java.util.Map;

final class bv
{
    final Map<String, AppCloudResponse> responses = new HashMap<String, AppCloudResponse>();
    final Map<String, Long> times = new HashMap<String, Long>();

    static void access$2100(bv owner, AppCloudResponse response, String key)
    {
        owner.responses.put(key, response);
    }

    final void a(String key, Long time)
    {
        times.put(key, time);
    }
}
