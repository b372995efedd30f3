/*
 * Static helpers that delete a file or directory tree, test whether a path exists, read a whole
 * file into a byte array and write a ByteBuffer to a file. Each String overload returns false or
 * null for a null path and otherwise wraps the path in a File and delegates to the File version.
 * Read and write open a stream, work through its channel and close both in finally. Failures are
 * printed or logged and reported as false or null, except a write error whose message contains
 * ENOSPC, which is rethrown as NotEnoughSpace.
 */
package android.taobao.windvane.file;

import android.taobao.windvane.util.TaoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileAccesser {

    // =========================================
    //            delete file
    // =========================================

    public static boolean deleteFile(File f) {
        // Removes f and everything beneath it.
        return deleteFile(f, true);
    }

    /**
     * Nested directories are always removed, since the recursion passes true, but f itself is
     * deleted only when deleteDir is true. Passing false empties a directory and returns false
     * even when every child was removed.
     */
    public static boolean deleteFile(File f, boolean deleteDir) {
        if (f == null || !f.exists())
            return false;

        if (f.isDirectory()) {
            try {
                // listFiles returns null on an I/O error; the loop then throws
                // NullPointerException, which the catch below absorbs, and the code goes on to the
                // deletion of f itself.
                File[] paths = f.listFiles();
                for (File s : paths) {
                    if (s.isDirectory()) { // 递归
                        deleteFile(s, true);
                    } else {
                        try {
                            s.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // The result reflects only the deletion of f; failed child deletions are not reported,
        // though a directory left non-empty makes f.delete return false.
        boolean success = false;
        if (deleteDir) {
            try {
                success = f.delete();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        }
        return success;
    }

    public static boolean deleteFile(String path) {
        if (path == null)
            return false;

        File f = new File(path);
        return deleteFile(f, true);
    }

    // =========================================
    //            exist
    // =========================================

    public static boolean exists(String path) {
        if (path == null) {
            return false;
        } else {
            File f = new File(path);
            return f.exists();
        }
    }

    // =========================================
    //            read & write file
    // =========================================

    public static byte[] read(File f) {
        byte[] bbuf = null;
        FileInputStream fis = null;
        FileChannel channel = null;
        try {
            // A null f throws NullPointerException here, which the catch turns into a null result.
            if (f.exists() == false) {
                return null;
            }

            fis = new FileInputStream(f);
            channel = fis.getChannel();

            // The buffer is sized from the channel's size, so a 1,000-byte file yields a
            // 1,000-byte array filled by this single read.
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
            channel.read(byteBuffer);
            bbuf = byteBuffer.array();
        } catch (Exception e) {
            TaoLog.w("FileAccesser", "read loacl file failed");
            bbuf = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // do nothing
                }
            }

            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {

                }
            }
        }

        return bbuf;
    }

    public static byte[] read(String f) {
        if (f == null) {
            return null;
        } else {
            File ff = new File(f);
            return read(ff);
        }
    }

    public static boolean write(File f, ByteBuffer buffer) throws NotEnoughSpace {
        boolean success = false;
        FileOutputStream fos = null;
        FileChannel channel = null;
        try {
            // For a missing file, parent directories are created first, then an empty file. A bare
            // name with no parent returns false without writing.
            if (!f.exists()) {
                // ensure the dir is existed
                File dir = f.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                    f.createNewFile();
                } else {
                    return false;
                }
            }

            fos = new FileOutputStream(f);
            channel = fos.getChannel();
            // Rewinding means the bytes from the start of the buffer up to its limit are written,
            // however far the caller had already read it. force(true) pushes content and metadata
            // to storage before success is set.
            buffer.position(0);
            channel.write(buffer);
            channel.force(true);
            success = true;
        } catch (Exception e) {
            String message = e.getMessage();
            // Out-of-space is signalled to the caller, and the file is left in place; the finally
            // block still closes the stream and channel.
            if (message != null && message.contains("ENOSPC")) {
                throw new NotEnoughSpace("not enouth space in flash");
            }
            // Any other failure deletes the file, so a partly written or newly created file is not
            // left behind.
            if (f != null) {
                f.delete();
            }
            e.printStackTrace();
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public static boolean write(String f, ByteBuffer buffer) throws NotEnoughSpace {
        if (f == null) {
            return false;
        } else {
            File ff = new File(f);
            return write(ff, buffer);
        }
    }
}
