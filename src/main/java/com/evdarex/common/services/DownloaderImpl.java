package com.evdarex.common.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.services.IDownloader;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * IDownloader over OkHttp. A file goes to the directory of its content type, under displayName as
 * a sub-directory when one is given, and keeps the last segment of the URL as its name. It is
 * written to a temp file first and renamed when complete, so a file at the target path is always
 * whole. Listeners are called on the main thread.
 */
public class DownloaderImpl implements IDownloader {
    private static final String[] CONTENT_TYPE_DIRS = {"other", "image", "video", "audio", "file", "system", "apk"};

    private static DownloaderImpl sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The path of each finished download by its URL, so it can be removed by URL later.
     */
    private final SharedPreferences mRecords;
    /**
     * Running downloads by target path: a second request for the same file joins the running one.
     */
    private final Map<String, Task> mTasks = new HashMap<>();
    private long mNextId = 1;

    private DownloaderImpl() {
        mRecords = Utils.getApp().getSharedPreferences("common_downloads", Context.MODE_PRIVATE);
    }

    @NonNull
    public static DownloaderImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DownloaderImpl();
        }
        return sInstance;
    }

    @Override
    public String getDownloadDirPath(int contentType) {
        return PathUtils.join(PathUtils.join(PathUtils.getInternalAppFilesPath(), "download"), CONTENT_TYPE_DIRS[contentType]);
    }

    /**
     * The local file when it is already complete, else null; never touches the network.
     */
    @Override
    public String getPathIfDownloadedQuickly(@NonNull String url, int contentType, String displayName) {
        String path = getTargetPath(url, contentType, displayName);
        return new File(path).isFile() ? path : null;
    }

    @Override
    public long download(@NonNull String url, int contentType, boolean overwriteFileIfExist, @Nullable ProgressListener progressListener, @Nullable CompletionListener completionListener) {
        return download(url, contentType, null, overwriteFileIfExist, progressListener, completionListener);
    }

    @Override
    public synchronized long download(@NonNull String url, int contentType, String displayName, boolean overwriteFileIfExist, @Nullable ProgressListener progressListener, @Nullable CompletionListener completionListener) {
        String path = getTargetPath(url, contentType, displayName);
        Task task = mTasks.get(path);
        if (task != null) {
            task.add(progressListener, completionListener);
            return task.id;
        }
        task = new Task(mNextId++, url, path);
        task.add(progressListener, completionListener);
        if (!overwriteFileIfExist && new File(path).isFile()) {
            finish(task, null);
            return task.id;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // Not an http(s) URL, e.g. a relative path while the server address is unknown.
            finish(task, e);
            return task.id;
        }
        mTasks.put(path, task);
        task.call = mClient.newCall(request);
        task.call.enqueue(task);
        return task.id;
    }

    /**
     * Cancels a running download of the URL and deletes the file it saved; true if there was
     * anything to cancel or delete.
     */
    @Override
    public Single<Boolean> removeDownloadByUrl(@NonNull String url) {
        return Single.fromCallable(() -> {
            boolean removed = false;
            synchronized (this) {
                for (Task task : new ArrayList<>(mTasks.values())) {
                    if (task.url.equals(url)) {
                        task.call.cancel();
                        removed = true;
                    }
                }
            }
            String path = mRecords.getString(url, null);
            if (path != null) {
                removed |= FileUtils.delete(path);
                mRecords.edit().remove(url).apply();
            }
            return removed;
        }).subscribeOn(Schedulers.io());
    }

    private String getTargetPath(String url, int contentType, String displayName) {
        String dir = getDownloadDirPath(contentType);
        if (displayName != null && !displayName.isEmpty()) {
            dir = PathUtils.join(dir, displayName);
        }
        return PathUtils.join(dir, Uri.parse(url).getLastPathSegment());
    }

    /**
     * Ends the task on the main thread: e null is success with the file at the task's path.
     */
    private void finish(Task task, @Nullable Throwable e) {
        mMainHandler.post(() -> {
            List<CompletionListener> listeners;
            synchronized (this) {
                if (mTasks.get(task.path) == task) {
                    mTasks.remove(task.path);
                }
                listeners = new ArrayList<>(task.completionListeners);
            }
            if (e == null) {
                mRecords.edit().putString(task.url, task.path).apply();
            }
            for (CompletionListener listener : listeners) {
                if (e == null) {
                    listener.onSuccess(this, task.path);
                } else {
                    listener.onError(this, e);
                }
            }
        });
    }

    private class Task implements Callback {
        final long id;
        final String url;
        final String path;
        final List<ProgressListener> progressListeners = new ArrayList<>();
        final List<CompletionListener> completionListeners = new ArrayList<>();
        Call call;

        Task(long id, String url, String path) {
            this.id = id;
            this.url = url;
            this.path = path;
        }

        void add(ProgressListener progressListener, CompletionListener completionListener) {
            if (progressListener != null) {
                progressListeners.add(progressListener);
            }
            if (completionListener != null) {
                completionListeners.add(completionListener);
            }
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            finish(this, e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            File tmpFile = new File(path + ".tmp");
            try (ResponseBody body = response.body()) {
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                // Downloads into one new directory run side by side: mkdirs fails for all but one.
                File dir = tmpFile.getParentFile();
                if (!dir.mkdirs() && !dir.isDirectory() || tmpFile.exists() && !tmpFile.delete()) {
                    throw new IOException("Cannot create " + tmpFile);
                }
                long total = body.contentLength();
                long completed = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmpFile)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        completed += count;
                        postProgress(completed, total);
                    }
                }
                File file = new File(path);
                if (file.exists() && !file.delete() || !tmpFile.renameTo(file)) {
                    throw new IOException("Cannot write " + path);
                }
                finish(this, null);
            } catch (IOException e) {
                tmpFile.delete();
                finish(this, e);
            }
        }

        private void postProgress(long completed, long total) {
            mMainHandler.post(() -> {
                List<ProgressListener> listeners;
                synchronized (DownloaderImpl.this) {
                    listeners = new ArrayList<>(progressListeners);
                }
                for (ProgressListener listener : listeners) {
                    listener.onResponseProgress(DownloaderImpl.this, completed, total);
                }
            });
        }
    }
}
