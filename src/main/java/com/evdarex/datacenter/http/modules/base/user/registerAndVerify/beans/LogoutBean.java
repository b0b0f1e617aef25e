/*
 * Empty model with no fields; it only names a reply type.
 */
package com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans;

public class LogoutBean {
}
