/*
 * Sends one text message on its own thread and reports the outcome on the given Display. run opens
 * an SMS connection to the phone number after a +86 prefix and sends the text. It then shows a
 * success alert, or a warning alert if any step throws, and closes the connection in either case.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread {

    public SmsSender(String phone, String text, Display display) {
        this.phone = phone;
        this.text = text;
        this.display = display;
    }

    public final void run() {
        MessageConnection messageconnection = null;
        try {
            // phone is appended after the country prefix, so it must hold the number without it.
            messageconnection = (MessageConnection)Connector.open((new StringBuffer("sms://+86")).append(phone).toString());
            TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
            textmessage.setPayloadText(text);
            messageconnection.send(textmessage);
            Alert alert = new Alert("");
            alert.setString((new StringBuffer("已经成功发送至：")).append(phone).toString());
            alert.setType(AlertType.ALARM);
			// An Alert set alone returns to the previously current screen once dismissed.
			display.setCurrent(alert);
        }
        catch(Exception exception) {
            Alert alert1 = new Alert("");
            alert1.setString((new StringBuffer("未能发送至：")).append(phone).toString());
            alert1.setType(AlertType.WARNING);
			display.setCurrent(alert1);
        }
        finally {
            // 无论发送成败都关闭连接
            try {
                if (messageconnection != null)
                    messageconnection.close();
            }
            catch(Exception exception) {
            }
        }
    }

    public Display display;
    public String text;
    public String phone;
}
