/*
 * Blocking HTTP GET helpers: one returns a body as text, the other a decoded bitmap. Neither
 * caches, and both turn failures into null.
 */
package com.galsaza.action.albumart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {
    /**
     * Uses 15-second connect and read timeouts. A failure before connecting returns null at once.
     * Only a 200 body is read, and buffer.toString decodes it with the platform charset.
     */
    public static String fetchString(String u) {
        HttpURLConnection c;
        try {
            URL url = new URL(u);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.connect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream is = new BufferedInputStream(c.getInputStream());
                byte[] buf = new byte[256];
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                while (true) {
                    int i = is.read(buf);
                    if (i > -1) {
                        buffer.write(buf, 0, i);
                    } else {
                        is.close();
                        return buffer.toString();
                    }
                }
            }
        } catch (Exception e) {
            // Read failures fall through to a null result.
        } finally {
            try {
                c.disconnect();
            } catch (Exception e) {
            }
        }
        // Reached for non-200 responses and read errors, after the connection has been closed.
        return null;
    }

    /**
     * Uses 10-second connect and 15-second socket timeouts. Non-200 gives null, the image is
     * decoded at full size, and any Throwable, including out-of-memory, gives null. The connection
     * manager shuts down after the decode, because the return value is computed before finally
     * runs.
     */
    public static Bitmap fetchBitmap(String url) {
        if (url == null) {
            return null;
        }
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", Integer.valueOf(10000));
            client.getParams().setParameter("http.socket.timeout", Integer.valueOf(15000));
            HttpResponse httpResponse = client.execute(new HttpGet(url));
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            return BitmapFactory.decodeStream(httpEntity.getContent(), null, options);
        } catch (Throwable th) {
            return null;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
