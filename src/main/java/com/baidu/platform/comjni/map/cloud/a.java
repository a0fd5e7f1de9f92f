/*
 * Builds signed cloud-search request URLs, sends them through an asynchronous HTTP client and
 * passes the JSON reply back to a registered CloudListener. Each public query method first records
 * a search type (10001, 10002 or 10003) and the token flag, and then calls buildUrl and request.
 * Later, f reads that same type to choose which result class to parse and which listener callback
 * to fire. Because searchType is one shared field, a query started before an earlier reply arrives
 * changes how that earlier reply is dispatched. Each listener call and the listener assignment run
 * under the shared lock a.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class a implements ICloudCenter {

    Handler g;
    String h;
    private int searchType;
    /**
     * Registration in a(CloudListener) and every callback take this lock, so a listener swap
     * cannot interleave with a delivery.
     */
    protected final Lock a = new ReentrantLock();
    private CloudListener listener;
    /**
     * Each query method sets this just before buildUrl reads it, and only c(String) turns it on.
     */
    private boolean appendToken = true;
    /**
     * No shown code changes this flag, so buildUrl signs every URL it builds.
     */
    private boolean appendSign = true;
    private AsyncHttpClient httpClient = new AsyncHttpClient();

    public a() {
        this.g = new Handler(Looper.getMainLooper());
    }

    // Delivers an empty result of the current search type with the given error code
    private void deliverEmptyResult(int error) {
        CloudSearchResult searchResult;
        DetailSearchResult detailResult;
        CloudRgcResult rgcResult;
        // The listener must be registered before any query, because the callback is invoked on it
        // directly. A search type other than the three codes produces no callback.
        switch (this.searchType) {
            case 10001:
                searchResult = new CloudSearchResult();
                a.lock();
                try {
                    this.listener.onGetSearchResult(searchResult, error);
                } finally {
                    a.unlock();
                }
                break;
            case 10002:
                detailResult = new DetailSearchResult();
                a.lock();
                try {
                    this.listener
                            .onGetDetailSearchResult(detailResult, error);
                } finally {
                    a.unlock();
                }
                break;
            case 10003:
                rgcResult = new CloudRgcResult();
                a.lock();
                try {
                    this.listener.onGetCloudRgcResult(rgcResult, error);
                } finally {
                    a.unlock();
                }

                break;
        }
    }

    /**
     * Returns true only when the calling thread's looper is the main looper.
     */
    final boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A null URL means buildUrl refused the request, because the parameters were empty or there
     * was no token. In that case nothing is sent and false is returned. Otherwise the GET is
     * queued and true is returned before any reply arrives.
     */
    private boolean request(String uri) {
        if (uri == null) {
            return false;
        }
        httpClient.get(uri, new b(this));

        return true;
    }

    /**
     * Appends an optional URL-encoded token and the phone info to the caller's string, then adds a
     * sign computed from the query part of everything built so far. The sign goes last because it
     * must cover all the preceding parameters.
     */
    private String buildUrl(String extraParams) {
        if (extraParams == null || extraParams.equals("")) {
            return null;
        }

        String authToken = HttpClient.getAuthToken();
        // With no auth token, the listener receives an empty result with code -4, and the null
        // return stops the request.
        if (authToken == null) {
            deliverEmptyResult(-4);
            return null;
        }

        String host = extraParams;
        if (appendToken) {
            host = host
                    + "&token="
                    + AppMD5.encodeUrlParamsValue(authToken);
        }

        host = host + HttpClient.getPhoneInfo();

        String url;
        if (appendSign) {
            url = host + "&sign="
                    + AppMD5.getSignMD5String(Uri.parse(host).buildUpon().build().getEncodedQuery());
        } else {
            url = host;
        }
        return url;
    }

    /**
     * Invalid JSON produces an empty result with code -1. Otherwise the result object for the
     * current searchType is filled from the JSON and passed on with its own status field. A
     * failure inside parseFromJSON is only printed, so the listener still gets the partly filled
     * object and whatever status it holds.
     */
    final void f(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e1) {
            e1.printStackTrace();
            deliverEmptyResult(-1);
            return;
        }

        switch (this.searchType) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                try {
                    searchResult.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    this.listener.onGetSearchResult(searchResult, searchResult.status);
                } finally {
                    a.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                try {
                    detailResult.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    this.listener.onGetDetailSearchResult(detailResult, detailResult.status);
                } finally {
                    a.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    this.listener.onGetCloudRgcResult(rgcResult, rgcResult.status);
                } finally {
                    a.unlock();
                }
        }
    }

    @Override
    public void a(CloudListener cloudListener) {
        a.lock();
        this.listener = cloudListener;
        a.unlock();
    }

    @Override
    public boolean a(String infos) {
        // Type 10001 dispatches to onGetSearchResult, and this query sends no token parameter.
        searchType = 10001;
        appendToken = false;
        return request(buildUrl(infos));
    }

    @Override
    public boolean b(String uuid) {
        // Type 10002 dispatches to onGetDetailSearchResult, also without a token.
        searchType = 10002;
        appendToken = false;
        return request(buildUrl(uuid));
    }

    @Override
    public boolean c(String param) {
        // Type 10003 dispatches to onGetCloudRgcResult, and it is the only query that appends the
        // token.
        searchType = 10003;
        appendToken = true;
        return request(buildUrl(param));
    }

}
