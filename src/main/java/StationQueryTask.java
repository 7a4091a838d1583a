/*
 * Looks up the trains stopping at a named station in bundled text resources and shows them as a
 * list. run puts up a spinner, and lookupStation turns the name into an inclusive record range
 * through Togo.stationList and the index files. loadRecords reads those fixed-width records, and
 * readTrainInfo, parseTimetableRow and trainTypeLabel turn each one into an entry of resultList,
 * which ResultListScreen shows. The spinner is stopped on both the no-match and the result path.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class StationQueryTask implements Runnable {
	/**
	 * Each constructor overwrites this, and run reads it only when it starts, so an unstarted task
	 * looks up the most recently constructed name.
	 */
	public static String stationName = "";

	public StationQueryTask(String name, Display display,
			Displayable backScreen) {
		resultList = new List("", List.IMPLICIT);
		stationName = name;
		this.display = display;
		returnScreen = backScreen;
	}

	public final void run() {
		SpinnerCanvas spinnerCanvas = new SpinnerCanvas("正在查询", true);
		display.setCurrent(spinnerCanvas);

		String times[] = null; // 四位码, 时刻, 时刻, 四位码
		String typeLabel = ""; // 车型

		// The range is inclusive. {0,0} comes back when the name is unknown or the index read
		// fails, and is treated as no match.
		int recordRange[] = lookupStation(stationName, Togo.matchMode);

		
		if (recordRange[0] == 0 && recordRange[1] == 0) {
			Alert alert = new Alert("提醒");
			alert.setString("对不起,没有您查询的车站名。");
			alert.setTimeout(Alert.FOREVER);
			// 经事件队列显示提醒, 排在转轮画面之后, 以免被它覆盖
			display.callSerially(new Runnable() { public void run() { display.setCurrent(alert, returnScreen); } });
			spinnerCanvas.stopTimer();
			return;
		}

		// Both vectors are filled in step, so index i holds one record's four-character code and
		// its 16-character time row.
		Vector records[] = loadRecords(recordRange[0], recordRange[1]);
		
		for (int i = 0; i < records[0].size(); i++) {
			
			String code = records[0].elementAt(i).toString();
			
			String info[] = readTrainInfo(Togo.parseIndex(code));
			
			// false picks the four-field layout, which matches the 16-character rows from
			// loadRecords; entries 1 and 2 are the colon-formatted times.
			times = parseTimetableRow(records[1].elementAt(i).toString(), false);
			
			typeLabel = trainTypeLabel(info[1], info[5]);
			resultList.append((new StringBuffer( // 车次 时刻 时刻 车型
			String.valueOf(info[0]))).append('\n').append(times[1]).append('\n')
					.append(times[2]).append('\n').append(typeLabel).append("\n\f")
					.toString(), null);
		}

		ResultListScreen resultListScreen = new ResultListScreen(resultList,
				display, returnScreen, (new StringBuffer(String
						.valueOf(stationName))).append(" 共(").append(
						resultList.size()).append(")").toString(), 3);
		
		display.setCurrent(resultListScreen);

		spinnerCanvas.stopTimer();
	}

	private int[] lookupStation(String name, int matchMode) {
		int indexRecord[] = null;
		int index = -1;
		String suffixes[] = { "北", "东", "南", "西" };

		indexRecord = new int[2];
		String finalName = name.trim();
		
		if ((index = Togo.stationList.indexOf(finalName)) < 0)
			return indexRecord;
		
		indexRecord = readIndexRecord(index);

		// With matchMode 1 or more the exact range is kept. Otherwise the end becomes that of the
		// first suffixed name found, with suffixes tried last to first and added to the untrimmed
		// name. For example, 100..120 becomes 100..130 when that name's range is 121..130.
		if (matchMode >= 1) {
			return indexRecord;
		}
		// 依次尝试带方位后缀的站名, 取其记录的结束位置
		for (int j = 0; j <= 3; j++) {
			finalName = new StringBuffer(String.valueOf(name))
					.append(suffixes[3 - j]).toString();
			if ((index = Togo.stationList.indexOf(finalName)) >= 0) {
				indexRecord[1] = readIndexRecord(index)[1];
				break;
			}
		}

		return indexRecord;
	}

	private int[] readIndexRecord(int recordIndex) {
		InputStream inputStream = null;
		// Index files hold 400 ten-character records after their first 3 bytes, so index 845 reads
		// file 2 at byte 3 + 450.
		int fileIndex = recordIndex / 400;
		int position = recordIndex % 400;

		byte buffer[] = null;
		int indexRecord[] = null;
		StringBuffer stringBuffer = new StringBuffer();

		buffer = new byte[10];
		indexRecord = new int[2];

		try {
			inputStream = (getClass().getResourceAsStream(
					(new StringBuffer("/data/zmhzsy2")).append(fileIndex)
							.append(".txt").toString()));
			inputStream.skip(3);
			inputStream.skip(position * 10);
			inputStream.read(buffer);

			for (int j = 0; j < 10; j++)
				stringBuffer.append((char) buffer[j]);

			String s = stringBuffer.toString();
			
			stringBuffer.delete(0, stringBuffer.length());

			// The first five characters give the start and the rest the end. On an exception the
			// message is printed and any unset entry stays zero.
			indexRecord[0] = Integer.parseInt(s.substring(0, 5));
			indexRecord[1] = Integer.parseInt(s.substring(5));

			inputStream.close();
		} catch (Exception e) {
			System.out.println((new StringBuffer("readUTF Error:")).append(
					e.toString()).toString());
		} finally {
			inputStream = null;
			buffer = null;
			stringBuffer = null;
		}
		return indexRecord;
	}

	private Vector[] loadRecords(int startIndex, int endIndex) {
		InputStream inputstream = null;
		byte bytes[] = null;
		Vector records[] = null;
		bytes = new byte[20];
		StringBuffer stringBuffer = new StringBuffer();
		records = new Vector[2];
		records[0] = new Vector();
		records[1] = new Vector();
		try {
			// Record files hold 500 twenty-byte records each after their first 3 bytes.
			int firstFile = startIndex / 500;
			int firstOffset = startIndex % 500;
			int lastFile = endIndex / 500;
			if (firstFile == lastFile) {
				inputstream = (getClass().getResourceAsStream(
						(new StringBuffer("/data/cctk")).append(firstFile).append(
								".txt").toString()));
				inputstream.skip(3);
				inputstream.skip(firstOffset * 20);

				// The range is inclusive, hence the +1: start 120 and end 130 read 11 records.
				for (int n = 0; n < endIndex - startIndex + 1; n++) {
					inputstream.read(bytes);
					for (int b = 0; b < 20; b++)
						stringBuffer.append((char) bytes[b]);

					String s = stringBuffer.toString();
					stringBuffer.delete(0, stringBuffer.length());
					records[0].addElement(s.substring(0, 4));
					records[1].addElement(s.substring(4));
				}

				inputstream.close();
				 
			} else {
				inputstream = (getClass().getResourceAsStream(
						(new StringBuffer("/data/cctk")).append(firstFile).append(
								".txt").toString()));
				inputstream.skip(firstOffset * 20 + 3);
				// This reads to the end of the first file, so start 480 gives 20 records.
				for (int n = 0; n < (firstFile + 1) * 500 - startIndex; n++) {
					inputstream.read(bytes);
					for (int b = 0; b < 20; b++)
						stringBuffer.append((char) bytes[b]);
					String s = stringBuffer.toString();
					stringBuffer.delete(0, stringBuffer.length());
					records[0].addElement(s.substring(0, 4));
					records[1].addElement(s.substring(4));
				}

				inputstream.close();
			 
				// This reduces to end - (firstFile + 1) * 500 + 1. Example: start 480, end 1020 gives
				// 521, so 500 records are read from file 1 and 21 from file 2.
				int remaining = endIndex - startIndex - ((firstFile + 1) * 500 - startIndex) + 1;
				// fileCount rounds remaining up to whole files. Each file gives 500 records except
				// the last, which takes the remainder unless it divides evenly; remaining 1000
				// reads two full files.
				int fileCount = remaining / 500 + (remaining % 500 <= 0 ? 0 : 1);
				for (int part = 1; part <= fileCount; part++) {
					int count = part != fileCount || remaining % 500 == 0 ? 500 : remaining % 500;
					inputstream = (getClass().getResourceAsStream(
							(new StringBuffer("/data/cctk")).append(firstFile + part)
									.append(".txt").toString()));
					inputstream.skip(3);
					for (int n = 0; n < count; n++) {
						inputstream.read(bytes);
						for (int b = 0; b < 20; b++)
							stringBuffer.append((char) bytes[b]);
						String s = stringBuffer.toString();
						stringBuffer.delete(0, stringBuffer.length());
						records[0].addElement(s.substring(0, 4));
						records[1].addElement(s.substring(4));
					}
					inputstream.close();

				}

			}
		} catch (Exception exception) {
			// An exception stops loading, and the records gathered so far are returned.
			System.out.println((new StringBuffer("readUTF Error:")).append(
					exception.toString()).toString());
		} finally {
			inputstream = null;
			bytes = null;
			stringBuffer = null;
		}
		return records;
	}

	private String[] readTrainInfo(int i) {
		InputStream inputstream = null;
		String fields[] = new String[6];
		// Train files hold 100 records of 33 bytes after their first 3 bytes, so i = 257 reads
		// file 2 at byte 3 + 33*57 = 1884.
		int fileIndex = i / 100;
		int position = i % 100;
		StringBuffer stringBuffer = new StringBuffer();
		byte bytes[] = null;
		bytes = new byte[33];

		try {
			inputstream = (getClass().getResourceAsStream(
					(new StringBuffer("/data/cc")).append(fileIndex).append(".txt")
							.toString()));
			inputstream.skip(33 * position + 3);
			inputstream.read(bytes);

			for (int l = 0; l < 33; l++)
				stringBuffer.append((char) bytes[l]);

			String s = stringBuffer.toString();
			stringBuffer.delete(0, stringBuffer.length());
			// The first 19 characters, trimmed, form fields[0], and the last 14 split into widths
			// 1, 2, 5, 5 and 1. run uses fields[1] as the type code and fields[5] as the flag.
			fields[0] = s.substring(0, s.length() - 14).trim();

			// 末尾14个字符按定长切分
			String tail = s.substring(s.length() - 14);
			fields[1] = tail.substring(0, 1); 
			fields[2] = tail.substring(1, 3);
			fields[3] = tail.substring(3, 8); 
			fields[4] = tail.substring(8, 13);
			fields[5] = tail.substring(13);

			inputstream.close();
		} catch (Exception exception) {
			System.out.println((new StringBuffer("readUTF Error:")).append(
					exception.toString()).toString());
		} finally {
			inputstream = null;
			bytes = null;
			stringBuffer = null;
		}
		return fields;
	}

	/**
	 * flag true expects 20 characters and yields five fields; false expects 16 and yields four.
	 * For example, "0001083008351234" with false gives 0001, 08:30, 08:35, 1234.
	 */
	private static String[] parseTimetableRow(String row, boolean flag) {
		String middleStr[] = null;
		if (flag) {
			middleStr = new String[5];
			middleStr[0] = row.substring(0, 4);
			middleStr[1] = row.substring(4, 8);
			middleStr[2] = (new StringBuffer(row.substring(8, 10))).append(":")
					.append(row.substring(10, 12)).toString();
			middleStr[3] = (new StringBuffer(row.substring(12, 14))).append(":")
					.append(row.substring(14, 16)).toString();
			middleStr[4] = row.substring(16, 20);
		} else {
			middleStr = new String[4];
			middleStr[0] = row.substring(0, 4);
			middleStr[1] = (new StringBuffer(row.substring(4, 6))).append(":")
					.append(row.substring(6, 8)).toString();
			middleStr[2] = (new StringBuffer(row.substring(8, 10))).append(":")
					.append(row.substring(10, 12)).toString();
			middleStr[3] = row.substring(12, 16);
		}
		return middleStr;
	}

	/**
	 * Codes are trimmed and mapped to labels, and an unknown code stays as it is. An extra flag of
	 * 1 adds a leading * unless the label is one of the two excluded below, so code 2 with flag 1
	 * gives *特快.
	 */
	private static String trainTypeLabel(String typeCode, String extraFlag) {
		String label = typeCode.trim(); // 车型, 未知代码时保留原代码
		typeCode = typeCode.trim();
		if (typeCode.equals("1"))
			label = "直达";
		else if (typeCode.equals("A"))
			label = "快速";
		else if (typeCode.equals("2"))
			label = "特快";
		else if (typeCode.equals("3"))
			label = "普快";
		else if (typeCode.equals("4"))
			label = "普客";
		else if (typeCode.equals("D"))
			label = "动车";
		else if (typeCode.equals("8"))
			label = "城际";
		if (extraFlag.trim().equals("1")
				&& (!label.equals("动车") && !label.equals("城际")))
			label = (new StringBuffer("*")).append(label).toString();
		return label;
	}

	public Display display;
	public Displayable returnScreen;
	public List resultList;
}
