/*
 * Empty bean with no fields, used only as a type.
 */
package com.evdarex.datacenter.http.modules.base.user.privilege.beans;

public class ConfigsBean {
}
