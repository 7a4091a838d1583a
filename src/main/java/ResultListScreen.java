/*
 * Draws a scrollable, selectable column of multi-line entries taken from an LCDUI List, and opens
 * the highlighted entry on OK or FIRE. The List is only read. Each paint re-splits every entry
 * through lines(), sums their heights to place the highlighted one, and adjusts scrollOffset so
 * that entry stays visible. keyPressed moves the selected index and repaints. open() either shows
 * a DetailCanvas whose back command is routed back here, or starts a TrainQuery2 thread with the
 * entry's first line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * Shows the entries of a query result one under the other, each as its lines, and opens the chosen
 * one: modes 1 and 2 in a DetailCanvas, modes 3 and 4 as the stops of that train.
 */
public final class ResultListScreen extends Canvas implements CommandListener {

	public ResultListScreen(List entries, Display display, Displayable backScreen, String title,
			int mode) {
		this.entries = entries;
		this.display = display;
		this.backScreen = backScreen;
		this.title = title;
		this.mode = mode;
		setTitle(title);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	// An entry ends at its form feed and is drawn line by line. In mode 1 the last line is the
	// true/false flag of TrainQuery, which picks the colour instead of being drawn.
	public String[] lines(int index) {
		String s = entries.getString(index);
		// Text from the first form feed on is dropped, so the trailing "\f" of an entry adds no
		// line.
		if (s.indexOf('\f') >= 0)
			s = s.substring(0, s.indexOf('\f'));
		Vector v = new Vector();
		int from = 0, to;
		while ((to = s.indexOf('\n', from)) >= 0) {
			v.addElement(s.substring(from, to));
			from = to + 1;
		}
		// A last line without a newline is kept, and a trailing newline adds no empty line, so
		// "a\nb\n" gives two lines.
		if (from < s.length())
			v.addElement(s.substring(from));
		if (mode == 1 && v.size() > 0)
			v.removeElementAt(v.size() - 1);
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	public final void paint(Graphics g) {
		width = getWidth();
		height = getHeight();
		Font font = Font.getDefaultFont();
		fontHeight = font.getHeight();
		g.setFont(font);
		String[][] l = new String[entries.size()][];
		for (int i = 0; i < l.length; i++)
			l[i] = lines(i);
		// keep the chosen entry on screen
		int top = fontHeight + 2;
		// top is the selected entry's y before scrolling: the title row (fontHeight + 2) plus, for
		// each earlier entry, its lines times fontHeight plus 4.
		for (int i = 0; i < selected; i++)
			top += l[i].length * fontHeight + 4;
		int bottom = top + l[selected].length * fontHeight + 4;
		// An entry above the screen or taller than it is aligned to the top, or to 0 for entry 0
		// so the title shows. An entry running off the bottom is aligned to the bottom: with
		// height 100, top 90 and bottom 130, offset 0 becomes -30.
		if (top + scrollOffset < 0 || bottom - top > height)
			scrollOffset = selected == 0 ? 0 : -top;
		else if (bottom + scrollOffset > height)
			scrollOffset = height - bottom;
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		// Translating after the white fill keeps the fill on the whole screen, while the title and
		// entries move with scrollOffset.
		g.translate(0, scrollOffset);
		g.setColor(0x0000ff);
		g.drawString(title, 2, 0, 0);
		int y = fontHeight + 2;
		for (int i = 0; i < l.length; i++) {
			int h = l[i].length * fontHeight + 4;
			if (i == selected) {
				g.setColor(153, 255, 102);
				g.fillRect(0, y, width, h);
			}
			g.setColor(0x000000);
			g.drawLine(0, y, width, y);
			// The flag is read from the unsplit entry, because lines() has already removed it in
			// mode 1.
			boolean exact = mode == 1 && entries.getString(i).indexOf("\ntrue\n") >= 0;
			g.setColor(exact ? 0xff0000 : 0x000000);
			for (int j = 0; j < l[i].length; j++)
				g.drawString(l[i][j], 2, y + 2 + j * fontHeight, 0);
			y += h;
		}
	}

	public final void keyPressed(int keyCode) {
		// Keys other than UP, DOWN and FIRE return without repainting, and FIRE returns because
		// open() may replace this screen.
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			if (selected > 0)
				selected--;
			break;
		case Canvas.DOWN:
			if (selected < entries.size() - 1)
				selected++;
			break;
		case Canvas.FIRE:
			open();
			return;
		default:
			return;
		}
		repaint();
	}

	/**
	 * A held key keeps moving the selection.
	 */
	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	// 打开当前条目：详情或该车次的停靠站
	public void open() {
		String entry = entries.getString(selected);
		if (mode == 1 || mode == 2) {
			DetailCanvas detail = new DetailCanvas(entry, display, this, mode);
			detail.addCommand(backCommand);
			detail.setCommandListener(this);
			display.setCurrent(detail);
		} else {
			// The stops are queried on a new thread, off the thread that called open(), with the
			// entry's first line as the train number and this screen passed along.
			new Thread(new TrainQuery2(lines(selected)[0], this, display, 3)).start();
		}
	}

	public void commandAction(Command c, Displayable d) {
		// backCommand is also added to the detail screen, so d tells them apart: back from any
		// other screen returns here, and back from this one goes to backScreen.
		if (d != this && c == backCommand)
			display.setCurrent(this);
		else if (c == okCommand)
			open();
		else if (c == backCommand)
			display.setCurrent(backScreen);
	}

	public Command okCommand = new Command("确定", Command.OK, 1);
	public Command backCommand = new Command("返回", Command.BACK, 2);
	public List entries;
	public Display display;
	public Displayable backScreen;
	public String title;
	public int mode; // 1 站站 2 停靠站 3 车站 4 同号车次
	/**
	 * selected starts at 0, and keyPressed keeps it between 0 and entries.size() - 1.
	 */
	public int selected;
	/**
	 * scrollOffset is 0 or negative, in pixels, and is added to every y when drawing.
	 */
	public int scrollOffset;
	public int width;
	public int height;
	public int fontHeight;
}
