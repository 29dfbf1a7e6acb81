/*
 * Builds a POST request whose body is a String, sent with the given media type, or plain text in
 * UTF-8 when none is given. It follows the same construction and build order as JsonRequest.
 */
package com.eldaren.okhttp.request;

import java.util.Map;

import com.eldaren.okhttp.util.Preconditions;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TextRequest extends BaseRequest {
    private String content;
    private MediaType mediaType;

    private static MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    public TextRequest(String url, Object tag, Map<String, String> headers, Map<String, String> params, String content, MediaType mediaType) {
        super(url, tag, headers, params);
        this.content = content;
        this.mediaType = mediaType;

        // Checked after the superclass constructor, so a null url is reported first.
        if (this.content == null) {
            Preconditions.throwIllegalArgument("the content can not be null !");
        }

        if (this.mediaType == null) {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }
    }

    @Override
    protected RequestBody createBody() {
        // OkHttp encodes the String with the media type's charset, or with UTF-8 if the type names
        // none.
        return RequestBody.create(mediaType, content);
    }

    @Override
    protected Request createRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
