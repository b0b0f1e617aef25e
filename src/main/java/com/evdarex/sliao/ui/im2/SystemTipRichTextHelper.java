package com.evdarex.sliao.ui.im2;

import android.net.Uri;

import com.evdarex.datacenter.notify.Constants;

/**
 * Helper of the system tips and income notices: HTML text whose links lead anywhere in the app.
 * http(s) links open in the app's web page (titled by the link text), "browser:" links in the
 * browser, "app://destination[?id=…]" links the screen named.
 */
public class SystemTipRichTextHelper extends NoticeHelper {
    private static SystemTipRichTextHelper sInstance;
    private Listener mListener;

    private SystemTipRichTextHelper() {
        super(100009, Constants.TYPE_MO_LIAO_IM_SYSTEM_TIP_RICH_TEXT, Constants.TYPE_MO_LIAO_IM_INCOME);
    }

    public static SystemTipRichTextHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SystemTipRichTextHelper();
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onLink(NoticeMessageInfo info, Uri uri, String text) {
        if (mListener == null) {
            return;
        }
        String scheme = String.valueOf(uri.getScheme());
        if (scheme.equals("http") || scheme.equals("https")) {
            mListener.toWeb(uri.toString(), text);
            return;
        }
        if (scheme.equals("browser")) {
            mListener.toExternalWeb(uri.getSchemeSpecificPart());
            return;
        }
        long id = idOf(uri);
        switch (String.valueOf(uri.getHost())) {
            case "main": mListener.toMain(); break;
            case "edit_info": mListener.toEditInfo(); break;
            case "voice_match": mListener.toVoiceMatch(); break;
            case "video_match": mListener.toVideoMatch(); break;
            case "voice_identify": mListener.toVoiceIdentifyRecord(); break;
            case "user_home": mListener.toUserHome(id); break;
            case "real_person": mListener.toRealPerson(); break;
            case "verify_center": mListener.toVerifyCenter(); break;
            case "income": mListener.toIncome(); break;
            case "modify_sign": mListener.toModifySign(); break;
            case "publish_moment": mListener.toPublishMoment(); break;
            case "task_center": mListener.toTaskCenter(); break;
            case "visitor": mListener.toVisitor(); break;
            case "private_chat": mListener.toPrivateChat(id); break;
            case "recharge": mListener.toRecharge(id == 0 ? null : id); break;
            case "gift": mListener.showGiftDialog(); break;
            case "task": mListener.toTask((int) id); break;
            case "chat_gift": mListener.toChatAndShowGiftDialog(id); break;
            case "photo": mListener.toPhoto(); break;
            case "level": mListener.toLevel(); break;
            case "charm_level": mListener.toCharmLevel(); break;
            case "family_list": mListener.toFamilyList(); break;
            case "family_detail": mListener.toFamilyDetail(id); break;
            case "family_chat": mListener.toFamilyChat(id); break;
            case "family_apply": mListener.toFamilyApply(id); break;
            case "wechat_set": mListener.toWechatSet(); break;
            case "wechat_view": mListener.toWechatView(); break;
            case "family_welcome": mListener.sendWelcomeFamilyMessage(id, text); break;
            case "vip": mListener.toVipView(); break;
            case "violation": mListener.toViolationView(); break;
        }
    }

    public interface Listener {
        void toExternalWeb(String url);

        void toWeb(String url, String title);

        void toMain();

        void toEditInfo();

        void toVoiceMatch();

        void toVideoMatch();

        void toVoiceIdentifyRecord();

        void toUserHome(long userId);

        void toRealPerson();

        void toVerifyCenter();

        void toIncome();

        void toModifySign();

        void toPublishMoment();

        void toTaskCenter();

        void toVisitor();

        void toPrivateChat(long userId);

        void toRecharge(Long userId);

        void showGiftDialog();

        void toTask(int taskId);

        void toChatAndShowGiftDialog(long userId);

        void toPhoto();

        void toLevel();

        void toCharmLevel();

        void toFamilyList();

        void toFamilyDetail(long familyId);

        void toFamilyChat(long familyId);

        void toFamilyApply(long familyId);

        void toWechatSet();

        void toWechatView();

        void sendWelcomeFamilyMessage(long familyId, String familyName);

        void toVipView();

        void toViolationView();
    }
}
