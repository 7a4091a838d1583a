import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Runs Togo in MicroEmulator's headless mode and works it as a user would. */
public final class Phone {
    /** What the MIDlet asked the device to open (platformRequest), as the host reports it. */
    private static final Vector<String> requests = new Vector<String>();
    public static Togo togo;
    private static Alert lastAlert;
    private static String[] records = {};

    static {
        System.setProperty("java.awt.headless", "true");
        Message.addListener((level, title, text, e) -> {
            if (text.contains("handle the following URL"))
                requests.add(text);
        });
    }

    /** Launches Togo: the host starts it and it shows 温馨提示 once its stations are loaded. */
    public static Togo start() {
        Vector<String> args = new Vector<String>(Arrays.asList(records));
        args.addAll(Arrays.asList("--appclassloader", "system", "Togo"));
        Headless.main(args.toArray(new String[0]));
        for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == togo || !(MIDletBridge.getCurrentMIDlet() instanceof Togo)); i++)
            sleep();
        togo = (Togo) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && !togo.loaded; i++)
            sleep();
        return togo;
    }

    /** Keeps the record stores in files of a new home folder, so that they outlive a launch. */
    public static void keepRecords() throws IOException {
        System.setProperty("user.home", Files.createTempDirectory("togo").toString());
        records = new String[] {"--rms", "file"};
    }

    /** Launches Togo to the main menu, skipping the tip form where it is shown. */
    public static Togo startToMenu() {
        start();
        for (int i = 0; i < 200 && current() != togo.tipForm && current() != togo.mainMenu; i++)
            sleep();
        if (current() == togo.tipForm) // shown on the first launches only
            togo.commandAction(togo.skipCommand, togo.tipForm);
        shows("列车时刻表");
        return togo;
    }

    /** Chooses item n of the main menu. */
    public static void menu(int n) {
        togo.mainMenu.setSelectedIndex(n, true);
        togo.commandAction(List.SELECT_COMMAND, togo.mainMenu);
    }

    public static Displayable current() {
        return togo.display.getCurrent();
    }

    /** Waits for a screen of this title. */
    public static Displayable shows(String title) {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle()))
                return d;
            sleep();
        }
        fail("expected the screen " + title + ", shown: " + current() + " " + current().getTitle());
        return null;
    }

    /** Gives a command on the current screen, as its soft key would. */
    public static void command(Command c) {
        MIDletBridge.getMIDletAccess(togo).getDisplayAccess().commandAction(c, current());
    }

    /** Waits for this screen. */
    public static void shows(Displayable screen) {
        for (int i = 0; i < 200 && current() != screen; i++)
            sleep();
        assertSame(screen, current());
    }

    /** Waits for a new alert and returns its title and text. */
    public static String alert() {
        for (int i = 0; i < 200; i++) {
            if (current() instanceof Alert && current() != lastAlert) {
                lastAlert = (Alert) current();
                return lastAlert.getTitle() + ":" + lastAlert.getString();
            }
            sleep();
        }
        fail("expected an alert, shown: " + current());
        return null;
    }

    /** Opens 站站查询 and asks 查询->正向 for the trains from one station to another. */
    public static void query(String from, String to) {
        if (current() != togo.stationForm) {
            menu(0);
            shows("站站查询");
        }
        togo.fromField.setString(from);
        togo.toField.setString(to);
        togo.commandAction(togo.forwardCommand, togo.stationForm);
    }

    /** Opens 车次查询 (menu item 1) or 车站查询 (item 2), types the text and gives 查询. */
    public static void search(int item, String text) {
        menu(item);
        shows(item == 1 ? "车次查询" : "车站查询");
        togo.queryField.setString(text);
        togo.commandAction(togo.queryCommand, togo.trainForm);
    }

    /** Waits for a result screen of this title and returns its entries. */
    public static String[] results(String title) {
        List list = ((ResultListScreen) shows(title)).entries;
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = list.getString(i);
        return entries;
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, FIRE) on the current canvas, painted first. */
    public static void key(int gameAction) {
        key(gameAction, ((Canvas) current()).getHeight());
    }

    /** The same on a screen of this height. */
    public static void key(int gameAction, int screenHeight) {
        Canvas canvas = (Canvas) current();
        try {
            Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
            Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
            paint.setAccessible(true);
            keyPressed.setAccessible(true);
            paint.invoke(canvas, Image.createImage(canvas.getWidth(), screenHeight).getGraphics());
            keyPressed.invoke(canvas, canvas.getKeyCode(gameAction));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next address that the MIDlet asks the device to open. */
    public static String request() {
        for (int i = 0; i < 200 && requests.isEmpty(); i++)
            sleep();
        return requests.remove(0);
    }

    /** Whether the MIDlet has ended (the host is back at its launcher). */
    public static boolean ended() {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == togo; i++)
            sleep();
        return MIDletBridge.getCurrentMIDlet() != togo;
    }

    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
