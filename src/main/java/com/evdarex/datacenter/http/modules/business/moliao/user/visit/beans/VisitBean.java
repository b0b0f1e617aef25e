/*
 * Response type for recording a visit. It has no fields.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans;

public class VisitBean {
}
