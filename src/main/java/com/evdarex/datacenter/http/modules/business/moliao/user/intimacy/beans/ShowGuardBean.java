package com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans;

public class ShowGuardBean {
}
