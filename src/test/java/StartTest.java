/*
 * Checks the first screens of a fresh launch and its launch record. Skipping the tip form leads to
 * the six-item main menu, OK on the tip ends the MIDlet after an address request, and one launch
 * leaves one record in showadv. RecordKeyFilter is run over that store with keys "V" and "4" to
 * count matching records, and its static scramble is checked on one input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTipThenSkipLeadsToMainMenu() throws Exception {
        Togo togo = Phone.start();
        Phone.shows("温馨提示");
        assertEquals(1, RecordStore.openRecordStore("showadv", false).getNumRecords());
        // skipCommand must be given on tipForm itself to reach the main menu.
        togo.commandAction(togo.skipCommand, togo.tipForm);
        List menu = (List) Phone.shows("列车时刻表");
        assertEquals(6, menu.size());
        assertEquals("站站查询", menu.getString(0));
        assertEquals("软件信息", menu.getString(5));
    }

    @Test
    public void okOnTipOpensDownloadAddressAndEnds() {
        Togo togo = Phone.start();
        togo.commandAction(togo.okCommand, Phone.shows("温馨提示"));
        assertTrue(Phone.ended());
        assertTrue(Phone.request().endsWith("http://down2.ucweb.com/download.asp?f=PARTNER_ID"));
    }

    @Test
    public void recordKeyFilterFindsTheLaunchRecordsByKey() throws Exception {
        Phone.start();
        RecordStore store = RecordStore.openRecordStore("showadv", false);
        RecordKeyFilter filter = new RecordKeyFilter();
        filter.key = "V"; // CipherUtil's tag: the first letter of the version
        RecordEnumeration found = store.enumerateRecords(filter, null, false);
        assertEquals(1, found.numRecords());
        filter.key = "4";
        assertEquals(0, store.enumerateRecords(filter, null, false).numRecords());
        // scramble is static and is checked apart from any store.
        assertEquals("afdcbe", RecordKeyFilter.scramble("abcdef"));
    }
}
