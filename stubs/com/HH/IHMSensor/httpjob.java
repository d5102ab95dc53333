// Replacement of the HttpUtils2 HttpJob class: HTTP requests on HttpURLConnection in a background thread; completion raises JobDone on the target module.
package com.HH.IHMSensor;

import android.util.Base64;
import android.util.Log;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class httpjob {
    /** Prefix of the app's server address that the setting ihmsensor.server / IHMSENSOR_SERVER redirects. */
    static final String SERVER_PREFIX = "https://server.example/SystemeHHDONE/Parameters/";

    public String _username = "";
    public String _password = "";
    public boolean _success;
    private BA ba;
    private String jobName;
    private Object target;
    /**
     * The whole body is held in memory rather than written to a temporary file as HttpJob does, so
     * _release only drops this array.
     */
    private byte[] response;

    public static class _multipartfiledata {
        public String Dir, FileName, KeyName, ContentType;

        public void Initialize() {
        }
    }

    public String _initialize(BA ba, String name, Object target) {
        this.ba = ba;
        this.jobName = name;
        this.target = target;
        return "";
    }

    /** GET url. */
    public void _download(String url) {
        start(url, null, null);
    }

    /** POST url as multipart/form-data: the name/value pairs (nameValues may be uninitialised), then each file. */
    public void _postmultipart(String url, Map nameValues, List files) {
        final java.util.Map<Object, Object> fields = nameValues == null ? null : nameValues.getObjectOrNull();
        final java.util.List<Object> parts = files == null ? null : files.getObjectOrNull();
        final String boundary = "----ihmsensor" + Long.toHexString(System.nanoTime());
        start(url, "multipart/form-data; boundary=" + boundary, new Body() {
            public byte[] build() throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (fields != null)
                    for (java.util.Map.Entry<Object, Object> e : fields.entrySet())
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"\r\n\r\n" + e.getValue() + "\r\n");
                if (parts != null)
                    for (Object o : parts) {
                        _multipartfiledata fd = (_multipartfiledata) o;
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fd.KeyName
                                + "\"; filename=\"" + fd.FileName + "\"\r\nContent-Type: " + fd.ContentType + "\r\n\r\n");
                        out.write(Files.readAllBytes(new java.io.File(fd.Dir, fd.FileName).toPath()));
                        write(out, "\r\n");
                    }
                write(out, "--" + boundary + "--\r\n");
                return out.toByteArray();
            }
        });
    }

    /** The response body as UTF-8 text. */
    public String _getstring() {
        return new String(response == null ? new byte[0] : response, StandardCharsets.UTF_8);
    }

    /** The response body as a stream. */
    public File.InputStreamWrapper _getinputstream() {
        return (File.InputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.InputStreamWrapper(),
                new ByteArrayInputStream(response == null ? new byte[0] : response));
    }

    public void _release() {
        response = null;
    }

    private interface Body {
        byte[] build() throws IOException;
    }

    private void start(final String url, final String contentType, final Body body) {
        final String user = _username == null ? "" : _username;
        final String password = _password == null ? "" : _password;
        _success = false;
        response = null;
        Thread t = new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                byte[] data = new byte[0];
                try {
                    byte[] payload = body == null ? null : body.build();
                    String address = encoded(serverUrl(url));
                    // Credentials are sent preemptively when there is a username; a 401 challenge is answered once more with them.
                    for (int attempt = 0; attempt < 2; attempt++) {
                        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                        c.setConnectTimeout(30000);
                        c.setReadTimeout(60000);
                        if (!user.isEmpty())
                            c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                                    (user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                        if (payload != null) {
                            c.setRequestMethod("POST");
                            c.setDoOutput(true);
                            c.setRequestProperty("Content-Type", contentType);
                            c.setFixedLengthStreamingMode(payload.length);
                            OutputStream out = c.getOutputStream();
                            out.write(payload);
                            out.close();
                        }
                        int code = c.getResponseCode();
                        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                        // Here an error body is what _getstring returns. HttpJob instead puts it
                        // into its ErrorMessage field, which this stub lacks, and exceptions below
                        // are only logged.
                        data = in == null ? new byte[0] : readAll(in);
                        c.disconnect();
                        ok = code / 100 == 2;
                        if (code != 401 || user.isEmpty())
                            break;
                    }
                } catch (Exception e) {
                    Log.w("B4A", "httpjob " + jobName + ": " + url + ": " + e);
                }
                finish(ok, data);
            }
        }, "httpjob");
        t.setDaemon(true);
        t.start();
    }

    private void finish(final boolean ok, final byte[] data) {
        BA.handler.post(new Runnable() {
            public void run() {
                _success = ok;
                response = data;
                targetBA().raiseEvent(httpjob.this, "JobDone", httpjob.this);
            }
        });
    }

    /** The target module's BA (its static processBA), or the BA given to _initialize. */
    private BA targetBA() {
        try {
            if (target instanceof Class) {
                java.lang.reflect.Field f = ((Class<?>) target).getDeclaredField("processBA");
                f.setAccessible(true);
                BA b = (BA) f.get(null);
                if (b != null)
                    return b;
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return ba;
    }

    /** The address to request: the server prefix is replaced by the ihmsensor.server / IHMSENSOR_SERVER setting. */
    static String serverUrl(String url) {
        String base = System.getProperty("ihmsensor.server");
        if (base == null || base.isEmpty())
            base = System.getenv("IHMSENSOR_SERVER");
        if (base == null || base.isEmpty() || !url.startsWith(SERVER_PREFIX))
            return url;
        return (base.endsWith("/") ? base : base + "/") + url.substring(SERVER_PREFIX.length());
    }

    /**
     * The address percent-encoded as the HTTP library the app was built against sends it: a space, a control, a
     * non-ASCII letter or another character that a URL can't hold becomes its UTF-8 bytes in %XX; the rest stays.
     */
    static String encoded(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
                sb.append('%').append(String.format("%02X", c));
            else
                sb.append((char) c);
        }
        return sb.toString();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
