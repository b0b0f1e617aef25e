package com.evdarex.datacenter.http.modules.base.user.certify.beans;

public class CertifyTypeBean {
    /**
     * True when the certification is checked by a person.
     */
    private Boolean artificial;

    public Boolean getArtificial() {
        return artificial;
    }

    public void setArtificial(Boolean artificial) {
        this.artificial = artificial;
    }
}
