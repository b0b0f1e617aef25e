/*
 * Builds the customer-service web address from the help URL in the locally cached server config,
 * adds the asking user's id and nickname as query parameters, and opens it in the app's web
 * screen. With no help URL it shows a toast instead. Callers share one lazily created instance.
 */
package com.evdarex.sliao.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;

/**
 * Opens the online customer service: the help page of the server config, told who asks.
 */
public class CustomerServiceHelper {
    private static CustomerServiceHelper sInstance;

    private CustomerServiceHelper() {
    }

    public static CustomerServiceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CustomerServiceHelper();
        }
        return sInstance;
    }

    /**
     * user: who asks (a guest has id -1); null asks as the logged-in user, or anonymously.
     */
    public void toService(Activity activity, TUser user) {
        String helpUrl = CommonRepository.getInstance().getServerConfigFromLocal().getData().getHelpUrl();
        // A null or empty help URL ends here with a toast, and no web screen opens.
        if (TextUtils.isEmpty(helpUrl)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_start_customer_service_unavailable);
            return;
        }
        // Falls back to the cached own user; if that is also null, the address goes out with no
        // user parameters.
        if (user == null) {
            user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        }
        // buildUpon keeps any query the help URL already has, so the parameters are appended after
        // it, e.g. ...?a=1&userId=42&nickName=....
        Uri.Builder builder = Uri.parse(helpUrl).buildUpon();
        if (user != null) {
            builder.appendQueryParameter("userId", String.valueOf(user.getUserId()));
            // A null nickname is left out rather than sent as text, while userId is always added
            // for a known user.
            if (user.getNickName() != null) {
                builder.appendQueryParameter("nickName", user.getNickName());
            }
        }
        RouterImpl.getInstance().toWeb(activity, builder.build().toString(), activity.getString(R.string.app_start_customer_service));
    }
}
