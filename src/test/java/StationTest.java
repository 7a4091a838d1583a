/*
 * Checks 车站查询, which lists a station's trains one per entry as number, arrival, departure and
 * kind, each ending in a form feed. DOWN and FIRE open the second train's stops, and back returns
 * to the list. A station not in the data is alerted.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** J6 车站查询. */
public class StationTest {

    @Test
    public void stationListsItsTrainsAndOpensTheirStops() {
        Phone.startToMenu();
        Phone.search(2, "天津");
        String[] trains = Phone.results("天津 共(5)");
        // The count in the title, 5, matches the number of entries returned.
        assertEquals("K7A\n14:50\n14:55\n快速\n\f", trains[0]);
        assertEquals("D21\n07:50\n07:52\n动车\n\f", trains[3]);
        ResultListScreen list = (ResultListScreen) Phone.current();
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals("1,上海,19:00,19:00,0,", Phone.results("K7B次")[0]);
        ResultListScreen stops = (ResultListScreen) Phone.current();
        stops.commandAction(stops.backCommand, stops);
        Phone.shows(list);
    }

    @Test
    public void unknownStationIsAlerted() {
        Phone.startToMenu();
        Phone.search(2, "广州");
        assertEquals("提醒:对不起,没有您查询的车站名。", Phone.alert());
    }
}
