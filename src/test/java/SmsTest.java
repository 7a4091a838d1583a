import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** J11: SmsSender sends through the device's SMS (the stand-in writes to an outbox file). */
public class SmsTest {

    @Test
    public void textGoesToTheNumberAndSuccessIsAlerted() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("sms.outbox", outbox.getPath());
        Togo togo = Phone.startToMenu();
        new SmsSender("13800138000", "K7A 北京 13:30", togo.display).start();
        assertEquals(":已经成功发送至：13800138000", Phone.alert());
        assertEquals("sms://+8613800138000\tK7A 北京 13:30\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
    }
}
