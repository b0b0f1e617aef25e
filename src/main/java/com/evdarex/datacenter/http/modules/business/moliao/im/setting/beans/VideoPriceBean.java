/*
 * Declares no fields, so a response parsed into it carries no readable data.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

public class VideoPriceBean {
}
