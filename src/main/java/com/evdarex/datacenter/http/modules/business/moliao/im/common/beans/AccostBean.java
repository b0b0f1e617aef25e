/*
 * Empty model with no fields, used as the accost result type.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.common.beans;

public class AccostBean {
}
