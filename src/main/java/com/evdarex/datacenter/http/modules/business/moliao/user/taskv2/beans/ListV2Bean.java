/*
 * Outer type that groups the task bean; it declares no fields of its own.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans;

public class ListV2Bean {
    /**
     * Declares no fields, so a parsed task exposes nothing.
     */
    public static class TaskBean {
    }
}
