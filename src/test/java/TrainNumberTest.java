/*
 * Checks 车次查询 for full numbers, bare numbers and unknown ones. A full number lists its stops as
 * stop number, station, arrival, departure and distance separated by commas, and FIRE on a stop
 * opens it in a mode-2 DetailCanvas split at the commas. A number without its letter lists each
 * matching train as number, first and last station, and FIRE on one lists its stops.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** J5 车次查询. */
public class TrainNumberTest {

    @Test
    public void trainNumberListsItsStopsAndOpensOne() {
        Phone.startToMenu();
        // Lower-case t1 finds T1, and the title uses T1.
        Phone.search(1, "t1");
        assertArrayEquals(new String[] {"1,北京西,08:00,08:00,0,", "2,石家庄,10:30,10:35,277,",
            "3,郑州,14:00,14:10,689,", "4,武汉,19:00,19:00,1225,"}, Phone.results("T1次"));
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        DetailCanvas stop = (DetailCanvas) Phone.shows("详情如下");
        assertEquals(2, stop.mode);
        assertArrayEquals(new String[] {"2", "石家庄", "10:30", "10:35", "277"}, stop.lines);
    }

    @Test
    public void numberWithoutLetterListsEveryLetterTrainOfThatNumber() {
        Phone.startToMenu();
        Phone.search(1, "123");
        // 123 lists T123 and K123 but not 1234, while 1234 typed in full lists its own stops.
        assertArrayEquals(new String[] {"T123\n北京西\n武汉", "K123\n天津\n郑州"}, Phone.results("123次"));
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals("1,天津,07:20,07:20,0,", Phone.results("K123次")[0]);
        Phone.search(1, "1234");
        assertEquals("4,郑州,15:40,15:40,689,", Phone.results("1234次")[3]);
    }

    @Test
    public void twoRunsOfOneNumberAreListedOrChosenByTheirLetter() {
        Phone.startToMenu();
        Phone.search(1, "K7");
        assertArrayEquals(new String[] {"K7A\n北京\n上海", "K7B\n上海\n北京"}, Phone.results("K7次"));
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        // K7 names two runs, and each one is also reached directly by its full number K7A or K7B.
        assertEquals("1,上海,19:00,19:00,0,", Phone.results("K7B次")[0]);
        Phone.search(1, "K7A");
        assertEquals("1,北京,13:30,13:30,0,", Phone.results("K7A次")[0]);
        Phone.search(1, "K7B");
        assertEquals("6,北京,11:10,11:10,1463,", Phone.results("K7B次")[5]);
    }

    @Test
    public void missingOrUnknownNumbersAreAlerted() {
        Phone.startToMenu();
        Phone.search(1, "");
        assertEquals(":你还没有输入车次!", Phone.alert());
        Phone.search(1, "K9");
        // An unknown number gets a different alert from an empty field.
        assertEquals(":查无此车2!", Phone.alert());
    }
}
