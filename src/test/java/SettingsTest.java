/*
 * Checks that the three groups of the 乘车设置 form change what later 站站查询 queries return. settings()
 * opens the form from the station form, reaching that form through menu item 0 first if needed,
 * then sets the kind flags, period index and match index, and confirms. Each test launches Togo
 * first, since settings() reads Phone.togo. The count in each result title, as in 北京→郑州(3), is
 * what Phone.results waits for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J4 乘车设置: train kinds, departure period and matching, applied to the next queries. */
public class SettingsTest {

    /** Opens 设置... on the 站站查询 form, sets its three groups and confirms. */
    static void settings(boolean quick, boolean ordinary, boolean other, int period, int match) {
        Togo togo = Phone.togo;
        // After a query the result list is current, so a second settings() call navigates back to
        // the station form here.
        if (Phone.current() != togo.stationForm) {
            Phone.menu(0);
            Phone.shows("站站查询");
        }
        togo.commandAction(togo.settingsCommand, togo.stationForm);
        Phone.shows("乘车设置");
        togo.resultTypeGroup.setSelectedFlags(new boolean[] {quick, ordinary, other});
        togo.departureTimeGroup.setSelectedIndex(period, true);
        togo.matchModeGroup.setSelectedIndex(match, true);
        togo.commandAction(togo.confirmCommand, togo.settingsForm);
    }

    @Test
    public void trainKindsChooseWhatIsListed() {
        Phone.startToMenu();
        settings(false, true, true, 0, 0);
        Phone.query("北京", "郑州");
        String[] trains = Phone.results("北京→郑州(1)");
        assertTrue(trains[0].startsWith("车次：1234\n"));
        settings(true, false, true, 0, 0);
        Phone.query("北京", "郑州");
        assertEquals(3, Phone.results("北京→郑州(3)").length);
        // Clearing all three kinds is refused with an alert instead of being applied.
        settings(false, false, false, 0, 0);
        assertEquals(":至少得选择一个作为显示的结果！", Phone.alert());
    }

    @Test
    public void departurePeriodFiltersByTheHourOfDeparture() {
        Phone.startToMenu();
        // Period index 1 keeps only D21 of the three 北京→天津 trains, and index 2 keeps K7A and C201.
        settings(true, true, true, 1, 0);
        Phone.query("北京", "天津");
        assertTrue(Phone.results("北京→天津(1)")[0].startsWith("车次：D21\n"));
        settings(true, true, true, 2, 0);
        Phone.query("北京", "天津");
        String[] trains = Phone.results("北京→天津(2)");
        assertTrue(trains[0].startsWith("车次：K7A\n"));
        assertTrue(trains[1].startsWith("车次：C201\n"));
    }

    @Test
    public void exactMatchingLeavesOutTheSuffixedStations() {
        Phone.startToMenu();
        // Match index 1 keeps two 北京→郑州 trains and six trains at station 北京; index 0 below brings
        // back all four 北京→郑州 trains.
        settings(true, true, true, 0, 1);
        Phone.query("北京", "郑州");
        String[] trains = Phone.results("北京→郑州(2)");
        assertTrue(trains[0].startsWith("车次：1234\n"));
        assertTrue(trains[1].startsWith("车次：K123\n"));
        Phone.search(2, "北京");
        assertEquals(6, Phone.results("北京 共(6)").length);
        settings(true, true, true, 0, 0);
        Phone.query("北京", "郑州");
        assertEquals(4, Phone.results("北京→郑州(4)").length);
    }
}
