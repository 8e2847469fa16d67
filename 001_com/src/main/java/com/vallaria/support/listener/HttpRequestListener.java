/*
 * Callback interface whose single method is handed an HttpResponse.
 */
package com.vallaria.support.listener;

import com.vallaria.support.utils.http.HttpResponse;

public interface HttpRequestListener {

    void onResponse(HttpResponse response);

}
