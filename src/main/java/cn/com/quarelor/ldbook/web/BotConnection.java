/*
 * Keeps at most one live Session. connect installs a new Session under lock, shuts the old one
 * down outside the lock, and runs the new one on a daemon thread; sendMessage writes on the
 * caller's thread through the current session's write lock. A session's run handles connecting,
 * logging in and reading, and passes any error it did not cause itself by closing to fail, which
 * notifies the listener and later calls reConnect. The generation counter, read and changed under
 * lock, is how a pending reconnect learns that a later connect or close has superseded it.
 */
package cn.com.quarelor.ldbook.web;

import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.push.AbstractCallBackServer;
import cn.com.quarelor.ldbook.push.SocketListener;
import cn.com.quarelor.ldbook.tools.Logger;

/**
 * The IM socket. A frame is a 4-byte big-endian length followed by that many body bytes; a body
 * is what SendRequest builds (requests) or what AbstractCallBackServer decodes (callbacks).
 * connect() opens the socket on its own thread, sends the login request first, then reads
 * frames on that thread and hands each body to the callback server. When the socket fails
 * without close() having been called, the listener's disConnectIM() runs and, after a pause,
 * its reConnect().
 */
public class BotConnection {

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    /**
     * 16 MiB, that is 16,777,216 bytes; readFrames treats any announced length above this, or
     * below 4, as a broken stream.
     */
    private static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;
    private static final long RECONNECT_DELAY_MS = 5 * 1000;

    private final Object lock = new Object();
    private Session session;
    /**
     * Changed by every connect() and by every close() that is not part of a failure's own
     * clean-up, so a pending reconnect can tell that it has been overtaken.
     */
    private int generation;

    public BotConnection() {
    }

    public void connect(String host, SocketListener listener, AbstractCallBackServer server,
                        boolean autoLogin) {
        Session old;
        Session next;
        synchronized (lock) {
            // Bumped before the Session is built, so the new session carries the new number and
            // any older session's pending reconnect sees a mismatch.
            generation++;
            old = session;
            next = new Session(generation, host, listener, server, autoLogin);
            session = next;
        }
        if (old != null) {
            // Done outside lock. The old session's thread then sees closed and exits without
            // calling fail.
            old.shutdown();
        }
        Thread thread = new Thread(next, "BotConnection-" + next.generation);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Frames and writes one request body. Bodies sent while no socket is open (before connect,
     * while connecting, after close) are dropped.
     */
    public void sendMessage(byte[] body) {
        if (body == null || body.length == 0) {
            return;
        }
        Session current;
        synchronized (lock) {
            current = session;
        }
        if (current == null || !current.send(body)) {
            Logger.w("== BotConnection : not connected, request dropped ==");
        }
    }

    public void sendRawLine(byte[] body) {
        sendMessage(body);
    }

    public void close() {
        Session current;
        synchronized (lock) {
            current = session;
            session = null;
            // A close made while the current session is failing leaves generation alone, so the
            // reconnect that fail is waiting to make still happens. Any other close bumps it and
            // cancels that reconnect.
            if (current == null || !current.failing) {
                generation++;
            }
        }
        if (current != null) {
            current.shutdown();
        }
    }

    private static String deviceId() {
        String id = null;
        try {
            id = Settings.Secure.getString(MyApp.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.w("== BotConnection : no device id : " + e.getMessage());
        }
        return id == null ? "" : id;
    }

    private final class Session implements Runnable {
        final int generation;
        final String host;
        final SocketListener listener;
        final AbstractCallBackServer server;
        final boolean autoLogin;

        /**
         * Orders socket publication, the login write and every send against shutdown, so no frame
         * is written after out has been cleared.
         */
        private final Object writeLock = new Object();
        private volatile Socket socket;
        private OutputStream out;
        volatile boolean closed;
        /**
         * Set by fail under lock and read by close to decide whether to bump generation.
         */
        volatile boolean failing;

        Session(int generation, String host, SocketListener listener,
                AbstractCallBackServer server, boolean autoLogin) {
            this.generation = generation;
            this.host = host;
            this.listener = listener;
            this.server = server;
            this.autoLogin = autoLogin;
        }

        @Override
        public void run() {
            try {
                int port = MyApp.getInstance().getSocketPort();
                if (TextUtils.isEmpty(host) || port <= 0) {
                    throw new IOException("no socket address " + host + ":" + port);
                }
                Socket s = new Socket();
                // Checking closed under writeLock before publishing the socket means a racing
                // shutdown either finds this socket to close or has already set closed.
                synchronized (writeLock) {
                    if (closed) {
                        return;
                    }
                    socket = s;
                }
                // Blocks for up to 15 seconds. A shutdown meanwhile closes the socket, and the
                // resulting exception is ignored because closed is set.
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                s.setTcpNoDelay(true);
                s.setKeepAlive(true);
                OutputStream stream = new BufferedOutputStream(s.getOutputStream());
                byte[] login = SendRequest.UserLogin3(MyApp.getInstance().getAccount().getUserid(),
                        Method.TerminalType.TerminalType_Android, deviceId(), new Method.IntList(),
                        autoLogin);
                // out is published only after the login frame is written, so send returns false
                // until the login has gone out and no request can precede it.
                synchronized (writeLock) {
                    if (closed) {
                        return;
                    }
                    writeFrame(stream, login);
                    out = stream;
                }
                Logger.w("== BotConnection : connected to " + host + ":" + port + " ==");
                readFrames(new DataInputStream(new BufferedInputStream(s.getInputStream())));
            } catch (Exception e) {
                // A failure after shutdown is the expected result of closing the socket and is not
                // reported.
                if (!closed) {
                    fail(e);
                }
            } finally {
                // Runs only after fail returns, so the socket of a failed session stays open
                // through the reconnect pause.
                shutdown();
            }
        }

        private void readFrames(DataInputStream in) throws IOException {
            while (!closed) {
                int length = in.readInt();
                // A header of 0 or of 0x7FFFFFFF throws here, and the catch in run hands the error
                // to fail.
                if (length < 4 || length > MAX_FRAME_LENGTH) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                // A frame that finished arriving after shutdown is dropped rather than dispatched.
                if (closed) {
                    return;
                }
                // A RuntimeException from one callback is logged, and reading continues with the
                // next frame.
                try {
                    server.dispatch(body);
                } catch (RuntimeException e) {
                    Logger.e("== BotConnection : callback failed : " + e);
                }
            }
        }

        boolean send(byte[] body) {
            synchronized (writeLock) {
                if (closed || out == null) {
                    return false;
                }
                try {
                    // Holding writeLock keeps concurrent senders from interleaving their header
                    // and body bytes.
                    writeFrame(out, body);
                    return true;
                } catch (IOException e) {
                    Logger.e("== BotConnection : write failed : " + e.getMessage());
                    // The socket stays open so that the reading thread still hands on the frames
                    // the server sent before it closed (a kick, say); then it meets the end itself.
                    out = null;
                    return false;
                }
            }
        }

        /**
         * Writes the length high byte first, then the body, then flushes the buffered stream. For
         * example, a 300-byte body gets the header 00 00 01 2C.
         */
        private void writeFrame(OutputStream stream, byte[] body) throws IOException {
            int length = body.length;
            stream.write((length >>> 24) & 0xFF);
            stream.write((length >>> 16) & 0xFF);
            stream.write((length >>> 8) & 0xFF);
            stream.write(length & 0xFF);
            stream.write(body);
            stream.flush();
        }

        private void fail(Exception e) {
            Logger.e("== BotConnection : connection lost : " + e);
            synchronized (lock) {
                // Only the session still installed reports; one replaced by connect or cleared by
                // close returns quietly.
                if (session != this) {
                    return;
                }
                failing = true;
            }
            listener.disConnectIM();
            try {
                // The pause runs on this session's reading thread, and an interrupt abandons the
                // reconnect.
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException interrupted) {
                return;
            }
            synchronized (lock) {
                // Compares the outer counter with this session's own copy; any connect, or any
                // close made outside a failure, during the pause has changed it.
                if (BotConnection.this.generation != generation) {
                    return;
                }
            }
            listener.reConnect();
        }

        void shutdown() {
            closed = true;
            synchronized (writeLock) {
                out = null;
            }
            closeSocket();
        }

        private void closeSocket() {
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
