/*
 * Searches the bundled timetable resources for trains that stop at a departure station and later
 * at an arrival station, prices each one, and shows the matches as a list. The constructor stores
 * the query and puts up a spinner. run, the Runnable entry point, turns both station names into
 * record ranges, loads the train-stop rows for each range, joins them on the four-character train
 * key, filters them by type and departure hour, and formats one text entry per train. Prices come
 * from calcFare and buildSeatInfo, which do their arithmetic on decimal strings. calcFare must run
 * first because it sets extraFare and serviceRate, which buildSeatInfo and the 动车组 branch then
 * read.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Each instance serves one search: run sets loadingScreen to null at the end, and both of run's
 * exits call loadingScreen.stopTimer().
 */
public final class TrainSearch
implements Runnable {

    /**
     * calcFare sets extraFare and serviceRate to the same fee value; under 20 km both become "0".
     */
    public String fromStation,// 出发站
    toStation,
    excludedTypes,// 不包括的列车种类（按车次首字符）
    extraFare = "", // 附加费，由 calcFare 设置

    /**
     * 附加费（基本票价的 2%），动车组计价时使用
     */
    serviceRate;
    public Display display;

    /**
     * Byte length of the header at the start of each station-record file; readStationRecord skips
     * it before seeking to a record.
     */
    public int dataOffset = 3;
    /**
     * Compared with the departure hour in run; any value other than 1 or 2 keeps every train.
     */
    public int timeFilter;
    public List resultList;
    public Displayable backScreen;
    /**
     * Shown by the constructor and stopped by run on both of its return paths.
     */
    public SpinnerCanvas loadingScreen = null;

    public TrainSearch(final String from, final String to, final String excluded, final int filter, final Display display,
            final Displayable backScreen) {
        try {
            System.out.println("A");
        } catch (Exception exception) {
            Togo.logException(exception);
        }
        this.fromStation = from;
        this.toStation = to;
        this.display = display;
        this.excludedTypes = excluded;
        this.timeFilter = filter;
        this.backScreen = backScreen;
        // alertShown is static, so this reset applies to all instances; run checks it before
        // showing the no-result alert.
        alertShown = false;
        // The spinner becomes current at construction, before run starts, so it is on screen while
        // the resource files are read.
        this.loadingScreen = new SpinnerCanvas("正在查询", true);
        this.display.setCurrent(this.loadingScreen);
    }

    public final void run() {
        // Each result is {first record, last record} in the train-stop index; an end record of 0
        // is treated as a bad name.
        final int fromStationStats[] = this.findStation(this.fromStation, Togo.matchMode);
        final int toStationStats[] = this.findStation(this.toStation, Togo.matchMode);
        String stationName = "";
        if (fromStationStats[1] == 0) {
            stationName = "起始站";
        }
        if (toStationStats[1] == 0) {
            stationName = "终点站";
        }
        // Later checks overwrite earlier ones, so when both ends fail the combined wording is the
        // one shown.
        if (fromStationStats[1] == 0 && toStationStats[1] == 0) {
            stationName = "起始站和终点站";
        }

        if (stationName.length() > 0) {
            this.loadingScreen.stopTimer();
            this.showAlert(new StringBuffer("你输入的").append(stationName).append("有误!").toString(), this.backScreen);
            return;
        }
        // The list is filled before any screen is built, so its size can go into the title.
        this.resultList = new List("", Choice.IMPLICIT);
        // Each call returns two parallel vectors: [0] holds four-character train keys and [1]
        // holds the matching 16-character stop records, index for index.
        final Vector fromData[] = this.loadTrains(fromStationStats[0], fromStationStats[1]);
        final Vector toData[] = this.loadTrains(toStationStats[0], toStationStats[1]);

        // Joins the two ranges on the train key; indexOf takes only the first row for that train
        // at the arrival station.
        for (int i = 0; i < fromData[0].size(); i++) {
            final String trainNo = fromData[0].elementAt(i).toString();
            int toRow;
            if ((toRow = toData[0].indexOf(trainNo, 0)) > -1) {
                final String[] timeList1 = splitTimeRecord(fromData[1].elementAt(i).toString(), false);
                final String[] timeList2 = splitTimeRecord(toData[1].elementAt(toRow).toString(), false);
                // Field 0 of a stop record is its mileage; the row is kept only when the departure
                // stop's value, read through Togo.parseIndex, is below the arrival stop's, which
                // drops trains that reach the arrival station first.
                if (Togo.parseIndex(timeList1[0]) < Togo.parseIndex(timeList2[0])) {

                    // The record holds {name, type code, season digits, two five-character fields,
                    // the flag trainTypeName uses for the 新空 prefix}.
                    final String[] trainData = this.readTrainInfo(Togo.parseIndex(trainNo));
                    if (this.excludedTypes.length() > 0) {
                        // Filtering uses the first character of the train name, so an
                        // excludedTypes of "KT" drops every name starting with K or T.
                        final String trainType = trainData[0].substring(0, 1);
                        // 如果不包括该种车类型
                        if (this.excludedTypes.indexOf(trainType) >= 0) {
                            continue;
                        }
                    }
                    if (this.timeFilter > 0) {
                        // 0为全部，1为上午，2为下午,12点以上为下午
                        final int hour = Integer.parseInt(timeList1[2].substring(0, 2));
                        if ((this.timeFilter == 1) && (hour >= 12)) {
                            continue;
                        }
                        if ((this.timeFilter == 2) && (hour < 12)) {
                            continue;
                        }
                    }
                    // Distance is the difference of the two mileage fields; for example, 0350 and
                    // 0123 give 227 km.
                    final int miles = Integer.parseInt(timeList2[0]) - Integer.parseInt(timeList1[0]);
                    // Returns {rounded total, unrounded base fare} and sets extraFare and
                    // serviceRate, so it must come before buildSeatInfo.
                    final String[] fareData = this.calcFare(miles);
                    // optBits is the type code, then the flag, then two season digits, then "1";
                    // buildSeatInfo reads its first four characters.
                    final String seatInfo[] = this.buildSeatInfo(fareData, new StringBuffer().append(trainData[1]).append(trainData[5]).append(
                            trainData[2]).append("1").toString(), miles);
                    final String levelStr = trainTypeName(trainData[1], trainData[5]);

                    // Field 3 of each stop record indexes Togo.stationList; the names can differ
                    // from the typed ones when findStation widened the range to a suffixed
                    // station.
                    final String fromTo[] = { timeList1[3], timeList2[3] };
                    String fromAndTo[] = new String[2];
                    for (int j = 0; j < fromTo.length; j++) {
                        fromAndTo[j] = Togo.stationList.elementAt(Integer.parseInt(fromTo[j])).toString().trim();
                    }

                    // For the 动车组 type every price from buildSeatInfo is blanked; slot 1 carries
                    // both class prices and slot 0 shows ×.
                    if (levelStr.equals("动车组")) {
                        for (int j = 0; j < seatInfo.length; j++) { // 清除数组
                            seatInfo[j] = "";
                        }

                        // For 100 km: 100×0.3366×1.1 gives 37.02600, serviceRate is 0.1113590, the
                        // sum is 37.1373590, and roundDecimal yields 37.
                        final String milesStr = String.valueOf(miles);
                        // 动车组票价=里程×0.3366×1.1元＋附加费
                        final String firstClass = roundDecimal(addDecimal(multiplyDecimal(multiplyDecimal(milesStr, "0.3366"), "1.1"), this.serviceRate));
                        // 动车组票价=里程×0.2805×1.1元＋附加费 二等
                        final String secondClass = roundDecimal(addDecimal(multiplyDecimal(multiplyDecimal(milesStr, "0.2805"), "1.1"), this.serviceRate));
                        seatInfo[1] = new StringBuffer().append(firstClass).append("，二等：").append(secondClass)
                            .toString();
                        seatInfo[0] = "×";
                    }
                    // The entry's last line is true or false, depending on whether both printed
                    // station names equal the typed ones exactly; each entry ends with a form
                    // feed.
                    final String entry = new StringBuffer().append(
                            "车次：").append(trainData[0].trim()).append("\n").append(
                            "等级：").append(levelStr).append("\n").append(
                            "到【").append(fromAndTo[0]).append(
                            "】时间:").append(timeList1[1]).append("\n").append(
                            "发车时间：").append(timeList1[2]).append("\n").append(
                            "到【").append(fromAndTo[1]).append(
                            "】时间:").append(timeList2[1]).append("\n").append("里程：").append(miles).append("Km\n")
                            .append("硬座：").append(seatInfo[0]).append("\n").append("软座：").append(seatInfo[1]).append("\n")
                            .append("硬卧上：").append(seatInfo[2]).append(
                            " ").append("硬卧中：").append(seatInfo[3]).append("\n").append("硬卧下：")
                            .append(seatInfo[4]).append("\n").append("软卧上：").append(seatInfo[5]).append(
                            " ").append("软卧下：").append(seatInfo[6]).append("\n").append(
                                    this.fromStation.equals(fromAndTo[0]) && this.toStation.equals(fromAndTo[1])).append(
                    "\n\f").toString();
                    this.resultList.append(entry, null);
                }
            }
        }

        // The title shows the route and the match count, for example A→B(12).
        if (this.resultList.size() > 0) {
            final ResultListScreen screen = new ResultListScreen(this.resultList, this.display, this.backScreen, new StringBuffer()
                    .append(fromStation).append("→").append(toStation).append("(").append(
                    resultList.size()).append(")").toString(), 1);
            this.display.setCurrent(screen);
        } else if (!alertShown) {
            this.showAlert("对不起,没有您查询的结果!", this.backScreen);
        }
        // Clearing the list lets it be collected once ResultListScreen holds it. The loading screen is
        // closed last because ResultListScreen or the alert is already current by then.
        this.resultList = null;
        this.loadingScreen.stopTimer();
        this.loadingScreen = null;
    }

    public static boolean alertShown;

    /**
     * The alert waits for dismissal; with a next screen it then returns there, and without one
     * MIDP returns to the screen that was current before it.
     */
    private void showAlert(final String msg, final Displayable nextScreen) {
        final Alert alert = new Alert("提醒");
        alert.setString(msg);
        alert.setTimeout(Alert.FOREVER);
        if (nextScreen != null) {
            // 经事件队列显示提醒, 排在转轮画面之后, 以免被它覆盖
            this.display.callSerially(new Runnable() { public void run() { display.setCurrent(alert, nextScreen); } });
        } else {
            this.display.setCurrent(alert);
        }
    }

    /**
     * Returns {total fare rounded to whole units, unrounded base fare} for a distance in km, and
     * stores the 2% fee in extraFare and serviceRate. The distance is first snapped to the
     * midpoint of its band, then priced at a tiered per-km rate.
     */
    private String[] calcFare(final int miles) {

        int base = 0;
        String temp1 = "";
        String[] temp = new String[2];
        String temp2 = "0.05861";

        // 基准里程不足 20 公里时按 1 元计
        if( miles <=200) {
            // Below 20 km the fare is fixed at 1 and extraFare and serviceRate are "0". For
            // example, 14 km gives (14/10)*10+5 = 15, which is below 20.
            base = (miles/10)*10+5;
            // This early return covers every distance from 0 to 19 km, since all of them give 5 or
            // 15.
            if(base<20) {
                temp[0] = "1";
                temp[1] = "1";
                extraFare="0";
                serviceRate="0";
                return temp;
            }
        }

        // 按里程区段求基准里程
        if(miles <=200) {
            // Bands widen with distance, and base is the band's midpoint: 100 km gives
            // ((100-1)/10)*10+5 = 95, and 250 km gives ((250-201)/20)*20+210 = 250.
            base = ((miles-1) / 10) * 10 + 5;
        } else if (miles >= 201 && miles <= 400) {
            base = ((miles - 201) / 20) * 20 + 210;
        } else if (miles >= 401 && miles <= 700) {
            base = ((miles - 401) / 30) * 30 + 415;
        } else if (miles >= 701 && miles <= 1100) {
            base = ((miles - 701) / 40) * 40 + 720;
        } else if (miles >= 1101 && miles <= 1600) {
            base = ((miles - 1101) / 50) * 50 + 1125;
        } else if (miles >= 1601 && miles <= 2200) {
            base = ((miles - 1601) / 60) * 60 + 1630;
        } else if (miles >= 2201 && miles <= 2900) {
            base = ((miles - 2201) / 70) * 70 + 2235;
        } else if (miles >= 2901 && miles <= 3700) {
            base = ((miles - 2901) / 80) * 80 + 2940;
        } else if (miles >= 3701 && miles <= 4600) {
            base = ((miles - 3701) / 90) * 90 + 3745;
        } else if (miles >= 4601) {
            base = ((miles - 4601) / 100) * 100 + 4650;
        }

        // 根据基准里程分段递减计算基本票价
        if(base <=200) {
            // For example, base 95 gives 95×0.05861 = 5.56795.
            temp1 = multiplyDecimal(String.valueOf(base), temp2);
        }

        if(base >=201 && base <=500) {
            temp1 = addDecimal("11.722", multiplyDecimal(multiplyDecimal(String.valueOf(base - 200), temp2), "0.9"));
        }

        if (base >= 501 && base <= 1000) {
            temp1 = addDecimal("27.5467", multiplyDecimal(multiplyDecimal(String.valueOf(base - 500), temp2), "0.8"));
        }

        if (base >= 1001 && base <= 1500) {
            temp1 = addDecimal("50.9907", multiplyDecimal(multiplyDecimal(String.valueOf(base - 1000), temp2), "0.7"));
        }
        if (base >= 1501 && base <= 2500) {
            temp1 = addDecimal("71.5042", multiplyDecimal(multiplyDecimal(String.valueOf(base - 1500), temp2), "0.6"));
        }
        if (base >= 2501) {
            temp1 = addDecimal("106.6702", multiplyDecimal(multiplyDecimal(String.valueOf(base - 2500), temp2), "0.5"));
        }

        // For base 95, the fee is 0.1113590 and the total is 5.6793090, so temp[0] is 6 while
        // temp[1] stays 5.56795 without the fee.
        String fee = multiplyDecimal(temp1, "0.02");
        this.serviceRate = fee;
        String resultStr = addDecimal(temp1, fee);
        this.extraFare = fee;
        temp[0] = roundDecimal(resultStr);
        temp[1] = temp1;
        return temp;
    }

    // 以字符串形式做十进制乘法，避免浮点运算
    private static String multiplyDecimal(final String number1, final String number2) {
        int pos = 0, cnt1 = 0, cnt2 = 0;
        long value1, value2;

        if ((pos = number1.indexOf(".")) >= 0) {
            value1 = Long.parseLong(new StringBuffer(number1.substring(0, pos)).append(number1.substring(pos + 1)).toString());
            cnt1 = number1.length() - (pos + 1);
        } else {
            value1 = Long.parseLong(number1);
        }
        if ((pos = number2.indexOf(".")) >= 0) {
            value2 = Long.parseLong(new StringBuffer(number2.substring(0, pos)).append(number2.substring(pos + 1)).toString());
            cnt2 = number2.length() - (pos + 1);
        } else {
            value2 = Long.parseLong(number2);
        }
        cnt1 = cnt2 + cnt1;
        final long product = value1 * value2;
        if (cnt1 > 0) {
            String result2 = String.valueOf(product);
            for (int i = 0; i <= (cnt1 - result2.length()); i++) {
                result2 = new StringBuffer("0").append(result2).toString();
            }
            cnt2 = result2.length();
            String intPart = result2.substring(0, cnt2 - cnt1);
            // A product with no integer digits gets a leading 0.
            if (cnt2 - cnt1 == 0) {
                intPart = "0";
            }
            return new StringBuffer(intPart).append(".").append(result2.substring(cnt2 - cnt1)).toString();
        }
        return String.valueOf(product);
    }

    // 以字符串形式做十进制加法
    private static String addDecimal(final String number1, final String number2) {
        int pos = 0, cnt1 = 0, cnt2 = 0, multipleNum = 0, scaleDiff = 0;
        int multiple = 1;
        long result1, result2;

        if ((pos = number1.indexOf(".")) >= 0) {
            result1 = Long.parseLong(new StringBuffer(number1.substring(0, pos)).append(number1.substring(pos + 1)).toString());
            cnt1 = number1.length() - (pos + 1);
        } else {
            result1 = Long.parseLong(number1);
        }
        if ((pos = number2.indexOf(".")) >= 0) {
            cnt2 = number2.length() - (pos + 1);
            result2 = Long.parseLong(new StringBuffer(number2.substring(0, pos)).append(number2.substring(pos + 1)).toString());
        } else {
            result2 = Long.parseLong(number2);
        }
        if (cnt1 == cnt2) {
            multipleNum = cnt1;
        }
        if (cnt1 > cnt2) {
            scaleDiff = cnt1 - cnt2;
            for (int i = 0; i < scaleDiff; i++) {
                multiple *= 10;
            }
            result2 *= multiple;
            multipleNum = cnt1;
        }
        if (cnt2 > cnt1) {
            scaleDiff = cnt2 - cnt1;
            for (int i = 0; i < scaleDiff; i++) {
                multiple *= 10;
            }
            result1 *= multiple;
            multipleNum = cnt2;
        }
        final long result3 = (result1 + result2);

        final String result4 = String.valueOf(result3);
        String result5 = result4.substring(0, result4.length() - multipleNum);
        // An empty integer part becomes "0".
        if (result5.trim().length() <= 0) {
            result5 = "0";
        }
        // 只有两数小数位数不同时才输出小数部分
        if (scaleDiff > 0) {
            result5 = new StringBuffer(result5).append(".").append(result4.substring(result4.length()
                    - multipleNum)).toString();
        }
        return result5;
    }

    // 按小数点后第一位四舍五入取整
    private static String roundDecimal(final String number) {
        int pos = 0;
        int result2 = 0;
        String result;

        if ((pos = number.indexOf(".")) >= 0) {
            final int result1 = Integer.parseInt(number.substring(pos + 1, pos + 2));
            result2 = Integer.parseInt(number.substring(0, pos));
            result = String.valueOf(result2);
            if (result1 >= 5) {
                result = String.valueOf(result2 + 1);
            }
        } else {
            result = number;
        }
        return result;
    }

    /**
     * Returns seven price strings in the order run prints them: [0] hard seat, [1] soft seat,
     * [2]-[4] hard sleeper upper, middle and lower, and [5]-[6] soft sleeper upper and lower.
     * fareData is calcFare's {total, base}. Hard prices start from the total and soft prices from
     * balanceKm, and each adds surcharges derived from the base fare.
     */
    private String[] buildSeatInfo(final String[] fareData, final String optBits, final int miles) {
        String hardSeatAddition = "0", softSeatAddition = "0";
        final String[] ret = new String[7];
        String midResult = fareData[0];
        String balanceKm = "2";
        // balanceKm is the soft-class basis: twice the base fare plus extraFare, rounded. For 100
        // km, 5.56795×2 = 11.13590, plus 0.1113590 gives 11.2472590, which rounds to 11.
        if (miles >= 20) {
            balanceKm = roundDecimal(addDecimal(multiplyDecimal(fareData[1], "2"), extraFare));
        }

        // OPTBITS 的第一位
        final String firstBit = optBits.substring(0, 1);
        // Type code 4 gets no hardSeatAddition; other types add 1 under 130 km and otherwise 20%
        // of the base fare, rounded.
        if (!firstBit.equals("4")) {
            if (miles < 130) {
                hardSeatAddition = "1";
            } else {
                hardSeatAddition = roundDecimal(multiplyDecimal(fareData[1], "0.2"));
            }
        }

        // OPTBITS 的第二位
        if (optBits.substring(1, 2).equals("1")) {
            if (miles < 100) {
                softSeatAddition = "1";
            } else {
                softSeatAddition = roundDecimal(multiplyDecimal(fareData[1], "0.25"));
            }
        }

        // 卧铺加价
        final String[] sleeper = new String[5];
        // From 400 km the five sleeper supplements scale with the base fare; below that they are
        // fixed amounts.
        if (miles >= 400) {
            sleeper[0] = roundDecimal(multiplyDecimal(fareData[1], "1.1"));
            sleeper[1] = roundDecimal(multiplyDecimal(fareData[1], "1.2"));
            sleeper[2] = roundDecimal(multiplyDecimal(fareData[1], "1.3"));
            sleeper[3] = roundDecimal(multiplyDecimal(fareData[1], "1.75"));
            sleeper[4] = roundDecimal(multiplyDecimal(fareData[1], "1.95"));
        } else {
            sleeper[0] = "24";
            sleeper[1] = "27";
            sleeper[2] = "29";
            sleeper[3] = "39";
            sleeper[4] = "43";
        }

        // OPTBITS 的第三、四位为季节系数，"01" 表示不浮动
        final String seasonStr = optBits.substring(2, 4);
        if (!seasonStr.equals("01")) {
            // The two season digits become a multiplier, for example "20" gives 1.20 and "05"
            // gives 1.05; each component is scaled and rounded on its own.
            final String whatSeason = new StringBuffer("1.").append(seasonStr).toString();
            midResult = roundDecimal(multiplyDecimal(midResult, whatSeason));
            balanceKm = roundDecimal(multiplyDecimal(balanceKm, whatSeason));
            for (int i = 0; i < 5; i++) {
                sleeper[i] = roundDecimal(multiplyDecimal(sleeper[i], whatSeason));
            }
            hardSeatAddition = roundDecimal(multiplyDecimal(hardSeatAddition, whatSeason));
            // After scaling, hardSeatAddition is doubled for every type except 3.
            if (!firstBit.equals("3")) {
                hardSeatAddition = roundDecimal(multiplyDecimal(hardSeatAddition, "2"));
            }
            softSeatAddition = roundDecimal(multiplyDecimal(softSeatAddition, whatSeason));
        }

        // Both seat prices add both surcharges to their basis. Beyond 200 km the hard seat gains 1
        // more, and over200 adds the same 1 to the three hard sleepers.
        int hardSeat = Integer.parseInt(roundDecimal(addDecimal(addDecimal(midResult, hardSeatAddition), softSeatAddition)));
        int softSeat = Integer.parseInt(roundDecimal(addDecimal(addDecimal(balanceKm, hardSeatAddition), softSeatAddition)));
        // 里程超过 200 公里时加 1 元
        if (miles > 200) {
            hardSeat++;
        }
        String baseFare = midResult;
        String over200 = "0";
        if (miles > 200) {
            over200 = "1";
        }
        // temp2 is the final surcharge: 0.5 when the hard seat is at most 5 and 1 otherwise. The
        // seats get the same amount at the end, as +1 or as a .5 suffix.
        String temp2 = "1";
        if (hardSeat <= 5) {
            temp2 = "0.5";
        }
        for (int i = 0; i < 5; i++) {
            // 前三项（硬卧）以硬座票价为基础，后两项（软卧）以软座票价为基础
            if (i >= 3) {
                baseFare = balanceKm;
            }
            // Each sleeper price is basis + hardSeatAddition + its supplement + softSeatAddition +
            // 10.
            String fare = addDecimal(addDecimal(addDecimal(addDecimal(baseFare, hardSeatAddition), sleeper[i]), softSeatAddition), "10");
            if (i < 3) {
                fare = addDecimal(fare, over200);
            }
            sleeper[i] = fare;
            sleeper[i] = addDecimal(sleeper[i], temp2);
        }

        // For example, hardSeat 4 and softSeat 7 give "4.5" and "7.5", and hardSeat 20 gives "21".
        if (hardSeat > 5) {
            hardSeat++;
            softSeat++;
            ret[0] = String.valueOf(hardSeat);
            ret[1] = String.valueOf(softSeat);
        } else {
            ret[0] = new StringBuffer().append(String.valueOf(hardSeat)).append(".5").toString();
            ret[1] = new StringBuffer().append(String.valueOf(softSeat)).append(".5").toString();
        }
        for (int i = 0; i < 5; i++) {
            ret[i + 2] = sleeper[i];
        }
        return ret;
    }

    /**
     * Returns {first, last} record numbers for a name, or {0,0} when Togo.stationList lacks the
     * name. When matchFilter is 0 or below, the suffixes 西, 南, 东 and 北 are tried in that order,
     * and only the first variant found supplies the end record.
     */
    private int[] findStation(final String station, final int matchFilter) {
        final String[] flag = {"北", "东", "南", "西"};
        int tempInt = 0;
        final int[] result1 = new int[2];//0 --起始记录号 ,1--结束记录号
        final String stationName = station.trim();
        if ((tempInt = Togo.stationList.indexOf(stationName)) < 0) {
            return result1;
        }
        final int[] result = this.readStationRecord(tempInt);
        if (matchFilter >= 1) {
            return result;
        }
        // 查找带方位后缀的同名车站，取其结束记录号
        for (int j = 0; j <= 3; j++) {
            final String suffixed = new StringBuffer(stationName).append(flag[3 - j]).toString();
            if ((tempInt = Togo.stationList.indexOf(suffixed)) >= 0) {
                result[1] = this.readStationRecord(tempInt)[1];
                break;
            }
        }
        return result;
    }

    /**
     * 每条车站记录 10 字节：前 5 位与后 5 位为该站在车次索引中的起止记录号
     */
    private int[] readStationRecord(final int index) {
        // Station index n is stored in file n/400 at record n%400, after the dataOffset header;
        // for example, 850 reads file 2 at byte 3 + 500. Each byte is taken as one character. On
        // any exception the error is printed and the array keeps what was already set, {0,0} if
        // nothing, which run reports as a bad station.
        final StringBuffer str = new StringBuffer();
        final byte temp[] = new byte[10];
        final int[] stationInfo = new int[2];
        int pos = 0;
        try {
            final InputStream fis = getClass().
                    getResourceAsStream(new StringBuffer().append("/data/zmhzsy2").append(index / 400).append(".txt").toString());
            fis.skip(this.dataOffset);
            fis.skip((index % 400) * 10);
            fis.read(temp);
            while (pos < temp.length) {
                str.append((char) temp[pos]);pos++;
            }
            final String ShinfoList = str.toString();

            stationInfo[0] = Integer.parseInt(ShinfoList.substring(0, 5));
            stationInfo[1] = Integer.parseInt(ShinfoList.substring(5));
            fis.close();
        } catch (final Exception e) {
            System.out.println(new StringBuffer().append("readUTF Error:").append(e.toString()).toString());
        }
        return stationInfo;
    }

    /**
     * Reads records from through to, inclusive, from the cctk files (20 bytes per record, 500
     * records per file, after a 3-byte header). The first 4 characters of each record go to [0]
     * and the remaining 16 to [1]. When the range crosses a file boundary, the first file is read
     * to its end and the rest from the start of file toIndex; for example, 480 to 520 reads
     * records 480-499 of file 0 and 0-20 of file 1, 41 in all. On an exception the vectors keep
     * whatever was read.
     */
    private Vector[] loadTrains(final int from, final int to) {
        InputStream istream = null;
        final byte temp[] = new byte[20];
        final Vector trains[] = new Vector[2];
        trains[0] = new Vector();
        trains[1] = new Vector();
        try {
            final int fromIndex = from / 500;// 每个文件 500 条记录
            final int rec_from = from % 500;
            final int toIndex = to / 500;
            int count = 0;
            int pos = 0;
            if (fromIndex == toIndex) {
                istream = this.getClass().getResourceAsStream(new StringBuffer().append("/data/cctk").append(fromIndex).append(".txt").toString());
                istream.skip(3);istream.skip(20*rec_from);
                StringBuffer str = new StringBuffer();
                // In the same-file case this reads to - from + 1 records.
                for (; count < (to - from + 1); count++) {
                    istream.read(temp);
                    for (pos = 0; pos < temp.length; pos++) {
                        str.append((char) temp[pos]);
                    }
                    String ShinfoList = str.toString();
                    //ShinfoList 是 车次+站的信息，中间无分隔
                    str.delete(0, str.length());
                    trains[0].addElement(ShinfoList.substring(0, 4));
                    trains[1].addElement(ShinfoList.substring(4));
                }
                istream.close();
            } else {
                istream = this.getClass().getResourceAsStream(new StringBuffer().append("/data/cctk").append(fromIndex).append(".txt").toString());
                istream.skip(20*rec_from+3);// 文件头占 3 字节
                StringBuffer str = new StringBuffer();
                count = 0;
                for (; count < ((fromIndex + 1) * 500 - from); count++) {
                    istream.read(temp);
                    for (pos = 0; pos < temp.length; pos++) {
                        str.append((char) temp[pos]);
                    }
                    String ShinfoList = str.toString();
                    //ShinfoList 是 车次+站的信息，中间无分隔
                    str.delete(0, str.length());
                    trains[0].addElement(ShinfoList.substring(0, 4));
                    trains[1].addElement(ShinfoList.substring(4));
                }
                istream.close();
                // 剩余记录从下一个文件的开头读取
                istream = getClass().getResourceAsStream(new StringBuffer().append("/data/cctk").append(toIndex).append(".txt").toString());
                istream.skip(3);
                count = 0;
                for (; count < (to - toIndex * 500) + 1; count++) {
                    istream.read(temp);
                    for (pos = 0; pos < temp.length; pos++) {
                        str.append((char) temp[pos]);
                    }
                    String ShinfoList = str.toString();
                    //ShinfoList 是 车次+站的信息，中间无分隔
                    str.delete(0, str.length());
                    trains[0].addElement(ShinfoList.substring(0, 4));
                    trains[1].addElement(ShinfoList.substring(4));
                }
                istream.close();
            }
        } catch (final Exception e) {
            System.out.println(new StringBuffer().append("readUTF Error:").append(e.toString()).toString());
        }
        return trains;
    }

    /**
     * Record n is in cc file n/100 at 33 bytes per record after a 3-byte header; for example, 257
     * reads file 2 at byte 3 + 1881. The last 14 characters split into a type code (1), season
     * digits (2), two 5-character fields and a 1-character flag; the rest, trimmed, is the train
     * name. On an exception the array stays all null.
     */
    private String[] readTrainInfo(final int index) {
        final byte temp[] = new byte[33];
        final String[] trainInfo = new String[6];
        int file_index = index/100;int rec_index = index%100;
        final StringBuffer str=new StringBuffer();
        try {
            InputStream istream = getClass().getResourceAsStream(new StringBuffer().append("/data/cc").append(file_index).append(".txt").toString());
            istream.skip(33*(rec_index)+3);//file head uses 3 bytes
            istream.read(temp);
            for (int i = 0; i < temp.length; i++) {
                str.append((char) temp[i]);
            }
            final String colInfoStr = str.toString();
            str.delete(0, str.length());
            // 车次长度不定，末尾 14 位为固定格式的属性
            final int length=colInfoStr.length();
            trainInfo[0] = colInfoStr.substring(0, length-14).trim();
            final String colInfoStr_sub=colInfoStr.substring(length-14);
            trainInfo[1] = colInfoStr_sub.substring(0, 1);
            trainInfo[2] = colInfoStr_sub.substring(1, 1+2);
            trainInfo[3] = colInfoStr_sub.substring(3, 3+5);
            trainInfo[4] = colInfoStr_sub.substring(8, 8+5);
            trainInfo[5] = colInfoStr_sub.substring(13);
            istream.close();
        } catch (final Exception e) {
            System.out.println(new StringBuffer().append("readUTF Error:").append(e.toString()).toString());
        }
        return trainInfo;
    }

/**
*
* @param timeString
* @param isFull boolean
*   非完整格式：里程(4位),到达时间(4位),开车时间(4位),车站序号(4位)
*/
    private static String[] splitTimeRecord(final String timeString,final boolean isFull) {
        // run uses only the short form; for example, "0123083008450042" gives {"0123", "08:30",
        // "08:45", "0042"}. The full form takes 20 characters and formats only its third and
        // fourth fields as times.
        final String[] timeData = isFull ? new String[5] : new String[4];
        if (isFull) {
            timeData[0] = timeString.substring(0, 4);
            timeData[1] = timeString.substring(4, 4 + 4);
            timeData[2] = new StringBuffer().append(timeString.substring(8, 8 + 2)).append(":").append(
                    timeString.substring(10, 10 + 2)).toString();
            timeData[3] = new StringBuffer().append(timeString.substring(12, 12 + 2)).append(":").append(
                    timeString.substring(14, 14 + 2)).toString();
            timeData[4] = timeString.substring(16, 16 + 4);
        } else {
            timeData[0] = timeString.substring(0, 4);
            timeData[1] = new StringBuffer().append(timeString.substring(4, 4 + 2)).append(":").append(
                    timeString.substring(6, 6 + 2)).toString();
            timeData[2] = new StringBuffer().append(timeString.substring(8, 8 + 2)).append(":").append(
                    timeString.substring(10, 10 + 2)).toString();
            timeData[3] = timeString.substring(12, 12 + 4);
        }
        return timeData;
    }

    /**
     * Maps the one-character type code to a display name; unknown codes come back trimmed and
     * unchanged. A flag of 1 adds the 新空 prefix except to 动车组, the exact name run tests to choose
     * its pricing branch.
     */
    private static String trainTypeName(final String name,final String isNew) {
        String result = name.trim();
        if (result.equals("1")) {
            result = "直达";
        } else if (result.equals("A")) {
            result = "快速";
        } else if (result.equals("2")) {
            result = "特快";
        } else if (result.equals("3")) {
            result = "普快";
        } else if (result.equals("4")) {
            result = "普客";
        } else if (result.equals("D")) {
            result = "动车组";
        }

        if (isNew.trim().equals("1")) {
            if(!result.equals("动车组")) {
                result = new StringBuffer("新空").append(result).toString();
            }

        }
        return result;
    }
}
