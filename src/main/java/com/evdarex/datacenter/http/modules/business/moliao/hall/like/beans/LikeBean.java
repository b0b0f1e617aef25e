/*
 * Empty model with no fields, used as the like result type.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans;

public class LikeBean {
}
