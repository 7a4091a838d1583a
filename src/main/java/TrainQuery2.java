/*
 * Looks up a train by number in bundled fixed-width resource files and shows its stops or a list
 * of matching trains. The constructor upper-cases the number, cuts a '/' part and an A/B suffix,
 * picks the index file and loads the per-line record ranges from ccsy. run then shows a spinner,
 * finds up to two index records for the number, reads each train's header and stop range, and
 * fills stopList and resultList. The outcome goes to a ResultListScreen or an alert, after which
 * the spinner's timer is stopped.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class TrainQuery2 implements Runnable {
    /**
     * Name of the index file searched, without path or extension; empty when the first character
     * is neither a digit nor a listed letter. run compares it with ==, which matches because it
     * only ever holds string literals.
     */
    public String  fileTag = "";
    public String querytrainNo;
    public Display display;
    public Displayable backScreen;
    public int mode;
    /**
     * Set to 1 when the input ends in A or B; run then keeps only the entry whose train name
     * contains the number plus that letter.
     */
    public int direction = 0;
    public List resultList = null, stopList = null;
    public Vector lineRanges = null;
    /**
     * Last character after the '/' part is cut; 'A' or 'B' also decides which of the two records
     * run requires.
     */
    public char lastWord;
    /**
     * Full upper-cased input, including any '/' part and suffix; its length decides the second
     * pass in run.
     */
    public String query;
    public TrainQuery2(final String queryTrainNo, final Displayable backScreen, final Display display, int mode) {
        query= queryTrainNo.toUpperCase();
    this.display = display;
    this.backScreen = backScreen;
    this.mode = mode;
    // run indexes lineRanges, so it has to be loaded here first.
    loadLineRanges();
    querytrainNo = queryTrainNo.toUpperCase();
   // Only the part before the first '/' is searched, e.g. "T12/T13" becomes "T12".
   if(querytrainNo.indexOf("/")>=0){
       querytrainNo = querytrainNo.substring(0, querytrainNo.indexOf("/"));
   }
    // An empty number, or one starting with '/', makes charAt throw here.
    lastWord = querytrainNo.charAt(querytrainNo.length() - 1);
    if (lastWord == 'A' || lastWord == 'B') {
        querytrainNo = querytrainNo.substring(0, querytrainNo.length() - 1);
        direction = 1;
    }
    fileTag = fileTagOf(querytrainNo);
    // Mode 2 chooses the file by length instead: more than three characters use ccdz, otherwise
    // the letter file, whose numbers run prefixes with each letter.
    if (this.mode == 2) {
        fileTag = (querytrainNo.length() > 3) ? "ccdz" : "ccdzzm";
    }
    // When no file fits, resultList stays null and an alert is shown instead.
    if (fileTag.length() > 0) {
        System.out.println("过去了！"+querytrainNo+"，文件名:"+fileTag);
        resultList = new List("", List.IMPLICIT);
    } else {
        showAlert("查无此车!", this.backScreen);
        return;
    }

  }

  // Train numbers starting with a letter are kept in "ccdzzm", purely numeric ones in "ccdz".
  private static String fileTagOf(String trainNo) {
    String tag = "";
    char c0 = trainNo.toUpperCase().charAt(0);
    for (int i = 0; i < Togo.trainLetters.length; i++) {
        if (c0 == Togo.trainLetters[i]) {
            tag = "ccdzzm";
            break;
        }
    }
    // A digit sets ccdz after the letter check; any other character leaves the tag empty.
    if (c0 >= '0' && c0 <= '9') {
         tag = "ccdz";
    }
    return tag;
  }

  public final void run() {
    String[] ret = null;
    int[][] timeraw = new int[2][2];
    boolean found = false;
    String stopName = "";
    // The spinner is shown first and its timer keeps repainting during the blocking file reads
    // below.
    SpinnerCanvas wait = new SpinnerCanvas("正在查询", true);
    display.setCurrent(wait);
    // This tag comes from the first character only and picks the ccsy row; the record range
    // below follows fileTag, the file that is searched.
    String tag = fileTagOf(querytrainNo);
    int lineIdx;
    // The ccsy row is the first digit for a numeric number and the second character for a lettered
    // one, e.g. "1234" gives 1 and "T56" gives 5; a non-digit there, or a one-character lettered
    // number, lands in the catch.
    try {
        if (tag == "ccdz") {
            lineIdx = Integer.parseInt(querytrainNo.substring(0, 1));
        } else {
            lineIdx = Integer.parseInt(querytrainNo.substring(1, 2));
        }
    } catch (Exception e) {
        showAlert("查无此车1!", this.backScreen);
        wait.stopTimer();
        return;
    }

    // A ccsy row holds four 4-digit record numbers: first and last for ccdz, then first and last
    // for ccdzzm; e.g. "0000012001210450" gives 0-120 and 121-450.
    timeraw[0][0] = Integer.parseInt(lineRanges.elementAt(lineIdx).toString().substring(0, 4));
    timeraw[0][1] = Integer.parseInt(lineRanges.elementAt(lineIdx).toString().substring(4, 8));
    timeraw[1][0] = Integer.parseInt(lineRanges.elementAt(lineIdx).toString().substring(8, 12));
    timeraw[1][1] = Integer.parseInt(lineRanges.elementAt(lineIdx).toString().substring(12, 16));
    int begin, end;
    if (fileTag == "ccdz") {
        begin = timeraw[0][0];
        end = timeraw[0][1];
    } else {
        begin = timeraw[1][0];
        end = timeraw[1][1];
    }

    int dw = 0;

    // At most two passes: the second only when the raw input has four characters and the numeric
    // file was searched, repeating the search in ccdzzm over the second range.
    while (dw < 2) {
        for (int i = 0; i < Togo.trainLetters.length; i++) {

            String trainNo = querytrainNo;
            if (mode == 2 && fileTag == "ccdzzm") {
                trainNo = new StringBuffer().append(Togo.trainLetters[i]).append(querytrainNo).toString().trim();
            }
            // A miss is no record at all, or a required record absent: suffix A needs the first
            // match and B the second. Only mode 1 reacts, with an alert; other modes go on to the
            // next letter.
            if (((ret = readRecords(trainNo, fileTag, begin, end))[0] == null && ret[1] == null)
                || (lastWord == 'A' && ret[0] == null)
                || (lastWord == 'B' && ret[1] == null)) {
                if(mode==1){
                 showAlert("查无此车2!", this.backScreen);
                 wait.stopTimer();
                 return;
                }

            } else {
            for (int k = 0; k < 2; k++) {
                if (ret[k] == null) {
                    continue;
                }

                // trainInfo[0] is the train name, and [3] and [4] the first and last indices of
                // its stops.
                String[] trainInfo = readTrainInfo(Togo.parseIndex(ret[k]));

                // Replaces stopList, so after the loops it holds the stops of the last train
                // loaded.
                loadStopList(Togo.parseIndex(trainInfo[3]), Togo.parseIndex(trainInfo[4]));

                // found only ever turns true, so it stays set for the rest of run.
                if (direction > 0) {
                    if (trainInfo[0].indexOf(trainNo + lastWord) >= 0) {
                        found = true;
                    }
                }
                // Field 1 of a stop row is the station name, so s and t are the first and last
                // stations; each entry shows name, origin and terminus on three lines.
                String s = Togo.splitFields(stopList.getString(0), 5, ",")[1];
                String t = Togo.splitFields(stopList.getString(stopList.size() - 1), 5, ",")[1];

                stopName = trainInfo[0];
                String a = stopName + '\n' + s + '\n' + t;

                resultList.append(a, null);

                if (found)
                {
                    // keep only the entry that matched the requested direction
                    for (int j = resultList.size() - 2; j >= 0; j--) {
                           resultList.delete(j);
                      }

                    break;
                }
            	}

            // On a hit this ends the letter loop for modes 1 and 3 and numeric mode 2, where every
            // iteration would search the same number.
            if ((mode == 1) || (mode == 3) || (mode == 2 && fileTag == "ccdz")) {
                  break;
                    }
            }
        }
        // query keeps any suffix, so "123A" also has length 4 here.
        if (query.length() == 4 && fileTag == "ccdz") {
            begin = timeraw[1][0];
            end = timeraw[1][1];
            fileTag = "ccdzzm";
        } else {
            break;
        }
        dw++;
    }

    // One entry opens the stop list last loaded, titled with stopName; several open the list of
    // trains; none shows an alert.
    if (resultList.size() == 1) {
        ResultListScreen resultListScreen1 = new ResultListScreen(stopList,
            display, backScreen,
            stopName + "次", 2);
        display.setCurrent(resultListScreen1);
        wait.stopTimer();
    } else if (resultList.size() > 1) {
        ResultListScreen resultListScreen1 = new ResultListScreen(resultList,
            display, backScreen,
            query + "次", 4);
        display.setCurrent(resultListScreen1);
        wait.stopTimer();
    } else {
        showAlert("查无此车3!", this.backScreen);
        wait.stopTimer();

    }
}
  /**
   * The alert waits for dismissal instead of timing out.
   */
  private void showAlert(String info, Displayable returnTo) {
    Alert alert = new Alert("");
    alert.setString(info);
    alert.setType(AlertType.INFO);
    alert.setTimeout(Alert.FOREVER);
    if (returnTo == null) {
        display.setCurrent(alert);
    } else {
        // 经事件队列显示提醒, 排在转轮画面之后, 以免被它覆盖
        display.callSerially(new Runnable() { public void run() { display.setCurrent(alert, returnTo); } });
    }
  }

  // Records are 9 bytes: train number in the first 5, index in the last 4; the file has a 3-byte header.
  private String[] readRecords(String query , String fileTag , int begin, int end) {
    byte[] b = new byte[9];
    int i;
    InputStream in = null;
    StringBuffer sTemp = new StringBuffer();
    String[] trains = new String[2];
    try {
        in = this.getClass().getResourceAsStream("/data/" + fileTag + ".txt");
        // e.g. begin 121 skips 3 + 1089 = 1092 bytes.
        int offset = 3 + begin * 9;
        in.skip(offset);

        for (int j = 0; j < end - begin + 1; j++) {

            in.read(b);
            for (i = 0; i < b.length; i++) {
                // Bytes are cast one by one, so only single-byte characters come through intact.
                sTemp.append((char) b[i]);
            }

            String sTemp1 = sTemp.toString();
            sTemp.delete(0, sTemp.length());
            String t0 = sTemp1.substring(0, 5).trim();
            if (t0.equals(query)) {
                trains[0] = sTemp1.substring(sTemp1.length() - 4).trim();
                // At end of file read returns -1 and only trains[0] is kept.
                if (in.read(b) != -1) {
                    for (int k = 0; k < b.length; k++) {
                        sTemp.append((char) b[k]);
                    }
                    sTemp1 = sTemp.toString();
                    sTemp.delete(0, sTemp.length());
                    String t1 = sTemp1.substring(0, 5).trim();
                    if (t1.equals(query)) {
                        trains[1] = sTemp1.substring(sTemp1.length() - 4).trim();
                    }
                }
                // The scan stops at the first match, so at most one pair per number is returned.
                break;

            }
        }
        in.close();
    } catch (Exception e) {
        System.out.println("readUTF Error:" + e.toString());
    }
    return trains;
  }


  private String[] readTrainInfo(int index) {
    int i;
    InputStream in = null;

    String[] a = new String[6];
    byte[] b = null;

    // index packs file and slot: 1234 reads file cc12, record 34, after skipping 3 + 33*34 = 1125
    // bytes.
    int idx = index / 100;
    int offset = index % 100;

    b = new byte[33];
    StringBuffer sTemp = new StringBuffer();
    int k;

    try {
        in = this.getClass().getResourceAsStream("/data/cc" + idx + ".txt");
        in.skip(3 + 33 * offset);
        in.read(b);
        for (i = 0; i < b.length; i++) {
            sTemp.append((char) b[i]);
        }
        String sTemp1 = sTemp.toString();
        sTemp.delete(0, sTemp.length());
        k = sTemp1.length();
        // The name is everything before the last 14 characters, trimmed; those 14 split into
        // fields of 1, 2, 5, 5 and 1 characters.
        a[0] = sTemp1.substring(0, k - 14).trim();
        sTemp1 = sTemp1.substring(k - 14);
        a[1] = sTemp1.substring(0, 1);
        a[2] = sTemp1.substring(1, 3);
        a[3] = sTemp1.substring(3, 8);
        a[4] = sTemp1.substring(8, 13);
        a[5] = sTemp1.substring(13);

        in.close();
    } catch (Exception e) {
        System.out.println("readUTF Error:" + e.toString());
    }
    // On failure the entries not yet set are returned as null.
    return a;
  }

  // Stop indices are split over files of 1000 entries each; a range may span two files.
  private void loadStopList(int stopBegin, int stopEnd) {
    InputStream in = null;
    stopList = new List("", List.IMPLICIT);
    int beginFno = 0;
    int beginTno = 0;
    int stopStation;
    int s, x, n;
    String[] stopItems;

    byte[] b = new byte[5];
    StringBuffer sTemp = new StringBuffer();
    try {
       // s and x locate the first entry (file and slot), n the file of the last one.
       s = stopBegin / 1000;
        x = stopBegin % 1000;
        n = stopEnd / 1000;

        if (s == n) {
            in = this.getClass().getResourceAsStream("/data/cctksy" + s + ".txt");
            int offset = 3 + 5 * x;
            in.skip(offset);

            for (int k = 0; k < (stopEnd - stopBegin + 1); k++) {
                in.read(b);
                for (int i = 0; i < b.length; i++) {
                    sTemp.append((char) b[i]);
                }

                stopStation = Integer.parseInt(sTemp.toString());
                sTemp.delete(0, sTemp.length());
                stopItems = splitRecord(readTimetableRow(stopStation));
                String p = lookupStation(Integer.parseInt(stopItems[4])).trim();
                // Each row reads "sequence,station,time,time,index," with the sequence starting at
                // 1.
                String m = (k + 1) + "," + p + "," + stopItems[2] + "," + stopItems[3] + "," +
                    Togo.parseIndex(stopItems[1]) + ",";

                stopList.append(m,null);


            }
            in.close();
        } else {
        	System.out.println("在不同的文件中呢");
            in = this.getClass().getResourceAsStream("/data/cctksy" + s + ".txt");
            int offset = 3 + 5 * x;
            in.skip(offset);
            // e.g. stopBegin 1990 and stopEnd 2005: ten entries, slots 990-999, come from file 1,
            // then six (slots 0-5) from file 2, numbered on from 11, 16 in all.
            beginFno = (s + 1) * 1000 - stopBegin;
            StringBuffer sTemp1 = new StringBuffer();
            for (int j = 0; j < beginFno; j++) {
                in.read(b);
                for (int i = 0; i < b.length; i++) {
                    sTemp1.append((char) b[i]);
                }
                stopStation = Integer.parseInt(sTemp1.toString());
                sTemp1.delete(0, sTemp1.length());
                stopItems = splitRecord(readTimetableRow(stopStation));
                String t0 = lookupStation(Integer.parseInt(stopItems[4])).trim();
                String t = (j + 1) + "," + t0 + "," + stopItems[2] + "," + stopItems[3] + "," +
                    Togo.parseIndex(stopItems[1]) + ",";
                stopList.append(t,null);
            }
            in.close();

            in = this.getClass().getResourceAsStream("/data/cctksy" + (s + 1) + ".txt");
            beginTno = stopEnd - n * 1000 + 1;
            in.skip(3);
            StringBuffer sTemp2 = new StringBuffer();
            for (int k = 0; k < beginTno; k++) {
                in.read(b);
                for (int i = 0; i < b.length; i++) {
                    sTemp2.append((char) b[i]);
                }
                stopStation = Integer.parseInt(sTemp2.toString());
                sTemp2.delete(0, sTemp2.length());
                stopItems = splitRecord(readTimetableRow(stopStation));
                String q0 = lookupStation(Integer.parseInt(stopItems[4])).trim();
                String q = (beginFno + k + 1) + "," + q0 + "," + stopItems[2] + "," + stopItems[3] + "," +
                    Togo.parseIndex(stopItems[1]) + ",";
                stopList.append(q,null);
            }
            in.close();
        }

    } catch (Exception e) {
        // Any failure, such as a bad number or a null timetable row, ends the list where it
        // stopped; rows already appended stay.
        System.out.println("readUTF Error:" + e.toString());
    }
  }

  private String readTimetableRow(int index) {
      InputStream in = null;

    byte b[] = new byte[20];
    int s, q;
    String str = null;

    StringBuffer sTemp = new StringBuffer();
    try {
        // index/500 picks the cctk file and index%500 the 20-byte row: 1234 reads cctk2, row 234,
        // after 3 + 4680 bytes. Returns null if reading fails.
        s = index / 500;
        q = index % 500;
        in = this.getClass().getResourceAsStream("/data/cctk" + s + ".txt");
        in.skip(3);
        in.skip(q * 20);
        in.read(b);
        for (int i = 0; i < b.length; i++) {
            sTemp.append((char) b[i]);
        }
        str = sTemp.toString();
        sTemp.delete(0, sTemp.length());
        in.close();
    } catch (Exception e) {
        System.out.println("readUTF Error:" + e.toString());
    }
    return str;
  }

  /**
   * Cuts a 20-character row into five fields: characters 0-3 and 4-7 as they stand, 8-11 and 12-15
   * as times with a colon ("0815" becomes "08:15"), and 16-19 the station index. A shorter or null
   * row throws.
   */
  private static String[] splitRecord(String item) {
    String[] result = new String[5];
    result[0] = item.substring(0, 4);
    result[1] = item.substring(4, 8);
    result[2] = item.substring(8, 10) + ":" + item.substring(10, 12);
    result[3] = item.substring(12, 14) + ":" + item.substring(14, 16);
    result[4] = item.substring(16, 20);

    return result;

  }

  /**
   * Counts from 0 into Togo.stationList; an out-of-range index throws.
   */
  private static String lookupStation(int index) {
    return Togo.stationList.elementAt(index).toString();
  }

  /**
   * Fills lineRanges with one 16-character row per ccsy record after the 3-byte header, row i
   * serving numbers whose line digit is i; on failure the rows read so far remain.
   */
  private void loadLineRanges() {
	   InputStream in = null;
	    byte b[] = new byte[16];
	    int i;
	    StringBuffer sb = new StringBuffer();

	    try {
	        lineRanges = new Vector();
	        in = this.getClass().getResourceAsStream("/data/ccsy.txt");
	        in.skip(3);

	        while (in.read(b) != -1) {
	            for (i = 0; i < b.length; i++) {
	                sb.append((char) b[i]);
	            }
	            String item = sb.toString();
	            lineRanges.addElement(item);
	            sb.delete(0, sb.length());
	        }
	        in.close();
	    } catch (Exception e) {
	        System.out.println("readUTF Error:" + e.toString());
	    }
}
}
