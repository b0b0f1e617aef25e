package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the bullet-comment (danmaku) library's BaseDanmaku: one item with its text, look and
 * the play time at which it appears. paintWidth and paintHeight are set when the cache stuffer
 * measures it.
 */
public class BaseDanmaku {
    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays centred at the bottom. */
    public static final int TYPE_FIX_BOTTOM = 4;
    /** Scrolls from left to right. */
    public static final int TYPE_SCROLL_LR = 6;

    public CharSequence text;
    public int padding;
    public int priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    /** Colour of a frame around the item; 0 draws none. */
    public int borderColor;
    /** Colour of a line under the item; 0 draws none. */
    public int underlineColor;
    public float paintWidth;
    public float paintHeight;
    private final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
