package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the bullet-comment (danmaku) library's DanmakuTimer: the play time of a DanmakuView.
 */
public class DanmakuTimer {
    /** Play time in ms. */
    public long currMillisecond;
}
