package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

public class BindBean {
}
