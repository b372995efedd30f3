package com.taobao.idlefish.fishbus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The bus between processes, over loopback sockets only. A process other than the main one listens
 * on a loopback port and announces its address, with a random secret in it, to the main process,
 * which connects to it and sends the secret first; a peer that does not is closed before anything
 * of it is read as an object. That connection then carries the calls of the other process
 * (register, unregister, send) to the main process and the packages of the main process to the
 * other one's receivers.
 */
class SocketWorker {
    static class CallException extends Exception {
        CallException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    private final FishBus bus;
    private ServerSocket server;
    private String secret;
    /**
     * In another process: the connection the main process opened to it.
     */
    private Session mainSession;
    /**
     * In the main process: the connection to each other process, by address.
     */
    private final Map<String, Session> sessions = new HashMap<>();

    SocketWorker(FishBus bus) {
        this.bus = bus;
    }

    /**
     * Starts listening if not yet, and tells the main process where.
     */
    void connect() {
        bus.listenSocketConnectFailed(getAddress());
    }

    synchronized String getAddress() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
                secret = UUID.randomUUID().toString();
            } catch (IOException e) {
                Tools.exception("listen failed", e);
                return null;
            }
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, "FishBus-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return secret + "@127.0.0.1:" + server.getLocalPort();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                if (!secret.equals(readSecret(socket))) {
                    socket.close();
                    continue;
                }
                Session session = new Session(socket);
                synchronized (this) {
                    mainSession = session;
                }
                session.start();
                bus.syncReceivers();
            } catch (IOException e) {
                Tools.warn("accept stopped: " + e);
                return;
            }
        }
    }

    private static String readSecret(Socket socket) {
        try {
            return new DataInputStream(socket.getInputStream()).readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * In the main process: connects to another process at its announced address.
     */
    void updateAddress(String addr) {
        try {
            session(addr);
        } catch (IOException e) {
            bus.sendSocketConnectFailed(addr);
        }
    }

    private synchronized Session session(String addr) throws IOException {
        Session session = sessions.get(addr);
        if (session == null || session.closed) {
            int colon = addr.lastIndexOf(':');
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(addr.substring(colon + 1)));
            new DataOutputStream(socket.getOutputStream()).writeUTF(addr.substring(0, addr.indexOf('@')));
            session = new Session(socket);
            sessions.put(addr, session);
            session.start();
        }
        return session;
    }

    void registerReceiver(String id, int pid, ArrayList<String> filters, int priority) throws CallException {
        callMain(new Object[]{"register", id, pid, priority, filters});
    }

    void unregisterReceiver(String id) throws CallException {
        callMain(new Object[]{"unregister", id});
    }

    void send(FishDataPkg pkg) throws CallException {
        callMain(new Object[]{"send", pkg});
    }

    private void callMain(Object[] call) throws CallException {
        Session session;
        synchronized (this) {
            session = mainSession;
        }
        if (session == null || session.closed) {
            throw new CallException("no connection to the main process", null);
        }
        try {
            session.write(call);
        } catch (IOException e) {
            throw new CallException("call failed", e);
        }
    }

    /**
     * In the main process: hands a package to a receiver of the process at addr.
     */
    void deliver(String addr, String receiverId, FishDataPkg pkg) {
        if (addr == null || !pkg.isSendSerializable()) {
            return;
        }
        try {
            session(addr).write(new Object[]{"deliver", receiverId, pkg});
        } catch (IOException e) {
            bus.sendSocketConnectFailed(addr);
        }
    }

    @SuppressWarnings("unchecked")
    private void handle(Object[] call) {
        String cmd = (String) call[0];
        if ("register".equals(cmd)) {
            FishBus.registerIPCReceiver((String) call[1], (Integer) call[2], (Integer) call[3], (ArrayList<String>) call[4]);
        } else if ("unregister".equals(cmd)) {
            FishBus.unregisterIPCReceiver((String) call[1]);
        } else if ("send".equals(cmd)) {
            bus.dispatchPkg((FishDataPkg) call[1]);
        } else if ("deliver".equals(cmd)) {
            BusReceiver receiver = bus.getReceiver((String) call[1]);
            if (receiver != null) {
                receiver.deliver((FishDataPkg) call[2]);
            }
        }
    }

    private class Session extends Thread {
        private final Socket socket;
        private final ObjectOutputStream out;
        volatile boolean closed;

        Session(Socket socket) throws IOException {
            super("FishBus-session");
            setDaemon(true);
            this.socket = socket;
            this.out = new ObjectOutputStream(socket.getOutputStream());
            this.out.flush();
        }

        synchronized void write(Object[] call) throws IOException {
            out.writeObject(call);
            out.flush();
        }

        @Override
        public void run() {
            try {
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                while (true) {
                    handle((Object[]) in.readObject());
                }
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                closed = true;
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
