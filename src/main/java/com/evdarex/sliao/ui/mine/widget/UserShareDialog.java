/*
 * Shows a bottom-sheet invite dialog with a greeting built from the local user's nickname, an
 * invitation code fetched into a label, and a share card holding a banner image and a QR image. It
 * offers share, copy-link and save actions. The share buttons dismiss the dialog and hand off to
 * ShareUtil, while the link button fetches a share URL, copies it and then dismisses. Save renders
 * the card layout into a bitmap, requests storage permission and writes a JPEG under DCIM. The
 * media scanner then indexes the file, and on API 29 and above a MediaStore row is also inserted.
 * Network results arrive on the main thread through AutoDispose-bound subscriptions, with errors
 * shown as toasts.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.permission.PermissionApplyInfo;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.ShareUtil;
import com.evdarex.third.Third;
import com.evdarex.uikit.util.ClipboardUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 分享操作弹窗
 */
public class UserShareDialog extends DialogFragment implements ThrottleClickListener {

    private TextView weixinTV;
    private TextView linkTV;
    private TextView friendCircleTV;//朋友圈
    private TextView qqTV;
    private TextView tv_code;
    private TextView tv_save;
    private TextView tv_user_nickname;


    private ImageView share_img; //分享图片
    private ImageView share_img_qr; //分享二维码图片
    /**
     * Holds the last invitation code passed to setCode; it is empty until the request returns.
     */
    private String CODE = "";





    /**
     * 构造
     */
    public static UserShareDialog newInstance() {
        UserShareDialog dialog = new UserShareDialog();

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View inflate = View.inflate(getContext(), R.layout.app_dialog_user_mine_share, null);
        weixinTV = inflate.findViewById(R.id.tv_weixin);
        tv_user_nickname = inflate.findViewById(R.id.tv_user_nickname);
        friendCircleTV = inflate.findViewById(R.id.tv_friend_circle);
        qqTV = inflate.findViewById(R.id.tv_qq);
        linkTV =inflate.findViewById(R.id.tv_link);
        tv_save = inflate.findViewById(R.id.tv_save);
        tv_code = inflate.findViewById(R.id.tv_code);


        // Read from local storage. When it is null, the greeting keeps its layout text and the QR
        // URL uses user id 0.
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();

        if(user != null){
            StringBuilder sb = new StringBuilder();
            sb.append("Hi,我是");
            sb.append(user.getNickName());
            tv_user_nickname.setText(sb.toString());
        }


        // Fetched asynchronously, so tv_code shows its layout text until setCode runs; tv_code is
        // bound above, before this request is made.
        MoLiaoRepository.getInstance().getSelfInvitationCode()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    setCode(result.getCode());
                }, CentralHub.getService(IToast.class)::toastThrowable);



        ConstraintLayout llShare =  inflate.findViewById(R.id.ll_share_img) ;

        share_img = inflate.findViewById(R.id.share_img);
        share_img_qr = inflate.findViewById(R.id.share_img_qr);
        share_img.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener resizes share_img itself. After the first layout pass it removes itself, so
        // the height is set once, to 40 percent of the screen height; for example, 2000 px gives
        // 800 px.
        ImageView finalShare_img_qr = share_img;
        share_img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                finalShare_img_qr.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;

                int height = (int) (screenHeight * 0.4);
                ViewGroup.LayoutParams p =  finalShare_img_qr.getLayoutParams();
                p.height = height;
                finalShare_img_qr.setLayoutParams(p);
            }
        });
        // Each image is loaded only when the layout provides its view.
        if(share_img != null)
            initShareImg();

        if(share_img_qr != null)
            initShareQrImg(user);


        // These four buttons route to onThrottleClick, which branches on the view id.
        weixinTV.setOnClickListener(this);
        friendCircleTV.setOnClickListener(this);
        qqTV.setOnClickListener(this);
        linkTV.setOnClickListener(this);

        tv_save.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // The card is rendered into a bitmap before the permission request, so the saved
                // picture shows the card as it looked at tap time.
                llShare.setDrawingCacheEnabled(true);
                Bitmap bitmap = llShare.getDrawingCache();
                Canvas canvas=new Canvas();
                canvas.setBitmap(bitmap);
                llShare.draw(canvas);

                CentralHub.getService(IPermissionApplyManager.class)
                        .requestPermission(new PermissionApplyInfo("STORAGE", false, false))
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(granted -> {
                            // Only an explicit true proceeds; any other value shows the
                            // no-permission error.
                            if (Boolean.TRUE.equals(granted)) {
                                String packageName = requireActivity().getPackageName().replace(".", "_");
                                // The file name is built from a template. YMD becomes the
                                // formatted local time, NOW becomes the current milliseconds
                                // modulo 1000 (1234567 gives 567), and PK becomes the package name
                                // with dots turned into underscores (a.b.c gives a_b_c).
                                String file_name = "Screenshot_YMD-NOW_PK.jpg".replace("YMD", new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date())).replace("NOW", "" + (System.currentTimeMillis() % 1000)).replace("PK", packageName);
                                String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

                                // On API 29 and above the target folder is DCIM/Camera if it
                                // exists, otherwise DCIM/Screenshots if that exists, otherwise
                                // DCIM itself.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    String Screenshots = directory + File.separator + "Camera";
                                    if (!new File(Screenshots).exists()) {
                                        Screenshots = directory + File.separator + Environment.DIRECTORY_SCREENSHOTS;
                                        if (new File(Screenshots).exists()) {
                                            directory = Screenshots;
                                        }
                                    } else {
                                        directory = Screenshots;
                                    }

                                }
                                String path = directory + File.separator + file_name;
                                File file1 = new File(directory);

                                // try-with-resources closes the stream on every path; the image is
                                // written as JPEG at quality 100.
                                try (FileOutputStream outputStream = new FileOutputStream(path)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                    CentralHub.getService(IToast.class).toastInfo("截图已保存到相册~" + path);

                                    String[] paths = new String[]{path};
                                    // Asks the media scanner to index the new file so gallery apps
                                    // can list it; the callback only logs.
                                    MediaScannerConnection.scanFile(requireContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.d("TAG", "扫描完成后的回调方法: ");
                                        }
                                    });


                                    if (Build.VERSION.SDK_INT >= 29) {
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Images.Media.DISPLAY_NAME, file_name);
                                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                        // RELATIVE_PATH is DCIM plus whatever the chosen directory
                                        // adds after the DCIM root. A directory ending in
                                        // DCIM/Camera gives DCIM/Camera, and the DCIM root itself
                                        // gives DCIM.
                                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + directory.substring(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath().length()));
                                        values.put(MediaStore.Images.Media.DATA, path);
                                        requireActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A write failure shows the attempted path and the exception
                                    // message.
                                    CentralHub.getService(IToast.class).toastError("保存截图失败" + path + " " + e.getMessage());
                                }

                            } else {
                                CentralHub.getService(IToast.class).toastError("保存截图失败,无读写权限");
                            }
                        });


            }
        });

        return new AlertDialog.Builder(requireActivity())
                .setView(inflate)
                .create();
    }
    /**
     * Builds the QR image URL from the configured API server, the user id (0 when there is no
     * local user) and the local channel code, giving
     * apiServer/open/api/mine/code?userId=42&channel=channelCode. Memory and disk caching are
     * skipped, so every open requests the image again, and a loading image is shown meanwhile.
     */
    private void  initShareQrImg(TUser userInfo){
        StringBuilder sb = new StringBuilder();

        sb.append(CommonRepository.getInstance().getServerConfigFromLocal().getData().getApiServer());
        sb.append("/open/api/mine/code?");

        sb.append("userId=");
        sb.append(userInfo != null ? userInfo.getUserId() : 0L);
        String channelCode  = CentralHub.getService(IConfigProvider.class).getLocalConfig().getChannelCode();
        sb.append("&channel=");

        sb.append(channelCode);
        Log.d("QR", "分享QR: " + sb.toString());
        Glide.with(share_img_qr)
                .load(sb.toString())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .thumbnail(Glide.with(share_img_qr)
                        .load(R.mipmap.app_ic_loading))
                .into(share_img_qr);


    }
    /**
     * 初始化分享图片
     */
    private void initShareImg(){
        // Requests banners with argument 4 and uses only the first banner's image, with its top
        // corners rounded at radius 50. A missing or empty list hides the view. The subscription
        // ends at the activity's ON_DESTROY.
        CommonRepository.getInstance()
         .getBanners(4)
         .observeOn(AndroidSchedulers.mainThread())
         .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
         .subscribe(result -> {

             BannersBean.BannerBean[] banners_array = result.getBanners();

             if(banners_array != null && banners_array.length > 0){

                 List<BannersBean.BannerBean> banners = Arrays.asList(banners_array);
                 String url = banners.get(0).getImage();
                 RoundedCornersTransformation transformer = new RoundedCornersTransformation(50, 0, RoundedCornersTransformation.CornerType.TOP);

                 Glide.with(share_img).load(url).transform(transformer)
                         .thumbnail(Glide.with(share_img).load(R.mipmap.app_ic_loading))
                         .into(share_img);
                 share_img.setVisibility(View.VISIBLE);
             }else{
                 share_img.setVisibility(View.GONE);
             }
         }, CentralHub.getService(IToast.class)::toastThrowable);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Places the dialog as a full-width bottom sheet with content height, a transparent
        // background so only the layout draws, and 0.4 dim.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = .4f;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onThrottleClick(View view) {
        // Each share option dismisses the dialog before handing off to ShareUtil. Failures are
        // toasted through the listener, and success does nothing. Copy-link keeps the dialog open
        // until the URL arrives.
        int id = view.getId();
        //分享微信好友
        if (id == R.id.tv_weixin) {
            dismiss();
            ShareUtil.shareApp2WeChatSession(new Third.ShareListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed(int code, String msg) {
                    CentralHub.getService(IToast.class).toastInfo(msg);
                }
            });
        }
        //分享朋友圈
        else if (id == R.id.tv_friend_circle) {
            dismiss();
            ShareUtil.shareApp2WeChatTimeLine(new Third.ShareListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed(int code, String msg) {
                    CentralHub.getService(IToast.class).toastInfo(msg);
                }
            });
        }
        //分享QQ
        else if (id == R.id.tv_qq) {
            dismiss();
            ShareUtil.shareApp2QQ(new Third.ShareListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed(int code, String msg) {
                    CentralHub.getService(IToast.class).toastInfo(msg);
                }
            });
        }
        //复制链接
        else if (id == R.id.tv_link) {
            getInvitationShareUrl();
        }
    }

    private void getInvitationShareUrl() {
        // Copies the fetched share URL, confirms with a toast, then dismisses. On error the dialog
        // stays open and the error is toasted.
        MoLiaoRepository.getInstance()
                .getInvitationShareUrl()
               .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    ClipboardUtils.copyText(result);
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_mine_copy_text);
                    dismiss();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * A null code shows the label prefix alone, and the view check skips the update when tv_code
     * has not been bound.
     */
    private void setCode(String code) {
        this.CODE = code;
        String value = "邀请码:" + (code == null ? "" : code);
        if (tv_code != null)
            tv_code.setText(value);
    }
}
