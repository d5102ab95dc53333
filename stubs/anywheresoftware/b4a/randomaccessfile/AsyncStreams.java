// Replacement of B4A's AsyncStreams (non-prefix mode): reads and writes a stream pair on background threads, raising events on the main thread.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/** Events: prefix_NewData(byte[]) for each chunk read, prefix_Terminated at end of stream, prefix_Error on a failure. */
public class AsyncStreams {
    private static final byte[] END = new byte[0];
    private Session session;

    /** One Initialize..Close run: its streams, its write queue and its threads. */
    private final class Session {
        final BA ba;
        final String prefix;
        final InputStream in;
        final OutputStream out;
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        volatile boolean open = true;
        boolean ended;

        Session(BA ba, InputStream in, OutputStream out, String prefix) {
            this.ba = ba;
            this.in = in;
            this.out = out;
            this.prefix = prefix;
        }

        void read() {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    if (n > 0)
                        ba.raiseEventFromDifferentThread(AsyncStreams.this, null, 0, prefix + "_NewData", false,
                                new Object[] {Arrays.copyOf(buffer, n)});
                }
                end(null);
            } catch (IOException e) {
                end(e);
            }
        }

        void write() {
            try {
                for (byte[] data = queue.take(); data != END; data = queue.take()) {
                    out.write(data);
                    out.flush();
                }
            } catch (IOException e) {
                end(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            closeStreams();
        }

        /** Reports the end of the streams once (Terminated, or Error with e), unless we closed them ourselves. */
        synchronized void end(IOException e) {
            if (!open || ended)
                return;
            ended = true;
            if (e != null)
                BA.handler.post(() -> ba.setLastException(e));
            ba.raiseEventFromDifferentThread(AsyncStreams.this, null, 0, prefix + (e == null ? "_Terminated" : "_Error"),
                    false, new Object[0]);
        }

        void closeStreams() {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    public void Initialize(BA ba, InputStream in, OutputStream out, String prefix) {
        Close();
        final Session s = new Session(ba, in, out, prefix);
        session = s;
        if (in != null)
            new Thread(s::read, "asyncstreams-read").start();
        if (out != null)
            new Thread(s::write, "asyncstreams-write").start();
    }

    public boolean IsInitialized() {
        return session != null && session.open;
    }

    /** Queues data for the writer thread. */
    public void Write(byte[] data) {
        if (!IsInitialized() || session.out == null)
            throw new IllegalStateException("AsyncStreams is not open for writing.");
        session.queue.add(data.clone());
    }

    /** Stops the session: data already queued is written first, then both streams are closed. */
    public void Close() {
        Session s = session;
        if (s == null || !s.open)
            return;
        s.open = false;
        if (s.out != null)
            s.queue.add(END);
        else
            s.closeStreams();
    }
}
