package com.evdarex.datacenter.http.modules.business.moliao.im.call.beans;

/**
 * Empty model class with no fields or methods.
 */
public class BackBean {
}
