/*
 * Collects url, tag, headers and a text body through chained setters, then build picks the request
 * type from the encode flag. When encode is false the string goes to a TextRequest; when it is
 * true the UTF-8 bytes are gzipped and passed to a JsonRequest. build reads the current field
 * values each time it is called.
 */
package com.eldaren.okhttp.builder;

import com.eldaren.okhttp.request.JsonRequest;
import com.eldaren.okhttp.request.RequestCall;
import com.eldaren.okhttp.request.TextRequest;
import com.eldaren.okhttp.util.GzipUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a POST of a text content. With encode the content is sent gzip-compressed as JSON,
 * otherwise as plain text. The headers go to the request as its HTTP headers.
 */
public class PostContentBuilder {
    private String url;
    private Object tag;
    /**
     * Keeps insertion order; calling header again with the same key replaces the earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String content;
    private boolean encode;

    public PostContentBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostContentBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostContentBuilder header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public PostContentBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostContentBuilder encode(boolean encode) {
        this.encode = encode;
        return this;
    }

    public RequestCall build() {
        if (!encode) {
            return new TextRequest(url, tag, headers, null, content, null).newCall();
        }
        byte[] body = null;
        // A null content is sent as a null body rather than as gzipped empty bytes.
        if (content != null) {
            try {
                body = GzipUtils.gzip(content.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The checked IOException is rethrown as IllegalStateException, so build declares
                // no checked exception.
                throw new IllegalStateException(e);
            }
        }
        return new JsonRequest(url, tag, headers, null, body, null).newCall();
    }
}
