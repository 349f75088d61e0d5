/*
 * Stand-in for okhttp-utils' StringCallback (com.zhy.http.okhttp.callback), which no registry
 * serves: the answer's body as a String. See OkHttpUtils for the threads each method runs on.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Has no inProgress or parseNetworkResponse, which the library's callbacks provide.
 */
public abstract class StringCallback {
    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
