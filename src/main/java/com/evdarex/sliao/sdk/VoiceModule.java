package com.evdarex.sliao.sdk;

import com.evdarex.datacenter.BaseModule;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;

import io.reactivex.Single;

/**
 * The app's business module in the data layer: at start-up it makes sure the app's own configs
 * (hall, intimacy levels, family levels, medals) are there, and it logs the session into the IM.
 */
public class VoiceModule extends BaseModule {
    private static VoiceModule sInstance;

    private VoiceModule() {
    }

    public static VoiceModule getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceModule();
        }
        return sInstance;
    }

    @Override
    public Single<Boolean> doCheckConfig() {
        MoLiaoRepository repository = MoLiaoRepository.getInstance();
        return Single.zip(repository.getConfigPreferLocal(),
                repository.getIntimacyLevelConfigPreferLocal(),
                repository.getFamilyLevelConfigPreferLocal(),
                repository.getMedalConfigPreferLocal(),
                (config, intimacyLevels, familyLevels, medals) -> true);
    }

    /**
     * The self user logs into the IM under its IM id, signed by the session token.
     */
    @Override
    public Single<Boolean> doLogin() {
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (self == null) {
            return Single.error(new ApiException(1, "no self user"));
        }
        return IMSDKTUIKit.getInstance().login(IDConverterUtil.getIMIdByUserId(self.getUserId()), SelfRepository.getInstance().getSelfTokenFromLocal());
    }

    @Override
    public Single<Boolean> doLogout() {
        return IMSDKTUIKit.getInstance().logout();
    }
}
