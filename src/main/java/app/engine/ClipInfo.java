package app.engine;

/**
 * Holds one clip's settings. Only y and enabled can change after construction; every other
 * field is fixed by the constructor.
 */
public class ClipInfo {
    private int x;
    private int y;
    private int width;
    private int height;
    private int id;
    private String label;
    private boolean enabled;
    private int type;

    /**
     * Argument order differs from field order: id and type come first.
     */
    public ClipInfo(int id, int type, String label, int x, int y, int width, int height, boolean enabled) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;
        this.label = label;
        this.enabled = enabled;
        this.type = type;
    }

    public int getHeight() {
        return height;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
