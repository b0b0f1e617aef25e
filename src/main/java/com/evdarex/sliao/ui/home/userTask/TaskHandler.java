package com.evdarex.sliao.ui.home.userTask;

import android.app.Activity;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.services.RouterImpl;

/**
 * Opens the screen where a task of the given type is done (the same types as the chat task strip);
 * any other task opens the task center.
 */
public class TaskHandler {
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
            case 1:
                RouterImpl.getInstance().toAuthentication(activity);
                break;
            case 16:
                RouterImpl.getInstance().toVoiceIdentify(activity);
                break;
            case 17: {
                TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (self != null) {
                    RouterImpl.getInstance().toUserAlbumEditActivity(activity, self.getUserId());
                }
                break;
            }
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
            case 30:
            case 34:
                RouterImpl.getInstance().toUserEditInformation(activity);
                break;
            default:
                RouterImpl.getInstance().toUserTaskActivity(activity);
                break;
        }
    }
}
