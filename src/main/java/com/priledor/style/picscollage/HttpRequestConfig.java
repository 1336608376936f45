/*
 * Mutable holder for one HTTP request: a fixed url and header map, plus a settable content type
 * and encoding.
 */
package com.priledor.style.picscollage;

import java.util.Map;
import java.util.TreeMap;

/**
 * Http请求配置类
 *
 */
public final class HttpRequestConfig {
    public final Map<String, String> headers;

    public String contentType;

    public String encoding;

    public final String url;

    public HttpRequestConfig(final String url) {
        // A TreeMap keeps headers sorted by name; its default String ordering is case-sensitive.
        this.headers = new TreeMap<>();
        this.url = url;
    }
}
