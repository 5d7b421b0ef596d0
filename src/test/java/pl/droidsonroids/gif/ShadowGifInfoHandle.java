package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The GIF decoder is a native library built for Android, which the JVM host can't load: every
 * GIF fails to open, as an unreadable file does, and the code's fallbacks run.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {
    private static final int OPEN_FAILED = 101;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor descriptor) throws GifIOException {
        throw GifIOException.fromCode(OPEN_FAILED);
    }

    @Implementation
    protected void __constructor__(FileDescriptor descriptor) throws GifIOException {
        throw GifIOException.fromCode(OPEN_FAILED);
    }

    @Implementation
    protected void __constructor__(byte[] bytes) throws GifIOException {
        throw GifIOException.fromCode(OPEN_FAILED);
    }

    @Implementation
    protected void __constructor__(ByteBuffer buffer) throws GifIOException {
        throw GifIOException.fromCode(OPEN_FAILED);
    }

    @Implementation
    protected void __constructor__(String path) throws GifIOException {
        throw GifIOException.fromCode(OPEN_FAILED);
    }

    @Implementation
    protected void __constructor__(InputStream stream) throws GifIOException {
        throw GifIOException.fromCode(OPEN_FAILED);
    }
}
