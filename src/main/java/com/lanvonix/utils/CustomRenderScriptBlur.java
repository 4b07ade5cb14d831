package com.lanvonix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import eightbitlab.com.blurview.BlurAlgorithm;

/**
 * RenderScript blur for BlurView. RenderScript is created on the first blur, not in the
 * constructor, so a screen can be built where RenderScript is not available.
 */
public class CustomRenderScriptBlur implements BlurAlgorithm {

    private final Context context;
    /**
     * When true the blurred result is written back into the given bitmap.
     */
    private final boolean canModifyBitmap;

    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation outAllocation;

    public CustomRenderScriptBlur(Context context, boolean canModifyBitmap) {
        this.context = context;
        this.canModifyBitmap = canModifyBitmap;
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        if (renderScript == null) {
            renderScript = RenderScript.create(context);
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }

        Allocation inAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        // The output allocation is kept while the bitmap size stays the same
        if (outAllocation == null || outAllocation.getType().getX() != bitmap.getWidth()
                || outAllocation.getType().getY() != bitmap.getHeight()) {
            if (outAllocation != null) {
                outAllocation.destroy();
            }
            outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
        }

        Bitmap outputBitmap = canModifyBitmap ? bitmap
                : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // ScriptIntrinsicBlur accepts radii up to 25
        blurScript.setRadius(Math.min(blurRadius, 25f));
        blurScript.setInput(inAllocation);
        blurScript.forEach(outAllocation);
        outAllocation.copyTo(outputBitmap);
        inAllocation.destroy();

        return outputBitmap;
    }

    @Override
    public void destroy() {
        if (renderScript != null) {
            blurScript.destroy();
            if (outAllocation != null) {
                outAllocation.destroy();
            }
            renderScript.destroy();
        }
    }
}
