package eightbitlab.com.blurview;

import android.graphics.Bitmap;

/**
 * Stand-in for the BlurView library's blur algorithm interface: blurs a bitmap by a radius and
 * frees what it holds on destroy. The stand-in BlurView never calls it.
 */
public interface BlurAlgorithm {
    Bitmap blur(Bitmap bitmap, float blurRadius);

    void destroy();
}
