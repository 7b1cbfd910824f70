/*
 * Immutable-by-construction video capture settings (frame rate, image size, camera choice); only
 * the frame rate can change later. The two static constants are the camera choices a caller may
 * pass as cameraToUse.
 */
package smx.tracker;

public class VideoCfg {
    public static int CAMERA_ON_LEFT_IN_FS = 1;
    public static int CAMERA_ON_RIGHT_IN_FS = 2;

    private int frameRate;
    private int imageWidth;
    private int imageHeight;
    private int cameraToUse;

    public VideoCfg(int frameRate, int imageWidth, int imageHeight, int cameraToUse) {
        this.frameRate = frameRate;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.cameraToUse = cameraToUse;
    }

    public int getFrameRate() { return frameRate; }
    public void setFrameRate(int frameRate) { this.frameRate = frameRate; }
    public int getImageWidth() { return imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public int getCameraInUse() { return cameraToUse; }

    /**
     * True only when all four fields match; null gives false. The parameter is typed VideoCfg, so
     * a call made through an Object-typed argument resolves to Object.equals instead.
     */
    public boolean equals(VideoCfg cfg) {
        if (null == cfg) return false;
        if (!(cfg instanceof VideoCfg)) return false;
        if (cfg.frameRate != this.frameRate) return false;
        if (cfg.imageHeight != this.imageHeight) return false;
        if (cfg.imageWidth != this.imageWidth) return false;
        if (cfg.cameraToUse != this.cameraToUse) return false;
        return true;
    }
}
