/*
 * Holds an ordered list of phrase entries, each with its text and a custom flag.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

/**
 * Quick words for the chat input: the user's own first, then random ones.
 */
public class MoLiaoQuickWordsListBean {
    private List<ItemBean> words;

    public List<ItemBean> getWords() {
        return words;
    }

    public void setWords(List<ItemBean> words) {
        this.words = words;
    }

    public static class ItemBean {
        private String words;
        /**
         * Primitive, so an entry without it set counts as not custom; the list order, not this
         * flag, decides which entries come first.
         */
        private boolean custom;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

        public boolean isCustom() {
            return custom;
        }

        public void setCustom(boolean custom) {
            this.custom = custom;
        }
    }
}
