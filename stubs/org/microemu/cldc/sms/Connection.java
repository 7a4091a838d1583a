// Stand-in for the phone's SMS service: MicroEmulator opens sms:// addresses through this class.
// Each message sent is delivered by appending its address and text as a line to the outbox file
// named by the system property sms.outbox, and printed.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, final String to) {
        return new TextMessage() {
            String text;
            String address = to;
            public String getPayloadText() { return text; }
            public void setPayloadText(String s) { text = s; }
            public String getAddress() { return address; }
            public void setAddress(String s) { address = s; }
            public Date getTimestamp() { return null; }
        };
    }

    public void send(Message message) throws IOException {
        String line = message.getAddress() + "\t" + ((TextMessage) message).getPayloadText();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox"), true), "UTF-8")) {
            out.write(line + "\n");
        }
        System.out.println("SMS sent: " + line);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("the SMS stand-in receives nothing");
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
