package com.bratetra.limited.loggingsystem;

import org.apache.http.HttpResponse;

/**
 * Interface for facilitating communication between classes handling
 * GUI and Responses to HTTP request
 */
 
public interface ResponseListener
{
        public void onResponseReceived(HttpResponse response);
        public void onError(String error);
}
