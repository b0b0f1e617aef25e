/*
 * Reply model with one boolean, valid, read through getValid and written through setValid.
 */
package com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans;

public class IsTokenValidBean {
    private boolean valid;

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
