/*
 * Concatenates a series of PNG tiles vertically into one PNG on a background thread. It asks a
 * TileSource for each tile's path through a Handler and reports progress and completion to a
 * TileListener. start runs one TileMergeThread at a time. That thread posts a request per tile
 * index and polls until forwardItem, on the handler's thread, stores a non-empty path. The first
 * tile then fixes width and format, the output height is the sum of every tile's rows, and rows
 * are copied file by file with pngj. Progress runs 0 to 10 while paths are collected and 10 to 100
 * while rows are copied.
 */
package com.telsano.tile;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngWriter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class TileMerger {
    /**
     * The running merge thread; it stays set from start until notifyDone, or until cancel finds it
     * finished.
     */
    private TileMergeThread worker;
    /**
     * Handler's no-arg constructor binds it to the Looper of the thread constructing TileMerger,
     * so listener calls and pathAt lookups run on that thread.
     */
    private TileHandler handler = new TileHandler(this);

    /**
     * Returns false if a merge is already running or if Thread.start throws; in the latter case
     * worker is reset so start can be retried.
     */
    public boolean start(TileSource source, String path, TileListener listener) {
        if (worker == null) {
            worker = new TileMergeThread(source, path, listener);
            try {
                worker.start();
                return true;
            } catch (Exception e) {
                worker = null;
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns 1 when a running merge is flagged to stop. Returns 0 when there is none or it
     * already finished, and in the finished case the worker is dropped.
     */
    public int cancel() {
        if (worker != null) {
            if (worker.finished) {
                worker = null;
            } else {
                worker.cancelled = true;
                return 1;
            }
        }

        return 0;
    }

    /**
     * Progress is dropped once cancel is requested. The listener is held weakly, so a collected
     * listener receives nothing.
     */
    private void notifyProgress(int percent) {
        if (worker != null && !worker.cancelled) {
            TileMerger.TileListener l = worker.listener.get();
            if (l != null) {
                l.onProgress(percent);
            }
        }
    }

    /**
     * worker is cleared before onDone, so onDone may call start again. Code 0 becomes success true
     * and -1 becomes false.
     */
    private void notifyDone(int errCode) {
        if (worker != null) {
            TileMerger.TileListener l = worker.listener.get();
            worker = null;
            if (l != null) {
                l.onDone(errCode == 0);
            }
        }
    }

    /**
     * Ignored after cancel or finish, so a late request cannot write into the thread's path array.
     */
    private void forwardItem(int pos) {
        if (worker != null && !worker.cancelled && !worker.finished) {
            worker.setItemPath(pos);
        }
    }

    public interface TileSource {
        int count();

        String pathAt(int index);
    }

    public interface TileListener {
        void onProgress(int percent);

        void onDone(boolean success);
    }

    private class TileMergeThread extends Thread {
        /**
         * Written by cancel on the handler thread and polled by run; volatile so the worker sees
         * the write.
         */
        volatile boolean cancelled = false;

        /**
         * Set by run just before it posts the finish message; cancel uses it to tell a finished
         * run from a live one.
         */
        volatile boolean finished = false;

        /**
         * True while run waits for the current index's path; setItemPath clears it.
         */
        private volatile boolean waiting = false;
        private TileSource source;
        private String outputPath;
        /**
         * One path per source index, sized from source.count() in run and filled by setItemPath.
         */
        private String[] tilePaths;
        /**
         * Held weakly so the merge does not keep the listener alive.
         */
        WeakReference<TileListener> listener;

        TileMergeThread(TileSource source, String path, TileListener listener) {
            this.source = source;
            this.outputPath = path;
            this.listener = new WeakReference<>(listener);
        }

        /**
         * Runs on the handler thread. An empty string from pathAt is not stored and leaves waiting
         * set, so run keeps sleeping on that index and posts no new request.
         */
        void setItemPath(int pos) {
            if (!this.source.pathAt(pos).equals("")) {
                this.tilePaths[pos] = this.source.pathAt(pos);
                this.waiting = false;
            }
        }

        public void run() {
            super.run();
            Looper.prepare();
            int offset = 0;
            if (this.source != null) {
                // The share of progress given to path collection: 10 when there is a source,
                // otherwise 0.
                offset = 10;
                int size = this.source.count();
                this.tilePaths = new String[size];

                for (int i = 0; i < size && !this.cancelled; ++i) {
                    this.waiting = true;
                    // waiting is set before posting so a fast reply from the handler thread cannot
                    // be overwritten afterwards.
                    this.postRequest(i);

                    // wait until the path for this item has been delivered on the handler thread
                    while (!this.cancelled && this.waiting) {
                        try {
                            // Polls every 50 ms; an interrupt is swallowed and polling continues.
                            Thread.sleep(50L);
                        } catch (Exception ignored) {
                        }
                    }

                    // With 4 tiles this reports (i+1)*10/4 in integer division: 2, 5, 7, 10.
                    this.postProgress((i + 1) * offset / size);
                }
            }

            // A cancel during path collection skips the merge and posts code 0, which notifyDone
            // reports as success true.
            if (this.cancelled) {
                this.finished = true;
                this.postFinished(0);
            } else {
                PngReader header = null;
                PngWriter oStream = null;
                PngReader other = null;
                try {
                    // Opens every tile once just to sum rows; tiles of 256, 256 and 100 rows give
                    // an output 612 rows high.
                    int total = this.countTiles(this.tilePaths);
                    // The first tile sets the output's width, bit depth and alpha, greyscale and
                    // indexed flags.
                    header = new PngReader(new File(this.tilePaths[0]));
                    ImageInfo info = header.imgInfo;
                    ImageInfo h = new ImageInfo(info.cols, total, info.bitDepth, info.alpha, info.greyscale, info.indexed);
                    // The true argument lets PngWriter overwrite an existing file at outputPath.
                    oStream = new PngWriter(new File(this.outputPath), h, true);
                    oStream.copyChunksFrom(header.getChunksList(), 65);
                    // The first reader is needed only for its header and chunks, so it is read
                    // through and ended here; the loop below reopens the first tile.
                    header.readSkippingAllRows();
                    header.end();
                    // A single output line buffer, reused for every row written.
                    ImageLineInt g = new ImageLineInt(h);
                    int globalIndex = 0;

                    for (int i = 0; i < this.tilePaths.length && !this.cancelled; ++i) {
                        // Cleared once per source file; each copy below overwrites only the first
                        // og.getScanline().length entries.
                        Arrays.fill(g.getScanline(), 0);
                        other = new PngReader(new File(this.tilePaths[i]));
                        other.setChunkLoadBehaviour(ar.com.hjg.pngj.chunks.ChunkLoadBehaviour.LOAD_CHUNK_NEVER);
                        // A tile whose format differs from the first throws, and the catch turns
                        // that into code -1.
                        if (this.sameFormat(other.imgInfo, info)) {
                            int n = other.imgInfo.rows;

                            for (int j = 0; j < n && !this.cancelled; ++j) {
                                ImageLineInt og = (ImageLineInt) other.readRow(j);
                                System.arraycopy(og.getScanline(), 0, g.getScanline(), 0, og.getScanline().length);
                                oStream.writeRow(g, globalIndex);
                                // Maps copied rows onto 10 to 100; with total 612 and offset 10,
                                // row 306 reports 90*306/612+10 = 55.
                                this.postProgress((100 - offset) * globalIndex / total + offset);
                                ++globalIndex;
                            }

                            other.end();
                        } else {
                            throw new RuntimeException("different tile ? " + other.imgInfo + " other:" + info);
                        }
                    }

                    // end finishes the file; after a cancel, close shuts the stream without that
                    // finishing step.
                    if (!this.cancelled) {
                        oStream.end();
                    } else {
                        oStream.close();
                    }

                    // finished is set before posting, so a cancel that arrives afterwards sees a
                    // completed run.
                    this.finished = true;
                    this.postFinished(0);
                } catch (Exception e) {
                    // Closes whichever readers and writer were opened; the exception itself is
                    // neither rethrown nor logged.
                    if (other != null) {
                        other.close();
                    }
                    if (header != null) {
                        header.close();
                    }
                    if (oStream != null) {
                        oStream.close();
                    }
                    this.finished = true;
                    this.postFinished(-1);
                }

            }
        }

        /**
         * Each reader is closed as soon as its row count is read.
         */
        private int countTiles(String[] paths) {
            int size = 0;

            for (int i = 0; i < paths.length; ++i) {
                PngReader reader = new PngReader(new File(paths[i]));
                size += reader.imgInfo.rows;
                reader.close();
            }

            return size;
        }

        /**
         * Compares every field the output header copies from the first file; the per-file count rows
         * is not compared.
         */
        private boolean sameFormat(ImageInfo thisHeader, ImageInfo other) {
            return thisHeader.alpha == other.alpha && thisHeader.bitDepth == other.bitDepth && thisHeader.cols == other.cols && thisHeader.greyscale == other.greyscale && thisHeader.indexed == other.indexed;
        }

        /**
         * Message 0 carries a progress percentage in arg1.
         */
        private void postProgress(int percent) {
            Message msg = handler.obtainMessage(0, percent, 0);
            handler.sendMessage(msg);
        }

        /**
         * Message 1 carries the finish code in arg1: 0 or -1.
         */
        private void postFinished(int errCode) {
            Message msg = handler.obtainMessage(1, errCode, 0);
            handler.sendMessage(msg);
        }

        /**
         * Message 2 carries the index whose path the handler thread should fetch.
         */
        private void postRequest(int pos) {
            Message msg = handler.obtainMessage(2, pos, 0);
            handler.sendMessage(msg);
        }
    }

    /**
     * Holds the merger weakly, so messages handled after it is collected are dropped.
     */
    static class TileHandler extends Handler {
        private WeakReference<TileMerger> owner;

        TileHandler(TileMerger owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatches on message codes 0, 1 and 2, matching postProgress, postFinished and
            // postRequest; any other code is ignored.
            switch (msg.what) {
                case 0:
                    TileMerger merger = owner.get();
                    if (merger != null) {
                        merger.notifyProgress(msg.arg1);
                    }
                    break;
                case 1:
                    TileMerger _merger = owner.get();
                    if (_merger != null) {
                        _merger.notifyDone(msg.arg1);
                    }

                    break;
                case 2:
                    TileMerger _merger_ = owner.get();
                    if (_merger_ != null) {
                        _merger_.forwardItem(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
