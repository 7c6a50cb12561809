/*
 * Reports free and total storage and copies app assets to files. The private helpers read block
 * counts and sizes from StatFs, using the long accessors from API 18 on and falling back to the
 * int ones. The public methods multiply these into bytes or mebibytes. getAvailableSpace returns 0
 * on failure and logs through ReportLogger, while the four float methods return 100 whenever a
 * reading fails or is not positive.
 */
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
        // Matches Environment.MEDIA_MOUNTED; read-only media report a different state and give
        // false.
        return android.os.Environment.getExternalStorageState().equals("mounted");
    }

    @SuppressLint(value = {"NewApi"})
    private static long getBlockCount(StatFs statfs)
    {
        // Below API 18 only the int accessor exists, so the value is widened to long.
        if(android.os.Build.VERSION.SDK_INT < 18)
        {
            return (long)statfs.getBlockCount();
        }
        else
        {
            long blockCount = 0L;
            // If the long accessor throws anything, the int accessor is used instead.
            try {
                blockCount = statfs.getBlockCountLong();
            } catch (Throwable e) {
                e.printStackTrace();
                blockCount = (long) statfs.getBlockCount();
            }
            return blockCount;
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
            long availableBlocks = 0L;
            try {
                availableBlocks = statfs.getAvailableBlocksLong();
            } catch (Throwable e) {
                e.printStackTrace();
                availableBlocks = (long) statfs.getAvailableBlocks();
            }
            return availableBlocks;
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
            long blockSize = 0L;
            try {
                blockSize = statfs.getBlockSizeLong();
            } catch (Throwable e) {
                e.printStackTrace();
                blockSize = (long) statfs.getBlockSize();
            }
            return blockSize;
        }
    }

    public static long getAvailableSpace(String path)
    {
        long availableBytes;
        availableBytes = 0L;
        // A missing path is logged and gives 0 bytes rather than an exception.
        if(!FileUtils.exists(path))
        {
            ReportLogger.appendLog((new StringBuilder()).append("SaveFolderDoesNotExist:").append(path).toString());
        }
        else
        {
            try
            {
                StatFs statfs = new StatFs(path);
                long blockSize = getBlockSize(statfs);
                // Bytes free to the app: available blocks times block size.
                availableBytes = getAvailableBlocks(statfs) * blockSize;
            }
            catch (IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
                ReportLogger.appendLog((new StringBuilder()).append("FailedToGetAvailableSpaceExist:").append(path).toString());
            }
        }
        return availableBytes;
    }

    /**
     * Whole mebibytes come from integer division: 15,728,639 free bytes give 14, so asking for 15
     * fails. A missing or unreadable path counts as 0 free.
     */
    public static boolean hasEnoughSpace(Context context, long requiredMb)
    {
        // requiredMb is in mebibytes, compared against the whole mebibytes free under the save path.
        return getAvailableSpace(Preferences.getSavePath(context)) / 1048576L >= requiredMb;
    }

    public static float getFreeInternalSpace()
    {
        float megabytes;
        try
        {
            StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = getBlockSize(statfs);
            // The long division by 1024 truncates to whole KiB before the float division; 1000
            // blocks of 4096 bytes give 4000 KiB, then 3.90625 MiB.
            megabytes = getAvailableBlocks(statfs) * blockSize / 1024L / 1024F;
            // Written as !(x > 0) so that a zero, negative or NaN reading is also replaced by the
            // 100 MiB default.
            if(!(megabytes > 0.0F))
            {
                megabytes = 100F;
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
        return megabytes;
    }

    public static float getTotalInternalSpace()
    {
        float megabytes;
        try
        {
            StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = getBlockSize(statfs);
            // Same scheme as getFreeInternalSpace, but with the total block count instead of the
            // available one.
            megabytes = getBlockCount(statfs) * blockSize / 1024L / 1024F;
            if(!(megabytes > 0.0F))
            {
                megabytes = 100F;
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
        return megabytes;
    }

    public static float getFreeExternalSpace()
    {
        float megabytes;
        try
        {
            // Uses the primary external storage directory; when it cannot be read, StatFs throws
            // and 100 is returned.
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = getBlockSize(statfs);
            megabytes = getAvailableBlocks(statfs) * blockSize / 1024L / 1024F;
            if(!(megabytes > 0.0F))
            {
                megabytes = 100F;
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
        return megabytes;
    }

    public static float getTotalExternalSpace()
    {
        float megabytes;
        try
        {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = getBlockSize(statfs);
            // Total blocks of the external volume, scaled to MiB as above.
            megabytes = getBlockCount(statfs) * blockSize / 1024L / 1024F;
            if(!(megabytes > 0.0F))
            {
                megabytes = 100F;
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
        return megabytes;
    }

    /**
     * Copies asset assetName into file, creating it if needed; any failure is printed and may leave a
     * partial file.
     */
    public static void copyAsset(AssetManager assetmanager, File file, String assetName)
    {
        InputStream inputStream = null;
        FileOutputStream fileoutputstream = null;
        try
        {
            inputStream = assetmanager.open(assetName);
            // createNewFile leaves an existing file as it is, and FileOutputStream then overwrites
            // it from the start.
            file.createNewFile();
            if (!file.isFile() || !file.canWrite())
                throw new IOException();
            fileoutputstream = new FileOutputStream(file);
            byte[] bytes = new byte[2048];
            int i;
            // Copies in 2048-byte chunks until read returns -1 at the end of the asset.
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
                // Both streams are closed here whether the copy finished or failed partway.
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
