/*
 * Wraps a FrameDecoder that is loaded from a file at construction and then queried and driven
 * through synchronized methods, so calls from different threads see one decoder state. The
 * decoder's framePointer marks the current frame. addFrame prepares the decoder and reports that
 * frame's delay, and seekFrame moves the pointer by summing frame delays. release clears the
 * decoder's buffer and frames and drops the decoder, after which isReleased reports true. finalize
 * calls release as a last step.
 */
package com.fenreria.sdk;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.Buffer;
import java.util.ArrayList;

final class AnimatedImageReader {
    private FrameDecoder decoder = new FrameDecoder();

    synchronized int getFrameIndex() {
        return this.decoder.framePointer;
    }

    synchronized long addFrame(Bitmap bitmap) {
        this.decoder.appendFrame(bitmap);
        this.decoder.prepare();
        FrameDecoder decoder = this.decoder;
        int index = decoder.framePointer;
        // Returns -1 when the pointer falls outside 0 to frameCount-1, for example a pointer of 3
        // with 3 frames, instead of indexing past the list.
        return index >= 0 && index < decoder.frameCount ? decoder.frames.get(index).delay : -1;
    }

    /**
     * Example with delays 100, 100 and 100 and position 150: elapsed is 0, then 100, then 200 at
     * index 2, so the pointer moves to frame 2. If no frame starts at or after the position, the
     * pointer is left unchanged.
     */
    synchronized void seekFrame(@IntRange(from = 0, to = Integer.MAX_VALUE) int position, Bitmap bitmap) {
        FrameDecoder decoder = this.decoder;
        int elapsed = 0;
        // pick the first frame whose start time is at or after the position
        for (int index = 0; index < decoder.frameCount; index++) {
            if (position <= elapsed) {
                decoder.framePointer = index;
                break;
            }
            elapsed += decoder.frames.get(index).delay;
        }
        this.decoder.appendFrame(bitmap);
    }

    synchronized int getCurrentIndex() {
        return this.decoder.framePointer;
    }

    /**
     * Sums every frame's delay, so delays 100, 80 and 120 give 300. An empty frame list gives 0.
     */
    synchronized int getTotalDuration() {
        int total = 0;
        for (FrameDecoder.Frame frame : this.decoder.frames) {
            total += frame.delay;
        }
        return total;
    }

    synchronized int getWidth() {
        return this.decoder.width;
    }

    synchronized int getHeight() {
        return this.decoder.height;
    }

    synchronized int getFrameCount() {
        return this.decoder.frameCount;
    }

    synchronized int getLoopCount() {
        return this.decoder.loopCount;
    }

    synchronized boolean isInfinite() {
        // A repeat count of 0 is treated as endless looping.
        return this.decoder.repeatCount == 0;
    }

    synchronized void release() {
        FrameDecoder decoder = this.decoder;
        if (decoder == null) {
            return;
        }
        ((Buffer) decoder.buffer).clear();
        ArrayList<FrameDecoder.Frame> frames = decoder.frames;
        if (frames != null) {
            frames.clear();
        }
        this.decoder = null;
    }

    /**
     * The file length is passed to read narrowed to int. A read result of 2 becomes AdException
     * code 2, and a missing file becomes code 1 carrying the exception message.
     */
    AnimatedImageReader(String path) throws AdException {
        File file = new File(path);
        try {
            if (this.decoder.read(new FileInputStream(file), (int) file.length()) == 2) {
                throw new AdException(2, "open error");
            }
        } catch (FileNotFoundException e) {
            throw new AdException(1, e.getMessage());
        }
    }

    synchronized int getByteSize() {
        return this.decoder.byteSize();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.release();
        } finally {
            super.finalize();
        }
    }

    synchronized boolean isReleased() {
        return this.decoder == null;
    }

    synchronized boolean verify() {
        this.decoder.validate();
        // Returns true whenever validate returns without throwing.
        return true;
    }
}
