/*
 * Mutable holder for a group's details: identifiers, name and picture, members and owner, manager
 * ids, the latest notice with its time and author, three mode flags, a description, and optional
 * nested red-packet and task records. Each field is set and read through a plain setter and
 * getter, with no checks or derived values. The nested RedPacketDetailBean is a plain holder. Only
 * TaskInfoBean can be written to and rebuilt from an Android Parcel, so it can travel on its own
 * through Android Parcelable transfers such as Intent extras.
 */
package com.evdarex.datacenter.repository.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class GroupDetailBean {
    private long groupId;
    private String imId;
    private String groupName;
    private String groupPic;
    private List<TUser> members;
    /**
     * Stored separately from members; nothing here keeps it equal to members.size().
     */
    private int memberNum;
    private TUser owner;
    /**
     * The setter and getter pass the same array reference, so changes made through either side
     * change the array this bean holds.
     */
    private long[] managerIds;
    private String groupNotice;
    /**
     * Boxed, so it can be null when no time is set, unlike the primitive fields, which default to
     * 0 or false.
     */
    private Long noticeTime;
    private TUser noticeUser;
    private boolean quietAll;
    private boolean privilegeOpen;
    private boolean privateMode;

    private String desc;
    /**
     * May be null; nothing in this class fills it in.
     */
    private RedPacketDetailBean packet;
    private TaskInfoBean task;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImId() {
        return imId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupPic(String groupPic) {
        this.groupPic = groupPic;
    }

    public String getGroupPic() {
        return groupPic;
    }

    public void setMembers(List<TUser> members) {
        this.members = members;
    }

    public List<TUser> getMembers() {
        return members;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setOwner(TUser owner) {
        this.owner = owner;
    }

    public TUser getOwner() {
        return owner;
    }

    public void setManagerIds(long[] managerIds) {
        this.managerIds = managerIds;
    }

    public long[] getManagerIds() {
        return managerIds;
    }

    public void setGroupNotice(String groupNotice) {
        this.groupNotice = groupNotice;
    }

    public String getGroupNotice() {
        return groupNotice;
    }

    public void setNoticeTime(Long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public Long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeUser(TUser noticeUser) {
        this.noticeUser = noticeUser;
    }

    public TUser getNoticeUser() {
        return noticeUser;
    }

    public void setQuietAll(boolean quietAll) {
        this.quietAll = quietAll;
    }

    public boolean isQuietAll() {
        return quietAll;
    }

    public void setPrivilegeOpen(boolean privilegeOpen) {
        this.privilegeOpen = privilegeOpen;
    }

    public boolean isPrivilegeOpen() {
        return privilegeOpen;
    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setPacket(RedPacketDetailBean packet) {
        this.packet = packet;
    }

    public RedPacketDetailBean getPacket() {
        return packet;
    }

    public void setTask(TaskInfoBean task) {
        this.task = task;
    }

    public TaskInfoBean getTask() {
        return task;
    }

    /**
     * Plain holder for a gift or red-packet record. It has no Parcel support, so it is not carried
     * by the Parcelable path of TaskInfoBean.
     */
    public static class RedPacketDetailBean {
        private long giftId;
        private String giftName;
        private String giftIcon;
        private String giftEffect;
        private int giftNum;
        private int num;
        /**
         * Kept as the raw string it was set with; it is not parsed or checked here.
         */
        private String sendTime;
        private double reward;
        private String desc;

        public void setGiftId(long giftId) {
            this.giftId = giftId;
        }

        public long getGiftId() {
            return giftId;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftIcon(String giftIcon) {
            this.giftIcon = giftIcon;
        }

        public String getGiftIcon() {
            return giftIcon;
        }

        public void setGiftEffect(String giftEffect) {
            this.giftEffect = giftEffect;
        }

        public String getGiftEffect() {
            return giftEffect;
        }

        public void setGiftNum(int giftNum) {
            this.giftNum = giftNum;
        }

        public int getGiftNum() {
            return giftNum;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setReward(double reward) {
            this.reward = reward;
        }

        public double getReward() {
            return reward;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Parcelable so a task can be passed between Android components. The order in writeToParcel
     * must match the order read in the Parcel constructor.
     */
    public static class TaskInfoBean implements Parcelable {

        private int arrangeType;
        /**
         * Boxed Integer, so null is a distinct state that the Parcel round trip keeps.
         */
        private Integer type;
        private String content;

        public void setArrangeType(int arrangeType) {
            this.arrangeType = arrangeType;
        }

        public int getArrangeType() {
            return arrangeType;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Integer getType() {
            return type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
        /**
         * Android's Parcelable contract looks for this static field to rebuild instances; it
         * delegates to the protected Parcel constructor.
         */
        public static final Creator<TaskInfoBean> CREATOR = new Creator<TaskInfoBean>() {
            @Override
            public TaskInfoBean createFromParcel(Parcel source) {
                return new TaskInfoBean(source);
            }

            @Override
            public TaskInfoBean[] newArray(int size) {
                return new TaskInfoBean[size];
            }
        };


        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes arrangeType, then type, then content. writeValue tags the value with its type, so
         * a null type survives the round trip where writeInt could not carry it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.arrangeType);
            dest.writeValue(this.type);
            dest.writeString(this.content);
        }

        /**
         * Declaring the Parcel constructor removes the default one, so this no-argument
         * constructor is written out for ordinary construction.
         */
        public TaskInfoBean() {
        }

        /**
         * Reads in exactly the write order. Reordering either side would give fields each other's
         * bytes.
         */
        protected TaskInfoBean(Parcel in) {
            this.arrangeType = in.readInt();
            // readValue returns Object, so it is cast back to Integer. It yields null when null
            // was written.
            this.type = (Integer) in.readValue(Integer.class.getClassLoader());
            this.content = in.readString();
        }

    }
}
