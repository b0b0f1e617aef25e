/*
 * Carries the payload for notification code 7009 (TYPE_MO_LIAO_CALL_ROOM_PORN). It binds
 * BaseNotify's type parameter to the nested data bean so callers get typed access to its fields.
 */
package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_ROOM_PORN}
 */
public class MoLiaoCallRoomPornNotify extends BaseNotify<MoLiaoCallRoomPornNotify.MoLiaoCallRoomPornData>
{
    /**
     * Plain bean with the implicit no-argument constructor; each field starts unset and changes
     * only through its setter.
     */
    public static class MoLiaoCallRoomPornData
    {
        private long callId;

        /**
         * The boxed Boolean and Long fields stay null until set, so unboxing them unchecked, e.g.
         * testing getRelease() in an if, throws NullPointerException. callId is a primitive and
         * reads 0 instead.
         */
        private Boolean release;
        private Boolean kill;
        private String tips;
        private Long releaseTime;

        public void setCallId(long callId)
        {
            this.callId = callId;
        }

        public long getCallId()
        {
            return callId;
        }

        public Boolean getRelease()
        {
            return release;
        }

        public void setRelease(Boolean release)
        {
            this.release = release;
        }

        public Boolean getKill()
        {
            return kill;
        }

        public void setKill(Boolean kill)
        {
            this.kill = kill;
        }

        public String getTips()
        {
            return tips;
        }

        public void setTips(String tips)
        {
            this.tips = tips;
        }

        public Long getReleaseTime()
        {
            return releaseTime;
        }

        public void setReleaseTime(Long releaseTime)
        {
            this.releaseTime = releaseTime;
        }
    }

}
