/*
 * Loads images for the native side and answers questions about them. Images can come from app
 * assets, files, byte arrays or ETC1 texture assets. A single instance is created when the class
 * loads and is reached through getAssetManager. The static AssetManager is taken from the activity
 * at that time and fetched again wherever it is found null. Loading methods trace failures and
 * return null rather than throwing.
 */
package com.drarolix.ctl.util;

import android.graphics.ColorMatrixColorFilter;
import android.opengl.ETC1;

public class AWAssetManager {
	static AWAssetManager instance = new AWAssetManager();

    /**
     * Evaluated during class initialization, so AWTools.getActivity() must already be available by
     * then.
     */
    private static android.content.res.AssetManager assets = AWTools.getActivity().getAssets();

	static AWAssetManager getAssetManager() {
        return instance;
    }

    public void closeImage(android.graphics.Bitmap bitmap) {
        // After recycle the bitmap's pixel memory is released and the bitmap must not be drawn or
        // read again.
        bitmap.recycle();
    }

    public android.graphics.Bitmap createBitmapFromData(byte[] data,int offset,int length) {
    	if(assets==null)
    		assets = AWTools.getActivity().getAssets();
        android.graphics.Bitmap bitmap = null;
        try {
            // Returns null when the bytes cannot be decoded, and also after a traced exception.
            bitmap = android.graphics.BitmapFactory.decodeByteArray(data,offset,length);
        } catch (Exception e) {
            AWTools.trace(9,"create bitmap from data failed!");
        }
        return bitmap;
    }

    public void getETC1Data(android.opengl.ETC1Util.ETC1Texture texture,byte[] data) {
        // data must be no longer than the buffer's remaining bytes, or the buffer throws
        // BufferUnderflowException.
        texture.getData().get(data);
    }

    public int getETC1TextureSize(android.opengl.ETC1Util.ETC1Texture texture) {
        // Encoded ETC1 byte count derived from width and height, used to size the array passed to
        // getETC1Data.
        return ETC1.getEncodedDataSize(texture.getWidth(),texture.getHeight());
    }

    public int getHeight(android.graphics.Bitmap bitmap) {
        return bitmap.getHeight();
    }

    public int getHeight(android.opengl.ETC1Util.ETC1Texture texture) {
        return texture.getHeight();
    }

    public void getPixels(android.graphics.Bitmap bitmap,int[] data) {
        int width = bitmap.getWidth();
        // The stride equals the width, so rows are packed end to end; data needs width*height
        // ints, for example 2048 for 64x32.
        bitmap.getPixels(data,0,width,0,0,width,bitmap.getHeight());
    }

    public int getWidth(android.graphics.Bitmap bitmap) {
        return bitmap.getWidth();
    }

    public int getWidth(android.opengl.ETC1Util.ETC1Texture texture) {
        return texture.getWidth();
    }

    public android.graphics.Bitmap openBitmapFromFile(String fileName) {
        AWTools.trace(8,"open image "+fileName);
        android.graphics.Bitmap bitmap = null;
        try {
            bitmap = android.graphics.BitmapFactory.decodeFile(fileName);
        } catch (Exception e) {
            AWTools.trace(9,"open image "+fileName+" failed!");
        }
        return bitmap;
    }

    public android.opengl.ETC1Util.ETC1Texture openETC1Texture(String etc1Texture) {
        android.opengl.ETC1Util.ETC1Texture texture = null;
        try {
            // The stream comes from AWTools.openAsset, and any failure returns null.
            texture = android.opengl.ETC1Util.createTexture(AWTools.openAsset(etc1Texture));
        } catch (Exception e) {
            AWTools.trace(9,"open etc1 image "+etc1Texture+" failed!");
        }
        return texture;
    }

    public android.graphics.Bitmap openImage(String imageName) {
        android.graphics.Bitmap bitmap = null;
        String name = imageName;
        // Asset paths are relative, so a leading slash is dropped and "/img/a.png" becomes
        // "img/a.png". An empty name makes charAt throw outside the try.
        if (name.charAt(0) == '/') {
            name = name.substring(1);
        }
        if(assets==null)
			assets = AWTools.getActivity().getAssets();
        try {
            java.io.InputStream stream = assets.open(name);
            bitmap = android.graphics.BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            AWTools.trace(9,"open image "+name+" failed!");
        }
        return bitmap;
    }

    private static final android.graphics.ColorMatrix zeroColorMatrix;
    static {
    	zeroColorMatrix = new android.graphics.ColorMatrix(new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0 });
    }
    
    private static final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(zeroColorMatrix);
    
}
