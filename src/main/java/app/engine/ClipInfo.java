package app.engine;

/**
 * Holds one clip's settings. Only level and enabled can change after construction; every other
 * field is fixed by the constructor.
 */
public class ClipInfo {
    private int channel;
    private int level;
    private int offset;
    private int count;
    private int frame;
    private String label;
    private boolean enabled;
    private int total;

    /**
     * Argument order differs from field order: frame and total come first, and the label arrives
     * as s.
     */
    public ClipInfo(int frame, int total, String s, int channel, int level, int offset, int count, boolean enable) {
        this.channel = channel;
        this.level = level;
        this.offset = offset;
        this.count = count;
        this.frame = frame;
        this.label = s;
        this.enabled = enable;
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public int getFrame() {
        return frame;
    }

    public int getTotal() {
        return total;
    }

    public String getLabel() {
        return label;
    }

    public int getOffset() {
        return offset;
    }

    public int getChannel() {
        return channel;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
