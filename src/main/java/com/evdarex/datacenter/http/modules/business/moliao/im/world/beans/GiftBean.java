/*
 * An empty class with no fields or methods to carry data.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.world.beans;

public class GiftBean {
}
