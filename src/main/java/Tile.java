/*
 * Models one tile of a 136-tile set together with the sprite that draws it. The constructor
 * derives suit, rank, kind and typeId from a 1-based id, and the comparison methods use those
 * fields. draw selects a sprite frame from a state value offset by typeId. The selection,
 * highlight and hover flags are set by callers.
 */
import javax.microedition.lcdui.Graphics;

public class Tile {
    public short index;
    public int suit;
    public int rank;
    public int kind;
    public int typeId;
    private boolean selected;
    private boolean highlighted;
    private short currentState;
    private boolean hovered;
    private SpriteAnimator sprite;

    public static final short FRAME_1 = 1;
    public static final short FRAME_36 = 36;
    public static final short FRAME_71 = 71;
    public static final short FRAME_106 = 106;
    public static final short FRAME_141 = 141;
    public static final short FRAME_175 = 175;
    public static final short FRAME_176 = 176;
    public static final short FRAME_178 = 178;
    public static final short FRAME_212 = 212;
    private static final int groupBounds[] = {
        0, 36, 72, 108, 136
    };
    private static final int groupSuits[] = {
        1, 2, 3, 4
    };

    /**
     * Ids 1–36, 37–72 and 73–108 map to suits 1–3 with ranks 1–9, and ids 109–136 map to suit 4
     * with ranks 1–7 and kinds 4–10. For example, id 41 gives suit 2, rank 2, kind 2 and typeId
     * 10, and id 113 gives suit 4, rank 2, kind 5. An id of 0 or below leaves suit, rank and kind
     * at 0.
     */
    public Tile(int id) {
        index = (short) id;
        if (id > 136) {
            new Exception("\u724C\u7684\u7D22\u5F15\u8D8A\u754C");
        }
        for (int group = 0; group <= groupSuits.length; group++) {
            if (id > groupBounds[group] && id <= groupBounds[group + 1]) {
                suit = groupSuits[group];
                rank = (id - groupBounds[group] - 1) / 4 + 1;
                kind = suit;
                if (kind == 4) {
                    kind = 4 + rank - 1;
                }
                if (kind == 0) {
                    new Exception("\u5206\u7EC4\u6709\u95EE\u9898");
                }
            }
        }

        // Each group of four consecutive ids shares a typeId, from 0 to 33.
        typeId = (id - 1) / 4;
        sprite = new SpriteAnimator("/mjiang.png", "/mjiang.crd");
    }

    public void draw(Graphics g, short state, int x, int y) {
        if (currentState != state)
            setState(state);
        if (selected) {
            // A selected tile in state typeId + 71 also has frame typeId + 1 drawn at (105, 145).
            // It is itself drawn 3 pixels higher after its state is restored below.
            if (state - typeId == 71) {
                y -= 3;
                setState((short) (typeId + 1));
                sprite.update();
                sprite.draw(g, 105, 145);
            }
        }
        if (currentState != state)
            setState(state);
        sprite.update();
        sprite.draw(g, x, y);
        if (hovered) {
            // blinking frame around the hovered tile
            if (GameCanvas.frameCounter % 5L > 3L) {
                g.setColor(0xffff00);
            } else {
                g.setColor(0xffd100);
            }
            g.drawRect(x + 5, y + 5, 18, 25);
        }
        // Hover lasts for one draw, so a caller must set it again before each frame that should
        // show the outline.
        hovered = false;
    }

    public void setState(short newState) {
        currentState = newState;
        sprite.setStartFrame(newState);
    }

    public boolean sameGroup(Tile other) {
        return other.suit == suit;
    }

    public boolean isRankTerminal() {
        return suit < 4 && (rank == 1 || rank == 9);
    }

    public boolean isHonor() {
        return suit == 4;
    }

    /**
     * For suits 1–3 kind equals suit, so this matches sameGroup; for suit 4 the ranks must also
     * match.
     */
    public boolean sameFace(Tile other) {
        return other.kind == kind;
    }

    // 比较牌的类型，true 是一样
    public boolean sameType(Object obj) {
        return typeId == ((Tile)obj).typeId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Builds from the argument's index, not from this tile, in frame typeId + 1; the flags start
     * false.
     */
    public Tile copy(Tile tile) {
        Tile newTile = new Tile(tile.index);
        newTile.setState((short) (tile.typeId + 1));
        return newTile;
    }

    public boolean isHovered() {
        return hovered;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }
}
