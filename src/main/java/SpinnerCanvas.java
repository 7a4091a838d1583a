/*
 * Draws a busy indicator: a circle outline with two opposite quarter sectors whose start angle a
 * timer steps and repaints, plus an optional message centred at the bottom; stopTimer ends the
 * animation.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SpinnerCanvas extends Canvas {
  private int angle, steps, interval, width, height, radius, offsetX, offsetY;
  /**
   * Static, so the latest constructed canvas sets the message that every instance paints.
   */
  public static String message;

  public TimerTask ticker;
  public Timer timer;

  public SpinnerCanvas(String say, boolean beginSpin) {
    message = say;
    angle = 0;
    steps = 36;
    interval = 100;
    this.width = getWidth();
    this.height = getHeight();
    // radius is still 0 here, so r1 and r2 are half the width and height; radius then serves as
    // the circle's diameter, e.g. 240x320 gives 120 at offset 60,100.
    int r1 = (width - radius) / 2;
    int r2 = (height - radius) / 2;
    radius = Math.min(r1, r2);
    offsetX = r1 - radius / 2;
    offsetY = r2 - radius / 2;
    if (beginSpin) {
        ticker = new TimerTask() {
            public final void run() {
                angle = (angle + 1) % steps;
                repaint();
            }
        };
        timer = new Timer();
        timer.schedule(ticker, 0, interval);

    }
  }

  public final void paint(Graphics g) {
    // Each of the 36 steps turns the sectors 10 degrees; the negative start moves them clockwise.
    int start = -(angle * 360 / steps);
    g.setColor(0xffffff);
    g.fillRect(0, 0, width, height);
    g.setColor(0x8080ff);

    g.drawArc(offsetX, offsetY, radius, radius, 0, 360);
    g.fillArc(offsetX, offsetY, radius, radius, start + 90, 90);
    g.fillArc(offsetX, offsetY, radius, radius, start + 270, 90);

    if (message != null) {
        g.drawString(message, width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  /**
   * Only valid after construction with beginSpin true; otherwise ticker is null.
   */
  public final void stopTimer() {
    this.ticker.cancel();
    timer.cancel();
    ticker = null;
    timer = null;
  }
}
