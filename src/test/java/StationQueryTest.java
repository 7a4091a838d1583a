/*
 * Exercises 站站查询 end to end: result lists and their detail screens, the reverse command, fares,
 * and the alerts for bad input. Every test launches a new Togo and uses Phone.query to fill both
 * station fields and give the forward command. Result titles carry the count of trains found, and
 * each assertion waits on such a title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** J2 站站查询. */
public class StationQueryTest {

    /**
     * This runs once for the class, so all its tests share file-backed record stores in one
     * temporary home folder.
     */
    @BeforeClass
    public static void keepRecords() throws Exception {
        Phone.keepRecords();
    }

    @Test
    public void queryListsTrainsAndOpensTheirDetail() {
        Togo togo = Phone.startToMenu();
        Phone.query("北京", "天津");
        String[] trains = Phone.results("北京→天津(3)");
        assertTrue(trains[0].startsWith("车次：K7A\n等级：快速\n到[北京]时间：13:30\n发车时间：13:30\n到[天津]时间：14:50\n里程：137Km\n"));
        assertTrue(trains[1].startsWith("车次：D21\n"));
        assertTrue(trains[2].startsWith("车次：C201\n"));
        ResultListScreen list = (ResultListScreen) Phone.current();
        // DOWN then FIRE opens the second entry, D21, in a mode-1 DetailCanvas.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        DetailCanvas detail = (DetailCanvas) Phone.shows("详情如下");
        assertEquals(1, detail.mode);
        assertEquals("车次：D21", detail.lines[0]);
        assertEquals("软卧上: 软卧下:", detail.lines[10]);
        // Back from the detail returns to the list and back from the list returns to the station
        // form, as ResultListScreen.commandAction routes them.
        list.commandAction(list.backCommand, detail);
        Phone.shows(list);
        list.commandAction(list.backCommand, list);
        Phone.shows(togo.stationForm);
    }

    @Test
    public void reverseSwapsTheStationsAndALaterLaunchRemembersThem() {
        Togo togo = Phone.startToMenu();
        Phone.query("北京", "天津");
        Phone.results("北京→天津(3)");
        // The station form is shown again by hand so that the reverse command is given from it.
        togo.display.setCurrent(togo.stationForm);
        Phone.shows(togo.stationForm);
        togo.commandAction(togo.reverseCommand, togo.stationForm);
        String[] trains = Phone.results("天津→北京(2)");
        assertTrue(trains[0].startsWith("车次：K7B\n"));
        assertTrue(trains[1].startsWith("车次：K123\n"));
        // A second launch in the same test reads the reversed stations back from the shared
        // file-backed stores.
        Togo later = Phone.startToMenu();
        Phone.menu(0);
        Phone.shows("站站查询");
        assertEquals("天津", later.fromField.getString());
        assertEquals("北京", later.toField.getString());
    }

    @Test
    public void faresFollowTheClassFareFloatAndAirConditioning() {
        Phone.startToMenu();
        Phone.query("北京", "郑州");
        String[] trains = Phone.results("北京→郑州(4)");
        // 1234: 普快 with fare float 50
        assertTrue(trains[0].startsWith("车次：1234\n等级：普快\n"));
        // Each entry ends with a flag line and a form feed; 1234 carries true, and T1, found by
        // fuzzy matching, carries false.
        assertTrue(trains[0].endsWith("里程：689Km\n硬座：69\n软座：122\n硬卧上:139 硬卧中:144\n硬卧下:150\n软卧上:227 软卧下:239\ntrue\n\f"));
        // K123: the same trip at fare float 01
        assertTrue(trains[1].contains("硬座：46\n软座：81\n硬卧上:96 硬卧中:99\n硬卧下:103\n软卧上:154 软卧下:162\n"));
        // T1: air-conditioned, from 北京西 (fuzzy matching)
        assertTrue(trains[2].startsWith("车次：T1\n等级：新空特快\n到[北京西]时间：08:00\n"));
        assertTrue(trains[2].endsWith("\nfalse\n\f"));
        Phone.query("北京", "天津");
        trains = Phone.results("北京→天津(3)");
        assertTrue(trains[1].contains("等级：动车组\n"));
        // For the 动车组 train, hard seat reads x, soft seat is followed by a second-class fare, and
        // the hard sleeper fields are empty.
        assertTrue(trains[1].contains("硬座：x\n软座：51，二等：42\n硬卧上: 硬卧中:\n"));
        assertTrue(trains[2].contains("等级：城际高速\n"));
        assertTrue(trains[2].contains("里程：120Km\n硬座：x\n软座：69，二等：58\n"));
    }

    @Test
    public void mistakesAreAlerted() {
        Togo togo = Phone.startToMenu();
        Phone.query("北京", "");
        // An empty destination and a destination equal to the start give the same alert.
        assertEquals(":出发地点与终点不能是同一个地点!并且全不能为空.", Phone.alert());
        Phone.query("北京", "北京");
        assertEquals(":出发地点与终点不能是同一个地点!并且全不能为空.", Phone.alert());
        Phone.query("广州", "北京");
        assertEquals("提醒:你输入的起始站有误!", Phone.alert());
        Phone.query("北京", "广州");
        assertEquals("提醒:你输入的终点站有误!", Phone.alert());
        Phone.query("广州", "深圳");
        assertEquals("提醒:你输入的起始站和终点站有误!", Phone.alert());
        // Two known stations with no train between them give a no-result alert instead of a
        // station error.
        Phone.query("北京西", "天津");
        assertEquals("提醒:对不起,没有您查询的结果!", Phone.alert());
    }
}
