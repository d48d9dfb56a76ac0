/*
 * Data holder for a positioned text or image entry. Each of the four constructors fills a
 * different subset of fields and leaves the rest at null, zero or false.
 */
import javax.microedition.lcdui.Image;

public class ItemInfo {
    String text;
    byte style;
    int x;
    int y;
    byte type;
    String lines[];
    boolean enabled;
    Image image;

    public ItemInfo(int x, int y, String text, byte style, byte type) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.style = style;
        this.type = type;
    }

    public ItemInfo(int x, int y, Image image, byte type, String lines[]) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.type = type;
        this.lines = lines;
    }

    public ItemInfo(String text, byte type) {
        this.text = text;
        this.type = type;
    }

    public ItemInfo(int x, int y, String text, byte type, boolean enabled) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.type = type;
        this.enabled = enabled;
    }
}
