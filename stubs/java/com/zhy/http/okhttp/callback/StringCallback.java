/*
 * Stand-in for the com.zhy okhttputils library's StringCallback (see OkHttpUtils in stubs/).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
