package com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans;

public class ChannelsBean {
}
