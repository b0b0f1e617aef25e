/*
 * An empty class with no fields or methods to carry data.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

public class BindPhoneBean {
}
