/*
 * Plain mutable holder that carries four lists of MoLiaoConversation, a general one plus greet,
 * daShan and intimacy ones, through getters and setters. Nothing is validated or copied, so null
 * lists, duplicates or null entries pass through unchanged.
 */
package com.evdarex.datacenter.manager.beans;

import com.evdarex.datacenter.repository.beans.MoLiaoConversation;

import java.util.List;

public class ConvertConversations {
    /**
     * Each field stays null until its setter runs. Setters store the caller's list itself, so
     * later changes made through either reference show up through the getters.
     */
    private List<MoLiaoConversation> conversations;
    private List<MoLiaoConversation> greetConversations;
    private List<MoLiaoConversation> daShanConversations;
    private List<MoLiaoConversation> intimacyConversations;

    public List<MoLiaoConversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<MoLiaoConversation> conversations) {
        this.conversations = conversations;
    }

    public List<MoLiaoConversation> getGreetConversations() {
        return greetConversations;
    }

    public void setGreetConversations(List<MoLiaoConversation> greetConversations) {
        this.greetConversations = greetConversations;
    }

    public List<MoLiaoConversation> getDaShanConversations() {
        return daShanConversations;
    }

    public void setDaShanConversations(List<MoLiaoConversation> daShanConversations) {
        this.daShanConversations = daShanConversations;
    }

    public List<MoLiaoConversation> getIntimacyConversations() {
        return intimacyConversations;
    }

    public void setIntimacyConversations(List<MoLiaoConversation> intimacyConversations) {
        this.intimacyConversations = intimacyConversations;
    }
}
