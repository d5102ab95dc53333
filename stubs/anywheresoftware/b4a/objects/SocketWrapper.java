// Replacement of B4A's Socket (SocketWrapper): a java.net.Socket client connected on a background thread.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketWrapper extends AbsObjectWrapper<Socket> {
    private String prefix;

    /** Only declared by the app (never used): B4A's ServerSocket. */
    public static class ServerSocketWrapper {
    }

    public void Initialize(String eventName) {
        Close();
        prefix = eventName;
        setObject(new Socket());
    }

    /** Connects in the background, then raises "prefix_Connected"(Boolean successful) on ba (the failure is ba's LastException). */
    public void Connect(final BA ba, final String host, final int port, final int timeoutMs) {
        final Socket socket = getObject();
        new Thread(() -> {
            boolean ok = false;
            try {
                socket.connect(new InetSocketAddress(host, port), timeoutMs);
                ok = true;
            } catch (IOException | RuntimeException e) {
                BA.handler.post(() -> ba.setLastException(e));
            }
            ba.raiseEventFromDifferentThread(this, null, 0, prefix + "_Connected", false, new Object[] {ok});
        }, "socket-connect").start();
    }

    public InputStream getInputStream() throws IOException {
        return getObject().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return getObject().getOutputStream();
    }

    /** Closes the socket (does nothing if there is none). */
    public void Close() {
        Socket socket = getObjectOrNull();
        if (socket == null)
            return;
        setObject(null);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
