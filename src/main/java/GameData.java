/*
 * Parses a packed binary description of sprite data from a byte array with DataInputStream, in a
 * fixed order: rectangle groups, then layouts of image parts with hit and draw boxes, then frame
 * sequences. A read error is printed, and the object keeps whatever was filled in before it. reset
 * drops the three parsed arrays but leaves the counts as read.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class GameData {
    int layoutCount;
    int sequenceCount;
    int startType;
    int endType;
    int groupCount;
    short[] groupSizes;
    Rect[][] groups;
    SpriteData[] layouts;
    ShortBuffer[] sequences;

    public GameData() {
    }

    public void reset() {
        this.groups = null;
        this.layouts = null;
        this.sequences = null;
    }

    /**
     * The stream starts with a group count byte; each group has a short count followed by records
     * of short x, short y, byte width and byte height, 6 bytes each. Layouts come next, then the
     * start and end type bytes, then the sequences. Counts read with readByte are signed, so a
     * value above 127 becomes negative and the array allocation throws into the catch.
     */
    public GameData(byte[] buffer) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            DataInputStream dataStream = new DataInputStream(byteStream);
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
                    // Width and height are single signed bytes, so each lies between -128 and 127.
                    this.groups[i][j].width = dataStream.readByte();
                    this.groups[i][j].height = dataStream.readByte();
                }
            }

            this.layoutCount = dataStream.readShort();
            this.layouts = new SpriteData[this.layoutCount];

            for(i = 0; i < this.layoutCount; ++i) {
                byte partCount = dataStream.readByte();
                // SpriteData sizes its arrays from partCount; the loop reads exactly size records
                // of 8 bytes each.
                this.layouts[i] = new SpriteData(partCount);
                SpriteData layout = this.layouts[i];

                int k;
                for(k = 0; k < layout.size; ++k) {
                    layout.imageIndices[k] = dataStream.readByte();
                    layout.clipIndices[k] = dataStream.readShort();
                    layout.transforms[k] = dataStream.readByte();
                    layout.offsetsX[k] = dataStream.readShort();
                    layout.offsetsY[k] = dataStream.readShort();
                }

                // The hit box is present in the stream only when looping is true; otherwise it is
                // skipped and the draw box follows directly.
                layout.looping = dataStream.readBoolean();
                if(layout.looping) {
                    layout.hitBox.posX = dataStream.readShort();
                    layout.hitBox.posY = dataStream.readShort();
                    layout.hitBox.width = dataStream.readShort();
                    layout.hitBox.height = dataStream.readShort();
                }

                layout.drawBox.posX = dataStream.readShort();
                layout.drawBox.posY = dataStream.readShort();
                layout.drawBox.width = dataStream.readShort();
                layout.drawBox.height = dataStream.readShort();
            }

            this.startType = dataStream.readByte();
            this.endType = dataStream.readByte();
            this.sequenceCount = dataStream.readShort();
            this.sequences = new ShortBuffer[this.sequenceCount];

            for(i = 0; i < this.sequenceCount; ++i) {
                byte sequenceLength = dataStream.readByte();
                // ShortBuffer's capacity follows from sequenceLength, and exactly that many shorts are
                // read before size and dirty.
                this.sequences[i] = new ShortBuffer(sequenceLength);
                ShortBuffer sequence = this.sequences[i];

                for(int k = 0; k < sequence.capacity; ++k) {
                    sequence.data[k] = dataStream.readShort();
                }

                // size and dirty come after the data, so size is stored separately from capacity.
                sequence.size = dataStream.readByte();
                sequence.dirty = dataStream.readBoolean();
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
