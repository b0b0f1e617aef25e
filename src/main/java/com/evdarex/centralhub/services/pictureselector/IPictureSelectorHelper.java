package com.evdarex.centralhub.services.pictureselector;

import com.luck.picture.lib.entity.LocalMedia;
import com.evdarex.core.Optional;

import io.reactivex.Single;

import java.util.List;

/**
 * 图片选择器的工具类
 */
public interface IPictureSelectorHelper {

    /**
     * 选择头像图片
     *
     * @return Single<Optional<LocalMedia>>
     */
    Single<Optional<LocalMedia>> selectForAvatar();

    /**
     * 选择图片和视频，可设视频最大选择时长
     *
     * @param num                      最大选择数量
     * @param maxVideoDurationInSecond 最大视频时长
     * @return Single<List<LocalMedia>> 选择的结果
     */
    Single<List<LocalMedia>> selectImageOrVideo(
            int num, int maxVideoDurationInSecond);

    /**
     * 选择图片，可设选择数量
     *
     * @param maxSelectNum 最大选择数量
     * @return Single<List<LocalMedia>> 选择的结果
     */
    Single<List<LocalMedia>> selectImage(int maxSelectNum);

    /**
     * 选择图片，可设选择数量
     *
     * @param maxSelectNum 最大选择数量
     * @return Single<List<LocalMedia>> 选择的结果
     */
    Single<List<LocalMedia>> selectOnlyImage(int maxSelectNum);

    /**
     * 选择视频，可设视频最大选择时长
     *
     * @param maxVideoDurationInSecond 最大视频时长
     * @return Single<Optional<LocalMedia>> 选择的结果
     */
    Single<Optional<LocalMedia>> selectVideo(int maxVideoDurationInSecond);

    /**
     * 拍照或拍视频，可设视频最大拍摄时长
     *
     * @param maxVideoDurationInSecond 最大视频时长
     * @return Single<Optional<LocalMedia>> 拍摄的结果
     */
    Single<Optional<LocalMedia>> captureImageOrVideo(int maxVideoDurationInSecond);

    /**
     * 拍视频，可设视频最大拍摄时长
     *
     * @param maxVideoDurationInSecond 最大视频时长
     * @return Single<Optional<LocalMedia>> 拍摄的结果
     */
    Single<Optional<LocalMedia>> captureVideo(int maxVideoDurationInSecond);

    /**
     * 拍照
     *
     * @param clip 是否直接裁剪
     * @return Single<Optional<LocalMedia>> 拍摄的结果
     */
    Single<Optional<LocalMedia>> captureImage(boolean clip);

    /**
     * 拍照
     *
     * @return Single<Optional<LocalMedia>> 拍摄的结果
     */
    Single<Optional<LocalMedia>> captureImage();
}
