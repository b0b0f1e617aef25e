/*
 * Holds one immutable page of the lucky-gift explainer and builds the fixed list of three pages
 * from drawables and string resources.
 */
package com.evdarex.sliao.ui.widget.bean;

import com.blankj.utilcode.util.Utils;
import com.qingheapp.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the lucky-gift explainer: its picture, title and text. The pages are fixed.
 */
public class LuckyExplainBean {
    /**
     * Page number, starting at 1 and equal to the position in the list plus one.
     */
    private final int index;
    private final int imageRes;
    private final String title;
    private final String explain;

    /**
     * No checks: values are stored as given.
     */
    public LuckyExplainBean(int index, int imageRes, String title, String explain) {
        this.index = index;
        this.imageRes = imageRes;
        this.title = title;
        this.explain = explain;
    }

    public int getIndex() {
        return index;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getExplain() {
        return explain;
    }

    /**
     * The pages in order; the last one (index 3) carries the send button.
     */
    public static List<LuckyExplainBean> getBannerData() {
        // Each call builds a new list and reads the strings from the application context at that
        // moment, so the text follows the app's current language.
        List<LuckyExplainBean> list = new ArrayList<>();
        list.add(new LuckyExplainBean(1, R.drawable.chat_lucky_explain_1, Utils.getApp().getString(R.string.chat_lucky_explain_title_1), Utils.getApp().getString(R.string.chat_lucky_explain_text_1)));
        list.add(new LuckyExplainBean(2, R.drawable.chat_lucky_explain_2, Utils.getApp().getString(R.string.chat_lucky_explain_title_2), Utils.getApp().getString(R.string.chat_lucky_explain_text_2)));
        list.add(new LuckyExplainBean(3, R.drawable.chat_lucky_explain_3, Utils.getApp().getString(R.string.chat_lucky_explain_title_3), Utils.getApp().getString(R.string.chat_lucky_explain_text_3)));
        return list;
    }
}
