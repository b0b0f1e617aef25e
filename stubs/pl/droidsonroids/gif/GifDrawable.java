package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GIF library's GifDrawable (its decoder is native): shows the first frame of
 * the GIF as a plain bitmap. Playback is only a clock over the frame delays read from the file, so
 * start, stop, seeking and loop counting behave as for the real animation and the listeners hear
 * when a loop completes.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int[] frameDelays;
    private final int duration;
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Runnable loopEnd = this::onLoopEnd;
    private int loopCount;
    private int loopsDone;
    private boolean running = true;
    /** Position in the current loop in ms, as of startedAt while running. */
    private long position;
    private long startedAt = SystemClock.uptimeMillis();

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
        frameDelays = frameDelays(readAll(res, id));
        int total = 0;
        for (int delay : frameDelays) {
            total += delay;
        }
        duration = total;
    }

    /**
     * Number of loops to play; 0 plays forever.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleLoopEnd();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        position = currentPosition();
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Rewinds to the first frame and plays again.
     */
    public void reset() {
        stop();
        loopsDone = 0;
        position = 0;
        start();
    }

    public void seekTo(int position) {
        this.position = Math.min(position, duration);
        startedAt = SystemClock.uptimeMillis();
        scheduleLoopEnd();
    }

    public void seekToFrame(int frameIndex) {
        int time = 0;
        for (int i = 0; i < frameIndex && i < frameDelays.length; i++) {
            time += frameDelays[i];
        }
        seekTo(time);
    }

    private long currentPosition() {
        return running ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    private void scheduleLoopEnd() {
        handler.removeCallbacks(loopEnd);
        // only listeners can tell when a loop ends, so nothing ticks without them
        if (running && !listeners.isEmpty()) {
            handler.postDelayed(loopEnd, Math.max(0, duration - currentPosition()));
        }
    }

    private void onLoopEnd() {
        int loopNumber = loopsDone++;
        position = 0;
        startedAt = SystemClock.uptimeMillis();
        if (loopCount > 0 && loopsDone >= loopCount) {
            // the last loop ends on the last frame
            position = duration;
            running = false;
        } else {
            scheduleLoopEnd();
        }
        for (AnimationListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationCompleted(loopNumber);
        }
    }

    private static byte[] readAll(Resources res, int id) {
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new Resources.NotFoundException(e.getMessage());
        }
    }

    /**
     * Delay of each frame in ms, from the graphic control extension before each image of the GIF.
     */
    private static int[] frameDelays(byte[] gif) {
        List<Integer> delays = new ArrayList<>();
        int i = 13;
        if ((gif[10] & 0x80) != 0) {
            i += 3 << ((gif[10] & 7) + 1);
        }
        int delay = 0;
        while (i < gif.length) {
            int block = gif[i] & 0xff;
            if (block == 0x21) {
                if ((gif[i + 1] & 0xff) == 0xf9) {
                    delay = ((gif[i + 4] & 0xff) | (gif[i + 5] & 0xff) << 8) * 10;
                }
                i = skipSubBlocks(gif, i + 2);
            } else if (block == 0x2c) {
                delays.add(delay);
                delay = 0;
                int packed = gif[i + 9] & 0xff;
                i += 10;
                if ((packed & 0x80) != 0) {
                    i += 3 << ((packed & 7) + 1);
                }
                // skip the LZW code size, then the image data
                i = skipSubBlocks(gif, i + 1);
            } else {
                break;
            }
        }
        int[] result = new int[delays.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = delays.get(k);
        }
        return result;
    }

    private static int skipSubBlocks(byte[] gif, int i) {
        while (i < gif.length && gif[i] != 0) {
            i += (gif[i] & 0xff) + 1;
        }
        return i + 1;
    }
}
