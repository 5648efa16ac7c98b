// Stand-in for xUtils (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
