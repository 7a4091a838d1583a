/*
 * Tests that typing a station's initials followed by "." fills a list of matching stations, and
 * that choosing one writes it into the field. type() sets the text, calls itemStateChanged by hand
 * as an edit would, then polls until resultList is current. choose() sends SELECT_COMMAND to that
 * list.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J3: a station's initials and "." list the stations with those initials. */
public class InitialsTest {

    static List type(TextField field, String text) {
        field.setString(text);
        Phone.togo.itemStateChanged(field);
        // This waits at most 200 sleeps; if the list never shows, the cast below gets whatever
        // screen is current.
        for (int i = 0; i < 200 && Phone.current() != Phone.togo.resultList; i++)
            Phone.sleep();
        return (List) Phone.current();
    }

    static void choose(List stations) {
        Phone.togo.commandAction(List.SELECT_COMMAND, stations);
    }

    @Test
    public void initialsFillTheStationFields() {
        Togo togo = Phone.startToMenu();
        Phone.menu(0);
        Phone.shows("站站查询");
        List stations = type(togo.fromField, "bj.");
        assertEquals(1, stations.size());
        assertEquals("北京", stations.getString(0));
        choose(stations);
        Phone.shows(togo.stationForm);
        assertEquals("北京", togo.fromField.getString());
        Phone.menu(2);
        Phone.shows("车站查询");
        // Upper-case initials also work, here in the query field of the 车站查询 form.
        choose(type(togo.queryField, "SJZ."));
        Phone.shows(togo.trainForm);
        assertEquals("石家庄", togo.queryField.getString());
    }

    @Test
    public void lastInitialsAreFoundAndUnknownOnesAlerted() {
        Togo togo = Phone.startToMenu();
        Phone.menu(0);
        Phone.shows("站站查询");
        List stations = type(togo.toField, "zz."); // the last record of zm.txt
        assertEquals("郑州", stations.getString(0));
        choose(stations);
        Phone.shows(togo.stationForm);
        assertEquals("郑州", togo.toField.getString());
        // Unknown initials give an alert and leave the field holding the initials without the dot.
        togo.fromField.setString("qq.");
        togo.itemStateChanged(togo.fromField);
        assertEquals(":对不起，没有此索引。", Phone.alert());
        assertEquals("qq", togo.fromField.getString());
    }
}
