/*
 * Response type for an invite. It has no fields.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans;

public class InviteBean {
}
