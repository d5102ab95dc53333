// Stand-in of the power plug on TCP port 9999 (the device tpl_echange talks to), for runs and tests on this machine.
//
// Listens on loopback. Each request and each reply is framed as a 4-byte big-endian length followed by the JSON text
// encrypted with the autokey XOR of tpl_echange's decoder (key = 171; cipher = plain ^ key; key = cipher). Requests:
// {"system":{"get_sysinfo":{}}} and {"system":{"set_relay_state":{"state":0|1}}}; each reply is one write holding
// "relay_state" and "err_code":0, or "err_code":-1 when refused (replyOk false, or an unknown request).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlugServer {
    private static final Pattern SET_RELAY = Pattern.compile("\"set_relay_state\"\\s*:\\s*\\{\\s*\"state\"\\s*:\\s*([01])");
    private static final Pattern GET_INFO = Pattern.compile("\"get_sysinfo\"\\s*:");

    /** Relay state: 1 on, 0 off. */
    public volatile int relayState;
    /** False: requests are refused (replies carry "err_code":-1 and the relay does not change). */
    public volatile boolean replyOk = !"false".equals(System.getProperty("plug.replyOk"));
    /** Every decoded request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    private PlugServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port, see getPort()). */
    public static PlugServer start(int port) {
        try {
            PlugServer s = new PlugServer(port);
            Thread t = new Thread(s::acceptLoop, "plug-standin");
            t.setDaemon(true);
            t.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops listening and drops the open connections (their peers see the end of the stream). */
    public void stop() {
        closeQuietly(server);
        synchronized (clients) {
            for (Socket c : clients)
                closeQuietly(c);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // stopping anyway
        }
    }

    public static void main(String[] args) throws InterruptedException {
        PlugServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9999);
        System.out.println("Power plug stand-in on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    /** Autokey XOR encryption: key 171, each cipher byte is the key of the next one. */
    public static byte[] encrypt(String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(4 + plain.length).putInt(plain.length);
        int key = 171;
        for (byte p : plain) {
            key = (p ^ key) & 0xff;
            out.put((byte) key);
        }
        return out.array();
    }

    /** Decrypts a body (without its 4-byte length). */
    public static String decrypt(byte[] body) {
        byte[] plain = new byte[body.length];
        int key = 171;
        for (int i = 0; i < body.length; i++) {
            plain[i] = (byte) (body[i] ^ key);
            key = body[i] & 0xff;
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "plug-standin-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket c) {
        try (Socket socket = c) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > 65536)
                    return; // not this framing: drop the connection
                byte[] body = new byte[length];
                in.readFully(body);
                String request = decrypt(body);
                requests.add(request);
                out.write(encrypt(answer(request)));
                out.flush();
            }
        } catch (IOException e) {
            // peer gone
        } finally {
            clients.remove(c);
        }
    }

    private synchronized String answer(String request) {
        Matcher set = SET_RELAY.matcher(request);
        String command;
        if (set.find()) {
            command = "set_relay_state";
            if (replyOk)
                relayState = Integer.parseInt(set.group(1));
        } else if (GET_INFO.matcher(request).find()) {
            command = "get_sysinfo";
        } else {
            return "{\"err_code\":-1,\"err_msg\":\"module not support\"}";
        }
        String status = replyOk ? "\"err_code\":0" : "\"err_code\":-1,\"err_msg\":\"refused\"";
        return "{\"system\":{\"" + command + "\":{\"relay_state\":" + relayState + "," + status + "}}}";
    }
}
