/*
 * Danmaku context whose frame update rate is a plain field, 16 by default and changed only through
 * setFrameUpateRate.
 */
package com.evdarex.sliao.ui.main;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public  class MyDanmakuContext extends DanmakuContext {
    private int mUpdateRate = 16;
    @Override
    public int getFrameUpdateRate() {
        return mUpdateRate;
    }
    public static MyDanmakuContext create1(){
        return new MyDanmakuContext();
    }
    @Override
    public void setFrameUpateRate(int rate) {
        mUpdateRate = rate;
    }
}
