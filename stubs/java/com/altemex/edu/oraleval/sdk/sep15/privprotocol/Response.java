// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// a private-protocol response: an 8-byte head (body length, code) and a UTF-8 JSON body
// {"result": ..., "url": ..., "resultUrl": ...}.
package com.altemex.edu.oraleval.sdk.sep15.privprotocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Response {
    public int bodyLength;
    public int code;
    public String result;
    public boolean complete;
    private String url;
    private String resultUrl;

    public void parseHead(byte[] head) {
        ByteBuffer bb = ByteBuffer.wrap(head);
        bodyLength = bb.getInt();
        code = bb.getInt();
    }

    public void parseBody(byte[] body) throws JSONException {
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        result = json.optString("result", null);
        url = parseUrl(json.optString("url", null));
        resultUrl = parseUrl(json.optString("resultUrl", null));
        complete = true;
    }

    public String getUrl() {
        return url;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    /** A protocol-relative url ("//host/path") gets http:; anything else is kept. */
    public static String parseUrl(String url) {
        if (url == null || url.isEmpty()) return url;
        return url.startsWith("//") ? "http:" + url : url;
    }
}
