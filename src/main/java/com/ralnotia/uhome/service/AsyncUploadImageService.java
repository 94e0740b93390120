/*
 * Background IntentService that passes its worker-thread name to the base class; every queued
 * intent arrives at onHandleIntent.
 */
package com.ralnotia.uhome.service;

import android.app.IntentService;
import android.content.Intent;

public class AsyncUploadImageService extends IntentService {
    public AsyncUploadImageService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

}
