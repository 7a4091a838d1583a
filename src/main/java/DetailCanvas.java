/*
 * Shows a text block as a scrollable detail screen. The constructor splits the text by mode. paint
 * draws the lines and records width, height, fontHeight and contentHeight, which keyPressed uses
 * to move scrollOffset one font height per key. Before the first paint these values are zero, so
 * keys do not scroll. A mode other than 1 or 2 leaves lines null, and paint then draws only the
 * background.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DetailCanvas extends Canvas {
	public int width;
	public int height;

	public int contentHeight;

	public DetailCanvas(String text, Display display, Canvas canvas, int mode) {
		scrollOffset = 0;
		this.mode = mode;
		this.text = text;
		if (this.mode == 1)
			lines = split(this.text, 11, "\n");
		if (this.mode == 2)
			lines = split(this.text, 5, ",");
		setTitle("详情如下");
	}

	public final void paint(Graphics g) {
		width = g.getClipWidth();
		height = g.getClipHeight();
		// scrollOffset is zero or negative, so translating shifts the content up. Filling height
		// minus the offset covers the visible area: with height 200 and offset -40, it fills 240
		// rows starting 40 above the screen.
		g.translate(0, scrollOffset);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height - scrollOffset);
		g.setColor(0x006600);
		fontHeight = Font.getDefaultFont().getHeight();
		rowHeight = fontHeight + 4;

		int y = 0;
		switch (mode) {
		case 1:
			for (int i = 0; i < lines.length; i++) {
				if (i % 2 == 0)
					g.setColor(248, 244, 122);
				else
					g.setColor(153, 255, 102);
				g.fillRect(0, y, width, rowHeight);
				g.setColor(0, 0, 0);
				g.drawLine(0, y, width, y);
				g.setColor(0, 0, 255);
				g.drawString(lines[i], 2, y + (rowHeight - fontHeight), 0);
				y += rowHeight;
			}

			g.setColor(0x000000);
			g.drawLine(0, y, width, y);
			// With 11 lines and font height 12, rows are 16 high. The closing line sits at 176,
			// and both the footer's bottom edge and contentHeight land at 192.
			y += rowHeight;
			g.setColor(0x0000ff);
			g.drawString("[网站:www.railtimes.example]", width / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
			contentHeight = y;
			break;

		case 2:
			String labels[] = new String[5];
			labels[0] = "序号:";
			labels[1] = "站名:";
			labels[2] = "到点:";
			labels[3] = "开点:";
			labels[4] = "里程:";
			for (int i = 0; i < lines.length; i++) {
				g.drawString(labels[i], 2, y, 0);
				g.drawString(lines[i], fontHeight * 2 + 3, y, 0);
				y += rowHeight;
			}

			g.setColor(0x0000ff);
			g.drawString("[网站:www.railtimes.example]", width / 2, height - 10, Graphics.HCENTER | Graphics.BOTTOM);
			// Setting this to the clip height makes keyPressed refuse every downward scroll in
			// this mode.
			contentHeight = height;
			break;
		default:
			return;
		}
	}

	/**
	 * The last slot is not trimmed. pos skips one character past each match, and text after the
	 * count-th separator is dropped.
	 */
	private static String[] split(String source, int count, String separator) {
		int pos = 0;
		int end;
		String[] splitStr = new String[count];
		// Pieces are trimmed. When the separator runs out, the rest goes into the last slot and
		// any slots in between stay empty.
		for (int index = 0; index < count; index++)
			splitStr[index] = "";
		for (int index = 1; index <= count; index++) {
			if ((end = source.indexOf(separator, pos)) != -1)
				splitStr[index - 1] = source.substring(pos, end).trim();
			else {
				splitStr[count - 1] = source.substring(pos, source.length());
				break;
			}
			pos = end + 1;
		}
		return splitStr;
	}

	public final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		// Scrolling up stops at offset 0.
		if (action == UP && scrollOffset < 0)
			scrollOffset += fontHeight;
		if (action == DOWN) {
			if (-scrollOffset + height >= contentHeight && contentHeight > 0)
				return;
			scrollOffset -= fontHeight;
		}
		repaint();
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public String lines[];
	public int rowHeight;
	public int fontHeight;
	public int scrollOffset;
	public String text;
	public int mode; // 1 按换行分11行 2 按逗号分5项
}
