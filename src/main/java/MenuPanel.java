/*
 * Paints a full-screen menu frame of two filled bands and two dark outlines, then an arrow beside
 * the selected label and all labels in one column.
 */
import javax.microedition.lcdui.Graphics;

public class MenuPanel extends OptionPicker {
    public MenuPanel(int x0, int y0, String[] items, byte[] states) {
        super(x0, y0, items, states);
        highlightColor = 0xFFC585;
        normalColor = 0xFFFFFF;
    }

    public void paint(Graphics g) {
        measure(g);

        // Draws the outer border, a highlightColor band, then a normalColor panel inset by 4 px.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(highlightColor);
        g.fillRect(1, 1, GameConfig.screenWidth - 2, GameConfig.screenHeight - 2);

        g.setColor(normalColor);
        g.fillRect(4, 4, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7);

        // This dark color stays set for the arrow and the labels.
        g.setColor(0x080808);
        g.drawRect(0, 0, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1);
        g.drawRect(3, 3, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7);

        // selection arrow
        int ax = x - 5 - gap;
        int ay = y + (itemHeight + gap) * selected + (itemHeight - 9) / 2;
        // Column i runs from ay + i to ay + 8 - i, with heights 9, 7, 5, 3, 1, giving a
        // right-pointing arrow with gap px between it and the text.
        for (int i = 0; i < 5; i++) {
            g.drawLine(ax + i, ay + i, ax + i, ay + 8 - i);
        }

        for (int i = 0; i < labels.length; i++) {
            // MIDP treats anchor 0 as TOP and LEFT.
            g.drawString(labels[i], x, y + (itemHeight + gap) * i, 0);
        }
    }
}
