// Stand-in for the comScore SDK's Configuration (com.comscore.Configuration, what
// Analytics.getConfiguration() returns): keeps the publisher configurations added to it.
package com.comscore;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    private final List<PublisherConfiguration> mClients = new ArrayList<PublisherConfiguration>();

    Configuration() {
    }

    public synchronized void addClient(PublisherConfiguration client) {
        mClients.add(client);
        Log.i(Analytics.LOG_TAG, "addClient " + client.getPublisherId());
    }

    synchronized List<String> getPublisherIds() {
        List<String> ids = new ArrayList<String>();
        for (PublisherConfiguration client : mClients) {
            ids.add(client.getPublisherId());
        }
        return ids;
    }
}
