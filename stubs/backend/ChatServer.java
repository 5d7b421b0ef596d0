/*
 * Part of the backend stand-in written for this project: the TCP side of the chat protocol.
 * Frames are a 4-byte big-endian length and a body; a body is an int command code and its
 * fields, written and read with the app's own InStream/OutStream and Method helpers.
 */
package backend;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.quarelor.ldbook.web.InStream;
import cn.com.quarelor.ldbook.web.OutStream;

/**
 * Runs a loopback TCP server: after start, an accept thread wraps each connection in a Session and
 * gives it a daemon reader thread, which reads length-prefixed frames, appends each command code
 * to received and passes the remaining fields to the handler registered with on for that code, but
 * only when the session has a uid or ImApi.isLogin accepts the code. Session.send frames a code
 * and its arguments through write, locking the output stream so concurrent senders don't
 * interleave; a failed write closes the session. When a reader ends, its session is closed and
 * reported to ImApi.loggedOut.
 */
public class ChatServer {

    /** Reads one request's fields from {@code in} and answers through the session. */
    public interface Handler {
        void handle(Session session, OutStream in) throws IOException;
    }

    /** One client connection. */
    public class Session {
        private final Socket socket;
        private final DataOutputStream out;
        public volatile String uid;
        public volatile Object terminal;
        public volatile String deviceId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /** Sends the callback {@code code} with its arguments in the callback's order. */
        public void send(int code, Object... args) {
            InStream body = new InStream();
            body.Write(code);
            for (Object arg : args) {
                write(body, arg);
            }
            byte[] bytes = body.GetByteStream();
            try {
                synchronized (out) {
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        public boolean isLoggedIn() {
            return uid != null;
        }

        public void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final Backend backend;
    private final ServerSocket server;
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    /** Every command code received, in order: what a client has asked for. */
    public final List<Integer> received = new CopyOnWriteArrayList<Integer>();
    private volatile boolean running;

    ChatServer(Backend backend, int port) throws IOException {
        this.backend = backend;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    public void on(int code, Handler handler) {
        handlers.put(code, handler);
    }

    void start() {
        running = true;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Session session = new Session(server.accept());
                        sessions.add(session);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(session);
                            }
                        }, "backend-chat-session");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "backend-chat-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    private void serve(Session session) {
        try {
            DataInputStream in = new DataInputStream(session.socket.getInputStream());
            while (true) {
                int length = in.readInt();
                byte[] body = new byte[length];
                in.readFully(body);
                OutStream fields = new OutStream(body);
                int code = fields.ReadInt();
                received.add(code);
                Handler handler = handlers.get(code);
                if (handler != null && (session.isLoggedIn() || ImApi.isLogin(code))) {
                    handler.handle(session, fields);
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            // a broken connection or a malformed body ends the session
        } finally {
            session.close();
            ImApi.loggedOut(backend, session);
        }
    }

    /** The logged-in sessions of a user. */
    public List<Session> sessionsOf(String uid) {
        List<Session> result = new ArrayList<Session>();
        for (Session session : sessions) {
            if (uid.equals(session.uid)) {
                result.add(session);
            }
        }
        return result;
    }

    public List<Session> loggedIn() {
        List<Session> result = new ArrayList<Session>();
        for (Session session : sessions) {
            if (session.isLoggedIn()) {
                result.add(session);
            }
        }
        return result;
    }

    /** Sends a callback to every session of a user. */
    public void sendTo(String uid, int code, Object... args) {
        for (Session session : sessionsOf(uid)) {
            session.send(code, args);
        }
    }

    /** Writes one argument: plain values directly, the protocol's types through Method.X_Write. */
    static void write(InStream body, Object arg) {
        if (arg instanceof String) {
            body.Write((String) arg);
        } else if (arg instanceof Integer) {
            body.Write((Integer) arg);
        } else if (arg instanceof Long) {
            body.Write((Long) arg);
        } else if (arg instanceof Boolean) {
            body.Write((Boolean) arg);
        } else {
            String name = arg.getClass().getSimpleName();
            try {
                for (Method method : cn.com.quarelor.ldbook.web.Method.class.getMethods()) {
                    if (method.getName().equals(name + "_Write")) {
                        method.invoke(null, body, arg);
                        return;
                    }
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("can't write " + name, e);
            }
            throw new IllegalArgumentException("no writer for " + name);
        }
    }
}
