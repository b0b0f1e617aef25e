package com.evdarex.datacenter.http.modules.business.moliao.base.common.beans;

/**
 * Empty model class with no fields or methods.
 */
public class DicsBean {
}
