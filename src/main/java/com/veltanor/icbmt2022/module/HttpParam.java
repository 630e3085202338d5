package com.veltanor.icbmt2022.module;

/**
 * One parameter of a server call. The first of a call is ("url", address); the rest are form fields.
 */
public class HttpParam {
    public String key, value;

    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
