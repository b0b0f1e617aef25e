package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the bullet-comment (danmaku) library's IDanmakus: a collection of items.
 */
public interface IDanmakus extends Iterable<BaseDanmaku> {
}
