/*
 * Builds the two sign-in requests over HttpBuilder as RxJava Singles. info decodes its reply into
 * a SignInfoBean from the repository beans, while signIn uses buildOptional, so its result comes
 * wrapped in an Optional of the field-less SignInBean.
 */
package com.evdarex.datacenter.http.modules.base.user.sign;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.sign.bean.SignInBean;
import com.evdarex.datacenter.repository.beans.SignInfoBean;

import io.reactivex.Single;

/**
 * Daily sign-in.
 */
public class Api {
    private static final String PATH_INFO = "/api/user/sign/info";
    private static final String PATH_SIGN_IN = "/api/user/sign/in";

    public static Single<SignInfoBean> info() {
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .build(SignInfoBean.class);
    }

    public static Single<Optional<SignInBean>> signIn() {
        return HttpBuilder.newInstance()
                .url(PATH_SIGN_IN)
                .buildOptional(SignInBean.class);
    }
}
