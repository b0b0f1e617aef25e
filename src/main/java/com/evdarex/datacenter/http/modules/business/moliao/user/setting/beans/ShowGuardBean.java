/*
 * Type with no fields, so an instance carries no data.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans;

public class ShowGuardBean {
}
