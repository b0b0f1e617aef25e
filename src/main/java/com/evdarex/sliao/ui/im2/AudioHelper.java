/*
 * Handles the custom greeting-audio chat message: it recognises the message by its custom type,
 * parses its JSON payload into an AudioMessageInfo holding a URL and a duration, and renders a
 * voice bubble the user can play. bindViewHolder inflates the bubble, sizes it from the duration
 * and starts a download at bind time. On tap, it downloads the file through IDownloader and plays
 * it with the shared AudioPlayer. All download and playback subscriptions go into one
 * CompositeDisposable owned by the singleton, and stopAsync disposes them together.
 */
package com.evdarex.sliao.ui.im2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageAudioHolder;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IDownloader;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.MoLiaoIMGreetingAudioNotify;
import com.evdarex.sliao.sdk.IMSDKTUIKit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AudioHelper extends BaseCustomHelper<AudioMessageInfo, AudioViewHolder> {

    /**
     * Lazily created single instance; every caller of getInstance shares it, and with it
     * mDisposables.
     */
    private static AudioHelper sInstance;
    /**
     * Holds the subscriptions from every bind and tap. After dispose it is replaced rather than
     * reused, since a disposed CompositeDisposable immediately disposes anything added to it
     * later.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    private AudioHelper() {
    }

    public static AudioHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AudioHelper();
        }
        return sInstance;
    }

    @Override
    public void stopAsync() {
        super.stopAsync();
        // Only a non-empty composite is disposed and replaced; an empty one is kept as is.
        if (mDisposables.size() > 0) {
            mDisposables.dispose();
            mDisposables = new CompositeDisposable();
        }
    }

    @Override
    public int getMsgType() {
        return 100017;
    }

    @Override
    public List<Integer> getCustomMessageType() {
        // Builds a fresh one-entry list on each call; resolveMessageInfo checks the same constant
        // again.
        List<Integer> customMessageType = new ArrayList<>();
        customMessageType.add(Constants.TYPE_MO_LIAO_IM_GREETING_AUDIO);
        return customMessageType;
    }

    @Override
    public AudioMessageInfo resolveMessageInfo(V2TIMMessage message) {
        AudioMessageInfo messageNotifyInfo;
        // Any other custom type yields null, so callers must read null as not handled by this
        // helper.
        if (IMSDKTUIKit.getInstance().resolveMessageCustomType(message).intValue() == Constants.TYPE_MO_LIAO_IM_GREETING_AUDIO) {
            Gson gson = new Gson();
            // The custom element's bytes are decoded as UTF-8 JSON. The payload must contain a
            // data object, because getData() is dereferenced without a check.
            MoLiaoIMGreetingAudioNotify notify = gson.fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMGreetingAudioNotify.class);
            messageNotifyInfo = new AudioMessageInfo(notify.getData().getUrl(), notify.getData().getDuration());
        } else {
            return null;
        }
        return messageNotifyInfo;
    }

    @Override
    public AudioViewHolder createViewHolder(ViewGroup parent) {
        // Wraps the common item container from BaseHelper.createView; the audio content is added
        // into it later in bindViewHolder.
        return new AudioViewHolder(createView(parent));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean bindViewHolder(AudioViewHolder holder, AudioMessageInfo msgInfo, int position, List<Object> payloads) {
        // Only a full bind (empty payloads) builds the bubble; a partial bind changes nothing and
        // still returns true.
        if (payloads.isEmpty()) {
            View customLayout = LayoutInflater.from(holder.itemView.getContext()).inflate(
                    R.layout.message_adapter_content_audio, holder.msgContentFrame, false);
            final TextView audioDuration = customLayout.findViewById(R.id.audio_time_tv);
            final ImageView audioPlay = customLayout.findViewById(R.id.audio_play_iv);
            RelativeLayout audioContent = customLayout.findViewById(R.id.audio_content_ll);
            RelativeLayout content_layout = customLayout.findViewById(R.id.content_layout);
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Own messages align right and put the icon after the text; received messages align
            // left and put it first.
            if (msgInfo.isSelf()) {
                parentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                audioPlay.setImageResource(R.drawable.voice_msg_playing_6);
                // The icon must be detached before it is re-added, because addView throws for a
                // view that already has a parent. addView without an index appends it at the end.
                content_layout.removeView(audioPlay);
                content_layout.addView(audioPlay);
                audioDuration.setTextColor(Color.WHITE);
                //更新未读语音
                holder.unreadAudioText.setVisibility(View.GONE);

            } else {
                parentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                audioPlay.setImageResource(R.drawable.voice_msg_playing_3);
                content_layout.removeView(audioPlay);
                content_layout.addView(audioPlay, 0);
                audioDuration.setTextColor(Color.BLACK);
                //更新未读语音
                if (msgInfo.getCustomInt() == 0) {
                    // The layout params object of isReadText is edited and then applied to
                    // unreadAudioText, so both views share one instance. The margin of 10 is raw
                    // pixels, not dp.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.isReadText.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    layoutParams.leftMargin = (int) 10;
                    holder.unreadAudioText.setVisibility(View.VISIBLE);
                    holder.unreadAudioText.setLayoutParams(layoutParams);
                } else {
                    holder.unreadAudioText.setVisibility(View.GONE);
                }

            }
            audioContent.setLayoutParams(parentParams);

            // The relative path becomes a full URL, and both the bind-time download and the tap
            // handler use it.
            String url  =  CentralHub.getService(IResourcePathProvider.class).buildFileFullUrl(msgInfo.getUrl());

            // Starts the download at bind time; the resulting path is ignored, and a failure only
            // shows a toast.
            mDisposables.add(
                    downloadAudio(url)
                           .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable));

            // The duration is in milliseconds, truncated to whole seconds with a floor of 1.
            // Example: 2500 ms gives 2, while 800 ms gives 0 and then 1.
            int duration = (int) (msgInfo.getDuration() / 1000L);
            if (duration == 0) {
                duration = 1;
            }
            ViewGroup.LayoutParams msgContainerParams = holder.msgContentFrame.getLayoutParams();
            // The width grows by 0.1 dp per second above the minimum and is capped at the maximum.
            // Example: 30 seconds adds getPxByDp(3.0f).
            msgContainerParams.width = MessageAudioHolder.AUDIO_MIN_WIDTH + ScreenUtil.getPxByDp(0.1f * duration);
            if (msgContainerParams.width > MessageAudioHolder.AUDIO_MAX_WIDTH) {
                msgContainerParams.width = MessageAudioHolder.AUDIO_MAX_WIDTH;
            }
            holder.msgContentFrame.setLayoutParams(msgContainerParams);

            audioDuration.setText(I18nUtil.formatString("%d''", duration));
            holder.addMessageContentView(customLayout);


            holder.msgContentFrame.setOnClickListener(view -> {
                // A tap while anything is playing only stops playback, even if another bubble
                // started it; a second tap is needed to play this one.
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().stopPlay();
                    return ;
                }

                if (msgInfo.isSelf()) {
                    audioDuration.setTextColor(Color.WHITE);
                    audioPlay.setImageResource(R.drawable.play_voice_message);
                } else {
                    audioPlay.setImageResource(R.drawable.play_other_voice_message);
                    audioDuration.setTextColor(Color.BLACK);
                }
                // The cast relies on the drawables set just above being animation drawables. The
                // animation runs until the stop callback or the error handler stops it.
                @SuppressLint("UseCompatLoadingForDrawables") AnimationDrawable audioAnim = (AnimationDrawable) audioPlay.getDrawable();
                audioAnim.start();
                // Marks this message info as played, and the unread check above reads that value
                // on later binds.
                msgInfo.setCustomInt(1);
                holder.unreadAudioText.setVisibility(View.GONE);

                mDisposables.add(
                        downloadAudio(url)
                                .subscribe(path -> {
                                    // The icon reset is posted through audioPlay so it runs on
                                    // that view's UI thread, whatever thread calls the stop
                                    // callback.
                                    AudioPlayer.getInstance().startPlay(path, isStop -> audioPlay.post(() -> {
                                        audioAnim.stop();
                                        if (msgInfo.isSelf()) {
                                            audioPlay.setImageResource(R.drawable.voice_msg_playing_6);
                                        } else {
                                            audioPlay.setImageResource(R.drawable.voice_msg_playing_3);
                                        }
                                    }));
                                }, throwable -> {
                                    // On a download failure the error is shown as a toast and the
                                    // icon goes back to its idle frame, the same state the stop
                                    // callback restores.
                                    CentralHub.getService(IToast.class).toastThrowable(throwable);
                                    audioAnim.stop();
                                    if (msgInfo.isSelf()) {
                                        audioPlay.setImageResource(R.drawable.voice_msg_playing_6);
                                    } else {
                                        audioPlay.setImageResource(R.drawable.voice_msg_playing_3);
                                    }
                                }));
            });
        }
        // Always true, including for partial binds that did nothing.
        return true;
    }

    /**
     * Wraps the callback-style IDownloader in a Single: success emits the local file path, and an
     * error forwards the throwable. subscribeOn makes download() run on the main thread, and the
     * 3, false and null arguments pass through unchanged.
     */
    private Single<String> downloadAudio(String url){
        return Single.<String>create(emitter -> CentralHub.getService(IDownloader.class).download(url, 3, false, null, new IDownloader.CompletionListener() {
            @Override
            public void onSuccess(IDownloader downloader, String path) {
                emitter.onSuccess(path);
            }

            @Override
            public void onError(IDownloader downloader, Throwable e) {
                emitter.onError(e);
            }
        })).subscribeOn(AndroidSchedulers.mainThread());
    }
}
