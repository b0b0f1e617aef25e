package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qingheapp.live.R;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

// Stand-in for the chat UI library's input bar: a voice key (hold-to-talk once the intimacy the
// peer asks for is reached), the text box with emoji, more and send keys, the heartbeat strip,
// a row for the app's own menu icons, a more panel (photo) and an emoji panel. Every message goes
// to the message handler.
public class InputLayout extends LinearLayout {
    /**
     * The emoji panel is a fixed row of these twelve Unicode characters, inserted as text at the
     * cursor. The library's panel is a paged grid of its own face images, which it writes into the
     * text as bracketed codes, and it can add custom sticker groups.
     */
    private static final String[] EMOJIS = {"😀", "😂", "😍", "😘", "😊", "😎", "😢", "😡", "👍", "🌹", "❤", "🎉"};

    private final ImageView mVoiceButton;
    private final EditText mInputText;
    private final Button mRecordButton;
    private final ImageView mFaceButton;
    private final ImageView mMoreButton;
    private final Button mSendButton;
    private final LinearLayout mHeartBeatLayout;
    private final LinearLayout mMenuLayout;
    private final View mMorePanel;
    private final View mPhotoAction;
    private final View mEmojiPanel;
    private MessageHandler mMessageHandler;
    private IconAndVoiceClickListener mIconAndVoiceClickListener;
    private double mIntimacy;
    private Double mNeedIntimacy;
    private ActivityResultLauncher<String> mPhotoLauncher;

    @SuppressLint("ClickableViewAccessibility")
    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tuikit_input_layout, this);
        mVoiceButton = findViewById(R.id.tuikit_input_voice);
        mInputText = findViewById(R.id.tuikit_input_text);
        mRecordButton = findViewById(R.id.tuikit_input_record);
        mFaceButton = findViewById(R.id.tuikit_input_face);
        mMoreButton = findViewById(R.id.tuikit_input_more);
        mSendButton = findViewById(R.id.tuikit_input_send);
        mHeartBeatLayout = findViewById(R.id.tuikit_input_heart_beat);
        mMenuLayout = findViewById(R.id.tuikit_input_menu);
        mMorePanel = findViewById(R.id.tuikit_input_more_panel);
        mPhotoAction = findViewById(R.id.tuikit_input_photo);
        mEmojiPanel = findViewById(R.id.tuikit_input_emoji_panel);
        LinearLayout emojiRow = findViewById(R.id.tuikit_input_emoji_row);
        for (String emoji : EMOJIS) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            int padding = ScreenUtil.getPxByDp(6);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> mInputText.getText().insert(mInputText.getSelectionStart(), emoji));
            emojiRow.addView(item);
        }
        mSendButton.setOnClickListener(v -> {
            String text = mInputText.getText().toString();
            // A blank message is not sent
            if (TextUtils.isEmpty(text.trim()) || mMessageHandler == null) {
                return;
            }
            mInputText.setText("");
            mMessageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
        });
        mFaceButton.setOnClickListener(v -> handleEmojiClicked());
        mMoreButton.setOnClickListener(v -> {
            if (mIconAndVoiceClickListener != null) {
                mIconAndVoiceClickListener.iconClickListener();
            }
            mMorePanel.setVisibility(mMorePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
        });
        mPhotoAction.setOnClickListener(v -> startSendPhoto());
        mVoiceButton.setOnClickListener(v -> {
            if (mNeedIntimacy != null && mIntimacy < mNeedIntimacy) {
                if (mIconAndVoiceClickListener != null) {
                    mIconAndVoiceClickListener.voiceClickListener();
                }
                return;
            }
            boolean toVoice = mRecordButton.getVisibility() != VISIBLE;
            mRecordButton.setVisibility(toVoice ? VISIBLE : GONE);
            mInputText.setVisibility(toVoice ? GONE : VISIBLE);
        });
        // Holding the key records until it is lifted or the touch is cancelled, and whatever was
        // recorded is sent. Nothing here lets the user cancel and there is no upper limit on
        // length. The library's hold-to-talk shows a recording overlay, cancels when the finger
        // slides up and away, and stops at its configured maximum length.
        mRecordButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mRecordButton.setPressed(AudioPlayer.getInstance().startRecord());
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mRecordButton.setPressed(false);
                long duration = AudioPlayer.getInstance().stopRecord();
                // Clips under a second are dropped
                if (duration >= 1000 && mMessageHandler != null) {
                    mMessageHandler.sendMessage(MessageInfoUtil.buildAudioMessage(AudioPlayer.getInstance().getRecordPath(), (int) (duration / 1000)));
                }
            }
            return true;
        });
    }

    /**
     * The screen whose picker sends photos.
     */
    public void setActivity(ComponentActivity activity) {
        if (mPhotoLauncher != null) {
            mPhotoLauncher.unregister();
        }
        mPhotoLauncher = activity.getActivityResultRegistry().register("tuikit_send_photo",
                new ActivityResultContracts.GetContent(), uri -> {
                    if (uri != null && mMessageHandler != null) {
                        mMessageHandler.sendMessage(MessageInfoUtil.buildImageMessage(uri.toString()));
                    }
                });
    }

    public void release() {
        if (mPhotoLauncher != null) {
            mPhotoLauncher.unregister();
            mPhotoLauncher = null;
        }
    }

    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setIconAndVoiceClickListener(IconAndVoiceClickListener listener) {
        mIconAndVoiceClickListener = listener;
    }

    /**
     * Voice input opens once intimacy reaches the peer's requirement; until then the voice key
     * goes to voiceClickListener.
     */
    public void setIntimacy(double intimacy, Double needIntimacy) {
        mIntimacy = intimacy;
        mNeedIntimacy = needIntimacy;
    }

    public EditText getInputText() {
        return mInputText;
    }

    public LinearLayout getHeartBeatLayout() {
        return mHeartBeatLayout;
    }

    public void addInputMoreMenu(View view) {
        mMenuLayout.addView(view);
    }

    public void removeAllInputMoreMenu() {
        mMenuLayout.removeAllViews();
    }

    /**
     * Drops the app's menu icons and hides the more panel.
     */
    public void clearCustomActionList() {
        mMenuLayout.removeAllViews();
        mMorePanel.setVisibility(GONE);
    }

    public void disableAudioInput(boolean disable) {
        mVoiceButton.setVisibility(disable ? GONE : VISIBLE);
        if (disable) {
            mRecordButton.setVisibility(GONE);
            mInputText.setVisibility(VISIBLE);
        }
    }

    public void disableEmojiInput(boolean disable) {
        mFaceButton.setVisibility(disable ? GONE : VISIBLE);
    }

    public void disableMoreInput(boolean disable) {
        mMoreButton.setVisibility(disable ? GONE : VISIBLE);
        if (disable) {
            mMorePanel.setVisibility(GONE);
        }
    }

    public void disableSend(boolean disable) {
        mSendButton.setEnabled(!disable);
    }

    public void disableSendPhotoAction(boolean disable) {
        mPhotoAction.setVisibility(disable ? GONE : VISIBLE);
    }

    // The more panel here offers photos only: no camera, file or video actions to turn off.
    public void disableCaptureAction(boolean disable) {
    }

    public void disableSendFileAction(boolean disable) {
    }

    public void disableVideoRecordAction(boolean disable) {
    }

    public void disableSendTextButton() {
        mSendButton.setVisibility(GONE);
    }

    public void showSendTextButton() {
        mSendButton.setVisibility(VISIBLE);
    }

    public void handleEmojiClicked() {
        mEmojiPanel.setVisibility(mEmojiPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * Opens the system picker for an image and sends the chosen one; nothing when photos are off.
     */
    public void startSendPhoto() {
        if (mPhotoLauncher != null && mPhotoAction.getVisibility() == VISIBLE) {
            mPhotoLauncher.launch("image/*");
        }
    }

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    public interface IconAndVoiceClickListener {
        void iconClickListener();

        void voiceClickListener();
    }
}
