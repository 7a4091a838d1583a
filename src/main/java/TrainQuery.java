/*
 * Answers a train query between two named stations on a MIDP device: the constructor shows a
 * spinner screen, then run looks up both stations in fixed-record resource files, reads each
 * station's trains, and keeps those that reach the destination after the origin and pass the type
 * and period filters. Station records give a range of train records. Each train record holds a
 * train number and a timetable row, and the number leads to a detail record whose class codes
 * drive the fares. Fares are computed on decimal strings through multiplyDecimal, addDecimal and
 * roundToInteger. calcFare stores serviceFee in a field that seatAvailability reads, so calcFare
 * must run first for each train.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//查询过程
public final class TrainQuery implements Runnable {
public String fromStation,toStation; //存放输入的起始站和终点站
public List resultList; //查询结果显示列表
  public Display display; 
  /**
   * Written by calcFare for each priced train and read by seatAvailability when it builds the soft
   * seat base; it is "0" after any trip under 20 km.
   */
  public String serviceFee = ""; //服务费
  /**
   * A train is dropped when the first character of its train number appears anywhere in this
   * string.
   */
  public String excludedTypes; //排除车次种类,是种类代码串
  public int periodFilter; //发车时间过滤, 0:无过滤, 1:上午, 2:下午
  public Displayable parent; //父屏幕
  public SpinnerCanvas waitScreen=null;
  /**
   * Static, so one flag is shared by every query; the constructor clears it and run only reads it,
   * skipping both the result screen and the no-result alert when it is set.
   */
  public static boolean cancelled; //查询被用户取消的标志
  
  //构造函数
  public TrainQuery(String fstation,String tstation, String types,
                    int periodF,Display d,Displayable p) {
    try {
      System.out.println("A");
    } catch(Exception e) { Togo.logException(e);}
    fromStation=fstation;
    toStation=tstation;
    display=d;
    excludedTypes=types;
    periodFilter=periodF;
    parent=p;
    cancelled=false;
    // The spinner is up before run starts, and both of run's normal exits stop its timer.
    waitScreen=new SpinnerCanvas("正在查询",true);
    //启动转轮屏幕
    display.setCurrent(waitScreen); //显示转轮画面
  }
  
  /**
   * 主运行方法
   */
  public final void run() {
    String[] trainInfo=null,fares=null; //存放结果字符串串
    int[] from=null, //表示起始站车次列表位置及其后的分站点数量;
          to=null; //同上,表示终点站车次列表位置及其后的分站点数量
    //得到出发站和到达站的代码
    from=findStationCodes(fromStation, Togo.matchMode);
    to=findStationCodes(toStation,Togo.matchMode);
    //检查车站名称
    String msg="";
    // The later checks overwrite msg, so when both names fail the combined wording wins.
    if(from[1]==0) msg="起始站";
    if(to[1]==0) msg="终点站";
    if(from[1]==0 && to[1]==0) msg="起始站和终点站";
    if(msg.length()>0) { //如果有错,通知用户
        waitScreen.stopTimer();
        showAlert(new StringBuffer("你输入的").append(
                             msg).append("有误!").toString(),parent);
        return;

    }
    //分别搜索两个站的车次及本站发时,目标站到时
    resultList=new List("",List.IMPLICIT); //新建结果列表容器
    // Element [0] holds train numbers and element [1] the 16-character timetable rows at the same
    // positions, so one index addresses both lists.
    Vector[] startOut=readTrainRecords(from[0],from[1]);
    Vector[] endOut=readTrainRecords(to[0],to[1]);
    int index;
    String trnoTrack="", trainNo="";//车次
    String[] destRow,originRow,prices, //存放结果字符串
              stations=new String[2]; //站点数组
    int code2=0,i=0;
    // Pairs the two lists by train number: an origin train is kept only if the same number appears
    // among the destination's trains, and only the first such occurrence is used.
    for(int u=0;u<startOut[0].size();u++) {
      trainNo=startOut[0].elementAt(u).toString();
      if((index=endOut[0].indexOf(trainNo,0))>-1) { //如果找到
        // In each row [0] is the value used for stop order and distance, [1] and [2] are the times
        // shown, and [3] is the station code.
        originRow=parseTimetableRow(
            startOut[1].elementAt(u).toString(),false);
        destRow=parseTimetableRow(
            endOut[1].elementAt(index).toString(),false);
        int code1=Togo.parseIndex(originRow[0]);
        code2=Togo.parseIndex(destRow[0]);
        if(code1>=code2) continue; //终点站不在起始站之后,跳过
        // The train number, through Togo.parseIndex, selects the detail record read from the
        // /data/cc files.
        trainInfo=readTrainInfo(Togo.parseIndex(trainNo));
        String type=trainInfo[0];
        //判断车次种类是否需要排除
        if(excludedTypes.length()>0) {
          trnoTrack=type.substring(0,1);
          if(excludedTypes.indexOf(trnoTrack)>=0) continue;
        }
        //判断发车时间是否需要过滤
        if(periodFilter>0) {
          //判断上下午
          int hour=Integer.parseInt(originRow[2].substring(0,2));
          // Hour 12 and later is afternoon.
          if(periodFilter==1 && hour>=12) continue;
          if(periodFilter==2 && hour<12) continue;
        }
        // Rows whose first fields read 0120 and 0270 give a distance of 150 km.
        int dist=Integer.parseInt(destRow[0])-Integer.parseInt(originRow[0]); //里程
        //计算票价
        fares=calcFare(dist);
        // The type string has five characters: class code trainInfo[1], then trainInfo[5], then
        // the two-digit trainInfo[2] field, then a literal '1' that seatAvailability never reads.
        prices=seatAvailability(fares, trainInfo[1]+trainInfo[5]+
                                  trainInfo[2]+'1',dist);
        //确定车次等级
        String typeName=describeTrainType(trainInfo[1],trainInfo[5]);
        //取出中文站名
        i=0;
        // Slot 0 gets the origin's name and slot 1 the destination's, looked up by the numeric
        // station code in the last field of each row.
        for(int j=0;j<2;j++) {
          trnoTrack=new String[]{originRow[3],destRow[3]}[j];
          code2=Integer.parseInt(trnoTrack);
          trnoTrack=Togo.stationList.elementAt(code2).toString();
          stations[i]=trnoTrack.trim();
          i++;
        }
        //生成一条搜索结果
        if(typeName.equals("动车组")) {
            // These trains show no per-berth prices. prices[1] carries first and second class:
            // 100 km gives 33.66 × 1.1 → 37 and 28.05 × 1.1 → 31.
            for(int j=0;j<prices.length;j++) {
              prices[j]="";
            }
            String firstFare=
             roundToInteger(
               multiplyDecimal(
                 multiplyDecimal(String.valueOf(dist),"0.3366"),"1.1"));
            String t2=
              roundToInteger(
                multiplyDecimal(
                  multiplyDecimal(String.valueOf(dist),"0.2805"),"1.1"));
           prices[1]=new StringBuffer(firstFare).append("，二等：")
                                           .append(t2).toString();
           prices[0]="x";
        } else if(typeName.equals("城际高速")) {
            for(int j=0;j<prices.length;j++) {
              prices[j]="";
            }
            
            // Second class is dist × 0.48, and first class applies a further factor of 1.2: 50 km
            // gives 24.00 → 24 and 28.800 → 29.
            String firstFare=roundToInteger(
            multiplyDecimal(multiplyDecimal(String.valueOf(dist),"0.48"),"1.2"));
            String t2=roundToInteger(
            multiplyDecimal(String.valueOf(dist),"0.48"));
            prices[1]=new StringBuffer(firstFare).append("，二等：")
                                           .append(t2).toString();
            // As with the other branch, the hard-seat line shows x and the soft-seat line carries
            // both class fares, while the sleeper lines stay blank.
            prices[0]="x";
         }
        // Each entry is one multi-line block; prices[2] to prices[6] are the five sleeper berths
        // returned by seatAvailability.
        String resultStr=
            new StringBuffer("车次：")
                    .append(trainInfo[0].trim()).append("\n")
                    .append("等级：").append(typeName).append("\n")
                    .append("到[").append(stations[0]).append("]时间：")
                    .append(originRow[1]).append("\n")
                    .append("发车时间：").append(originRow[2]).append("\n")
                    .append("到[").append(stations[1]).append("]时间：")
                    .append(destRow[1]).append("\n")
                    .append("里程：").append(dist).append("Km\n")
                    .append("硬座：").append(prices[0]).append("\n")
                    .append("软座：").append(prices[1]).append("\n")
                    .append("硬卧上:").append(prices[2]).append(" ")
                    .append("硬卧中:").append(prices[3]).append("\n")
                    .append("硬卧下:").append(prices[4]).append("\n")
                    .append("软卧上:").append(prices[5]).append(" ")
                    .append("软卧下:").append(prices[6]).append("\n")
                    .append(fromStation.equals(stations[0]) && toStation.equals(stations[1]))
                    .append("\n\f").toString();
        resultList.append(resultStr,null); //加入搜索结果列表
      }
    }
    // A cancelled query shows neither the result list nor the no-result alert.
    if(resultList.size()>0 && !cancelled) { //如果有符合条件的车次
      //显示结果
      ResultListScreen s=new ResultListScreen(resultList,display,parent,
                           new StringBuffer(fromStation).append("→")
                               .append(toStation).append("(")
                               .append(resultList.size()).append(")")
                               .toString(),1);
      display.setCurrent(s);
    }  else { //提示无结果
       if(!cancelled)
         showAlert("对不起,没有您查询的结果!",parent);
    }
    // resultList and waitScreen are cleared so this object no longer holds them; the timer stops
    // only after the result or alert has been put up.
    resultList=null;
    waitScreen.stopTimer(); //停止转轮
    waitScreen=null;
  }
  
  private void showAlert(String text,Displayable d) {
    Alert a=new Alert("提醒");
    a.setString(text); //设置文字
    // Alert.FOREVER keeps the message until the user dismisses it, after which d is shown; with d
    // null, the screen that was current before returns.
    a.setTimeout(Alert.FOREVER); //不自动消失
    // 经事件队列显示提醒, 排在转轮画面之后, 以免被它覆盖
    if(d!=null) display.callSerially(new Runnable() { public void run() { display.setCurrent(a,d); } });
    else display.setCurrent(a);
  }
  
  //计算票价,传入旅程的公里数
  private String[] calcFare(int distance) {
    // Returns {fare including the 2% fee, rounded to an integer; fare without the fee, unrounded}
    // as decimal strings, and stores the fee itself in serviceFee.
    String var=""; //票价
    int km=distance;
    String outputs[]=new String[2]; //存放票价

    // The condition holds exactly for distances under 20 km (19 gives 15, 20 gives 25), which are
    // charged a flat 1 with no fee.
    if (km<=200 && (km/10*10+5)<20) {
      outputs[0]="1";
      outputs[1]="1";
      serviceFee="0";
      return outputs;
    }
    //按里程区段取计费里程
    int kmTemp;

    // Each band moves the distance to a fixed point of its step: 150 km becomes (149/10)*10+5 =
    // 145, and 250 km becomes (49/20)*20+210 = 250.
    if(km<=200) {
      kmTemp=km;
      km=((kmTemp-1)/10*10+5);
    } else
    if (km>=201 && km<=400) {
      kmTemp=km;
      km=((kmTemp-201)/20*20+210);
    } else
    if (km>=401 && km<=700) {
      kmTemp=km;
      km=((kmTemp-401)/30*30+415);
    } else
    if (km>=701 && km<=1100) {
      kmTemp=km;
      km=((kmTemp-701)/40*40+720);
    } else
    if (km>=1101 && km<=1600) {
      kmTemp=km;
      km=((kmTemp-1101)/50*50+1125);
    } else
    if (km>=1601 && km<=2200) {
      kmTemp=km;
      km=((kmTemp-1601)/60*60+1630);
    } else
    if (km>=2201 && km<=2900) {
      kmTemp=km;
      km=((kmTemp-2201)/70*70+2235);
    } else
    if (km>=2901 && km<=3700) {
      kmTemp=km;
      km=((kmTemp-2901)/80*80+2940);
    } else
    if (km>=3701 && km<=4600) {
      kmTemp=km;
      km=((kmTemp-3701)/90*90+3745);
    } else
    if (km>=4601) {
      kmTemp=km;
      km=((kmTemp-4601)/100*100+4650);
    }
    //以0.05861为基础运价率,分段递减
    String baseRate="0.05861";
    if(km<=200)
      var=multiplyDecimal(String.valueOf(km),baseRate);
    if(km>=201&&km<=500)
      var=addDecimal("11.722",
          multiplyDecimal(multiplyDecimal(String.valueOf(km-200),baseRate),"0.9"));
    if(km>=501&&km<=1000) {
      var=addDecimal("27.5467",multiplyDecimal(multiplyDecimal
           (String.valueOf(km-500),baseRate),"0.8"));
    }
    if(km>=1001&&km<=1500)
      var=addDecimal("50.9907",
          multiplyDecimal(multiplyDecimal(String.valueOf(km-1000),baseRate),
          "0.7"));
    if(km>=1501&&km<=2500)
      var=addDecimal("71.5042",
          multiplyDecimal(multiplyDecimal(String.valueOf(km-1500),baseRate),
          "0.6"));
    if(km>=2501)
      var=addDecimal("106.6702",
          multiplyDecimal(multiplyDecimal(String.valueOf(km-2500),baseRate),
          "0.5"));
    // For 145 km, var = 8.49845 and the fee is 0.1699690, so outputs[0] = 8.6684190, rounded to 9,
    // and outputs[1] = 8.49845.
    String servfee=multiplyDecimal(var,"0.02");//服务费
    outputs[0]=addDecimal(var,servfee);
    outputs[1]=var;
    //保存服务费
    serviceFee=servfee;
    outputs[0]=roundToInteger(outputs[0]);
    return outputs;
  }
  
   /**
   * 字符串形式的小数乘法
   */
   private static String multiplyDecimal(String var1,String var2) {
    // Removes the points, multiplies the two longs and puts a point back dot1+dot2 digits from the
    // right: "145" × "0.05861" → 145 × 5861 = 849845 with 5 decimals → "8.49845". Trailing zeros
    // are kept in the result.
    String var3=null;
    int dotpos1,dotpos2;
    int dot1=0,dot2=0,dot3=0;
    long numvar1,numvar2,numvar3;
    //var1和var2分别为参与运算字符串,var3为运算结果字符串
    //dot1,dot2,dot3为各对应字符串在小数点后拥有的位数
    //numvar1,numvar2分别为var1,var2运算的数值
    dotpos1=var1.indexOf(".");
    dotpos2=var2.indexOf(".");
    // A fraction with leading zeros such as "0.05861" parses as 5861 once the point is removed, so
    // the scale is carried only by dot1 and dot2.
    if(dotpos1>=0)
    {
      numvar1=Long.parseLong(
          new StringBuffer(var1.substring(0,dotpos1)).append(
              var1.substring(dotpos1+1)).toString());
      dot1=var1.length()-(dotpos1+1);
    }
    else
      numvar1=Long.parseLong(var1);
    if(dotpos2>=0)
    {
      numvar2=Long.parseLong(
          new StringBuffer(var2.substring(0,dotpos2)).append(
              var2.substring(dotpos2+1)).toString());
      dot2=var2.length()-(dotpos2+1);
    }
    else
      numvar2=Long.parseLong(var2);
    dot3=(dot2+dot1);
    numvar3=numvar1*numvar2; //计算结果值
    if(dot3>0)
    {
      // Short products are padded with zeros on the left, and when no integer digits remain a "0"
      // goes before the point: 5 with three decimals gives "0.005".
      var2=String.valueOf(numvar3);
      //为了不足长度，左侧补零
      for(int i=0;i<=(dot3-var2.length());i++)
        var2=new StringBuffer("0").append(var2).toString();
      dot1=var2.length();
      var1=var2.substring(0,dot1-dot3);
      if (dot1-dot3==0) var1="0";
      var1=new StringBuffer(var1).append(".")
            .append(var2.substring(dot1-dot3)).toString();
    }
    else
      var1=String.valueOf(numvar3);
    var3=var1;
    return var3;
 }
    

    
    //字符串形式的小数加法
  private static String addDecimal(String var1,String var2) {
    // Brings both operands to the same number of decimals by multiplying the shorter one's integer
    // value by 10 per missing digit, adds them, and splits the sum dot3 digits from the right:
    // "11.722" + "0.527490" → 11722000 + 527490 → "12.249490".
    int dot1=0,dot2=0,dot3=0,i=0,temp=1;
    long numvar1=0,numvar2=0,numVar3=0;
    int dotpos1,dotpos2;
    //var1和var2分别为参与运算字符串,var3为运算结果字符串
    //dot1,dot2,dot3为各对应字符串在小数点后拥有的位数
    //numvar1,numvar2分别为var1,var2运算的数值
    dotpos1=var1.indexOf(".");
    dotpos2=var2.indexOf(".");
    if(dotpos1>=0)
    {
      numvar1=Long.parseLong(
          new StringBuffer(var1.substring(0,dotpos1)).append(
              var1.substring(dotpos1+1)).toString());
      dot1=var1.length()-(dotpos1+1);
    }
    else
      numvar1=Long.parseLong(var1);
    if(dotpos2>=0)
    {
      dot2=var2.length()-(dotpos2+1);
      var1=new StringBuffer(var2.substring(0,dotpos2)).append(
              var2.substring(dotpos2+1)).toString();
    }
    else
      var1=var2;
    numvar2=Long.parseLong(var1);
    if(dot1==dot2)
    {
      dot3=dot1;
      //numvar1和numvar2的值直接相加
    }
    if(dot1>dot2)
    {
      temp=1;
      for(i=0;i<(dot1-dot2);i++)
        temp=temp*10;
      numvar2=numvar2*temp;
      dot3=dot1;
    }
    if(dot1<dot2)
    {
      temp=1;
      for(i=0;i<(dot2-dot1);i++)
        temp=temp*10;
      numvar1=numvar1*temp;
      dot3=dot2;
    }
    numVar3=numvar1+numvar2;
    var1=String.valueOf(numVar3);
    var1=var1.substring(0,var1.length()-dot3);
    // An empty integer part becomes "0": "0.5" + "0.25" sums 50 + 25 = 75 with two decimals and
    // yields "0.75".
    if (var1.trim().length()<=0)
      var1="0";
    if(temp>1)
      var1=new StringBuffer(var1).append(".")
          .append(String.valueOf(numVar3)
            .substring(String.valueOf(numVar3).length()-dot3)).toString();
    return var1;
 }

  //按小数点后第一位四舍五入到整数
  private static String roundToInteger(String var1) {
    // Only the first decimal digit decides: "8.668" → 9 and "8.49" → 8. A string without a point
    // comes back unchanged, and a point must be followed by at least one digit.
    String outVar1=null;
    int dot,onedot;
    dot=var1.indexOf(".");
    if(dot>=0)
    {
      onedot=Integer.parseInt(var1.substring(dot+1,dot+2));
      outVar1=String.valueOf(Integer.parseInt(var1.substring(0,dot)));
      if (onedot<5)
        return outVar1;
      else
        outVar1=String.valueOf(Integer.parseInt(outVar1)+1);
    }
    else
      outVar1=var1;
    return outVar1;
  }

  
  //按基本票价,车次属性和里程计算各席别票价
  private String[] seatAvailability(String[] fee, String type,int dist) {
      // Returns seven strings in the order run labels them: [0] hard seat, [1] soft seat, [2]–[4]
      // the three hard sleeper berths, [5]–[6] the two soft sleeper berths.
      String hardSeat="0",
                    softSeat="0",seatBase="";
      String[] prices=new String[7];
      seatBase=fee[0];
      String softBase="2",field="";
      // Under 20 km softBase stays 2; otherwise it is twice the unrounded fare plus the fee:
      // 8.49845 × 2 + 0.1699690 = 17.1668690 → 17.
      if(dist>=20) softBase=roundToInteger(addDecimal(
                              multiplyDecimal(fee[1],"2"), serviceFee));
      field=type.substring(0,1);
      // Class code 4 gets no hardSeat addition. Other classes add 1 under 130 km, and otherwise
      // 20% of the unrounded fare (8.49845 → 1.699690 → 2).
      if(!field.equals("4"))
        hardSeat=(dist<130?"1":
                   roundToInteger(multiplyDecimal(fee[1],"0.2")));
      field=type.substring(1,2);
      // softSeat applies only when the second type character is 1: it is 1 under 100 km, and
      // otherwise 25% of the unrounded fare (8.49845 → 2).
      if(field.equals("1"))
        softSeat=(dist<100?"1":
                  roundToInteger(multiplyDecimal(fee[1],"0.25")));
      String[] col=new String[5]; //存放卧铺价格
      // From 400 km the berth prices scale with the unrounded fare; below that they are fixed
      // amounts.
      if(dist>=400) {
        col[0]=roundToInteger(multiplyDecimal(fee[1],"1.1"));
        col[1]=roundToInteger(multiplyDecimal(fee[1],"1.2"));
        col[2]=roundToInteger(multiplyDecimal(fee[1],"1.3"));
        col[3]=roundToInteger(multiplyDecimal(fee[1],"1.75"));
        col[4]=roundToInteger(multiplyDecimal(fee[1],"1.95"));
      } else {
        col[0]="24";
        col[1]="27";
        col[2]="29";
        col[3]="39";
        col[4]="43";
      }
      // A two-digit field other than 01 becomes a multiplier 1.xx, so "50" scales every component
      // by 1.50. hardSeat is then doubled again unless the class code is 3.
      field=type.substring(2,4);
      if(!field.equals("01")) {
        field=new StringBuffer("1.").append(field).toString();
        seatBase=roundToInteger(multiplyDecimal(seatBase,field));
        softBase=roundToInteger(multiplyDecimal(softBase,field));
        for(int j=0;j<5;j++)
        col[j]=roundToInteger(multiplyDecimal(col[j],field));
        hardSeat=roundToInteger(multiplyDecimal(hardSeat,field));
        if(!type.substring(0,1).equals("3"))
          hardSeat=roundToInteger(multiplyDecimal(hardSeat,"2"));
        softSeat=roundToInteger(multiplyDecimal(softSeat,field));
      }
      int t1,t2;
      // t1 and t2 are the rounded hard-seat and soft-seat totals. At 150 km, with softSeat
      // applying and field 01, t1 = 9 + 2 + 2 = 13 and t2 = 17 + 2 + 2 = 21.
      t1=Integer.parseInt(roundToInteger(addDecimal(addDecimal(seatBase,hardSeat),softSeat)));
      t2=Integer.parseInt(roundToInteger(addDecimal(addDecimal(softBase,hardSeat),softSeat)));
      if(dist>200)
        t1++;
      String addVar = "0"; //里程超过200KM则为1
      if(dist>200)
      addVar = "1";
      String addVar1 = "1"; //票价不超过5元则为0.5
      if(t1<=5)
      addVar1 = "0.5";
      // Each sleeper price sums the base, hardSeat, the berth price, softSeat and a fixed 10.
      // col[3] and col[4] use softBase as their base.
      for(int j=0;j<5;j++) {
      
        String priceTrain = seatBase;
        if(j>=3) priceTrain = softBase;
        col[j]=addDecimal(
               addDecimal(
                 addDecimal(
                   addDecimal(priceTrain,hardSeat),col[j]),
                   softSeat),"10");
       // addVar, which is 1 above 200 km, goes only to the three berths built on seatBase, while
       // addVar1 goes to all five; at 150 km col[0] is 9 + 2 + 24 + 2 + 10 = 47, then 48.
       if(j<3) col[j]=addDecimal(col[j],addVar);
        col[j]=addDecimal(col[j],addVar1);
      }
      // Above 5 both seat totals gain one more; at or below 5 they get a .5 suffix instead. 13 and
      // 21 therefore become 14 and 22.
      if (t1>5) {
        t1++;
        t2++;
        prices[0]=String.valueOf(t1);
        prices[1]=String.valueOf(t2);
      } else {
        prices[0]=String.valueOf(t1)+".5";
        prices[1]=String.valueOf(t2)+".5";
      }
      for(int j=0;j<5;j++)
        prices[j+2]=col[j];
      return prices;
  }
  
  
  //从车站代码文件中读出车站代码
  private int[] findStationCodes(String station, int matchm) {
  
  String[] sta=new String[]{"北","东","南","西"};
  int id,node;
  String stationTemp;
  int[] code=new int[2];
  stationTemp=station.trim();
  // The plain name must be in the station list even when suffixes are tried; otherwise {0, 0} is
  // returned.
  if((id=Togo.stationList.indexOf(stationTemp))<0)
    return code; //未找到该站,返回全零数组
  code=readStationRecord(id); //读出该站的记录
  // With matchMode 1 or more the exact record is used. Below 1, the first suffixed name found
  // replaces only code[1], keeping the plain station's start index.
  if(matchm>=1) return code;
  // Because of sta[3-w], the suffixes are tried in the order 西, 南, 东, 北.
  for(int w=0;w<=3;w++) {
    stationTemp=
      new StringBuffer(station.trim()).append(sta[3-w]).toString();
    if((node=Togo.stationList.indexOf(stationTemp))>=0) { //如果找到
        int[] st=readStationRecord(node);
        code[1]=st[1];
        return code;
    } //if
  }//for
  return code;
  }
  
  //将车站代码文件中第n条记录,作为数组返回
  private int[] readStationRecord(int i) {
    // Records are 10 bytes each, 400 per file, after a 3-byte header; record 805 is record 5 of
    // /data/zmhzsy22.txt, read from byte 3 + 50.
    int n=i/400; //算出是哪个文件
    i=i%400; //算出记录在文件中的位置
    int fileCount=n;
    int l=i;
    final int BUFFLEN=10; //缓冲字节数组长度
    byte[] buff=new byte[BUFFLEN]; //读出数据字节数组存放处
    final int[] il=new int[2];
    StringBuffer buffWord=new StringBuffer();
    InputStream is=null;
    try {
       is=this.getClass().getResourceAsStream(new StringBuffer(
                          "/data/zmhzsy2").append(fileCount).append(".txt")
                          .toString());
       is.skip(3); //跳过文件头3个字节
       is.skip(l*BUFFLEN); //每条记录BUFFLEN个字节
       is.read(buff);
       for(int u=0;u<BUFFLEN;u++) buffWord.append((char)buff[u]);
       String cc=buffWord.toString();
       buffWord.delete(0,buffWord.length());
       // The first five characters give the start train record and the last five the value run
       // checks for 0. On any exception both stay 0, which run reports as a wrong station name.
       il[0]=Integer.parseInt(cc.substring(0,5));   
       il[1]=Integer.parseInt(cc.substring(5));
       is.close();
    } //try
    catch(Exception e) { System.out.println("readUTF Error:"+e.toString());}
    finally { is=null; }
    return il;
    }
    //读出从where到count的车次记录
    //返回两个列表,第一个为车次,第二个为记录的其余部分
    private Vector[] readTrainRecords(int where,int count) {
    // Reads records where through count inclusive, 20 bytes each, 500 per /data/cctk file, after a
    // 3-byte header. The first four characters of a record are the train number and the other
    // sixteen the timetable row.
    InputStream is=null; //存放二进制数据的字节流容器
    StringBuffer buffWord=new StringBuffer(); //记录缓冲
    int fn=where/500; //算出第一个车次所在的文件序号
    int re=where%500; //算出第一个车次在其所在的文件的记录
    int fileCount=where/500, //其所在文件序号
       fn1 = count/500;
    Vector[] array = new Vector[2];
    array[0] = new Vector();
    array[1] = new Vector();
    final int BUFFLEN=20; //缓冲字节数组长度
    byte[] buff=new byte[BUFFLEN]; //读出数据字节数组存放处
    // The count is inclusive: where 10 and count 12 read three records.
    int iterCount=count-(where-1);
    try {
    if(fn==fn1) { //都在同一个文件中
      is=this.getClass().getResourceAsStream(new StringBuffer(
                          "/data/cctk").append(fileCount).append(".txt")
                          .toString()); //打开起始站所在的文件,其号为fn
      is.skip(3); //跳过文件头3个字节
      is.skip(re*BUFFLEN); //每条记录20个字节,从所在的记录开始读
      for(int i=0;i<iterCount;i++) {
      is.read(buff); //读一条记录
      for(int u=0;u<BUFFLEN;u++) buffWord.append((char)buff[u]);
      String tempWord=buffWord.toString();
      buffWord.delete(0,buffWord.length());
      array[0].addElement(tempWord.substring(0,4)); //车次
      array[1].addElement(tempWord.substring(4)); //后续站点列表
      }
      is.close();
      return array;
    } //同一文件处理
      //对第一个文件，其从本站所在文件开始到末尾
      is=this.getClass().getResourceAsStream(new StringBuffer(
                  "/data/cctk").append(fileCount).append(".txt").toString()); //打开起始站所在的文件,其号为fileCount
      is.skip(re*BUFFLEN+3); //跳过文件头及本站以前的记录
      // Example across files: where 498 and count 1003 take records 498–499 here. remain then
      // becomes 504, so 500 records come from the next file and 4 from the one after, 506 in all.
      int remain=(fileCount+1)*500-where; //计算剩余车数
      buffWord.delete(0,buffWord.length());
      for(int i=0;i<remain;i++) {
      is.read(buff);
      for(int u=0;u<BUFFLEN;u++) buffWord.append((char)buff[u]);
      String tempWord=buffWord.toString();
      buffWord.delete(0,buffWord.length());
      array[0].addElement(tempWord.substring(0,4)); //车次
      array[1].addElement(tempWord.substring(4)); //后续站点列表
      }
      is.close();     
      //对中间所跨的文件，全部读出
      remain=count-where-remain+1;
      int remainCount=((remain/500));
      if(remain%500>0) remainCount++;
      int futureid=1,num=0;
      while(futureid<=remainCount) {
      num=500;if(futureid==remainCount && remain%500>0) num=remain%500;
      is=this.getClass().getResourceAsStream(new StringBuffer(
      "/data/cctk").append(fileCount+futureid).append(".txt")
            .toString());
      is.skip(3); //跳过文件头3个字节
      buffWord=new StringBuffer();
      for(int l=0;l<num;l++){
      is.read(buff);
      for(int u=0;u<BUFFLEN;u++) buffWord.append((char)buff[u]);
      String tempWord=buffWord.toString();
      buffWord.delete(0,buffWord.length());
      array[0].addElement(tempWord.substring(0,4)); //车次
      array[1].addElement(tempWord.substring(4)); //后续站点列表
      }
      is.close();
      futureid++;
      }
    } //try
    catch(Exception e) { System.out.println("readUTF Error:"+e.toString());}
    finally { is=null; }
    // On an exception the vectors keep whatever was read before it.
    return array;
  }
    //读出第n个车次的信息
    private String[] readTrainInfo(int which) {
    // Records are 33 bytes, 100 per /data/cc file, after a 3-byte header. The last 14 characters
    // split into fields of 1, 2, 5, 5 and 1 characters for info[1] to info[5], and everything
    // before them, trimmed, is the train number in info[0].
    InputStream is=null;
    final int BUFFLEN=33; //缓冲字节数组长度
    byte[] buff=new byte[BUFFLEN]; //读出数据字节数组存放处
    String[] info=new String[6];
    int filenum=which/100;
    which=which%100;
    StringBuffer buffWord=new StringBuffer();
    try {
     is=this.getClass().getResourceAsStream(
                                  new StringBuffer("/data/cc").append(filenum)
                                  .append(".txt").toString());
     //跳到其文件中第33*n+3个字节
     is.skip(33*which+3);
     is.read(buff);
     for(int u=0;u<BUFFLEN;u++) buffWord.append((char)buff[u]);
     String tem=buffWord.toString();
     buffWord.delete(0,buffWord.length());
     int stationc=tem.length();
     info[0]=tem.substring(0,stationc-14).trim(); //车次
     tem=tem.substring(stationc-14);
     info[1]=tem.substring(0,1);
     info[2]=tem.substring(1,3);
     info[3]=tem.substring(3,8);
     info[4]=tem.substring(8,13);
     info[5]=tem.substring(13);
     is.close();
    } //try
    catch(Exception e) {System.out.println("readUTF Error:"+e.toString());}
    finally { is=null; }
    return info;
    }

  //解析车次记录字符串
    private static String[] parseTimetableRow(String tt,boolean type) {
      // With type false, a 16-character row gives {4-character key, HHMM as HH:MM, HHMM as HH:MM,
      // 4-character station code}; run always passes false. The true branch reads a 20-character
      // layout with an extra 4-character field before the two times.
      String[] info=null;
      if(type) {
         info=new String[5];
         info[0]=tt.substring(0,4);
         info[1]=tt.substring(4,8);
         info[2]=new StringBuffer(tt.substring(8,10))
                    .append(":").append(tt.substring(10,12)).toString();
         info[3]=new StringBuffer(tt.substring(12,14))
                    .append(":").append(tt.substring(14,16)).toString();
         info[4]=tt.substring(16,20);
      }
      else {
         info=new String[4];
         info[0]=tt.substring(0,4);
         info[1]=new StringBuffer(tt.substring(4,6))
                    .append(":").append(tt.substring(6,8)).toString();
         info[2]=new StringBuffer(tt.substring(8,10))
                    .append(":").append(tt.substring(10,12)).toString();
         info[3]=tt.substring(12,16);
      }


   return info;
 }

 /**
   * 生成合适的车型名称
   * @param trainValue 车型字符
   * @return 车型字符串
   */
  private static String describeTrainType(String trainValue,String newv) {
    // Unknown codes come back trimmed as their own label. A newv of 1 prefixes 新空 to every label
    // except 动车组 and 城际高速, so ("2", "1") gives 新空特快.
    String result="";
    trainValue=trainValue.trim();
    if(trainValue.equals("1"))
      result="直达";
    else if(trainValue.equals("A"))
      result="快速";
    else if(trainValue.equals("2"))
      result="特快";
    else if(trainValue.equals("3"))
      result="普快";
    else if(trainValue.equals("4"))
      result="普客";
    else if(trainValue.equals("D"))
      result="动车组";
    else if(trainValue.equals("8"))
      result="城际高速";
    else
       result=trainValue; //其他不归类
    if(newv.trim().equals("1") && !result.equals("动车组") && !result.equals("城际高速"))
      result=new StringBuffer().append("新空").append(result).toString();
    return result;
  }

}
