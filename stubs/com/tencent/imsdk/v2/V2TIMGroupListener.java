package com.tencent.imsdk.v2;

import java.util.List;

// Stand-in for the IM SDK's group listener: members entering a group of the logged-in user.
public abstract class V2TIMGroupListener {
    public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
    }
}
