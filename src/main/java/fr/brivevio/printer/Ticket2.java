package fr.brivevio.printer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A ticket built as the ESC/POS bytes the printer receives. Text is encoded in code page PC858
 * (selected when the ticket starts), which holds the French accents and the euro sign.
 */
public class Ticket2 {

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int LF = 0x0A;
    private static final int CODE_PAGE_PC858 = 19;
    private static final Charset CHARSET = Charset.forName("IBM00858");

    /**
     * Read by Printer and ActionPrint, one byte value (0..255) per entry.
     */
    public List<Integer> bytes = new ArrayList<>();

    /**
     * The widths are the printer's characters per line; the printer wraps and aligns the text
     * itself, so the bytes do not depend on them.
     */
    public Ticket2(int width, int maxWidth) {
        command(ESC, '@');
        command(ESC, 't', CODE_PAGE_PC858);
    }

    /**
     * Feeds n empty lines.
     */
    public void blankLine(int n) {
        for (int i = 0; i < n; i++) {
            bytes.add(LF);
        }
    }

    /**
     * Character width and height multipliers, each 1 to 8.
     */
    public void setTextSize(int width, int height) {
        command(GS, '!', ((width - 1) << 4) | (height - 1));
    }

    public void setBoldText(boolean bold) {
        command(ESC, 'E', bold ? 1 : 0);
    }

    /**
     * White text on black.
     */
    public void setReversedText(boolean reversed) {
        command(GS, 'B', reversed ? 1 : 0);
    }

    /**
     * align: 0 left, 1 centre, 2 right. The alignment takes effect at the start of a line.
     */
    public void align(int align, String text) {
        command(ESC, 'a', align);
        append(text);
    }

    /**
     * The text with the given alignment, then a line feed; the alignment goes back to left.
     */
    public void addNewLine(int align, String text) {
        align(align, text);
        bytes.add(LF);
        command(ESC, 'a', 0);
    }

    public void addNewLine(String text) {
        append(text);
        bytes.add(LF);
    }

    public void append(String text) {
        for (byte b : text.getBytes(CHARSET)) {
            bytes.add(b & 0xFF);
        }
    }

    /**
     * Full cut of the paper.
     */
    public void cut() {
        command(GS, 'V', 0);
    }

    private void command(int... values) {
        for (int value : values) {
            bytes.add(value);
        }
    }
}
