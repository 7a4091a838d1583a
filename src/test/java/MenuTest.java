/*
 * Drives main menu items 4 and 5 and the exit command of a started Togo through Phone. Item 4's
 * list goes back to the menu, or on OK ends the MIDlet after asking the host to open an address.
 * Item 5 shows an info canvas whose private fields are read by reflection through field().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MenuTest {

    @Test
    public void featuredListGoesBackOrOpensDownloadAddress() {
        Togo togo = Phone.startToMenu();
        Phone.menu(4);
        List featured = (List) Phone.shows("精彩推荐");
        assertEquals(1, featured.size());
        togo.commandAction(togo.backCommand, featured);
        Phone.shows("列车时刻表");
        Phone.menu(4);
        togo.commandAction(togo.okCommand, Phone.shows("精彩推荐"));
        assertTrue(Phone.ended());
        assertTrue(Phone.request().endsWith("http://down2.ucweb.com/download.asp?f=PARTNER_ID"));
    }

    @Test
    public void softwareInfoShowsVersionsAndScrolls() throws Exception {
        Togo togo = Phone.startToMenu();
        Phone.menu(5);
        // The info screen can arrive later, so the loop waits up to 100 sleeps for any Canvas.
        for (int i = 0; i < 100 && !(Phone.current() instanceof Canvas); i++)
            Phone.sleep();
        Canvas info = (Canvas) Phone.current();
        Phone.key(Canvas.DOWN, 60); // a screen too short for the text
        assertEquals("软件:V4.2,数据:20090805\n", field(info, "versionText"));
        // A negative scrollY means the text moved up after DOWN, and UP returns it to exactly 0.
        assertTrue((Integer) field(info, "scrollY") < 0);
        Phone.key(Canvas.UP, 60);
        assertEquals(0, field(info, "scrollY"));
        togo.commandAction(togo.backCommand, info);
        Phone.shows("列车时刻表");
    }

    @Test
    public void exitEndsTheMidlet() {
        Togo togo = Phone.startToMenu();
        togo.commandAction(togo.exitCommand, togo.mainMenu);
        assertTrue(Phone.ended());
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
