import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class GameData {
    int itemCount;
    int stageCount;
    int startType;
    int endType;
    int groupCount;
    short[] groupSizes;
    Rect[][] groups;
    SpriteData[] hands;
    ShortBuffer[] fans;

    public GameData() {
    }

    public void reset() {
        this.groups = (Rect[][])null;
        this.hands = null;
        this.fans = null;
    }

    /**
     * Parse errors are printed and swallowed, leaving the fields partly filled.
     */
    public GameData(byte[] buffer) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            DataInputStream dataStream = new DataInputStream(byteStream);
            // Counts read with readByte are signed, so a value over 127 goes negative and the
            // array allocation throws.
            this.groupCount = dataStream.readByte();
            this.groupSizes = new short[this.groupCount];
            this.groups = new Rect[this.groupCount][];

            int i;
            for(i = 0; i < this.groupCount; ++i) {
                this.groupSizes[i] = dataStream.readShort();
                this.groups[i] = new Rect[this.groupSizes[i]];

                for(int j = 0; j < this.groupSizes[i]; ++j) {
                    this.groups[i][j] = new Rect();
                    this.groups[i][j].posX = dataStream.readShort();
                    this.groups[i][j].posY = dataStream.readShort();
                    // Rect sizes come as signed bytes, so values above 127 read back negative.
                    this.groups[i][j].width = (short)dataStream.readByte();
                    this.groups[i][j].height = (short)dataStream.readByte();
                }
            }

            this.itemCount = dataStream.readShort();
            this.hands = new SpriteData[this.itemCount];

            for(i = 0; i < this.itemCount; ++i) {
                byte groupIndex = dataStream.readByte();
                // SpriteData sizes its arrays from groupIndex; the loop reads exactly size records
                // of 8 bytes each.
                this.hands[i] = new SpriteData(groupIndex);
                SpriteData handItem = this.hands[i];

                int k;
                for(k = 0; k < handItem.size; ++k) {
                    handItem.xValues[k] = (short)dataStream.readByte();
                    handItem.yValues[k] = dataStream.readShort();
                    handItem.widthValues[k] = (short)dataStream.readByte();
                    handItem.heightValues[k] = dataStream.readShort();
                    handItem.extraValues[k] = dataStream.readShort();
                }

                handItem.looping = dataStream.readBoolean();
                // The hit box is present only when the looping flag is set; the draw box always
                // follows.
                if(handItem.looping) {
                    handItem.hitBox.posX = dataStream.readShort();
                    handItem.hitBox.posY = dataStream.readShort();
                    handItem.hitBox.width = dataStream.readShort();
                    handItem.hitBox.height = dataStream.readShort();
                }

                handItem.drawBox.posX = dataStream.readShort();
                handItem.drawBox.posY = dataStream.readShort();
                handItem.drawBox.width = dataStream.readShort();
                handItem.drawBox.height = dataStream.readShort();
            }

            this.startType = dataStream.readByte();
            this.endType = dataStream.readByte();
            this.stageCount = dataStream.readShort();
            this.fans = new ShortBuffer[this.stageCount];

            for(i = 0; i < this.stageCount; ++i) {
                byte letterType = dataStream.readByte();
                // ShortBuffer's capacity follows from letterType, and exactly that many shorts are
                // read before size and dirty.
                this.fans[i] = new ShortBuffer(letterType);
                ShortBuffer fanItem = this.fans[i];

                for(int k = 0; k < fanItem.capacity; ++k) {
                    fanItem.data[k] = dataStream.readShort();
                }

                fanItem.size = dataStream.readByte();
                fanItem.dirty = dataStream.readBoolean();
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
