/*
 * Empty model with no fields, used as the signIn result type.
 */
package com.evdarex.datacenter.http.modules.base.user.sign.bean;

public class SignInBean {
}
