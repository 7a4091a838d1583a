import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J1: the tip form is shown while store showadv holds 5 or fewer records; each launch adds one. */
public class LaunchCountTest {

    @Test
    public void tipIsShownOnTheFirstSixLaunchesOnly() throws Exception {
        Phone.keepRecords();
        for (int launch = 1; launch <= 6; launch++) {
            Phone.start();
            Phone.shows("温馨提示");
            assertEquals(launch, RecordStore.openRecordStore("showadv", false).getNumRecords());
        }
        Togo togo = Phone.start();
        Phone.shows(togo.mainMenu);
        assertEquals(6, RecordStore.openRecordStore("showadv", false).getNumRecords());
    }
}
