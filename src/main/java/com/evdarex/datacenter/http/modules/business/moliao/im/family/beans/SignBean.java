/*
 * Fieldless type that family Api.sign hands to buildOptional.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

public class SignBean {
}
