/*
 * Stand-in for the phone's cell-broadcast network: the handler MicroEmulator's Connector loads for
 * "cbs:" URLs (it looks up org.microemu.cldc.<scheme>.Connection). A MessageConnection opened on
 * "cbs://:<port>" receives the area texts listed in the system property "standin.cbs.texts"
 * (separated by ';'), as TextMessages: the first 2 s after a listener is set, then one every
 * "standin.cbs.interval" seconds (default 20), round and round. Cell broadcast is receive-only.
 */
package org.microemu.cldc.cbs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.LinkedList;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public static final String TEXTS_PROPERTY = "standin.cbs.texts";
    public static final String INTERVAL_PROPERTY = "standin.cbs.interval";

    private String address;
    private final LinkedList<Message> inbox = new LinkedList<>();
    private MessageListener listener;
    private Thread broadcaster;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("cbs://:")) {
            throw new IllegalArgumentException("not a cell broadcast address: " + name);
        }
        address = name;
        return this;
    }

    public synchronized void setMessageListener(MessageListener l) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        listener = l;
        if (l != null && broadcaster == null) {
            broadcaster = new Thread(this::broadcast, "standin cell broadcast " + address);
            broadcaster.setDaemon(true);
            broadcaster.start();
        } else if (l == null && broadcaster != null) {
            broadcaster.interrupt();
            broadcaster = null;
        }
    }

    /** Blocks until a broadcast text has arrived. */
    public synchronized Message receive() throws IOException, InterruptedIOException {
        // Texts are queued only while a listener is set, so with none this waits until close,
        // whereas a JSR-120 receive gets messages without any listener.
        while (inbox.isEmpty()) {
            if (closed) {
                // A close during the wait ends here as a plain IOException, whereas JSR-120
                // specifies InterruptedIOException for a close during receive.
                throw new IOException("connection closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException("receive interrupted");
            }
        }
        return inbox.removeFirst();
    }

    public synchronized void close() throws IOException {
        closed = true;
        listener = null;
        if (broadcaster != null) {
            broadcaster.interrupt();
            broadcaster = null;
        }
        inbox.clear();
        notifyAll();
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("cell broadcast carries text only");
        }
        return new Text(to, "");
    }

    public int numberOfSegments(Message msg) {
        return 1;
    }

    public void send(Message msg) throws IOException {
        throw new IOException("cell broadcast is receive-only");
    }

    private void broadcast() {
        String[] texts = System.getProperty(TEXTS_PROPERTY, "").split(";");
        long interval = 1000L * Long.getLong(INTERVAL_PROPERTY, 20);
        long wait = 2000;
        for (int i = 0; ; i++) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return;
            }
            wait = interval;
            String text = texts[i % texts.length].trim();
            if (text.isEmpty()) {
                continue;
            }
            MessageListener l;
            synchronized (this) {
                if (broadcaster != Thread.currentThread()) {
                    return;
                }
                inbox.addLast(new Text(address, text));
                notifyAll();
                l = listener;
            }
            l.notifyIncomingMessage(this);
        }
    }

    /** A received broadcast text. */
    static final class Text implements TextMessage {
        private String address;
        private String payload;
        private final Date timestamp = new Date();

        Text(String address, String payload) {
            this.address = address;
            this.payload = payload;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }
}
