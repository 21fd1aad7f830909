package com.elnorex.ad.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP GET.
 */
public class HttpUtil {

    /**
     * Returns the body of a GET of url. Non-ASCII characters in the url (e.g. a city name) are
     * sent percent-encoded as UTF-8; what is already encoded stays as it is.
     */
    public static String getHttp(String url) throws IOException {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int codePoint = url.codePointAt(i);
            if (codePoint < 0x80 && codePoint > ' ') {
                encoded.append((char) codePoint);
            } else {
                for (byte b : new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8)) {
                    encoded.append(String.format("%%%02X", b & 0xFF));
                }
            }
            i += Character.charCount(codePoint);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(encoded.toString()).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
