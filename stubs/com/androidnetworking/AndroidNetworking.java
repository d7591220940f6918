/*
 * Stand-in for the Fast Android Networking library, which the registry does not serve. Only the
 * members that the app calls: a GET request, answered on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest get(String url) {
        return new ANRequest(url);
    }
}
