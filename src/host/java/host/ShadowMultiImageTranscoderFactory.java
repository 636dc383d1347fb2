// Host stand-in for Fresco's native JPEG transcoder (libnative-imagetranscoder.so, which only Android
// devices load): the host has none, so Fresco takes its Java transcoder as it does where native code is off.
package host;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.transcoder.ImageTranscoder;
import com.facebook.imagepipeline.transcoder.MultiImageTranscoderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MultiImageTranscoderFactory.class, isInAndroidSdk = false)
public class ShadowMultiImageTranscoderFactory {
    @Implementation
    protected ImageTranscoder getNativeImageTranscoder(ImageFormat format, boolean isResizingEnabled) {
        return null;
    }
}
