package io.midemex.idea.plugin.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and reports them to the listener against the content length. Nothing is
 * reported without a listener or when the length is unknown (not positive).
 */
public class CountingInputStream extends FilterInputStream {

    private final ProgressListener listener;
    private final int contentLength;
    /**
     * Running total since the stream was created.
     */
    private int count;

    public CountingInputStream(InputStream in, ProgressListener listener, int contentLength) {
        super(in);
        this.listener = listener;
        this.contentLength = contentLength;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // End of stream (-1) and empty reads (0) add nothing.
        if (n > 0) {
            count(n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0) {
            // Skipped bytes count as consumed, so progress still moves.
            count((int) skipped);
        }
        return skipped;
    }

    private void count(int n) {
        count += n;
        if (listener != null && contentLength > 0) {
            // Reports the cumulative total, e.g. 300 of 1000 after reads of 100 and 200.
            listener.updateProgress(count, contentLength);
        }
    }
}
