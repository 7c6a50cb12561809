package com.jalralin.instashot.videoengine;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * The intermediate video file of a hardware save: the encoder's output as records, so a save that
 * was stopped can go on from its last frame and muxing can be repeated. A record is
 * [int type][long pts µs][int flags][int size][size bytes]; type 1 holds codec config (csd-0 and
 * csd-1 as flags 0 and 1), 2 an encoded frame, 3 the end (pts = finished timestamp).
 */
public final class EncodedFrameFile {
    static final int TYPE_CONFIG = 1;
    static final int TYPE_FRAME = 2;
    static final int TYPE_END = 3;

    public static final class Record {
        public int type;
        public long pts;
        public int flags;
        public byte[] data;
    }

    private final RandomAccessFile file;

    /**
     * Opens an existing file for reading; a missing file throws FileNotFoundException.
     */
    public EncodedFrameFile(String path) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        file = new RandomAccessFile(path, "r");
    }

    /**
     * Opens for writing after the last complete record; a cut-off record at the end is dropped.
     */
    EncodedFrameFile(String path, boolean append) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        file = new RandomAccessFile(f, "rw");
        long end = 0;
        if (append) {
            file.seek(0);
            while (readRecord() != null) {
                end = file.getFilePointer();
            }
        }
        file.setLength(end);
        file.seek(end);
    }

    /**
     * The next record, or null at the end of the file or at a cut-off record.
     */
    public final Record readRecord() throws IOException {
        try {
            Record record = new Record();
            record.type = file.readInt();
            record.pts = file.readLong();
            record.flags = file.readInt();
            int size = file.readInt();
            if (size < 0 || size > file.length() - file.getFilePointer()) {
                return null;
            }
            record.data = new byte[size];
            file.readFully(record.data);
            return record;
        } catch (EOFException e) {
            return null;
        }
    }

    /**
     * The pts of the end record when encoding finished, -1 otherwise.
     */
    public final long getFinishedTimestamp() {
        long finished = -1;
        try {
            file.seek(0);
            Record record;
            while ((record = readRecord()) != null) {
                if (record.type == TYPE_END) {
                    finished = record.pts;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finished;
    }

    /**
     * The pts of the last encoded frame, -1 when there is none.
     */
    public final long getLastTimestamp() {
        long last = -1;
        try {
            file.seek(0);
            Record record;
            while ((record = readRecord()) != null) {
                if (record.type == TYPE_FRAME) {
                    last = Math.max(last, record.pts);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return last;
    }

    final void rewind() throws IOException {
        file.seek(0);
    }

    final void write(int type, long pts, int flags, ByteBuffer data) throws IOException {
        int size = data != null ? data.remaining() : 0;
        byte[] bytes = new byte[size];
        if (size > 0) {
            data.get(bytes);
        }
        file.writeInt(type);
        file.writeLong(pts);
        file.writeInt(flags);
        file.writeInt(size);
        file.write(bytes);
    }

    public final void close() {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
