/*
 * Checks menu item 3, the online update, against the local HTTP server from UpdateServer, which
 * serves verinfo.txt from a temporary folder. serve() starts that server and sets the JVM proxy
 * properties before launching Togo, and stop() shuts it after each test. Depending on the served
 * text, the MIDlet offers a newer jar, reports that no update is needed, or alerts a connection
 * failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** J7 在线升级, against the update stand-in. */
public class UpdateTest {
    HttpServer server;

    /** Serves verinfo.txt holding this version, and launches Togo to its main menu. */
    Togo serve(String version) throws Exception {
        File folder = Files.createTempDirectory("update").toFile();
        Files.write(new File(folder, "verinfo.txt").toPath(), version.getBytes("US-ASCII"));
        server = UpdateServer.serve(folder);
        return Phone.startToMenu();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void newerVersionOffersItsJar() throws Exception {
        Togo togo = serve("V4.320100101\r\n"); // the line break is not part of the version
        Phone.menu(3);
        assertEquals("提醒:可以升级,下载？\r\n最新:V4.320100101\r\n当前:V4.220090805", Phone.alert());
        // Cancel on the offer returns to the menu; the offer is then shown again so that OK can be
        // tried.
        Phone.command(togo.cancelCommand);
        Phone.shows(togo.mainMenu);
        Phone.menu(3);
        Phone.alert();
        Phone.command(togo.okCommand);
        assertTrue(Phone.ended());
        // OK ends the MIDlet and asks the host to open a jar address built from the version's
        // digits.
        assertTrue(Phone.request().endsWith(" http://java.timetable.example/Update/Togo432100101.jar"));
    }

    @Test
    public void sameVersionNeedsNoUpdate() throws Exception {
        serve("V4.220090805");
        Phone.menu(3);
        assertEquals("提醒:不 需 要 升 级!", Phone.alert());
    }

    @Test
    public void versionTextCutShortIsAlerted() throws Exception {
        // Text too short to hold a version gets the same alert as a server that cannot be reached.
        serve("V4");
        Phone.menu(3);
        assertEquals("连接失败:由于网络原因导致连接失败.", Phone.alert());
    }

    @Test
    public void unreachableServerIsAlerted() throws Exception {
        serve("V4.320100101");
        server.stop(0);
        Phone.menu(3);
        assertEquals("连接失败:由于网络原因导致连接失败.", Phone.alert());
    }
}
