/*
 * Compresses and decompresses data in gzip format, either between byte arrays or between streams.
 * The array methods wrap the input in an in-memory stream, delegate to the stream methods and
 * return what the output stream collected.
 */
package com.eldaren.okhttp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        gzipStream(bais, baos);

        // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable after
        // gzipStream has closed it through the GZIP stream.
        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();
        bais.close();

        return output;
    }

    /**
     * Copies the input in 1024-byte chunks until end of stream. Closing the GZIP stream writes the
     * gzip trailer and also closes os, but leaves is open.
     */
    public static void gzipStream(InputStream is, OutputStream os) throws IOException {
        GZIPOutputStream gzipOs = new GZIPOutputStream(os);
        byte[] buffer = new byte[1024];
        int count;

        while ((count = is.read(buffer, 0, buffer.length)) != -1)
        {
            gzipOs.write(buffer, 0, count);
        }

        gzipOs.flush();
        gzipOs.close();
    }

    public static byte[] gunzip(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        gunzipStream(bais, baos);

        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();

        bais.close();

        return output;
    }

    /**
     * Data that is not in gzip format makes GZIPInputStream throw an IOException. Closing the GZIP
     * stream also closes is, while os stays open.
     */
    public static void gunzipStream(InputStream is, OutputStream os) throws IOException {
        GZIPInputStream gzipIs = new GZIPInputStream(is);
        byte[] buffer = new byte[1024];
        int count;

        while ((count = gzipIs.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, count);
        }

        gzipIs.close();
    }
}
