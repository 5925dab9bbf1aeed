/*
 * On each AppCloudResponse, hands it and the saved key to bv.access$2100, then calls the owner's a
 * with the key and the saved time as a Long.
 */
package com.flurry.android;

final class bf implements AppCloudResponseHandler {
    private bv di;
    private String dg;
    private long dh;

    bf(bv owner, String key, long time) {
        this.di = owner;
        this.dg = key;
        this.dh = time;
    }

    @Override
    public final void handleResponse(AppCloudResponse response) {
        bv.access$2100(this.di, response, this.dg);
        this.di.a(this.dg, Long.valueOf(this.dh));
    }
}
