/*
 * Multipart HTTP request body that reports upload progress. writeTo wraps the destination stream
 * in a CountingOutputStream, so every byte the parent entity writes passes through the counter.
 * After each write, the counter calls the listener with the running total.
 */
package rennetix.images.write;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, String boundary, final Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }


    /**
     * A new counter is made on each call, so the reported total restarts from zero if the entity
     * is written again.
     */
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * FilterOutputStream routes write(byte[]) here too, so bulk writes are forwarded in one
         * call instead of byte by byte. The listener gets the cumulative count: two 4096-byte
         * chunks report 4096, then 8192.
         */
        @Override
        public void write(byte[ ] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
