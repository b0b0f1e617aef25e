/*
 * Each public select or capture method builds a PictureSelectionModel with one of the private
 * builders, gallery-based or camera-based, wraps it in a Single through launch, and for
 * single-item modes narrows the list to its first item with first. The LauncherWrapper is the
 * state they share: register sets its launcher once, each subscription to a returned Single stores
 * its emitter, and the launcher callback takes that emitter, clears it and delivers the result.
 * Nothing is launched until the returned Single is subscribed, so building the Single alone opens
 * no screen.
 */
package com.evdarex.uikit.util;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.evdarex.core.Optional;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Opens the picture selector (gallery or camera) through an activity result launcher and turns
 * its result into a Single. Cancelling gives an empty list or an empty Optional. The launcher must
 * be registered while its owner is created, which is what register does.
 */
public class PictureSelectorUtil {

    /**
     * The wrapper is created before registering so that the callback lambda can read its emitter
     * field whenever a result arrives; the launcher field is filled from the registration itself.
     */
    public static LauncherWrapper register(ActivityResultCaller caller) {
        LauncherWrapper wrapper = new LauncherWrapper();
        wrapper.launcher = caller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The emitter is taken and cleared before emitting, so each result completes one
            // subscription only, and a later result with no new launch finds null and is dropped.
            SingleEmitter<List<LocalMedia>> emitter = wrapper.emitter;
            wrapper.emitter = null;
            if (emitter == null) {
                return;
            }
            // Only RESULT_OK with an intent is read; any other result code, such as a cancel, or a
            // missing intent leaves the list null, and a null list from either branch becomes an
            // empty list below, so subscribers never receive null.
            List<LocalMedia> list = result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                    ? PictureSelector.obtainMultipleResult(result.getData()) : null;
            emitter.onSuccess(list == null ? Collections.emptyList() : list);
        });
        return wrapper;
    }

    /**
     * The avatar mode selects one picture, so first turns the list into an Optional: a list [a]
     * gives Optional.of(a), and the empty list after a cancel gives Optional.empty().
     */
    public static Single<Optional<LocalMedia>> selectForAvatar(Activity activity, LauncherWrapper wrapper) {
        return first(launch(wrapper, avatar(PictureSelector.create(activity))));
    }

    public static Single<Optional<LocalMedia>> selectForAvatar(Fragment fragment, LauncherWrapper wrapper) {
        return first(launch(wrapper, avatar(PictureSelector.create(fragment))));
    }

    /**
     * Gallery of pictures with the camera entry shown; the returned list holds up to maxSelectNum
     * items.
     */
    public static Single<List<LocalMedia>> selectImage(Activity activity, LauncherWrapper wrapper, int maxSelectNum) {
        return launch(wrapper, image(PictureSelector.create(activity), maxSelectNum, true));
    }

    public static Single<List<LocalMedia>> selectImage(Fragment fragment, LauncherWrapper wrapper, int maxSelectNum) {
        return launch(wrapper, image(PictureSelector.create(fragment), maxSelectNum, true));
    }

    /**
     * Like selectImage, without the camera entry in the gallery.
     */
    public static Single<List<LocalMedia>> selectOnlyImage(Activity activity, LauncherWrapper wrapper, int maxSelectNum) {
        return launch(wrapper, image(PictureSelector.create(activity), maxSelectNum, false));
    }

    public static Single<List<LocalMedia>> selectOnlyImage(Fragment fragment, LauncherWrapper wrapper, int maxSelectNum) {
        return launch(wrapper, image(PictureSelector.create(fragment), maxSelectNum, false));
    }

    /**
     * The same duration limits both the videos offered in the gallery and a recording made from
     * its camera entry.
     */
    public static Single<Optional<LocalMedia>> selectVideo(Activity activity, LauncherWrapper wrapper, int maxVideoDurationInSecond) {
        return first(launch(wrapper, video(PictureSelector.create(activity), maxVideoDurationInSecond)));
    }

    public static Single<Optional<LocalMedia>> selectVideo(Fragment fragment, LauncherWrapper wrapper, int maxVideoDurationInSecond) {
        return first(launch(wrapper, video(PictureSelector.create(fragment), maxVideoDurationInSecond)));
    }

    /**
     * Images and videos can be mixed in one selection, up to maxSelectNum items in all.
     */
    public static Single<List<LocalMedia>> selectImageOrVideo(Activity activity, LauncherWrapper wrapper, int maxSelectNum, int maxVideoDurationInSecond) {
        return launch(wrapper, imageOrVideo(PictureSelector.create(activity), maxSelectNum, maxVideoDurationInSecond));
    }

    public static Single<List<LocalMedia>> selectImageOrVideo(Fragment fragment, LauncherWrapper wrapper, int maxSelectNum, int maxVideoDurationInSecond) {
        return launch(wrapper, imageOrVideo(PictureSelector.create(fragment), maxSelectNum, maxVideoDurationInSecond));
    }

    /**
     * Passing 0 seconds makes capture leave the recording limit unset, which suits a still
     * picture.
     */
    public static Single<Optional<LocalMedia>> captureImage(Activity activity, LauncherWrapper wrapper) {
        return first(launch(wrapper, capture(PictureSelector.create(activity), PictureMimeType.ofImage(), 0)));
    }

    public static Single<Optional<LocalMedia>> captureImage(Fragment fragment, LauncherWrapper wrapper) {
        return first(launch(wrapper, capture(PictureSelector.create(fragment), PictureMimeType.ofImage(), 0)));
    }

    /**
     * A duration of 0 or less leaves the recording limit unset, as for image capture.
     */
    public static Single<Optional<LocalMedia>> captureVideo(Activity activity, LauncherWrapper wrapper, int maxVideoDurationInSecond) {
        return first(launch(wrapper, capture(PictureSelector.create(activity), PictureMimeType.ofVideo(), maxVideoDurationInSecond)));
    }

    public static Single<Optional<LocalMedia>> captureVideo(Fragment fragment, LauncherWrapper wrapper, int maxVideoDurationInSecond) {
        return first(launch(wrapper, capture(PictureSelector.create(fragment), PictureMimeType.ofVideo(), maxVideoDurationInSecond)));
    }

    public static Single<Optional<LocalMedia>> captureImageOrVideo(Activity activity, LauncherWrapper wrapper, int maxVideoDurationInSecond) {
        return first(launch(wrapper, capture(PictureSelector.create(activity), PictureMimeType.ofAll(), maxVideoDurationInSecond)));
    }

    public static Single<Optional<LocalMedia>> captureImageOrVideo(Fragment fragment, LauncherWrapper wrapper, int maxVideoDurationInSecond) {
        return first(launch(wrapper, capture(PictureSelector.create(fragment), PictureMimeType.ofAll(), maxVideoDurationInSecond)));
    }

    /**
     * With crop and compress both on, LocalMediaUtil.resolveMediaPath returns the compressed copy
     * first and the cropped one only when no compressed path is set.
     */
    private static PictureSelectionModel avatar(PictureSelector selector) {
        // a square crop of one picture
        return gallery(selector, PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .isCompress(true);
    }

    /**
     * The selection mode follows the count: 9 gives multiple mode with up to 9 pictures, while 1,
     * 0 or a negative number gives single mode.
     */
    private static PictureSelectionModel image(PictureSelector selector, int maxSelectNum, boolean camera) {
        return gallery(selector, PictureMimeType.ofImage())
                .selectionMode(maxSelectNum > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .maxSelectNum(maxSelectNum)
                .isCamera(camera)
                .isCompress(true);
    }

    /**
     * Unlike the image builders, no compression is asked for, so a picked video keeps its own
     * file.
     */
    private static PictureSelectionModel video(PictureSelector selector, int maxVideoDurationInSecond) {
        return gallery(selector, PictureMimeType.ofVideo())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .videoMaxSecond(maxVideoDurationInSecond)
                .recordVideoSecond(maxVideoDurationInSecond);
    }

    /**
     * isWithVideoImage(true) together with ofAll lets pictures and videos be picked in the same
     * selection rather than one kind only.
     */
    private static PictureSelectionModel imageOrVideo(PictureSelector selector, int maxSelectNum, int maxVideoDurationInSecond) {
        return gallery(selector, PictureMimeType.ofAll())
                .selectionMode(maxSelectNum > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .maxSelectNum(maxSelectNum)
                .isWithVideoImage(true)
                .isCamera(true)
                .isCompress(true)
                .videoMaxSecond(maxVideoDurationInSecond)
                .recordVideoSecond(maxVideoDurationInSecond);
    }

    /**
     * Opens the camera directly with no gallery; the Glide image engine is set here as gallery
     * sets it for the other builders.
     */
    private static PictureSelectionModel capture(PictureSelector selector, int mimeType, int maxVideoDurationInSecond) {
        PictureSelectionModel model = selector.openCamera(mimeType)
                .imageEngine(PictureSelectorImageEngine.createGlideEngine())
                .isCompress(true);
        return maxVideoDurationInSecond > 0 ? model.recordVideoSecond(maxVideoDurationInSecond) : model;
    }

    /**
     * Common start of every gallery builder: the mime type filter and the Glide image engine.
     */
    private static PictureSelectionModel gallery(PictureSelector selector, int mimeType) {
        return selector.openGallery(mimeType)
                .imageEngine(PictureSelectorImageEngine.createGlideEngine());
    }

    /**
     * Launches on subscribe; a newer launch takes over the pending result.
     */
    private static Single<List<LocalMedia>> launch(LauncherWrapper wrapper, PictureSelectionModel model) {
        // The body runs once per subscription; the emitter is stored before forResult so the
        // callback can find it when the picker returns.
        return Single.create(emitter -> {
            wrapper.emitter = emitter;
            model.forResult(wrapper.launcher);
        });
    }

    /**
     * Only the first item is kept; an empty list, as after a cancel, maps to Optional.empty().
     */
    private static Single<Optional<LocalMedia>> first(Single<List<LocalMedia>> single) {
        return single.map(list -> list.isEmpty() ? Optional.empty() : Optional.of(list.get(0)));
    }

    /**
     * The launcher registered for one activity or fragment, and the selection waiting for its
     * result.
     */
    public static class LauncherWrapper {
        /**
         * Set once by register and reused by every launch through this wrapper.
         */
        private ActivityResultLauncher<Intent> launcher;
        /**
         * The subscription waiting for the picker's result; null when none is waiting.
         */
        private SingleEmitter<List<LocalMedia>> emitter;

        /**
         * Only register creates wrappers, so every wrapper carries a registered launcher.
         */
        private LauncherWrapper() {
        }
    }
}
