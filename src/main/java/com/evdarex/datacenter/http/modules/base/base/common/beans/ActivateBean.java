/*
 * Result type with no fields or methods; an instance carries no data.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

public class ActivateBean {
}
