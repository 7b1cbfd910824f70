/*
 * Holds one record read from the tracker as raw bytes and chars, with a type flag matching
 * VIDEO_TYPE or TARGET_TYPE.
 */
package smx.tracker;

public class VideoData {
    private double timeStamp;
    private byte[] data; // byte data that contains the measured data
    private char[] charData;
    private int type;

    public static int VIDEO_TYPE = 0;
    public static int TARGET_TYPE = 1;

    /**
     * Package-private so code in smx.tracker reads them directly; only size has a public getter.
     */
    long index;
    long size;

    /**
     * Construct a video data object. Only used internally.
     */
    VideoData(double timeStamp, byte[] data, char[] charData, int type, long size, long index) {
        this.timeStamp = timeStamp;
        this.data = data;
        this.charData = charData;
        this.type = type;
        this.size = size;
        this.index = index;
    }

    public byte[] getData() {
        return data;
    }

    public char[] getCharData() {
        return charData;
    }
    
    public int getDataType() {
        return type;
    }
    
    public long getSize() { return size; }
}
