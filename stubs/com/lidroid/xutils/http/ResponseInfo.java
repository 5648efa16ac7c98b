// Stand-in for xUtils (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
