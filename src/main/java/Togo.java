/*
 * A train-timetable MIDlet with a main menu that leads to station-to-station, train-number and
 * station queries, an online update check, a recommendation list and a scrolling version screen.
 * At startup it counts launches in a record store, shows a spinner, and starts a thread that loads
 * the station-name list from a resource. It then builds the menu and shows a tip form on early
 * launches. Queries run on their own threads. Typing station initials that end in "." looks them
 * up in two fixed-width resource files and maps the hits to station names. One commandAction
 * dispatches every screen by comparing the displayable and the command against shared fields, and
 * the last station pair is kept in record 1 of the "RstQuery" store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Acts as the command listener for every screen except the update alert, and as the item listener
 * for the station and train forms, so both callbacks must tell screens apart by reference.
 */
public class Togo
        extends MIDlet
        implements CommandListener, ItemStateListener {
    /**
     * Fetched once when the MIDlet is constructed and shared by every screen, the spinner threads
     * and the inner UpdateChecker.
     */
    public Display display = Display.getDisplay(this);

    // 页面
    public Form stationForm; // 站站查询
    public Form settingsForm; // 乘车设置
    public Form trainForm; // 车次查询，车站查询
    public Form tipForm; // 启动提示表单

    /**
     * Rebuilt from scratch each time menu entry 4 is chosen, so only the newest instance is
     * compared in commandAction.
     */
    public List featuredList;
    public List mainMenu;

    /**
     * Filled by searchTrains on a worker thread and set back to null after the user picks an
     * entry, so a later event cannot match an old list.
     */
    public List resultList; // 符合条件的查询结果

    // 站站查询
    public TextField fromField = new TextField("发站", "", 10, TextField.ANY);
    public TextField toField = new TextField("到站", "", 10, TextField.ANY);

    /**
     * Created once by showTrainQuery and then shared by the train-number and station modes; the
     * form title decides which mode it is in.
     */
    public TextField queryField; // 车次查询，车站查询

    // 乘车设置
    public ChoiceGroup resultTypeGroup; // 查询结果包括
    public ChoiceGroup departureTimeGroup; // 出发时间限制
    public ChoiceGroup matchModeGroup; // 模糊或精确查询

    // 菜单
    public Command forwardCommand = new Command("查询->正向", Command.ITEM, 1);
    public Command reverseCommand = new Command("查询->反向", Command.ITEM, 1);
    public Command queryCommand = new Command("查询", Command.ITEM, 1); // 车次车站通用查询命令
    public Command exitCommand = new Command("退出", Command.EXIT, 2);
    public Command cancelCommand = new Command("取消", Command.CANCEL, 3);
    public Command backCommand = new Command("返回", Command.BACK, 4);
    public Command settingsCommand = new Command("设置...", Command.ITEM, 7);

    // 其他命令
    public Command queryBackCommand;
    /**
     * Recreated on every showSettings call, so only the settings form currently on screen answers
     * to it.
     */
    public Command confirmCommand; // 设置对话框中的"确定"
    /**
     * Reassigned by the tip form, the main menu, the recommendation list, settings, alerts, prefix
     * search and the update alert. Because commandAction compares by identity, only the screen
     * that created it most recently can match it.
     */
    public Command okCommand; // 多处共用的确认/返回命令
    public Command skipCommand; // 提示表单上的"Skip"命令

    // 站站查询，车次车站相关变量
    public int focusedField; // 当前输入焦点,站站or车次车站
    /**
     * Index chosen in departureTimeGroup (0 to 2); passed to TrainQuery and used to preselect the
     * popup when settings reopen.
     */
    public static int timeFilter=0; // 出发时间过滤
    /**
     * Index chosen in matchModeGroup, used to preselect that popup when settings reopen.
     */
    public static int matchMode=0; // 模糊精确查询标识
    /**
     * Index positions in selectedFlags that follow the append order of resultTypeGroup, so
     * getSelectedFlags and setSelectedFlags line up with them.
     */
    public static final int QUICK=0, ORDINARY=1, OTHER=2;
    public static boolean hasError;
    public static String fromText;
    public static String toText;
    /**
     * Three flags, one per result category. A false entry adds that category's characters in
     * buildFilterChars.
     */
    public boolean[] selectedFlags;
    public static boolean adShown;
    /**
     * One entry per line of the station resource, in file order. The four-digit numbers in the
     * prefix index files are positions in this vector.
     */
    public static Vector stationList=null;
    /**
     * Guards the one-time construction of trainForm and queryField; later calls only retitle and
     * clear them.
     */
    public boolean trainFormReady;
    public boolean loaded;
    /**
     * Guards the one-time construction of stationForm, so the from and to fields keep their text
     * between visits.
     */
    public boolean stationFormReady;

    //软件版本相关
    public String appName; // 软件版本号
    public String dataVersionText; // 数据版本号
    /**
     * Record store name used only on the failure path of initMainMenu, where record 1 is
     * overwritten.
     */
    public String storeKey; // 入口key
    /**
     * Record store name read by readLastFromStation when the version screen needs cipherKey.
     */
    public String historyStoreKey;
    /**
     * Set in checkAdRecords while launches are still being counted, otherwise loaded lazily from
     * the history store on the version screen.
     */
    public String cipherKey; // 加密秘钥
    /**
     * Other code slices this string at fixed positions: 0 to 4 here, 2 to 8 of the remainder for
     * the date label, and single characters for CipherUtil. Its layout must stay the same.
     */
    public String version = "V4.220090805"; // 当前版本号：前4位为软件版本，其后为数据日期
    public String registerMessage = "软件注册成功,感谢您购买正版软件！您的使用期为一年。"; // 注册提示信息，[0:2]->storeKey,[4:6]->historyStoreKey

    public String startupError = null; 
    public String latestVersion; // 最新版本号

    /**
     * Leading characters that make a train-number query use search type 1; any other first
     * character uses type 2.
     */
    public static char[] trainLetters = {'D','Z','T','K','N','L','A','Y','C','Q'};

    /**
     * Runs the startup in this order: filter defaults, version split, store keys and launch count,
     * spinner, background station load, then the main menu or tip form.
     */
    public void startApp() throws MIDletStateChangeException {
        try {
            System.out.println("努力");
        } catch (Exception e) {
            logException(e);
        }
        // 设置表单默认值
        selectedFlags = new boolean[3];
        selectedFlags[QUICK] = true;
        selectedFlags[ORDINARY] = true;
        selectedFlags[OTHER] = true;
        
        
        // 截取版本字符串
        appName = version.substring(0, 4);
        dataVersionText = version.substring(4, version.length());
        
        //确认对象可以生成
        try {     
             // Creates a throwaway List, so a failure there is logged before any real screen is
             // built.
             new List("", Choice.IMPLICIT);
        } catch (Exception e) {
            logException(e);
        }

        // 加载recordStore,并显示提示信息
        try {
            // 取得入口key、historyStoreKey
            storeKey = registerMessage.substring(0, 2);
            historyStoreKey = registerMessage.substring(4, 6);
            // checkAdRecords adds one record per launch until the store holds six. Starting from
            // an empty store it returns false on the first six launches and true from the seventh
            // on.
            boolean launchedOften = checkAdRecords();
            // Takes digits 2 to 3, 4 to 5 and 6 to 7 of the data text as year, month and day. For
            // an eight-digit text "abcdefgh" it shows "cd年ef月gh日".
            String dataVersionShown =
                    dataVersionText.substring(2, 4) +
                    "年" +
                    dataVersionText.substring(4, 6) +
                    "月" +
                    dataVersionText.substring(6, 8) + "日";
            
            // The spinner is made current first, so something is shown while the thread below
            // reads the station file.
            SpinnerCanvas spinner = new SpinnerCanvas(("数据版本:"+dataVersionShown),true);
            display.setCurrent(spinner);
            
            // 开启新线程，加载资源
            new Thread(new Runnable() {
                public void run() {
                    loadStationList("/data/zmhzsy1.txt");
                    System.gc();
                    loaded = true;
                }
            }).start();

            if (hasError) {
                showAlert(fromText, null, exitCommand.getLabel());
            } else {
                if (startupError != null) { // 启动出现错误
                    spinner.stopTimer();

                    showAlert(startupError, stationForm, "退出");
                } else {
                    // Builds the menu and makes it current; on early launches the tip form set
                    // just below replaces it.
                    initMainMenu(); // 主菜单显示

                    // Shown only while the launch count is still low, meaning checkAdRecords
                    // returned false.
                    if (!launchedOften) {
                        tipForm = new Form("温馨提示");
                        tipForm.append("UCWEB是最好最省最新的手机浏览器,安装UCWEB后本软件将支持在线升级功能。点击[OK]下载UCWEB!友情提示：在线下载UCWEB，将会产生少量GPRS流量费用!\n\n点击[Skip]进入java查询界面");
                        skipCommand = new Command("Skip", Command.OK, 1);


                        // The OK command is given type CANCEL and Skip is given type OK.
                        // commandAction matches by identity, so the types only serve as placement
                        // hints for the device.
                        okCommand = new Command("OK", Command.CANCEL, 2);


                        tipForm.addCommand(skipCommand);
                        tipForm.addCommand(okCommand);
                        tipForm.setCommandListener(this);
                        display.setCurrent(tipForm);
                        // Returns so nothing after the tip form can replace it as the current
                        // screen.
                        return;

                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }



    // 命令事件
    public void commandAction(Command c, Displayable s) {
        if (s == tipForm) {
            if (c == okCommand) {
                String url = "http://down2.ucweb.com/download.asp?f=PARTNER_ID";
                try {
                    // Hands the download to the platform and then exits. If the platform cannot
                    // open the connection, the menu is shown instead.
                    platformRequest(url);
                    exitApp();

                } catch (ConnectionNotFoundException ex) {
                    display.setCurrent(mainMenu);
                }
            }
            if (c == skipCommand) {
                display.setCurrent(mainMenu);
            }

        }
        // 精彩推荐界面
        if (s == featuredList) {
            // The okCommand here is the one created when menu entry 4 built this list.
            if (c == okCommand) {
                String url = "http://down2.ucweb.com/download.asp?f=PARTNER_ID";
                try {
                    platformRequest(url);
                    exitApp();

                } catch (ConnectionNotFoundException ex) {
                    Alert a = new Alert("连接失败", "由于网络原因连接失败!", null, AlertType.CONFIRMATION);
                    a.setTimeout(Alert.FOREVER);
                    display.setCurrent(a);
                }
            }
            if (c == backCommand) {
                display.setCurrent(mainMenu);
            }
            // Stops here so the global back check and the later screen checks do not run again for
            // this list.
            return;
        }

        // 若是主菜单List
        if (s == mainMenu) {
            // Also matches by label, because okCommand may since have been replaced by another
            // screen's command and identity alone would miss the menu's own "确定".
            if (c == List.SELECT_COMMAND || c.getLabel().equals("确定")) {
                switch (((List) s).getSelectedIndex()) {
                case 0: // 站站查询
                    showStationQuery();
                    display.setCurrent(stationForm);
                    break;
                case 1: // 车次查询
                    showTrainQuery("车次查询", "请输入车次:");
                    display.setCurrent(trainForm);
                    break;
                case 2: // 车站查询
                    showTrainQuery("车站查询", "请输入站名:");
                    display.setCurrent(trainForm);
                    break;
                case 3: // 在线升级
                    // Runs the network check on a new thread so the command callback is not
                    // blocked by the HTTP read.
                    new Thread(new UpdateChecker()).start();
                    break;
                case 4:
                    // Rebuilds the list and a new okCommand on each visit, so the identity check
                    // in the recommendation branch refers to this instance.
                    featuredList = new List("精彩推荐", Choice.IMPLICIT);
                    Image itemIcon = loadImage("/pic/item.png");
                    featuredList.append("UCWEB:非常好用的浏览器.", itemIcon);
                    okCommand = new Command("确定", Command.OK, 1);
                    featuredList.addCommand(okCommand);
                    featuredList.addCommand(backCommand);
                    featuredList.setCommandListener(this);
                    display.setCurrent(featuredList);
                    break;
                case 5: // 版本信息
                	// cipherKey is null here when checkAdRecords skipped the branch that sets it,
                	// which is the case once launches are counted past five.
                	if(cipherKey==null) 
                		cipherKey=readLastFromStation();
                    // Draws the three text sections on a canvas and scrolls them by whole title
                    // heights. scrollY is zero or negative and shifts every drawing call through
                    // translate.
                    Canvas versionCanvas = new Canvas() {
                        String usageText =
                                "用户在“站站查询”和“车站查询”的时候，如果感觉输入汉字太麻烦可以直接输入车站名称的首字母加＂．＂号。如“石家庄”只需输入“SJZ.”此时系统便会自动列出首字母符合的站点选择您需要的站点即可。\n";
                        String versionText = "";
                        String contactText = "网号:100000000\n网址:www.timetable.example";
                        int scrollY;
                        // clipHeight, textBottomY and titleHeight are recorded by paint and
                        // drawWrapped so keyPressed can limit scrolling.
                        int clipHeight;
                        int textBottomY;
                        int titleHeight;
                        protected void paint(Graphics g) {
                            clipHeight = g.getClipHeight();
                            g.getClipWidth();
                            Font titleFont = Font.getFont(Font.FACE_MONOSPACE,
                                    Font.STYLE_BOLD,
                                    Font.SIZE_MEDIUM);
                            titleHeight = titleFont.getHeight();
                            // After this translate, y = 0 means the top of the text, which sits
                            // -scrollY pixels above the screen top.
                            g.translate(0, scrollY);
                            g.setColor(0xffffff);
                            // The clip height is extended by -scrollY so the white fill still
                            // reaches the bottom of the visible area after the shift.
                            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight() -
                                    scrollY);

                            // Vertical gap left for a section title before its body text starts.
                            int offset = 18;
                            g.setColor(0x0000ff);
                            g.setFont(titleFont);
                            g.drawString("版本信息", 0, 0, 0);
                            Font smallFont = Font.getFont(Font.FACE_MONOSPACE,
                                    Font.STYLE_PLAIN,
                                    Font.SIZE_SMALL);
                            versionText = "软件:" + appName + ",数据:" + dataVersionText +
                                             "\n";
                            int bottomY;
                            
                            // 版本信息正文
                            g.setColor(0x000000);
                            g.setFont(smallFont);
                            // Returns the top y of the last row drawn. Because versionText ends in
                            // "\n", that row is empty, so the next title lands on the line below
                            // the text.
                            bottomY = drawWrapped(versionText, g, smallFont, offset);

                            titleFont = Font.getFont(Font.FACE_MONOSPACE,
                                    Font.STYLE_BOLD,
                                    Font.SIZE_MEDIUM);
                            g.setColor(0x0000ff);
                            g.setFont(titleFont);
                            // 将第二个标题填入
                            g.drawString("使用说明", 0, bottomY, 0);
                            g.setColor(0x000000);
                            smallFont = Font.getFont(Font.FACE_MONOSPACE,
                                    Font.STYLE_PLAIN,
                                    Font.SIZE_SMALL);
                            g.setFont(smallFont);
                            bottomY = drawWrapped(usageText, g, smallFont,
                                    bottomY + offset);
                            // 再将第三个标题和联系方式填入
                            titleFont = Font.getFont(Font.FACE_MONOSPACE,
                                    Font.STYLE_BOLD,
                                    Font.SIZE_MEDIUM);
                            g.setColor(0x0000ff);
                            g.setFont(titleFont);
                            g.drawString("联系方式", 0, bottomY, 0);

                            bottomY += offset;
                            smallFont = Font.getFont(Font.FACE_MONOSPACE,
                                    Font.STYLE_PLAIN,
                                    Font.SIZE_SMALL);
                            g.setColor(0x000000);
                            g.setFont(smallFont);

                            drawWrapped(contactText, g, smallFont, bottomY);
                        }

                        // Wraps text one character at a time by adding font widths, and breaks on
                        // '\n' or when the width passes the canvas width. For a one-line text
                        // ending in "\n" drawn at y = 18 with line height h, it draws the line at
                        // 18, draws an empty last row at 18 + h, and returns 18 + h.
                        private int drawWrapped(String str, Graphics g, Font f,
                                                int y) {

                            // 保存屏幕當前行字符串
                            StringBuffer sb = new StringBuffer();
                            char currentLetter;

                            int charLeft = str.length();
                            // 當前字符寬度
                            int charWidth;
                            // 當前行已占用的屏幕寬度
                            int widthUsed = 0;
                            int startX = 0;
                            int startY = y;
                            int loopIndex = 0;
                            // charLeft is recomputed from loopIndex after each character, so the
                            // loop ends exactly when the whole string has been consumed.
                            while (charLeft > 0) {
                                currentLetter = str.charAt(loopIndex++);
                                // A newline flushes the buffered row and resets the width count.
                                // The newline itself is never drawn.
                                if (currentLetter == '\n') {
                                    g.drawString(sb.toString(), startX, startY,
                                                 Graphics.TOP | Graphics.LEFT);
                                    // 資料處理
                                    startY += f.getHeight();
                                    sb.delete(0, sb.length());
                                    // 取得剩餘字符數
                                    charLeft = str.length() - loopIndex;
                                    widthUsed = 0;
                                } else {
                                    charWidth = f.charWidth(currentLetter);
                                    widthUsed += charWidth;
                                    // A character that would pass the canvas width is not dropped:
                                    // it becomes the first character of the next row, and its
                                    // width starts that row's count.
                                    if (widthUsed <= this.getWidth()) {
                                        // 沒有超出一行字長度
                                        sb.append(currentLetter);
                                        charLeft = str.length() - loopIndex;
                                    } else { //將這一行的字符畫出來
                                        g.drawString(sb.toString(), startX,
                                                     startY,
                                                     Graphics.TOP | Graphics.LEFT);
                                        // 準備保存下一行的字符
                                        sb.delete(0, sb.length());
                                        startX = 0;
                                        startY += f.getHeight();
                                        // 處理下一個字符，將其放在新行首位
                                        sb.append(currentLetter);
                                        // 取得剩餘字符數
                                        charLeft = str.length() - loopIndex;
                                        // 將緩沖寬度設成寬出之字符寬度:剛重置
                                        widthUsed = f.charWidth(currentLetter);
                                    }
                                }
                            }
                            // 確保最後一行會畫完
                            g.drawString(sb.toString(), startX, startY,
                                         Graphics.TOP | Graphics.LEFT);
                            // Each call overwrites this, so after paint it holds the last row of
                            // the contact text, which is what the scroll limit uses.
                            textBottomY = startY; // 保存
                            return startY;
                        }

                        // Maps keys to game actions, so both the navigation keys and the number
                        // keys the device assigns to UP and DOWN scroll the text.
                        protected void keyPressed(int keyCode) {
                            int gameCode = this.getGameAction(keyCode);
                            switch (gameCode) {
                            case Canvas.UP:
                                if (scrollY < 0) {
                                    scrollY += titleHeight;
                                }
                                break;
                            // Example: with clipHeight 200, textBottomY 300 and titleHeight 20,
                            // DOWN moves scrollY in 20-pixel steps until 120 + 200 reaches 320 at
                            // scrollY = -120. Further DOWN presses return without repainting.
                            case Canvas.DOWN:
                                // 已到底部则不再滚动
                                if ( -scrollY + clipHeight >=
                                    textBottomY + titleHeight)
                                    return;
                                scrollY -= titleHeight;
                                break;
                            default:
                                break;
                            }
                            repaint();
                        }

                        // Repeats while a key is held by reusing the same bounded step logic.
                        protected void keyRepeated(int keyCode) {
                            keyPressed(keyCode);
                        }
                    };
                    versionCanvas.addCommand(backCommand);
                    versionCanvas.setCommandListener(this);
                    display.setCurrent(versionCanvas);
                    break;
                default:
                    break;
                }
            }
            // destroyApp is empty here, so exiting reduces to notifyDestroyed.
            if (c == exitCommand) {
                try {
                    destroyApp(false);
                    notifyDestroyed();
                } catch (MIDletStateChangeException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Runs for every screen whose back command is the shared backCommand, before the
        // screen-specific branches below.
        if (c == backCommand)
            display.setCurrent(mainMenu);

        // 站站查询
        if (s == stationForm) {
            if (c == settingsCommand) {
                // 乘车设置
                showSettings();
            }
            if (c == backCommand) {
                // 返回
                display.setCurrent(mainMenu);
            }
            // Swaps the two field texts and then re-enters commandAction as a forward query, so
            // validation, the query and the saved pair all use the swapped values.
            if (c == reverseCommand) {
                String temp = fromField.getString(); // 交换发站与到站
                fromField.setString(toField.getString());
                toField.setString(temp);
                commandAction(forwardCommand, stationForm);
            }
            // The two texts go into static fields before validation, so they hold the latest input
            // even when the query is rejected.
            if (c == forwardCommand) {
                fromText = fromField.getString();
                toText = toField.getString();
                // Rejects equal or empty stations. For example, "A" and "A" raises the alert and
                // no query thread starts.
                if (fromText.equals(toText) || toText.length() <= 0 ||
                    fromText.length() <= 0) {
                    showAlert("出发地点与终点不能是同一个地点!并且全不能为空.", stationForm, null);
                } else {
                    // The query runs on its own thread; the pair is saved below without waiting
                    // for it.
                    TrainQuery q = new TrainQuery(fromText, toText,
                            buildFilterChars(selectedFlags),
                            timeFilter, display, stationForm);
                    new Thread(q).start();
                    // Keeps only the most recent pair, as record 1 of "RstQuery", packed as an ID
                    // string followed by "from,to". showStationQuery reads it back.
                    RecordStore store = openStore("RstQuery");
                    try {
                        byte[] b = packRecord("1", fromText + "," + toText);
                        // An empty store gets a new record, which is record 1 in a fresh store.
                        // Otherwise the store is closed and record 1 is overwritten by
                        // updateRecord, which opens it on its own.
                        if (store.getNumRecords() <= 0) {
                            store.addRecord(b, 0, b.length);
                            store.closeRecordStore();
                        } else {
                            store.closeRecordStore(); // updateRecord opens it again
                            updateRecord("RstQuery", 1, b);
                        }
                    } catch (RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (RecordStoreFullException ex) {
                        ex.printStackTrace();
                    } catch (RecordStoreException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // 设置面板
        if (s == settingsForm) {
            // Writes the checked categories straight into selectedFlags and reads both popups
            // before validating. Even a rejected choice changes the stored settings.
            if (c == confirmCommand) {
                // 读取flags
                int count = 0;
                resultTypeGroup.getSelectedFlags(selectedFlags);
                timeFilter = departureTimeGroup.getSelectedIndex();
                matchMode = matchModeGroup.getSelectedIndex();
                for (int i = 0; i < 3; i++) {
                    if (!selectedFlags[i])
                        count++;
                }
                // Three unchecked boxes leave nothing to show. The alert is shown without a next
                // screen, so the settings form stays underneath.
                if (count == 3)
                    showAlert("至少得选择一个作为显示的结果！", null, null);
                else
                    display.setCurrent(stationForm);
            }
            // This okCommand is the "返回" command created by showSettings.
            if (c == okCommand)
                display.setCurrent(stationForm);
        }
        // 对话框命令变量
        if (c == queryBackCommand)
            display.setCurrent(stationForm);

        if (s == trainForm) {
            if (c == backCommand)
                display.setCurrent(mainMenu);
            // The mode is chosen by comparing the form title with the literals that showTrainQuery
            // was given.
            if (c == queryCommand) {
                if (trainForm.getTitle() == "车次查询") {
                    // The key is upper-cased and trimmed before its first character is tested, so
                    // "k123 " becomes "K123".
                    String key = queryField.getString().toUpperCase().trim();
                    if (key.length() > 0) {
                        char lead = key.charAt(0);
                        boolean isTrain = false;
                        for (int i = 0; i < trainLetters.length; i++) {
                            if (lead == trainLetters[i]) {
                                isTrain = true;
                                break;
                            }
                        }
                        // Example: "K123" starts with a listed letter and uses type 1, while
                        // "1461" starts with a digit and uses type 2.
                        if (isTrain) {
                            startTrainSearch(key, 1);
                        } else {
                            startTrainSearch(key, 2);
                        }

                    } else
                        showAlert("你还没有输入车次!", null, null);
                }
                // The station query runs on its own thread, and mainMenu is passed as the screen
                // to go back to.
                if (trainForm.getTitle() == "车站查询") {
                    Runnable r = new StationQueryTask(queryField
                            .getString().trim(), display, mainMenu);
                    new Thread(r).start();
                }
            }
        }
        // 查询到的结果显示界面
        if (s == resultList) {
            // focusedField, set by itemStateChanged, decides which text field receives the chosen
            // station: 0 is from, 1 is to, 2 is queryField.
            if ((c == okCommand) || (c == List.SELECT_COMMAND)) {
                int index = resultList.getSelectedIndex();
                String item = resultList.getString(index);
                if (focusedField == 0)
                    fromField.setString(item);
                if (focusedField == 1)
                    toField.setString(item);
                if (focusedField == 2)
                    queryField.setString(item);
                if (focusedField == 0 || focusedField == 1)
                    display.setCurrent(stationForm);
                if (focusedField == 2)
                    display.setCurrent(trainForm);
                // Clearing both references stops a later event from being taken as a selection in
                // this finished list.
                resultList = null;
                okCommand = null;
            }
            // Back clears only the from or to field that started the lookup, then returns to the
            // station form.
            if (c == backCommand) {
                if (focusedField == 0)
                    fromField.setString("");
                if (focusedField == 1)
                    toField.setString("");
                display.setCurrent(stationForm);
            }
        }
    }

    /**
     * Writes two length-prefixed modified-UTF-8 strings. packRecord("1", "A,B") gives 8 bytes: 00
     * 01 '1' 00 03 'A' ',' 'B'.
     */
    public static byte[] packRecord(String storeID, String infoString) throws
            IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeUTF(storeID);
        out.writeUTF(infoString);
        buffer.close();
        out.close();
        return buffer.toByteArray();
    }

    /**
     * Reads the ID string, discards it, and returns the second string. It returns null if the
     * bytes cannot be parsed.
     */
    public static String unpackRecord(byte[] record) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream in = new DataInputStream(buffer);
        String ret = null;
        try {
            in.readUTF(); // 跳过记录ID
            ret = in.readUTF();
            buffer.close();
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Creates the store when it does not exist yet; on any RecordStoreException it returns null.
     */
    public static RecordStore openStore(String storeName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return store;
    }

    /**
     * Returns 0 on success and a negative code for each failure kind: -1 not open, -2 bad record
     * ID, -3 full, -4 any other store error.
     */
    private static int updateRecord(String storeName, int i, byte[] b) throws
            RecordStoreNotFoundException {
        RecordStore store = openStore(storeName);
        int result = 0;
        try {
            store.setRecord(i, b, 0, b.length);
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            result = -1;
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            result = -2;
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            result = -3;
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            result = -4;
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a new form on every call and preselects its controls from selectedFlags, timeFilter
     * and matchMode, so the screen reflects the last confirmed or rejected choice.
     */
    private void showSettings() {
        settingsForm = new Form("乘车设置");
        resultTypeGroup = new ChoiceGroup(
                "查询结果包括:",
                ChoiceGroup.MULTIPLE);

        resultTypeGroup.append("快速", null);
        resultTypeGroup.append("普快", null);
        resultTypeGroup.append("其它", null);

        settingsForm.append(resultTypeGroup);

        resultTypeGroup.setSelectedFlags(selectedFlags);
        departureTimeGroup = new ChoiceGroup("", ChoiceGroup.POPUP);
        departureTimeGroup.append("出发时间不限制", null);
        departureTimeGroup.append("仅限上午", null);
        departureTimeGroup.append("仅限下午", null);

        departureTimeGroup.setSelectedIndex(timeFilter, true);

        settingsForm.append(departureTimeGroup);
        matchModeGroup = new ChoiceGroup("", ChoiceGroup.POPUP);
        matchModeGroup.append("模糊查询", null);
        matchModeGroup.append("精确查询", null);
        matchModeGroup.setSelectedIndex(matchMode, true);
        settingsForm.append(matchModeGroup);

        // Replaces the shared okCommand with this form's back command, so settingsForm is the
        // screen that answers to it.
        okCommand = new Command("返回", Command.BACK, 1);
        confirmCommand = new Command("确定", Command.OK, 1);
        settingsForm.addCommand(confirmCommand);
        settingsForm.addCommand(okCommand);
        settingsForm.setCommandListener(this);
        display.setCurrent(settingsForm);
    }

    // 未选中的车次类别转换成要排除的车次字符
    private static String buildFilterChars(boolean[] flags) {
        // Concatenates the characters of each unchecked category. Unchecking only QUICK gives
        // "TKNZY"; unchecking QUICK and OTHER gives "TKNZYLA"; all checked gives "".
        String s = "";
        if (!flags[QUICK])
            s += "TKNZY";
        if (!flags[ORDINARY])
            s += "1234567890";
        if (!flags[OTHER])
            s += "LA";
        return s;
    }

    /**
     * With a null nextPage the alert goes straight onto the display. Otherwise it is queued behind
     * earlier display changes.
     */
    private void showAlert(String str, Displayable nextPage, String cmd) {
        Alert a = new Alert("");
        a.setString(str);
        a.setType(AlertType.INFO);
        a.setTimeout(Alert.FOREVER);
        // When a label is given, a new EXIT command with that label replaces the shared okCommand
        // and is added to the alert.
        if (cmd != null) {
            okCommand = new Command(cmd, Command.EXIT, 1011);
            a.addCommand(okCommand);
            a.setCommandListener(this);
        }
        if (nextPage == null) {
            display.setCurrent(a);
        } else {
            // 经事件队列显示提醒, 排在此前设置的画面(如转轮)之后
            display.callSerially(new Runnable() { public void run() { display.setCurrent(a, nextPage); } });
        }
    }

    /**
     * Returns null when the resource cannot be read; the List.append calls accept a null image.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return img;
    }

    /**
     * 记录启动次数
     *
     * @return boolean 记录数超过5时为true
     */
    private boolean checkAdRecords() {
        RecordStore advStore = null;
        int advCount = 0;
        byte[] b = null;
        adShown = false;
        advStore = openStore("showadv");
        try {
            advCount = advStore.getNumRecords();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        // Each call without more than five records adds one, so the count goes 0, 1, ... 6 over
        // six launches, and from the seventh launch on this branch is taken.
        if (advCount > 5) { // 在这个 record的记录数是否超过5
            adShown = true;
        } else { // 追加一条记录
            // cipherKey is assigned only in this branch, so once launches are past five it stays
            // null until the version screen loads it.
            cipherKey = "CIPHER_KEY_PLACEHOLDER";
            try {
                // The record content is version encrypted with cipherKey, using the first
                // character of version as the third argument.
                b = CipherUtil.encrypt(version, cipherKey, version.substring(0, 1));

                try {
                    advStore.addRecord(b, 0, b.length);
                } catch (RecordStoreNotOpenException ex4) {
                    ex4.printStackTrace();
                } catch (RecordStoreFullException ex4) {
                    ex4.printStackTrace();
                } catch (RecordStoreException ex4) {
                    ex4.printStackTrace();
                }
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }
        // The store is closed on both branches before the result is returned.
        try {
            advStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return adShown;
    }

    /**
     * Builds the form once and restores the saved pair from record 1 of "RstQuery" into the two
     * fields. Later visits keep whatever text the fields hold.
     */
    private void showStationQuery() {
        if (!stationFormReady) {
            stationForm = new Form("站站查询");
            stationForm.append(fromField);
            stationForm.append(toField);
            stationForm.addCommand(forwardCommand);
            stationForm.addCommand(reverseCommand);
            stationForm.addCommand(settingsCommand); // 乘车设置
            stationForm.addCommand(backCommand);
            stationForm.setCommandListener(this);
            stationForm.setItemStateListener(this); // 输入变化时按首字母联想
            try {
                // An empty store skips the restore and leaves both fields empty.
                RecordStore rs = openStore("RstQuery");
                int count = rs.getNumRecords();
                if (count > 0) {
                    byte[] b = rs.getRecord(1);
                    String s = unpackRecord(b);
                    // Splits "from,to" into two parts. A record without a comma leaves a[0] null
                    // and puts the whole text in a[1].
                    String[] a = splitFields(s, 2, ",");
                    fromField.setString(a[0]);
                    toField.setString(a[1]);
                }
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            stationFormReady = true;
        }
    }

    /**
     * The first call builds the form with the given title and label. Later calls reuse it,
     * switching title and label and clearing the field so text from the other mode is not carried
     * over.
     */
    private void showTrainQuery(String title, String label) {
        if (!trainFormReady) {
            trainForm = new Form(title);
            queryField = new TextField(label, null, 5,
                    TextField.ANY);
            trainForm.append(queryField);
            trainForm.addCommand(backCommand);
            trainForm.addCommand(queryCommand);
            trainForm.setCommandListener(this);
            trainForm.setItemStateListener(this);
            trainFormReady = true;
        } else {
            trainForm.setTitle(title);
            queryField.setLabel(label);
            queryField.setString("");
        }
    }

    // 查询车次

    private void startTrainSearch(String key, int type) {
        // Starts TrainQuery2 on a new thread with the key, the form to return to, and the search
        // type 1 or 2.
        Runnable r = new TrainQuery2(key, trainForm, display, type);
        new Thread(r).start();
    }

    // 项目状态变化

    public void itemStateChanged(Item item) {
        // Records which field changed so the result list can later write the chosen station back
        // into it. queryField counts only in station mode.
        if (item == fromField) {
            focusedField = 0;
            searchStationPrefix(fromField);
        }
        if (item == toField) {
            focusedField = 1;
            searchStationPrefix(toField);
        }
        if (item == queryField) {
            if (trainForm.getTitle() == "车站查询") {
                focusedField = 2;
                searchStationPrefix(queryField);
            }
        }
    }

    /**
     * Cuts str into at most n pieces. "A,B" with n = 2 gives {"A", "B"}. "A,B,C" gives {"A", "B"}
     * and drops "C". "A" alone gives {null, "A"}. Pieces before a separator are trimmed, the tail
     * is not, and from = to + 1 assumes a one-character separator.
     */
    public static String[] splitFields(String str, int n, String separator) {
        int depth = n;
        String[] seg = new String[depth];
        int from = 0;
        int to = 0;
        for (int i = 1; i <= depth; i++) {
            to = str.indexOf(separator, from);
            if (to == -1) {
                seg[depth - 1] = str.substring(from);
                return seg;
            }
            seg[i - 1] = str.substring(from, to).trim();
            from = to + 1;
        }
        return seg;
    }

    /**
     * Builds the six-entry menu whose indices 0 to 5 match the switch in commandAction, then makes
     * it current.
     */
    private void initMainMenu() {
        try {
            mainMenu = new List("列车时刻表", Choice.IMPLICIT);
            Image ic = loadImage("/pic/G.png");
            mainMenu.append("站站查询", ic);
            ic = loadImage("/pic/H.png");
            mainMenu.append("车次查询", ic);
            ic = loadImage("/pic/M.png");
            mainMenu.append("车站查询", ic);
            ic = loadImage("/pic/U.png");
            mainMenu.append("在线升级", ic);
            ic = loadImage("/pic/A.png");
            mainMenu.append("精彩推荐", ic);
            ic = loadImage("/pic/F.png");
            mainMenu.append("软件信息", ic);
            okCommand = new Command("确定", Command.OK, 0);
            mainMenu.addCommand(exitCommand);
            mainMenu.addCommand(okCommand);
            mainMenu.setCommandListener(this);
        } catch (Exception e) {
            // If building the menu throws, an encrypted version (third argument: character 2 of
            // version) is written to record 1 of storeKey and the app exits.
            try {
                byte[] authcode =
                        CipherUtil.encrypt(version, cipherKey,
                                           version.substring(2, 3));

                try {
                    // 写入注册码后退出
                    updateRecord(storeKey, 1, authcode);
                    exitApp();
                } catch (RecordStoreNotFoundException ex) {
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        display.setCurrent(mainMenu);
    }

    
    
    // split the station data file into stationslist,
    public boolean loadStationList(String filename) {
        // Reads the station resource, decodes it as UTF-8 through readUTF, and splits it into one
        // stationList entry per line. It returns true even after an IOException.
        StringBuffer line = new StringBuffer();
        InputStream in = this.getClass().getResourceAsStream(filename);
        DataInputStream dis;
        StringBuffer strBuf=new StringBuffer();
        stationList = new Vector();
        
        // The file is read at offset 2, leaving two bytes at the front for the length prefix. At
        // most 34000 bytes are read.
        byte[] tbuf=new byte[34000+2];
        try {
            int bytesRead=0, n;
            // 一次read未必读完整个文件, 读到文件末尾为止
            while (bytesRead < 34000 && (n=in.read(tbuf, 2+bytesRead, 34000-bytesRead)) > 0)
                bytesRead+=n;
            in.close();
            // 前两字节写入数据长度，以便用readUTF解码
            tbuf[0] = (byte) ((bytesRead & 0xff00) >> 8);
            tbuf[1] = (byte) (bytesRead & 0xff);
            dis=new DataInputStream(
                    new ByteArrayInputStream(tbuf, 0, bytesRead+2));
            strBuf.append(dis.readUTF());
            dis.close();
        
        // A leading U+FEFF character is skipped so it does not become part of the first station
        // name.
        int i = (strBuf.charAt(0) == 0xfeff) ? 1 : 0;

        // Collects characters up to each '\r' as one entry. "甲\r\n乙" gives {"甲", "乙"}, and a
        // trailing "\r\n" adds no empty entry because i then equals the length.
        while (i < strBuf.length()) {
            while (i < strBuf.length() && strBuf.charAt(i) != '\r') {
                line.append(strBuf.charAt(i));
                i++;
            }
            // Steps over the '\r' and the '\n' assumed to follow it.
            i += 2;
            stationList.addElement(line.toString());
            line.delete(0, line.length());
        }
        return true;
        }
        
        catch(IOException e2) {
            e2.printStackTrace();
        }
        return true;
    }
    

    private void exitApp() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param e Exception
     */
    public static void logException(Exception e) {
        e.toString();
    }

    // 输入以"."结尾的车站首字母时，列出首字母符合的车站
    private String searchStationPrefix(TextField textField) {
        // 文字轉大寫
        String field = textField.getString().trim().toUpperCase();
        // Requires at least two characters before the final dot. "SJ." starts a search; "S." does
        // not.
        int len = field.length();
        if (len > 2) {
            if (field.charAt(len - 1) == '.') {
                // The lookup runs on a new thread with a spinner, so itemStateChanged returns at
                // once.
                Runnable r = new Runnable() {
                    public void run() {
                        SpinnerCanvas spinner = new SpinnerCanvas("正在查询",true);
                        display.setCurrent(spinner);
                        searchTrains(field);
                        // searchTrains leaves an empty resultList both when nothing matches and
                        // when it fails. In either case the user is alerted and every '.' in the
                        // field becomes a space before trimming.
                        if (resultList.size() <= 0) {
                            showAlert("对不起，没有此索引。",stationForm,null);
                            textField.setString(textField.getString().replace('.', ' ').trim());
                        }
                        spinner.stopTimer();
                    }
                };
                new Thread(r).start();
            }
        }
        return null;
    }

    /**
     * Finds every station whose initials equal the typed key. The first letter selects an 8-byte
     * slot in the letter index, whose two four-digit numbers give a range of 9-byte records in the
     * key file. Each matching record maps to a stationList name through its last four digits.
     */
    private void searchTrains(String field) {
        byte[] buffer = new byte[9]; // 读入每行后的行buffer
        InputStream in = null;
        InputStream in2 = null;
        byte[] indexData = new byte[8]; // 首字母索引项
        
        // The key without its trailing dot. "SJZ." becomes "SJZ", and each record's key part is
        // compared against it.
        String fieldStr = field.toUpperCase().substring(0, field.length() - 1); // 去掉末尾的"."
        char firstChar = field.toUpperCase().charAt(0);
        // One 8-byte slot per letter from 'A'. For 'C' the offset is (67 - 65) * 8 = 16.
        int fromPos = (firstChar - 65) * 8;
        StringBuffer indexs = new StringBuffer();
            try {
            in = this.getClass().getResourceAsStream("/data/zmsy.txt");
            // The first three bytes of the file are skipped before slot offsets are counted.
            in.skip(3);

            // 读取index

            in.skip(fromPos);
            // The slot's first four characters are the first record number and its last four the
            // last one; parseIndex reads both below.
            in.read(indexData);
            for (int j = 0; j < indexData.length; j++) {
                    indexs.append((char)indexData[j]);
            }
            String indexStr = indexs.toString();
            indexs.delete(0, indexs.length());
            
            in.close();

            // 读取内容
            resultList = new List("", Choice.IMPLICIT);
            // resultList gets its own new okCommand, which the result-selection branch of
            // commandAction compares against.
            okCommand = new Command("确定", Command.OK, 1);
            resultList.addCommand(okCommand);
            resultList.addCommand(backCommand);
            resultList.setCommandListener(this);
            Image itemIcon = loadImage("/pic/item.png");

            in2 = this.getClass().getResourceAsStream("/data/zm.txt");
            // The key file skips the same three leading bytes, so record numbers count from the
            // first byte after them.
            in2.skip(3);

            String itemData = null;
            String indexField = null;
            boolean matchEnded = false;
            // Example: slot text "00120015" gives records 12 to 15, reached by skipping 12 * 9 =
            // 108 bytes.
            int fromIndex = parseIndex(indexStr.substring(0, 4));
            int toIndex = parseIndex(indexStr.substring(indexStr.length()-4));
            // Each record is exactly 9 bytes, so record k starts at byte k * 9 after the header.
            in2.skip(fromIndex * 9);
            for (int i = fromIndex; i <= toIndex; i++) { 
                in2.read(buffer);
                for (int j = 0; j < buffer.length; j++) {
                        indexs.append((char)buffer[j]);
                }
                itemData = indexs.toString();
                indexs.delete(0, indexs.length());
                // The first five characters, trimmed, are the initials, and the last four digits
                // are the station index. "SJZ  0042" gives key "SJZ" and stationList entry 42.
                indexField = itemData.substring(0, itemData.length() - 4).trim();
                // 匹配项已全部读完
                if (matchEnded)
                    break;
                // On the first matching record the inner loop reads the following records until
                // one has a different key. Matches are therefore expected to sit next to each
                // other in the file.
                if (indexField.equals(fieldStr)) {
                    String stationName = getStationName(parseIndex(itemData.substring(itemData.length() - 4)));
                    resultList.append(stationName, itemIcon);
                    // The loop also stops at end of file; either way matchEnded makes the outer
                    // loop break on its next pass.
                    while (!matchEnded) { 
                        if (in2.read(buffer) < 0) { matchEnded = true; break; } // 文件已读完
                        for (int j = 0; j < buffer.length; j++) {
                                indexs.append((char)buffer[j]);
                        }
                        itemData = indexs.toString();
                        indexs.delete(0, indexs.length());
                        indexField = itemData.substring(0, itemData.length() - 4).trim();
                        // 如果索引项都结束了，则结束
                        if (!indexField.equals(fieldStr)) {
                            matchEnded = true;
                            break;
                        }
                        // 否则查询内容添加到列表
                        stationName = getStationName(parseIndex(itemData.substring(itemData.length() - 4)));
                        resultList.append(stationName, itemIcon);
                    }
                }
            }
            in2.close();
            // The list is shown only when it has entries. searchStationPrefix handles the empty
            // case.
            if(resultList.size()>0)
                display.setCurrent(resultList);
        } catch (Exception e) {
            // Any failure, including a bad number in the index, leaves an empty list, so the
            // caller reports it as a missing index.
            System.out.println("readUTF Error:" + e.toString());
            // 出错时不留下此前查询的结果, 按没有此索引处理
            resultList = new List("", Choice.IMPLICIT);
        }
    }

    /**
     * Parses fixed-width digit fields, so "0042" gives 42. Spaces or letters make it throw.
     */
    public static int parseIndex(String num) {
        return Integer.parseInt(num);
    }

    /**
     * Index must be within stationList, which the loader thread fills at startup.
     */
    private static String getStationName(int index) {
        return stationList.elementAt(index).toString();
    }

    /**
     * Reads record 1 of the history store as platform-default text. When a comma is present the
     * text is cut to end index n - 1, so "ab,c" becomes "a".
     */
    private String readLastFromStation() {
        int n = 0;
        RecordStore rs = openStore(historyStoreKey);
        String data = "";
        try {
            byte[] b = rs.getRecord(1);
            data = new String(b);
            n = data.indexOf(",");
            if (n >= 0)
                data = data.substring(0, n - 1);
            rs.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return data;
    }

    // 在线升级
    public final class UpdateChecker implements Runnable, CommandListener {

        /**
         * Kept in a field so commandAction can tell which alert fired.
         */
        public Alert updateAlert;
        /**
         * Fetches the published version text over HTTP, turns both versions into integers, and
         * offers the download only when the remote one is larger.
         */
        public void run() {
            SpinnerCanvas sc = new SpinnerCanvas("正在检测最新版本",true);
            display.setCurrent(sc);
            StreamConnection connection = null;
            InputStream is = null;
            StringBuffer strbuf=new StringBuffer();
            int chr;
            try {
            connection = (StreamConnection)Connector.open(
                            "http://java.timetable.example/verinfo.txt");
            is = connection.openInputStream();
            while ((chr = is.read()) !=-1) {
                // Drops spaces and every control character, so line breaks around the version text
                // do not shift the fixed positions deleted below.
                if (chr > ' ') // 不计版本号前后的换行与空格
                    strbuf.append((char)chr);
            }
            is.close();
            connection.close();
            // The unaltered remote text is kept so the alert can show it next to the current
            // version.
            String result = strbuf.toString();
            // Each deletion shifts later characters left, so the three calls remove the original
            // positions 0, 2 and 5. "V1.2345678" becomes "1235678".
            strbuf.deleteCharAt(0) ; 
            strbuf.deleteCharAt(1) ; 
            strbuf.deleteCharAt(3) ; 
                latestVersion = strbuf.toString();
                StringBuffer buf=new StringBuffer();
                buf.append(version.toCharArray());
                String currentVersion = buf.deleteCharAt(0).deleteCharAt(1).deleteCharAt(3)
                    .toString();
            // A result that is not all digits makes parseInt throw, which lands in the catch below
            // and is reported like a connection failure.
            boolean newer = Integer.parseInt(latestVersion) > Integer.parseInt(currentVersion);
            sc.stopTimer();

            if (newer) {
                // Replaces the shared okCommand so the identity check in this class's
                // commandAction sees this alert's OK.
                okCommand = new Command("OK", Command.OK, 2);
                updateAlert = new Alert("提醒",
                "可以升级,下载？\r\n最新:"+result+"\r\n当前:"+version,
                                            null, AlertType.CONFIRMATION);
                updateAlert.setCommandListener(this);
                updateAlert.addCommand(okCommand);
                updateAlert.addCommand(cancelCommand);
                updateAlert.setTimeout(Alert.FOREVER);
                display.setCurrent(updateAlert);
            } else {
                updateAlert = new Alert("提醒",
                                            "不 需 要 升 级!",
                                            null, AlertType.CONFIRMATION);
                // This alert has no commands of its own and its next screen is the main menu.
                updateAlert.setTimeout(Alert.FOREVER);
                // 经事件队列显示提醒, 排在转轮画面之后, 以免被它覆盖
                display.callSerially(new Runnable() { public void run() { display.setCurrent(updateAlert, mainMenu); } });
            }
            } catch (Exception e) { // 连接失败, 或取回的版本信息不完整
                // The spinner is stopped on failure too, before the failure alert is made current.
                sc.stopTimer();
                Alert a = new Alert("连接失败", "由于网络原因导致连接失败.", null,
                                    AlertType.CONFIRMATION);
                a.setTimeout(Alert.FOREVER);
                display.setCurrent(a);
            }
        }

        // deal with alert command
        public void commandAction(Command c, Displayable d) {
            // Reacts only to updateAlert. OK builds the download name from latestVersion and hands
            // it to the platform; cancel returns to the main menu.
            if (d == updateAlert) {
                if (c == okCommand) {
                    try {

                        String url =
                                "http://java.timetable.example/Update/Togo" +
                                latestVersion + ".jar";
                        platformRequest(url);
                        exitApp();
                    } catch (ConnectionNotFoundException ex) {
                        Alert a = new Alert("连接失败",
                                                    "由于网络原因导致连接失败.", null,
                                                    AlertType.CONFIRMATION);
                        a.setTimeout(Alert.FOREVER);
                        display.setCurrent(a);
                    }
                }
                if (c == cancelCommand)
                    display.setCurrent(mainMenu);
            }
        }

    }

}
