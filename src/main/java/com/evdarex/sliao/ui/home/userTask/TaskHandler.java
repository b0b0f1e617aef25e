/*
 * Maps a task type to the screen where the user completes that task. Callers take the single
 * shared instance and call toCompleteTask with the current activity, and every navigation goes
 * through RouterImpl. Most types open a fixed screen. The photo task also needs the locally stored
 * self user. Unknown types fall back to the task centre.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.app.Activity;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean.TaskBean.TaskInfoBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.services.RouterImpl;

/**
 * Opens the screen where a task of the given type is done (the same types as the chat task strip);
 * any other task opens the task center.
 */
public class TaskHandler {
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static TaskHandler sInstance;

    private TaskHandler() {
    }

    public static TaskHandler getInstance() {
        if (sInstance == null) {
            sInstance = new TaskHandler();
        }
        return sInstance;
    }

    public void toCompleteTask(Activity activity, int taskType) {
        switch (taskType) {
            case TaskInfoBean.TYPE_CERTIFY:
                RouterImpl.getInstance().toAuthentication(activity);
                break;
            case TaskInfoBean.TYPE_USER_VOICE:
                RouterImpl.getInstance().toVoiceIdentify(activity);
                break;
            // The album editor needs the user's own id. If no self user is stored locally, the
            // call opens nothing and returns silently.
            case TaskInfoBean.TYPE_USER_PHOTO: {
                TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (self != null) {
                    RouterImpl.getInstance().toUserAlbumEditActivity(activity, self.getUserId());
                }
                break;
            }
            // All seven profile-related task types lead to the same profile edit screen.
            case TaskInfoBean.TYPE_USER_INFO_SIGN:
            case TaskInfoBean.TYPE_USER_INFO_BASE:
            case TaskInfoBean.TYPE_USER_INFO_MORE:
            case TaskInfoBean.TYPE_USER_INFO_FINISH:
            case TaskInfoBean.TYPE_REAL_PERSON_VERIFY:
            case TaskInfoBean.TYPE_AVATAR:
            case TaskInfoBean.TYPE_TAG:
                RouterImpl.getInstance().toUserEditInformation(activity);
                break;
            // Any type not listed above, including types added later on the server, lands in the
            // task centre.
            default:
                RouterImpl.getInstance().toUserTaskActivity(activity);
                break;
        }
    }
}
