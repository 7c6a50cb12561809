/*
 * Stands in for the video encoder's GPU filter type "x", which GPUImage 1.4.0 does not contain.
 * VideoEncodeTask's field of this type is never assigned; only its release, b(), is called.
 */
package jp.co.cyberagent.android.gpuimage;

public class x {
    public void b() {
    }
}
