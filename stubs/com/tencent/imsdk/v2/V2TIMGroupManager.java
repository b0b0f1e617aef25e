package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

import static com.tencent.imsdk.v2.V2TIMManager.LOCK;

// Stand-in for the IM SDK's group manager over the in-process store of V2TIMManager.
public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    /**
     * The IM service's server side: the app's server puts a user into a group or takes one out
     * (family groups follow the family's members).
     */
    public static void setMemberFromServer(String groupID, String userID, boolean isMember) {
        synchronized (LOCK) {
            V2TIMManager.Group group = V2TIMManager.sGroups.computeIfAbsent(groupID, id -> new V2TIMManager.Group(V2TIMManager.Group.PUBLIC));
            if (isMember) {
                group.members.add(userID);
            } else {
                group.members.remove(userID);
            }
        }
    }

    /**
     * One result per id, in order: code 0 with the profile as the logged-in user sees it, or the
     * "group not found" code with an empty profile.
     */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String groupID : groupIDList) {
                if (V2TIMManager.sGroups.containsKey(groupID)) {
                    results.add(new V2TIMGroupInfoResult(0, new V2TIMGroupInfo(V2TIMManager.recvOpt(self, "group_" + groupID))));
                } else {
                    results.add(new V2TIMGroupInfoResult(V2TIMManager.ERR_GROUP_NOT_FOUND, new V2TIMGroupInfo(V2TIMMessage.V2TIM_RECEIVE_MESSAGE)));
                }
            }
            V2TIMManager.success(callback, results);
        }
    }
}
