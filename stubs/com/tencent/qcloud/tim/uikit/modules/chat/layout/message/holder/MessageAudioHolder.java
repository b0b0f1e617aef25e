package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

// Stand-in for the chat UI library's voice message holder: a bubble as wide as the clip is long
// (between the two widths below) that plays the clip through AudioPlayer when tapped.
public class MessageAudioHolder extends MessageCustomHolder {
    public static final int AUDIO_MIN_WIDTH = ScreenUtil.getPxByDp(60);
    public static final int AUDIO_MAX_WIDTH = ScreenUtil.getPxByDp(250);

    public MessageAudioHolder(View itemView) {
        super(itemView);
    }

    public void bindAudio(MessageInfo info) {
        V2TIMSoundElem sound = info.getTimMessage().getSoundElem();
        boolean self = info.isSelf();
        View content = LayoutInflater.from(itemView.getContext()).inflate(R.layout.message_adapter_content_audio, msgContentFrame, false);
        content.setBackgroundResource(self ? R.drawable.tuikit_bubble_self : R.drawable.tuikit_bubble_other);
        TextView time = content.findViewById(R.id.audio_time_tv);
        ImageView play = content.findViewById(R.id.audio_play_iv);
        int idle = self ? R.drawable.voice_msg_playing_6 : R.drawable.voice_msg_playing_3;
        play.setImageResource(idle);
        int duration = Math.max(1, sound.getDuration());
        time.setText(duration + "''");
        ViewGroup.LayoutParams params = msgContentFrame.getLayoutParams();
        params.width = Math.min(AUDIO_MAX_WIDTH, AUDIO_MIN_WIDTH + ScreenUtil.getPxByDp(2f * duration));
        msgContentFrame.setLayoutParams(params);
        addMessageContentView(content);
        if (!self && info.getCustomInt() == 0) {
            unreadAudioText.setVisibility(View.VISIBLE);
        }
        msgContentFrame.setOnClickListener(v -> {
            if (AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().stopPlay();
                return;
            }
            info.setCustomInt(1);
            unreadAudioText.setVisibility(View.GONE);
            play.setImageResource(self ? R.drawable.play_voice_message : R.drawable.play_other_voice_message);
            AnimationDrawable animation = (AnimationDrawable) play.getDrawable();
            animation.start();
            // Plays the element's path as it is, with no download, unlike the library's holder,
            // which first fetches a received clip that has no local file.
            AudioPlayer.getInstance().startPlay(sound.getPath(), success -> play.post(() -> {
                animation.stop();
                play.setImageResource(idle);
            }));
        });
    }
}
