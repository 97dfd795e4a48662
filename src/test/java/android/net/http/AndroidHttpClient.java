package android.net.http;

/**
 * Lets the JVM verify Volley's branch for SDK below 9, which never runs; android-all lacks the
 * class.
 */
public abstract class AndroidHttpClient implements org.apache.http.client.HttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException();
    }
}
