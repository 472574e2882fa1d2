package nl.weldeno.slappshot.support.request;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Volley's disk cache that can also tell which URLs it holds, read from the headers of its files.
 */
public class BufferedDiskBasedCache extends DiskBasedCache {

    private final File mRootDirectory;

    public BufferedDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
        mRootDirectory = rootDirectory;
    }

    /**
     * @return the keys (the URLs) of the entries on disk
     */
    public synchronized String[] getCachedURLs() {
        List<String> urls = new ArrayList<>();
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                    // an entry starts with Volley's magic number, then its key as a length-prefixed UTF-8 string
                    if (readLittleEndian(in, 4) != CACHE_MAGIC) {
                        continue;
                    }
                    byte[] key = new byte[(int) readLittleEndian(in, 8)];
                    in.readFully(key);
                    urls.add(new String(key, StandardCharsets.UTF_8));
                } catch (IOException | RuntimeException e) {
                    // not a cache entry
                }
            }
        }
        return urls.toArray(new String[0]);
    }

    private static final int CACHE_MAGIC = 0x20150306;

    private static long readLittleEndian(InputStream in, int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("end of entry");
            }
            value |= ((long) b) << (8 * i);
        }
        return value;
    }
}
