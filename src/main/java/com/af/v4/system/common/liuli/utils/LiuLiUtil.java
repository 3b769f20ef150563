/*
 * Asks the version service at system.liuli-url whether a newer release exists, sending the version
 * as JSON and returning the parsed JSON answer.
 */
package com.af.v4.system.common.liuli.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 流梨服务工具
 */
@Component
public class LiuLiUtil {

    private final HttpClient client = HttpClient.newHttpClient();

    @Value("${system.liuli-url}")
    private String url;

    /**
     * 向版本服务发送当前版本号，返回其应答：hasUpdate 是否有新版本，msg 提示信息
     */
    public JSONObject checkV4Version(String version) {
        // JSONObject.put drops a null version, so the service then receives an empty object.
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("version", version).toString()))
                .build();
        try {
            // A body that is not a JSON object raises JSONException.
            return new JSONObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before failing, so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
