/*
 * Defines integer codes that label notification kinds, plus a source-only annotation that
 * restricts an int to this set. The codes are grouped by numeric range, not by declaration order.
 * 0 marks an invalid token and 1002–1023 cover club, guild, party, follow and interaction events.
 * 2000–2008 cover rewards, notices and club creation, 3000–3033 club, sharing and chat messages,
 * 4000–4041 room events, 5000–5005 room matching and 7000–7010 calls. 14017 is a blacklist change,
 * and the seven-digit values cover IM, MQTT and a few app-wide events. A payload class, such as
 * the one for 7009, links back to its constant here.
 */
package com.evdarex.datacenter.notify;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Acts only as a holder: it has no instance state, and each field is a static final int set from a
 * literal. The compiler therefore copies the value into any class that names the constant, so a
 * changed number reaches only code recompiled against this class. Declaration order does not
 * follow value order: 7000 is declared after 7010, 1023 sits among the 4000s and 2001 sits beside
 * 1002–1006. Search by value before picking a new code so that two names never share one number.
 */
public class Constants
{
    /**
     * token失效
     */
    public static final int TYPE_TOKEN_INVALID = 0;
    /**
     * 领取彩蛋通知
     */
    public static final int TYPE_EGG_REWARD = 2000;
    /**
     * 领取幸运礼物通知
     */
    public static final int TYPE_LUCKY_GIFT_REWARD = 2002;
    /**
     * 领取幸运池通知
     */
    public static final int TYPE_LUCKY_GIFT_POND_REWARD = 2003;
    /**
     * 游戏宝箱创建通知
     */
    public static final int TYPE_GAME_BOX_CREATED = 2004;
    /**
     * 房间礼物发送通知
     */
    public static final int TYPE_ROOM_GIFT_SENT = 2005;
    /**
     * 系统通知
     */
    public static final int TYPE_SYSTEM_NOTICE = 2006;
    /**
     * 周期系统公告改变通知
     */
    public static final int TYPE_CYCLE_SYSTEM_NOTICE_CHANGED = 2007;
    /**
     * 游戏房间列表改变通知
     */
    public static final int TYPE_GAME_ROOM_LIST_CHANGED = 2008;
    /**
     * 用户上线通知
     */
    public static final int TYPE_USER_ONLINE = 2001017;
    /**
     * 弹幕通知
     */
    public static final int TYPE_DAN_MU = 2001014;
    /**
     * app更新通知
     */
    public static final int TYPE_APP_UPDATE = 2001015;

    /**
     * MQ亲密度发生变化通知
     */
    public static final int MQTT_INTIMACY_CHANGE = 2001016;

    /**
     * 陌聊IM评论动态
     */
    public static final int TYPE_MO_LIAO_IM_COMMENT_MOMENT = 1000000;
    /**
     * 陌聊IM点赞动态
     */
    public static final int TYPE_MO_LIAO_IM_LIKE_MOMENT = 1000001;
    /**
     * 陌聊IM付费
     */
    public static final int TYPE_MO_LIAO_IM_PAY = 1000002;
    /**
     * 陌聊IM收益到账通知
     */
    public static final int TYPE_MO_LIAO_IM_INCOME = 1000003;
    /**
     * 陌聊IM任务收益通知
     */
    public static final int TYPE_MO_LIAO_IM_TASK_REWARD = 1000004;
    /**
     * 陌聊IM收到礼物
     */
    public static final int TYPE_MO_LIAO_IM_GIFT_RECEIVED = 1000005;
    /**
     * 陌聊IM缘分
     */
    public static final int TYPE_MO_LIAO_IM_FATE = 1000006;
    /**
     * 陌聊IM真人邀请
     */
    public static final int TYPE_MO_LIAO_IM_REAL_PERSON_INVITE = 1000008;
    /**
     * 陌聊IM送礼提示
     */
    public static final int TYPE_MO_LIAO_IM_SEND_GIFT_TIP = 1000010;
    /**
     * 陌聊IM通话取消
     */
    public static final int TYPE_MO_LIAO_IM_CALL_CANCELED = 1000011;
    /**
     * 陌聊IM通话结束
     */
    public static final int TYPE_MO_LIAO_IM_CALL_FINISHED = 1000012;
    /**
     * 陌聊IM通话超时
     */
    public static final int TYPE_MO_LIAO_IM_CALL_TIMEOUT = 1000013;
    /**
     * 陌聊IM系统提示富文本
     */
    public static final int TYPE_MO_LIAO_IM_SYSTEM_TIP_RICH_TEXT = 1000015;
    /**
     * 陌聊IM已拒绝
     */
    public static final int TYPE_MO_LIAO_IM_CALL_REFUSED = 1000016;
    /**
     * 陌聊IM聊天送出礼物
     */
    public static final int TYPE_MO_LIAO_IM_GIFT_SENT = 1000017;
    /**
     * 陌聊IM心动
     */
    public static final int TYPE_MO_LIAO_IM_HEARTBEAT = 1000018;
    /**
     * 陌聊IM心动礼物预送出
     */
    public static final int TYPE_MO_LIAO_IM_HEARTBEAT_GIFT_PRE_SENT = 1000019;
    /**
     * 陌聊IM表情
     */
    public static final int TYPE_MO_LIAO_IM_STICKER = 1000020;
    /**
     * 陌聊IM未用
     */
    public static final int TYPE_MO_LIAO_IM_UNUSED = 1000021;
    /**
     * 陌聊IM群聊送出礼物
     */
    public static final int TYPE_MO_LIAO_IM_GROUP_GIFT_SENT = 1000022;
    /**
     * 陌聊IM群聊禁言
     */
    public static final int TYPE_MO_LIAO_IM_GROUP_MUTE = 1000023;
    /**
     * 陌聊IM缘分用户推送给男用户
     */
    public static final int TYPE_MO_LIAO_IM_FATE_USER_TO_MAN = 1000024;
    /**
     * 陌聊IM打招呼文本
     */
    public static final int TYPE_MO_LIAO_IM_GREETING_TEXT = 1000025;
    /**
     * 陌聊IM打招呼语音
     */
    public static final int TYPE_MO_LIAO_IM_GREETING_AUDIO = 1000026;
    /**
     * 陌聊IM打招呼图片
     */
    public static final int TYPE_MO_LIAO_IM_GREETING_IMAGE = 1000027;

    /**
     * 陌聊Mqtt系统通知富文本
     */
    public static final int TYPE_MO_LIAO_MQTT_SYSTEM_NOTIFY_RICH_TEXT = 1001000;
    /**
     * 陌聊Mqtt通话超时
     */
    public static final int TYPE_MO_LIAO_MQTT_CALL_TIMEOUT = 1001001;
    /**
     * 陌聊Mqtt通话取消
     */
    public static final int TYPE_MO_LIAO_MQTT_CALL_CANCELED = 1001002;
    /**
     * 陌聊Mqtt等级变动
     */
    public static final int TYPE_MO_LIAO_MQTT_LEVEL_CHANGED = 1001003;
    /**
     * 陌聊Mqtt魅力等级变动
     */
    public static final int TYPE_MO_LIAO_MQTT_CHARM_LEVEL_CHANGED = 1001004;
    /**
     * 陌聊Mqtt邀请奖励
     */
    public static final int TYPE_MO_LIAO_MQTT_INVITATION_REWARD = 1001005;
    /**
     * 陌聊Mqtt获得勋章
     */
    public static final int TYPE_MO_LIAO_MQTT_MEDAL_GOTTEN = 1001006;
    /**
     * 陌聊Mqtt自动打招呼停止
     */
    public static final int TYPE_MO_LIAO_MQTT_AUTO_GREET_STOPPED = 1001007;
    /**
     * 陌聊Mqtt推荐视频通话
     */
    public static final int TYPE_MO_LIAO_MQTT_RECOMMEND_VIDEO_CALL = 1001008;
    /**
     * 陌聊Mqtt推荐通话收到订单
     */
    public static final int TYPE_MO_LIAO_MQTT_RECOMMEND_CALL_ORDER_RECEIVED = 1001009;
    /**
     * 陌聊Mqtt匹配超时
     */
    public static final int TYPE_MO_LIAO_MQTT_MATCH_TIMEOUT = 1001010;
    /**
     * 陌聊Mqtt充值成功
     */
    public static final int TYPE_MO_LIAO_MQTT_PAY_SUCCESS = 1001011;
    /**
     * 陌聊Mqtt亲密度升级
     */
    public static final int TYPE_MO_LIAO_MQTT_INTIMACY_LEVEL_UP = 1001012;
    /**
     * 陌聊Mqtt上报安全Token
     */
    public static final int TYPE_MO_LIAO_MQTT_REPORT_SECURITY_TOKEN = 1001013;
    /**
     * 陌聊Mqtt提示
     */
    public static final int TYPE_MO_LIAO_MQTT_PROMPT = 1001014;
    /**
     * 陌聊Mqtt变更banner
     */
    public static final int TYPE_MO_LIAO_MQTT_CHANGE_BANNER = 1001024;


    /**
     * 陌聊通话已接通
     */
    public static final int TYPE_MO_LIAO_CALL_SUCCESS = 7001;
    /**
     * 陌聊通话被拒绝
     */
    public static final int TYPE_MO_LIAO_CALL_REFUSED = 7002;
    /**
     * 陌聊通话开始计费
     */
    public static final int TYPE_MO_LIAO_CALL_COUNT_STARTED = 7003;
    /**
     * 陌聊通话消费方余额即将不足
     */
    public static final int TYPE_MO_LIAO_CALL_CONSUMER_WILL_NOT_ENOUGH_MONEY = 7004;
    /**
     * 陌聊通话房间被关闭
     */
    public static final int TYPE_MO_LIAO_CALL_ROOM_CLOSED = 7005;
    /**
     * 陌聊通话对方加入房间失败
     */
    public static final int TYPE_MO_LIAO_CALL_OTHER_JOIN_ROOM_FAILED = 7006;
    /**
     * 陌聊通话消费方余额不足
     */
    public static final int TYPE_MO_LIAO_CALL_CONSUMER_NOT_ENOUGH_MONEY = 7007;
    /**
     * 陌聊通话对方关闭房间
     */
    public static final int TYPE_MO_LIAO_CALL_OTHER_CLOSE_ROOM = 7008;
    /**
     * 陌聊通话房间涉黄
     */
    public static final int TYPE_MO_LIAO_CALL_ROOM_PORN = 7009;
    /**
     * 陌聊通话房间被管理员关闭
     */
    public static final int TYPE_MO_LIAO_CALL_ROOM_ADMIN_CLOSE = 7010;
    /**
     * 陌聊通话收到订单
     */
    public static final int TYPE_MO_LIAO_CALL_ORDER_RECEIVED = 7000;

    /**
     * 房间匹配成功
     */
    public static final int TYPE_ROOM_MATCH_SUCCESS = 5000;
    /**
     * 房间匹配房间关闭
     */
    public static final int TYPE_ROOM_MATCH_ROOM_CLOSED = 5001;
    /**
     * 房间匹配收到订单
     */
    public static final int TYPE_ROOM_MATCH_ORDER_RECEIVED = 5002;
    /**
     * 房间匹配开始计费
     */
    public static final int TYPE_ROOM_MATCH_COUNT_STARTED = 5003;
    /**
     * 房间匹配客户余额不足
     */
    public static final int TYPE_ROOM_MATCH_CLIENT_NOT_ENOUGH_MONEY = 5004;
    /**
     * 房间匹配结算
     */
    public static final int TYPE_ROOM_MATCH_SETTLED = 5005;

    /**
     * 俱乐部红包
     */
    public static final int TYPE_CLUB_RED_PACKET = 3000;
    /**
     * 收到俱乐部红包
     */
    public static final int TYPE_CLUB_RED_PACKET_RECEIVED = 3001;
    /**
     * 俱乐部红包过期
     */
    public static final int TYPE_CLUB_RED_PACKET_EXPIRED = 3002;
    /**
     * 俱乐部任务提交
     */
    public static final int TYPE_CLUB_TASK_SUBMITTED = 3004;
    /**
     * 俱乐部任务更新
     */
    public static final int TYPE_CLUB_TASK_UPDATED = 3005;
    /**
     * 俱乐部管理员变化
     */
    public static final int TYPE_CLUB_MANAGEMENT_MANAGER_CHANGED = 3006;
    /**
     * 俱乐部成员加入
     */
    public static final int TYPE_CLUB_MANAGEMENT_MEMBER_JOINED = 3007;
    /**
     * 俱乐部更新了俱乐部宣言
     */
    public static final int TYPE_CLUB_MANAGEMENT_DESC_UPDATED = 3008;
    /**
     * 俱乐部会长红包更新
     */
    public static final int TYPE_CLUB_OWNER_RED_PACKET_UPDATED = 3009;
    /**
     * 分享语音房间
     */
    public static final int TYPE_SHARE_VOICE_ROOM = 3010;
    /**
     * 分享用户
     */
    public static final int TYPE_SHARE_USER = 3011;
    /**
     * 分享派对
     */
    public static final int TYPE_SHARE_PARTY = 3012;
    /**
     * 私聊送礼
     */
    public static final int TYPE_PERSONAL_SEND_GIFT = 3013;
    /**
     * 表情消息
     */
    public static final int TYPE_MESSAGE_EXPRESS = 3014;
    /**
     * 文本消息
     */
    public static final int TYPE_MESSAGE_TEXT = 3015;
    /**
     * 俱乐部探险游戏
     */
    public static final int TYPE_CLUB_ADVENTURE_GAME = 3016;
    /**
     * 俱乐部探险游戏加入
     */
    public static final int TYPE_CLUB_ADVENTURE_GAME_JOINED = 3017;
    /**
     * 俱乐部探险游戏结束
     */
    public static final int TYPE_CLUB_ADVENTURE_GAME_ENDED = 3018;
    /**
     * 俱乐部探险游戏任务未提交
     */
    public static final int TYPE_CLUB_ADVENTURE_GAME_TASK_NOT_SUBMIT = 3019;
    /**
     * 俱乐部探险游戏任务已提交
     */
    public static final int TYPE_CLUB_ADVENTURE_GAME_TASK_SUBMITTED = 3020;
    /**
     *  陌聊打招呼
     */
    public static final int TYPE_MO_LIAO_GREET = 3021;
    /**
     *  陌聊语音通话结束
     */
    public static final int TYPE_MO_LIAO_VOICE_CALL_ENDED = 3022;
    /**
     *  陌聊视频通话结束
     */
    public static final int TYPE_MO_LIAO_VIDEO_CALL_ENDED = 3023;
    /**
     *  陌聊缘分
     */
    public static final int TYPE_MO_LIAO_FATE = 3024;
    /**
     *  陌聊文本
     */
    public static final int TYPE_MO_LIAO_TEXT = 3025;
    /**
     *  陌聊文本提示
     */
    public static final int TYPE_MO_LIAO_TEXT_TIP = 3026;
    /**
     *  陌聊缘分奖励
     */
    public static final int TYPE_MO_LIAO_FATE_REWARD = 3027;
    /**
     *  陌聊缘分奖励退回
     */
    public static final int TYPE_MO_LIAO_FATE_REWARD_SEND_BACK = 3028;
    /**
     * 陌聊打招呼奖励
     */
    public static final int TYPE_MO_LIAO_GREET_REWARD = 3029;
    /**
     *  陌聊打招呼奖励退回
     */
    public static final int TYPE_MO_LIAO_GREET_REWARD_SEND_BACK = 3030;
    /**
     * 陌聊缘分用户
     */
    public static final int TYPE_MO_LIAO_FATE_USER = 3031;
    /**
     * 陌聊缘分成功通知
     */
    public static final int TYPE_MO_LIAO_FATE_SUCCESS = 3032;
    /**
     * 陌聊付费退回
     */
    public static final int TYPE_MO_LIAO_PAY_SEND_BACK = 3033;
    /**
     * 房间座位数量变化
     */
    public static final int TYPE_ROOM_SEAT_NUM_CHANGED = 4034;
    /**
     * 房间用户被踢出
     */
    public static final int TYPE_ROOM_USER_KICKED = 4035;
    /**
     * 房间座位装扮变化通知
     */
    public static final int TYPE_ROOM_SEAT_DRESS_CHANGED = 4036;
    /**
     * 房间模式变化
     */
    public static final int TYPE_ROOM_MODE_CHANGED = 4037;
    /**
     * 房间唱歌游戏变化
     */
    public static final int TYPE_ROOM_GAME_SING_CHANGED = 4038;
    /**
     * 房间竞猜游戏变化
     */
    public static final int TYPE_ROOM_GAME_GUESS_CHANGED = 4039;
    /**
     * 房间竞猜游戏展示
     */
    public static final int TYPE_ROOM_GAME_GUESS_SHOWED = 4040;
    /**
     * 房间竞猜游戏通过
     */
    public static final int TYPE_ROOM_GAME_GUESS_PASSED = 4041;

    /**
     * 房间名发生改变
     */
    public static final int TYPE_ROOM_NAME_CHANGED = 4029;
    /**
     * 房间主题发生变化
     */
    public static final int TYPE_ROOM_TOPIC_CHANGED = 4011;
    /**
     * 房间座位禁麦操作
     */
    public static final int TYPE_ROOM_SEAT_MIC_BAN_OPERATED = 4023;
    /**
     * Room-range code 4030, between the room-name change at 4029 and sitting down on a seat at
     * 4031. It has no description of its own but is listed in the Type annotation below, so it is
     * accepted wherever a Type-annotated int is expected.
     */
    public static final int TYPE_ROOM_MIC_USE_TYPE_CHANGED = 4030;
    /**
     * 房间座位麦克风操作
     */
    public static final int TYPE_ROOM_SEAT_MIC_OPERATED = 4003;
    /**
     * 上麦
     */
    public static final int TYPE_ROOM_SEAT_SIT_DOWN = 4031;
    /**
     * 下麦
     */
    public static final int TYPE_ROOM_SEAT_STAND_UP = 4032;
    /**
     * 房间全麦送礼
     */
    public static final int TYPE_ROOM_SEND_GIFT_ALL_MIC = 4033;
    /**
     * 主持申请处理
     */
    public static final int TYPE_ROOM_BROADCASTER_APPLY_OPERATED = 4013;
    /**
     * 主持申请
     */
    public static final int TYPE_ROOM_BROADCASTER_APPLY = 4012;
    /**
     * 主持发生了改变
     */
    public static final int TYPE_ROOM_BROADCASTER_OPERATED = 4014;
    /**
     * 房间公屏操作
     */
    public static final int TYPE_ROOM_PUBLIC_SCREEN_OPERATED = 4010;

    /**
     * 房间送礼
     */
    public static final int TYPE_ROOM_SEND_GIFT = 4000;
    /**
     * 房间座位老板变化
     */
    public static final int TYPE_ROOM_SEAT_BOSS_OPERATED = 4001;

    /**
     * 房间计数器操作
     */
    public static final int TYPE_ROOM_COUNTER_OPERATED = 4007;

    /**
     * 房间pk状态变化
     */
    public static final int TYPE_ROOM_PK_STATE_CHANGED = 4006;
    /**
     * 房间座位积分变化
     */
    public static final int TYPE_ROOM_SEAT_SCORE_CHANGED = 4005;
    /**
     * 房间座位锁定操作
     */
    public static final int TYPE_ROOM_SEAT_LOCK_OPERATED = 4004;


    /**
     * 房间定时
     */
    public static final int TYPE_ROOM_TIMER_OPERATED = 4008;
    /**
     * 房间定时加时间
     */
    public static final int TYPE_ROOM_TIMER_TIME_ADDED = 4009;
    /**
     * 即将解散房间
     */
    public static final int TYPE_ROOM_WILL_DISMISS = 4020;
    /**
     * 房间解散
     */
    public static final int TYPE_ROOM_DISMISSED = 4021;


    ///////////////ROOM START////////////////
    /**
     * 房间背景变化
     */
    public static final int TYPE_ROOM_BACKGROUND_CHANGED = 4022;
    /**
     * 陌聊访客
     */
    public static final int TYPE_MO_LIAO_VISIT = 1023;
    /**
     * 进出房间
     */
    public static final int TYPE_ROOM_USER_ENTER_LEAVE = 4028;

    /**
     * 房间禁止聊天人员变更
     */
    public static final int TYPE_ROOM_USER_CHAT_BAN_OPERATED = 4025;
    /**
     * 房间用户角色变化
     */
    public static final int TYPE_ROOM_USER_ROLE_CHANGED = 4026;
    /**
     * 房间热度值变化
     */
    public static final int TYPE_ROOM_HOT_CHANGED = 4027;
    ///////////////ROOM END////////////////

    /**
     * 房间拉黑人员变动
     */
    public static final int TYPE_ROOM_BLACK_LIST_OPERATED = 4017;
    /**
     * Room-range code 4018, between the blacklist change at 4017 and the password change at 4019.
     * Like the other 4000s it appears in the Type list, so lint lets it pass into a Type-annotated
     * parameter or field.
     */
    public static final int TYPE_ROOM_ALL_MIC_OPERATED = 4018;
    /**
     * 房间密码变化
     */
    public static final int TYPE_ROOM_PASSWORD_OPERATED = 4019;
    /**
     * 更新房间公告
     */
    public static final int TYPE_ROOM_NOTICE_CHANGED = 4015;
    /**
     * 房间pk惩罚内的内容改变
     */
    public static final int TYPE_ROOM_PK_PUNISHMENT_CHANGED = 4024;

    /**
     * 房间在线人数变化
     */
    public static final int TYPE_ROOM_ONLINE_NUM_CHANGED = 4016;

    ///////////////party start/////////
    /**
     * 派对申请
     */
    public static final int TYPE_PARTY_APPLY_RECEIVED = 1011;
    /**
     * 派对申请通过
     */
    public static final int TYPE_PARTY_APPLY_AGREE = 1012;
    /**
     * 派对取消
     */
    public static final int TYPE_PARTY_CANCELED = 1013;
    ///////////////party end/////////

    ///////////////guild start/////////
    /**
     * 收到公会申请
     */
    public static final int TYPE_GUILD_APPLY_RECEIVED = 1008;
    /**
     * 公会申请被处理
     */
    public static final int TYPE_GUILD_APPLY_OPERATED = 1009;
    /**
     * 移出公会
     */
    public static final int TYPE_GUILD_BE_REMOVED = 1010;
    ///////////////guild end/////////

    ///////////////club start/////////
    public static final int TYPE_CLUB_CREATED = 2001;
    /**
     * 俱乐部申请拒绝
     */
    public static final int TYPE_CLUB_APPLY_REFUSED = 1002;
    /**
     * 俱乐部邀请被拒绝
     */
    public static final int TYPE_CLUB_INVITE_REFUSED = 1003;
    /**
     * 俱乐部解散
     */
    public static final int TYPE_CLUB_DISMISSED = 1004;
    /**
     * 被移出俱乐部
     */
    public static final int TYPE_CLUB_BE_REMOVED = 1005;
    /**
     * 俱乐部成员退出
     */
    public static final int TYPE_CLUB_MEMBER_QUIT = 1006;
    ///////////////club end/////////
    /**
     * 被关注
     */
    public static final int TYPE_BE_FOCUSED = 1007;

    /**
     * 宝箱开启
     */
    public static final int TYPE_BOX_OPENED = 1014;
    /**
     * 等级更新
     */
    public static final int TYPE_USER_LEVEL_CHANGED = 1015;
    /**
     * 魅力等级更新
     */
    public static final int TYPE_USER_CHARM_LEVEL_CHANGED = 1016;

    /**
     * task complete
     */
    public static final int TYPE_USER_TASK_COMPLETED = 1017;
    /**
     * 金币数量变化
     */
    public static final int TYPE_USER_COIN_NUM_CHANGED = 1018;

    /**
     * 动态点赞
     */
    public static final int TYPE_INTERACTIVE_LIKE_MOMENT = 1019;
    /**
     * 评论
     */
    public static final int TYPE_INTERACTIVE_COMMENT = 1020;
    /**
     * 回复评论
     */
    public static final int TYPE_INTERACTIVE_REPLY_COMMENT = 1021;
    /**
     * 回复回复
     */
    public static final int TYPE_INTERACTIVE_REPLY_REPLY = 1022;


    ///////////////黑名单状态更改/////////
    /**
     * 黑名单情况变动
     */
    public static final int TYPE_BLACK_TO_LIST_OPERATED = 14017;

    /**
     * Marks int parameters, fields and return values that must hold one of the listed codes.
     * Android lint then warns when such an int receives a value outside the list, e.g. 4002, which
     * no constant here uses. flag keeps its default of false, so the values are alternatives, not
     * bits to combine with |. The check is static only: at run time any int passes. With SOURCE
     * retention the annotation is dropped after compiling and cannot be read by reflection, so a
     * switch over decoded values still needs a default branch.
     */
    @IntDef(
            {
                    // Only membership matters here, not order. A new constant declared above must
                    // also be added to this list, or lint flags valid uses of it. Entries are
                    // named, not copied as numbers, so renumbering a constant updates the allowed
                    // set by itself. This first entry is 0, the default of any unassigned int
                    // field, so an int that was never set reads as TYPE_TOKEN_INVALID rather than
                    // as an out-of-set value.
                    TYPE_TOKEN_INVALID,
                    TYPE_EGG_REWARD,
                    TYPE_LUCKY_GIFT_REWARD,
                    TYPE_LUCKY_GIFT_POND_REWARD,
                    TYPE_GAME_BOX_CREATED,
                    TYPE_SYSTEM_NOTICE,
                    TYPE_CYCLE_SYSTEM_NOTICE_CHANGED,
                    TYPE_USER_ONLINE,
                    TYPE_DAN_MU,
                    TYPE_APP_UPDATE,
                    MQTT_INTIMACY_CHANGE,
                    TYPE_SHARE_VOICE_ROOM,
                    TYPE_SHARE_USER,
                    TYPE_SHARE_PARTY,
                    TYPE_PERSONAL_SEND_GIFT,
                    TYPE_MO_LIAO_IM_COMMENT_MOMENT,
                    TYPE_MO_LIAO_IM_LIKE_MOMENT,
                    TYPE_MO_LIAO_IM_PAY,
                    TYPE_MO_LIAO_IM_INCOME,
                    TYPE_MO_LIAO_IM_TASK_REWARD,
                    TYPE_MO_LIAO_IM_GIFT_RECEIVED,
                    TYPE_MO_LIAO_IM_FATE,
                    TYPE_MO_LIAO_IM_REAL_PERSON_INVITE,
                    TYPE_MO_LIAO_IM_SEND_GIFT_TIP,
                    TYPE_MO_LIAO_IM_CALL_CANCELED,
                    TYPE_MO_LIAO_IM_CALL_FINISHED,
                    TYPE_MO_LIAO_IM_CALL_TIMEOUT,
                    TYPE_MO_LIAO_IM_SYSTEM_TIP_RICH_TEXT,
                    TYPE_MO_LIAO_IM_CALL_REFUSED,
                    TYPE_MO_LIAO_IM_GIFT_SENT,
                    TYPE_MO_LIAO_IM_HEARTBEAT,
                    TYPE_MO_LIAO_IM_HEARTBEAT_GIFT_PRE_SENT,
                    TYPE_MO_LIAO_IM_STICKER,
                    TYPE_MO_LIAO_IM_UNUSED,
                    TYPE_MO_LIAO_IM_GROUP_GIFT_SENT,
                    TYPE_MO_LIAO_IM_GROUP_MUTE,
                    TYPE_MO_LIAO_IM_FATE_USER_TO_MAN,
                    TYPE_MO_LIAO_IM_GREETING_TEXT,
                    TYPE_MO_LIAO_IM_GREETING_AUDIO,
                    TYPE_MO_LIAO_IM_GREETING_IMAGE,
                    TYPE_MO_LIAO_MQTT_SYSTEM_NOTIFY_RICH_TEXT,
                    TYPE_MO_LIAO_MQTT_CALL_TIMEOUT,
                    TYPE_MO_LIAO_MQTT_CALL_CANCELED,
                    TYPE_MO_LIAO_MQTT_LEVEL_CHANGED,
                    TYPE_MO_LIAO_MQTT_CHARM_LEVEL_CHANGED,
                    TYPE_MO_LIAO_MQTT_INVITATION_REWARD,
                    TYPE_MO_LIAO_MQTT_MEDAL_GOTTEN,
                    TYPE_MO_LIAO_MQTT_AUTO_GREET_STOPPED,
                    TYPE_MO_LIAO_MQTT_RECOMMEND_VIDEO_CALL,
                    TYPE_MO_LIAO_MQTT_RECOMMEND_CALL_ORDER_RECEIVED,
                    TYPE_MO_LIAO_MQTT_MATCH_TIMEOUT,
                    TYPE_MO_LIAO_MQTT_PAY_SUCCESS,
                    TYPE_MO_LIAO_MQTT_INTIMACY_LEVEL_UP,
                    TYPE_MO_LIAO_MQTT_REPORT_SECURITY_TOKEN,
                    TYPE_MO_LIAO_MQTT_PROMPT,
                    TYPE_MO_LIAO_MQTT_CHANGE_BANNER,
                    TYPE_MO_LIAO_CALL_SUCCESS,
                    TYPE_MO_LIAO_CALL_REFUSED,
                    TYPE_MO_LIAO_CALL_COUNT_STARTED,
                    TYPE_MO_LIAO_CALL_CONSUMER_WILL_NOT_ENOUGH_MONEY,
                    TYPE_MO_LIAO_CALL_CONSUMER_NOT_ENOUGH_MONEY,
                    TYPE_MO_LIAO_CALL_ROOM_CLOSED,
                    TYPE_MO_LIAO_CALL_OTHER_JOIN_ROOM_FAILED,
                    TYPE_MO_LIAO_CALL_OTHER_CLOSE_ROOM,
                    TYPE_MO_LIAO_CALL_ROOM_PORN,
                    TYPE_MO_LIAO_CALL_ROOM_ADMIN_CLOSE,
                    TYPE_MO_LIAO_CALL_ORDER_RECEIVED,
                    TYPE_MO_LIAO_PAY_SEND_BACK,
                    TYPE_ROOM_MATCH_SUCCESS,
                    TYPE_ROOM_MATCH_ROOM_CLOSED,
                    TYPE_ROOM_MATCH_ORDER_RECEIVED,
                    TYPE_ROOM_MATCH_COUNT_STARTED,
                    TYPE_ROOM_MATCH_CLIENT_NOT_ENOUGH_MONEY,
                    TYPE_ROOM_MATCH_SETTLED,
                    TYPE_CLUB_RED_PACKET,
                    TYPE_CLUB_RED_PACKET_RECEIVED,
                    TYPE_CLUB_RED_PACKET_EXPIRED,
                    TYPE_CLUB_TASK_SUBMITTED,
                    TYPE_CLUB_TASK_UPDATED,
                    TYPE_CLUB_MANAGEMENT_MANAGER_CHANGED,
                    TYPE_CLUB_MANAGEMENT_MEMBER_JOINED,
                    TYPE_CLUB_MANAGEMENT_DESC_UPDATED,
                    TYPE_CLUB_OWNER_RED_PACKET_UPDATED,
                    TYPE_MESSAGE_EXPRESS,
                    TYPE_MESSAGE_TEXT,
                    TYPE_CLUB_ADVENTURE_GAME,
                    TYPE_CLUB_ADVENTURE_GAME_JOINED,
                    TYPE_CLUB_ADVENTURE_GAME_ENDED,
                    TYPE_CLUB_ADVENTURE_GAME_TASK_NOT_SUBMIT,
                    TYPE_CLUB_ADVENTURE_GAME_TASK_SUBMITTED,
                    TYPE_MO_LIAO_GREET,
                    TYPE_MO_LIAO_VOICE_CALL_ENDED,
                    TYPE_MO_LIAO_VIDEO_CALL_ENDED,
                    TYPE_MO_LIAO_FATE,
                    TYPE_MO_LIAO_TEXT,
                    TYPE_MO_LIAO_TEXT_TIP,
                    TYPE_MO_LIAO_FATE_REWARD,
                    TYPE_MO_LIAO_FATE_REWARD_SEND_BACK,
                    TYPE_MO_LIAO_GREET_REWARD,
                    TYPE_MO_LIAO_GREET_REWARD_SEND_BACK,
                    TYPE_MO_LIAO_FATE_USER,
                    TYPE_MO_LIAO_FATE_SUCCESS,
                    TYPE_GAME_ROOM_LIST_CHANGED,
                    TYPE_ROOM_SEAT_NUM_CHANGED,
                    TYPE_ROOM_USER_KICKED,
                    TYPE_ROOM_SEAT_DRESS_CHANGED,
                    TYPE_ROOM_MODE_CHANGED,
                    TYPE_ROOM_GAME_SING_CHANGED,
                    TYPE_ROOM_GAME_GUESS_CHANGED,
                    TYPE_ROOM_GAME_GUESS_SHOWED,
                    TYPE_ROOM_GAME_GUESS_PASSED,
                    TYPE_ROOM_GIFT_SENT,
                    TYPE_ROOM_NAME_CHANGED,
                    TYPE_ROOM_TOPIC_CHANGED,
                    TYPE_ROOM_SEAT_MIC_BAN_OPERATED,
                    TYPE_ROOM_MIC_USE_TYPE_CHANGED,
                    TYPE_ROOM_SEAT_SIT_DOWN,
                    TYPE_ROOM_SEAT_STAND_UP,
                    TYPE_ROOM_SEND_GIFT_ALL_MIC,
                    TYPE_ROOM_BROADCASTER_APPLY_OPERATED,
                    TYPE_ROOM_BROADCASTER_APPLY,
                    TYPE_ROOM_BROADCASTER_OPERATED,
                    TYPE_ROOM_PUBLIC_SCREEN_OPERATED,
                    TYPE_ROOM_SEND_GIFT,
                    TYPE_ROOM_SEAT_BOSS_OPERATED,
                    TYPE_ROOM_COUNTER_OPERATED,
                    TYPE_ROOM_PK_STATE_CHANGED,
                    TYPE_ROOM_SEAT_SCORE_CHANGED,
                    TYPE_ROOM_SEAT_LOCK_OPERATED,
                    TYPE_ROOM_TIMER_OPERATED,
                    TYPE_ROOM_TIMER_TIME_ADDED,
                    TYPE_ROOM_WILL_DISMISS,
                    TYPE_ROOM_DISMISSED,
                    TYPE_MO_LIAO_VISIT,
                    TYPE_ROOM_USER_ENTER_LEAVE,
                    TYPE_ROOM_USER_CHAT_BAN_OPERATED,
                    TYPE_ROOM_USER_ROLE_CHANGED,
                    TYPE_ROOM_HOT_CHANGED,
                    TYPE_ROOM_SEAT_MIC_OPERATED,
                    TYPE_ROOM_BLACK_LIST_OPERATED,
                    TYPE_ROOM_ALL_MIC_OPERATED,
                    TYPE_ROOM_PASSWORD_OPERATED,
                    TYPE_ROOM_NOTICE_CHANGED,
                    TYPE_ROOM_PK_PUNISHMENT_CHANGED,
                    TYPE_ROOM_ONLINE_NUM_CHANGED,
                    TYPE_PARTY_APPLY_RECEIVED,
                    TYPE_PARTY_APPLY_AGREE,
                    TYPE_PARTY_CANCELED,
                    TYPE_GUILD_APPLY_RECEIVED,
                    TYPE_GUILD_APPLY_OPERATED,
                    TYPE_GUILD_BE_REMOVED,
                    TYPE_BOX_OPENED,
                    TYPE_USER_LEVEL_CHANGED,
                    TYPE_USER_CHARM_LEVEL_CHANGED,
                    TYPE_CLUB_CREATED,
                    TYPE_CLUB_APPLY_REFUSED,
                    TYPE_CLUB_INVITE_REFUSED,
                    TYPE_CLUB_DISMISSED,
                    TYPE_CLUB_BE_REMOVED,
                    TYPE_CLUB_MEMBER_QUIT,
                    TYPE_BE_FOCUSED,
                    TYPE_ROOM_BACKGROUND_CHANGED,
                    TYPE_USER_TASK_COMPLETED,
                    TYPE_USER_COIN_NUM_CHANGED,
                    TYPE_INTERACTIVE_LIKE_MOMENT,
                    TYPE_INTERACTIVE_COMMENT,
                    TYPE_INTERACTIVE_REPLY_COMMENT,
                    TYPE_INTERACTIVE_REPLY_REPLY,
                    TYPE_BLACK_TO_LIST_OPERATED
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type
    {
    }
}
