/*
 * Exposes a URI as a byte stream with open, read, seek and close calls that return integer status
 * codes, with -1 for failure. open strips a fixed prefix, parses the rest as a URI and opens it
 * through the app's content resolver behind a BufferedInputStream. read and seek share mReadCount
 * as the current position. Since the stream cannot move backwards, seek emulates backward moves by
 * reopening and skipping from the start. A size query is answered from the file length or the
 * provider's _size column and cached in mSize until the next reopen.
 */
package com.jalralin.instashot.common;

import android.database.Cursor;
import android.net.Uri;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.InstashotApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class JNIUriInterface {

    private Uri uri;
    private InputStream mInputStream;
    private BufferedInputStream mBufferedInputStream;

    /**
     * Current position: bytes read plus bytes skipped since the stream was last opened; seek
     * compares targets against it to choose between skipping forward and reopening.
     */
    private long mReadCount;

    // -1000 marks a size that has not been queried yet
    private long mSize = -1000L;

    /**
     * Resets the position and the cached size first, because a freshly opened stream starts at
     * byte zero and may be a different resource.
     */
    private boolean openStream() {
        mSize = -1000L;
        mReadCount = 0;

        Logger.e("JNIUriInterface", "open");
        try {
            mInputStream = InstashotApplication.getAppContext()
                    .getContentResolver().openInputStream(uri);
            mBufferedInputStream = new BufferedInputStream(mInputStream);
            return true;
        } catch (FileNotFoundException e) {
            Logger.e("JNIUriInterface", "Open FileNotFoundException=" + AppUtils.getStackTrace(e));
            return false;
        } catch (Exception e) {
            Logger.e("JNIUriInterface", "Open Exception=" + AppUtils.getStackTrace(e));
            e.printStackTrace();
            return false;
        }
    }

    public int open(String uriString) {
        Logger.e("JNIUriInterface", "open uriString=" + uriString);
        if (uriString.startsWith("inshot://")) {
            Uri uri = Uri.parse(uriString.substring(9));
            if (uri != null) {
                this.uri = uri;
                return openStream() ? 1 : -1;
            }
        }
        return -1;
    }

    /**
     * Returns the count from BufferedInputStream.read, or -1 at end of stream, when no stream is
     * open, or on an exception; only positive counts advance the position.
     */
    public int read(byte[] data) {
        int ret = -1;
        Logger.e("JNIUriInterface", "read");
        if (mBufferedInputStream != null) {
            try {
                ret = mBufferedInputStream.read(data);
                if (ret > 0) {
                    mReadCount += ret;
                }
            } catch (IOException e) {
                Logger.e("JNIUriInterface", "Read IOException=" + AppUtils.getStackTrace(e));
            } catch (Exception e) {
                Logger.e("JNIUriInterface", "Read Exception=" + AppUtils.getStackTrace(e));
            }
        }

        return ret;
    }

    /**
     * Used by seek to return to byte zero: closes the current stream, then opens the same uri
     * again, which also resets mReadCount to 0.
     */
    private boolean reopen() {
        Logger.e("JNIUriInterface", "reOpen");
        close();
        return openStream();
    }

    /**
     * Returns the new position for whence 0 and 1, the size for 65536, and -1 for any other
     * whence, when no stream is open, or on failure.
     */
    public long seek(long pos, int whence) {
        Logger.e("JNIUriInterface", "seek");
        if (mBufferedInputStream != null) {
            switch (whence) {
                case 0:
                    //SEEK_SET
                    if (pos > mReadCount) {
                        long newPos = 0;
                        try {
                            newPos = mBufferedInputStream.skip(pos - mReadCount);
                            mReadCount += newPos;
                            return mReadCount;
                        } catch (IOException e) {
                            Logger.e("JNIUriInterface", "SEEK_SET IOException1=" + AppUtils.getStackTrace(e));
                            return -1;
                        }
                    } else if (reopen()) {
                        try {
                            long newPos = mBufferedInputStream.skip(pos);
                            mReadCount += newPos;
                            return mReadCount;
                        } catch (IOException e) {
                            Logger.e("JNIUriInterface", "SEEK_SET IOException2=" + AppUtils.getStackTrace(e));
                            return -1;
                        }
                    }
                    break;
                case 1:
                    //SEEK_CUR
                    long targetPos = mReadCount + pos;
                    if (pos < 0) {
                        // Backward move, e.g. at 500 with pos -200: reopen and skip to 300. A
                        // target below zero, or a failed reopen, falls through to -1.
                        if (targetPos >= 0 && reopen()) {
                            try {
                                long newPos = mBufferedInputStream.skip(targetPos);
                                mReadCount += newPos;
                                return mReadCount;
                            } catch (IOException e) {
                                Logger.e("JNIUriInterface", "SEEK_CUR targetPos=" + targetPos + ", pos=" + pos);
                                Logger.e("JNIUriInterface", "SEEK_CUR IOException=" + AppUtils.getStackTrace(e));
                                return -1;
                            }
                        }
                    } else {
                        // Zero or positive offsets skip forward from the current position without
                        // reopening.
                        try {
                            long newPos = mBufferedInputStream.skip(pos);
                            mReadCount += newPos;
                            return mReadCount;
                        } catch (IOException e) {
                            Logger.e("JNIUriInterface", "SEEK_CUR pos=" + pos + ", mReadCount=" + mReadCount);
                            Logger.e("JNIUriInterface", "SEEK_CUR IOException=" + AppUtils.getStackTrace(e));
                            return -1;
                        }
                    }
                    break;
                case 65536:
                    //SEEK_SIZE
                    if (mSize != -1000L) {
                        return mSize;
                    }

                    String result = uri.toString();
                    // For file URIs the size is the length of the decoded path, so percent-escapes
                    // such as %20 become real characters before the File lookup.
                    if (result.startsWith("file:///")) {
                        String path = uri.getEncodedPath();
                        path = Uri.decode(path);
                        mSize = new File(path).length();
                        return mSize;
                    }

                    Cursor cursor = null;
                    try {
                        // Other URIs query the provider's _size column; any row count other than
                        // one caches -1, so later size requests return -1 without querying again.
                        cursor = InstashotApplication.getAppContext().getContentResolver()
                                .query(uri, new String[]{"_size"}, null, null, null);
                        if (cursor.getCount() != 1) {
                            mSize = -1;
                        } else {
                            cursor.moveToFirst();
                            // getLong keeps sizes beyond the int range intact.
                            mSize = cursor.getLong(0);
                            return mSize;
                        }
                    } catch (Exception e) {
                        Logger.e("JNIUriInterface", "SEEK_SIZE Exception=" + AppUtils.getStackTrace(e));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return -1;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when there was nothing to close or the close succeeded, and -1 only if closing
     * throws IOException.
     */
    public int close() {
        Logger.e("JNIUriInterface", "close");
        try {
            if (mBufferedInputStream != null) {
                mBufferedInputStream.close();
            }
            return 0;
        } catch (IOException e) {
            Logger.e("JNIUriInterface", "close IOException=" + AppUtils.getStackTrace(e));
        }
        return -1;
    }
}
