package com.jalralin.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jalralin.instashot.data.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StorageUtils
{
    public static boolean isExternalStorageMounted()
    {
        return android.os.Environment.getExternalStorageState().equals("mounted");
    }

    @SuppressLint(value = {"NewApi"})
    private static long getBlockCount(StatFs statfs)
    {
        // The long variants exist from API 18; below it the int values are widened.
        if(android.os.Build.VERSION.SDK_INT < 18)
        {
            return (long)statfs.getBlockCount();
        }
        else
        {
            long mBlockCounts = 0L;
            // Falls back to the int method if the long one fails on the device.
            try {
                mBlockCounts = statfs.getBlockCountLong();
            } catch (Throwable e) {
                e.printStackTrace();
                mBlockCounts = (long) statfs.getBlockCount();
            }
            return mBlockCounts;
        }
    }

    @SuppressLint(value = {"NewApi"})
    private static long getAvailableBlocks(StatFs statfs)
    {
        if(android.os.Build.VERSION.SDK_INT < 18)
        {
            return (long)statfs.getAvailableBlocks();
        }
        else
        {
            long mBlockCounts = 0L;
            try {
                mBlockCounts = statfs.getAvailableBlocksLong();
            } catch (Throwable e) {
                e.printStackTrace();
                mBlockCounts = (long) statfs.getAvailableBlocks();
            }
            return mBlockCounts;
        }
    }

    @SuppressLint(value = {"NewApi"})
    private static long getBlockSize(StatFs statfs)
    {
        if(android.os.Build.VERSION.SDK_INT < 18)
        {
            return (long)statfs.getBlockSize();
        }
        else
        {
            long mBlockCounts = 0L;
            try {
                mBlockCounts = statfs.getBlockSizeLong();
            } catch (Throwable e) {
                e.printStackTrace();
                mBlockCounts = (long) statfs.getBlockSize();
            }
            return mBlockCounts;
        }
    }

    /**
     * Returns 0 when the path is missing or StatFs rejects it, and records why in the report log.
     */
    public static long getAvailableSpace(String s)
    {
        long l1;
        l1 = 0L;
        if(!FileUtils.exists(s))
        {
            ReportLogger.appendLog((new StringBuilder()).append("SaveFolderDoesNotExist:").append(s).toString());
        }
        else
        {
            try
            {
                StatFs statfs = new StatFs(s);
                long l = getBlockSize(statfs);
                // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 give
                // 4096000.
                l1 = getAvailableBlocks(statfs) * l;
            }
            catch (IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
                ReportLogger.appendLog((new StringBuilder()).append("FailedToGetAvailableSpaceExist:").append(s).toString());
            }
        }
        return l1;
    }

    public static boolean hasEnoughSpace(Context context, long l)
    {
        // l is in mebibytes, compared against the whole mebibytes free under the save path.
        return getAvailableSpace(Preferences.getSavePath(context)) / 1048576L >= l;
    }

    public static float getFreeInternalSpace()
    {
        float f;
        try
        {
            StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
            long l = getBlockSize(statfs);
            // The result is in mebibytes; zero, a negative value or NaN becomes 100 so callers
            // never see an empty figure.
            f = getAvailableBlocks(statfs) * l / 1024L / 1024F;
            if(!(f > 0.0F))
            {
                f = 100F;
            }
        }
        catch(VerifyError verifyerror)
        {
            verifyerror.printStackTrace();
            return 100F;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return 100F;
        }
        catch(Error error)
        {
            error.printStackTrace();
            return 100F;
        }
        return f;
    }

    public static float getTotalInternalSpace()
    {
        float f;
        try
        {
            StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
            long l = getBlockSize(statfs);
            // Total rather than available blocks, with the same 100 fallback.
            f = getBlockCount(statfs) * l / 1024L / 1024F;
            if(!(f > 0.0F))
            {
                f = 100F;
            }
        }
        catch(VerifyError verifyerror)
        {
            verifyerror.printStackTrace();
            return 100F;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return 100F;
        }
        catch(Error error)
        {
            error.printStackTrace();
            return 100F;
        }
        return f;
    }

    public static float getFreeExternalSpace()
    {
        float f;
        try
        {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long l = getBlockSize(statfs);
            f = getAvailableBlocks(statfs) * l / 1024L / 1024F;
            if(!(f > 0.0F))
            {
                f = 100F;
            }
        }
        catch(VerifyError verifyerror)
        {
            verifyerror.printStackTrace();
            return 100F;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return 100F;
        }
        catch(Error error)
        {
            error.printStackTrace();
            return 100F;
        }
        return f;
    }

    public static float getTotalExternalSpace()
    {
        float f;
        try
        {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long l = getBlockSize(statfs);
            f = getBlockCount(statfs) * l / 1024L / 1024F;
            if(!(f > 0.0F))
            {
                f = 100F;
            }
        }
        catch(VerifyError verifyerror)
        {
            verifyerror.printStackTrace();
            return 100F;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return 100F;
        }
        catch(Error error)
        {
            error.printStackTrace();
            return 100F;
        }
        return f;
    }

    /**
     * Copies asset s into file, creating it if needed; any failure is printed and may leave a
     * partial file.
     */
    public static void copyAsset(AssetManager assetmanager, File file, String s)
    {
        InputStream inputStream = null;
        FileOutputStream fileoutputstream = null;
        try
        {
            inputStream = assetmanager.open(s);
            file.createNewFile();
            // An IOException is thrown when the target is not a writable plain file, so nothing is
            // written.
            if (!file.isFile() || !file.canWrite())
                throw new IOException();
            fileoutputstream = new FileOutputStream(file);
            byte[] bytes = new byte[2048];
            int i;
            while ((i = inputStream.read(bytes)) != -1)
            {
                fileoutputstream.write(bytes, 0, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                if (fileoutputstream != null)
                    fileoutputstream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
