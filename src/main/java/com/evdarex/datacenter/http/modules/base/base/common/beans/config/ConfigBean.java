/*
 * Empty bean with no fields or methods, so it carries no data.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans.config;

public class ConfigBean {
}
