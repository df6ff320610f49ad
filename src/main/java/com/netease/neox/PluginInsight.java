/*
 * Bridges an InsightAR session to native code. The callback copies each tracking result's RGBA
 * frame and camera pose into nativeonTracking and passes each added anchor's fields to
 * nativeonAnchorAdded; all other events are ignored. onStartARsession, onRegisterAppKey or
 * iarSupport creates the session lazily. iarReset, iarGetLastHitTest and getVideoTextureHandles
 * use the session without a null check, so one of those three must run first. The activity
 * lifecycle hooks do nothing.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.ar.InsightARSession;
import com.netease.insightar.callback.OnInsightARCallback;

import java.nio.ByteBuffer;

public class PluginInsight implements IPlugin {
    private InsightARSession arSession = null;
    private OnInsightARCallback mARCallback = new OnInsightARCallback() {

        @Override
        public void onARError(int error, String message) {

        }

        @Override
        public void onTracking(final InsightARResult insightARResult) {
            byte[] rgbaData;
            // Copies remaining() bytes starting at index 0 with absolute reads, which leave the
            // buffer's position unchanged. Without frame data a one-byte array is sent, so native
            // code always receives a non-null array.
            if(insightARResult.videoBuffer.rgbaData != null){
                int rgbaLength = insightARResult.videoBuffer.rgbaData.remaining();
                rgbaData = new byte[rgbaLength];
                for (int i = 0; i < rgbaLength; i++) {
                    rgbaData[i] = insightARResult.videoBuffer.rgbaData.get(i);
                }
            }else {
                rgbaData = new byte[1];
            }
            nativeonTracking(insightARResult.state,
                             insightARResult.reason,
                             insightARResult.param.width,
                             insightARResult.param.height,
                             rgbaData,
                             insightARResult.camera.quaternion_opengl,
                             insightARResult.camera.center_opengl);
        }

        @Override
        public void onProductEventRecognized(String event) {

        }

        @Override
        public void onAnchorAdded(final InsightARAnchorData insightARAnchorData) {
            // JNI Java ADD参数
            nativeonAnchorAdded(insightARAnchorData.identifier,
                    insightARAnchorData.type,
                    insightARAnchorData.alignment,
                    insightARAnchorData.isValid,
                    insightARAnchorData.transform,
                    insightARAnchorData.rotation,
                    insightARAnchorData.center,
                    insightARAnchorData.extent);
        }

        @Override
        public void onAnchorUpdated(final InsightARAnchorData insightARAnchorData) {
        }

        @Override
        public void onAnchorRemoved(final InsightARAnchorData insightARAnchorData) {
        }
    };

    public static native void nativeonAnchorAdded(String identifier, int type, int alignment, int isValid, float[] transform, float[] rotation, float[] center, float[] extent);
    public static native void nativeonTracking(int state, int reason, int width, int height, byte[] rgba, float[] quaternion, float[] center);

    public String getName() {
        return "insight";
    }

    public void onCreate(Activity ctx, Bundle save) {
    }

    public void onRestart(Activity ctx) {

    }

    public void onStop(Activity ctx) {

    }

    public void onPause(Activity ctx) {


    }

    public void onResume(Activity ctx) {

    }

    public void onNewIntent(Activity ctx, Intent intent) {

    }

    public void onSaveInstanceState(Activity ctx, Bundle outState) {

    }

    public void onConfigurationChanged(Activity ctx, Configuration newConfig) {

    }

    public void onBackPressed(Activity ctx) {

    }

    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {

    }

    public void onWindowFocusChanged(Activity ctx, boolean hasFocus) {

    }
    /**
     * The session is reused across calls and initialised with mARCallback, so from here on
     * tracking and anchor events flow to native code.
     */
    public void onStartARsession(Context context, String resPath){
        if(arSession == null){
            arSession = new InsightARSession();
        }
        arSession.iarInit(context,resPath,mARCallback,false);
    }

    public void onRegisterAppKey(String appKey,String secret){
        if(arSession == null){
            arSession = new InsightARSession();
        }
        arSession.iarRegister(appKey,secret);
    }

    public boolean iarSupport(Context context){
        //判断设备是否支持该AR SDK
        if(arSession == null){
            arSession = new InsightARSession();
        }
        // The support check itself is static, and any nonzero result counts as supported.
        int isSupport = InsightARSession.iarSupport(context);
        return isSupport != 0;
    }

    public void iarStop(){
        if(arSession != null) {
            arSession.iarStop();
        }
    }

    public void iarReset(String resPath){
        // Expects a session already created by onStartARsession, onRegisterAppKey or iarSupport.
        arSession.iarReload(resPath);
    }

    public int[] iarGetLastHitTest(float x,float y){
        InsightARAnchorData insightARAnchorData = arSession.iarGetLastHitTest(x,y);
        int index = 0;
        // Packs the hit-test anchor into 159 ints: 128 identifier characters; type, alignment and
        // isValid; 16 transform values; 4 center values; 4 zeros; and 4 extent values.
        int[] anchorData = new int[159];
        int len = insightARAnchorData.identifier == null ? 0 : insightARAnchorData.identifier.length();
        // Each UTF-16 char is stored as its code value; identifiers longer than 128 are cut, and
        // shorter ones are zero-padded.
        for (int i = 0; i < 128; i++) {
            anchorData[i] = i < len ? insightARAnchorData.identifier.charAt(i) : 0;
        }
        index = 128;
        anchorData[index++] = insightARAnchorData.type;
        anchorData[index++] = insightARAnchorData.alignment;
        anchorData[index++] = insightARAnchorData.isValid;
        for (int i = 0; i < 16; i++) {
            // Each float is scaled by 1000 and cast, truncating toward zero, so 0.4567 becomes 456
            // and -1.2345 becomes -1234. The arrays need at least 16 transform entries and 4
            // center and extent entries.
            anchorData[index++] = (int) (insightARAnchorData.transform[i] * 1000);
        }
        for (int i = 0; i < 4; i++) {
            anchorData[index++] = (int) (insightARAnchorData.center[i] * 1000);
        }
        for (int i = 0; i < 4; i++) {
            // These four slots are always zero; the anchor's rotation is not packed.
            anchorData[index++] = 0;
        }
        for (int i = 0; i < 4; i++) {
            anchorData[index++] = (int) (insightARAnchorData.extent[i] * 1000);
        }
        return anchorData;
    }

    public ByteBuffer getVideoTextureHandles(){
        // Returns the RGBA buffer reference held by the texture handles object; no copy is made
        // here.
        return arSession.iarGetVideoTextureHandles().rgbaData;
    }
}
