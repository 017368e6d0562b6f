/*
 * Re-muxes a video without re-encoding it. MediaExtractor reads the input's samples, and
 * MediaMuxer writes them unchanged into an mp4 named outputName in mediaDir. All tracks are added
 * before the muxer starts, then every sample is copied in file order and both objects are
 * released. A file with no audio track throws before the muxer is started, so no samples are
 * written.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a picked video as mp4 into the chat's media folder: its video and sound tracks are copied
 * into an mp4 container. A video without sound is refused ("AudioTrackMissing").
 */
public final class VideoConverter {
    public void convert(File input, String outputName) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(input.getPath());
        MediaMuxer muxer = new MediaMuxer(new File(BaseChatActivity.mediaDir, outputName).getPath(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            // Maps each extractor track index to its muxer track index, or to -1 for tracks that
            // are skipped. Example: video, audio and subtitle tracks give [0, 1, -1].
            int[] tracks = new int[extractor.getTrackCount()];
            boolean sound = false;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                sound |= mime.startsWith("audio/");
                tracks[i] = -1;
                // Only selected tracks produce samples, so the copy loop never looks up a -1
                // entry.
                if (mime.startsWith("audio/") || mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                }
            }
            // Checked after every track has been added but before muxer.start(), as MediaMuxer
            // requires tracks to be added before it starts.
            if (!sound) {
                throw new IOException("AudioTrackMissing");
            }
            muxer.start();
            // One 1 MiB buffer is reused for every sample.
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // readSampleData returns a negative size once all selected tracks are exhausted, which
            // ends the loop.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                // advance() moves to the next sample in the interleaved order of all selected
                // tracks.
                extractor.advance();
            }
            muxer.stop();
        } finally {
            // Runs on success or on the AudioTrackMissing throw, so native resources are always
            // freed once the try is entered.
            muxer.release();
            extractor.release();
        }
    }
}
