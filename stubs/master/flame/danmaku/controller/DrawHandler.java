package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Stand-in for the bullet-comment (danmaku) library's DrawHandler; DanmakuView does the drawing
 * itself, so only the Callback it reports to is here.
 */
public class DrawHandler {

    public interface Callback {
        /** The view has loaded the parser's items and can start. */
        void prepared();

        /** Each frame, with the view's play time. */
        void updateTimer(DanmakuTimer timer);

        /** An item has just come on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** The last item on screen has gone. */
        void drawingFinished();
    }
}
