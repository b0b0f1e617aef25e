/*
 * Describes a task list as nested data holders. ListBean carries an array of TaskBean. Each
 * TaskBean pairs a TaskInfoBean definition with a progress value and a reward state, and each
 * TaskInfoBean carries a RewardBean. All state is plain fields behind getters and setters, with no
 * validation or logic. Integer codes for reward state, period and type are declared as constants
 * and grouped by source-retained @IntDef annotations. Android lint can check these only on int
 * parameters, fields and returns that carry the annotation, and they leave no trace at run time.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ListBean {
    /**
     * Stays null until setTasks is called, so callers must check for null as well as for a
     * zero-length array.
     */
    private TaskBean[] tasks;

    public void setTasks(TaskBean[] tasks) {
        this.tasks = tasks;
    }

    public TaskBean[] getTasks() {
        return tasks;
    }

    /**
     * One task entry: the definition in taskInfo plus per-entry progress (completeValue) and
     * reward state.
     */
    public static class TaskBean {
        private TaskInfoBean taskInfo;
        /**
         * Stored as a double, the same type as TaskInfoBean.target, so the two compare without
         * conversion; reads 0.0 when never set.
         */
        private double completeValue;
        /**
         * Holds one of the REWARD_STATE_* codes by convention only; the setter accepts any int,
         * and an unset field reads 0, which equals REWARD_STATE_NOT_RECEIVED.
         */
        private int rewardState;

        public static final int REWARD_STATE_NOT_RECEIVED = 0;
        public static final int REWARD_STATE_RECEIVED = 1;

        @IntDef({
                REWARD_STATE_NOT_RECEIVED,
                REWARD_STATE_RECEIVED
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface RewardState {

        }

        public void setTaskInfo(TaskInfoBean taskInfo) {
            this.taskInfo = taskInfo;
        }

        public TaskInfoBean getTaskInfo() {
            return taskInfo;
        }

        public void setCompleteValue(double completeValue) {
            this.completeValue = completeValue;
        }

        public double getCompleteValue() {
            return completeValue;
        }

        public void setRewardState(int rewardState) {
            this.rewardState = rewardState;
        }

        public int getRewardState() {
            return rewardState;
        }

        /**
         * Definition of a task: id, repeat period, type code, numeric target, title and content
         * texts, and the attached reward.
         */
        public static class TaskInfoBean {
            private long id;
            /**
             * Holds a PERIOD_* code; an unset field reads 0, the same as PERIOD_ONCE.
             */
            private int period;
            /**
             * Holds a TYPE_* code; an unset field reads 0, which matches no TYPE_* constant, so a
             * default TaskInfoBean falls outside every defined type.
             */
            private int type;
            private double target;
            private String title;
            private String content;
            /**
             * The qualified nested name refers to the RewardBean declared at the end of this
             * class; the field is null until setReward runs.
             */
            private TaskBean.TaskInfoBean.RewardBean reward;

            public static final int PERIOD_ONCE = 0;
            public static final int PERIOD_DAY = 1;
            public static final int PERIOD_WEEK = 2;
            public static final int PERIOD_MONTH = 3;

            /**
             * Lint-only grouping of the four period codes, 0 through 3; it has no effect at run
             * time.
             */
            @IntDef({
                    PERIOD_ONCE,
                    PERIOD_DAY,
                    PERIOD_WEEK,
                    PERIOD_MONTH
            })
            @Retention(RetentionPolicy.SOURCE)
            public @interface Period {

            }

            /**
             * Type codes are not contiguous. -1 is the only negative one, 16 and 17 are declared
             * last, and 2, 4 to 15 and 32 have no constant. A range check such as type >= 1 &&
             * type <= 39 would therefore also accept values that match none of them.
             */
            public static final int TYPE_LOCAL_SIGN = -1;
            public static final int TYPE_CERTIFY = 1;
            public static final int TYPE_FOCUS_NUM = 3;
            public static final int TYPE_USER_INFO_SIGN = 18;
            public static final int TYPE_USER_INFO_BASE = 19;
            public static final int TYPE_USER_INFO_MORE = 20;
            public static final int TYPE_USER_INFO_FINISH = 21;
            public static final int TYPE_PUBLISH_CONTENT_COUNT = 22;
            public static final int TYPE_LIKE_CONTENT_COUNT = 23;
            public static final int TYPE_VOICE_CALL_COUNT = 24;
            public static final int TYPE_VIDEO_CALL_COUNT = 25;
            public static final int TYPE_COMMENT_CONTENT_COUNT = 26;
            public static final int TYPE_REAL_PERSON_VERIFY = 27;
            public static final int TYPE_VOICE_MATCH_COUNT = 28;
            public static final int TYPE_VIDEO_MATCH_COUNT = 29;
            public static final int TYPE_AVATAR = 30;
            public static final int TYPE_CHAT = 31;
            public static final int TYPE_CHAT_DAILY = 33;
            public static final int TYPE_TAG = 34;
            public static final int TYPE_HEARTBEAT = 35;
            public static final int TYPE_VIDEO = 36;
            public static final int TYPE_VIDEO_CALL_TIME = 37;
            public static final int TYPE_GIFT_RECEIVE_VALUE = 38;
            public static final int TYPE_DAILY_TASK_ALL_COMPLETE_IN_ONE_WEEK = 39;
            public static final int TYPE_USER_VOICE = 16;
            public static final int TYPE_USER_PHOTO = 17;

            /**
             * Lists all 26 type constants; order inside the annotation carries no meaning, so the
             * trailing 16 and 17 need not be sorted.
             */
            @IntDef({
                    TYPE_LOCAL_SIGN,
                    TYPE_CERTIFY,
                    TYPE_FOCUS_NUM,
                    TYPE_USER_INFO_SIGN,
                    TYPE_USER_INFO_BASE,
                    TYPE_USER_INFO_MORE,
                    TYPE_USER_INFO_FINISH,
                    TYPE_PUBLISH_CONTENT_COUNT,
                    TYPE_LIKE_CONTENT_COUNT,
                    TYPE_VOICE_CALL_COUNT,
                    TYPE_VIDEO_CALL_COUNT,
                    TYPE_COMMENT_CONTENT_COUNT,
                    TYPE_REAL_PERSON_VERIFY,
                    TYPE_VOICE_MATCH_COUNT,
                    TYPE_VIDEO_MATCH_COUNT,
                    TYPE_AVATAR,
                    TYPE_CHAT,
                    TYPE_CHAT_DAILY,
                    TYPE_TAG,
                    TYPE_HEARTBEAT,
                    TYPE_VIDEO,
                    TYPE_VIDEO_CALL_TIME,
                    TYPE_GIFT_RECEIVE_VALUE,
                    TYPE_DAILY_TASK_ALL_COMPLETE_IN_ONE_WEEK,
                    TYPE_USER_VOICE,
                    TYPE_USER_PHOTO
            })
            @Retention(RetentionPolicy.SOURCE)
            public @interface Type {

            }

            public void setId(long id) {
                this.id = id;
            }

            public long getId() {
                return id;
            }

            public void setPeriod(int period) {
                this.period = period;
            }

            public int getPeriod() {
                return period;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }

            /**
             * A double, so fractional targets are representable; reads 0.0 when never set.
             */
            public void setTarget(double target) {
                this.target = target;
            }

            public double getTarget() {
                return target;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTitle() {
                return title;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getContent() {
                return content;
            }

            public void setReward(TaskBean.TaskInfoBean.RewardBean reward) {
                this.reward = reward;
            }

            public TaskBean.TaskInfoBean.RewardBean getReward() {
                return reward;
            }

            /**
             * Reward attached to a task: a long id and an int count, both reading 0 when never
             * set.
             */
            public static class RewardBean {
                private long id;
                private int num;

                public void setId(long id) {
                    this.id = id;
                }

                public long getId() {
                    return id;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public int getNum() {
                    return num;
                }
            }
        }
    }
}
