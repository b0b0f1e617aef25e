/*
 * Response type for closing the account. It has no fields to read.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.registerandverify.beans;

public class CloseBean {
}
