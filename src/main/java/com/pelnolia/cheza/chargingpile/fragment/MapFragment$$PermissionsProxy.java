/*
 * Relays Permissions4M permission outcomes to MapFragment by request code. Grants go to
 * locationGranted and denials go to denied, each only for codes 1 and 3. The custom rationale goes
 * to customRationale for the same two codes, and the settings intent goes to nonRationale for code
 * 1 only.
 */
package com.pelnolia.cheza.chargingpile.fragment;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class MapFragment$$PermissionsProxy implements AnnotationWrapper.PermissionsProxy<MapFragment> {
    @Override
    public void startSyncRequestPermissionsMethod(MapFragment targetObj) {
        Permissions4M.requestPermission(targetObj, "null", 0);
    }
    
    
    @Override
    public void granted(MapFragment targetObj, int requestCode) {
        switch (requestCode) {
            case 1:
                targetObj.locationGranted(1);
                break;
            case 3:
                targetObj.locationGranted(3);
                break;
        }
    }
    
    @Override
    public void denied(MapFragment targetObj, int requestCode) {
        switch (requestCode) {
            case 1:
                targetObj.denied(1);
                break;
            case 3:
                targetObj.denied(3);
                break;
        }
    }
    
    @Override
    public void rationale(MapFragment targetObj, int requestCode) {
    }
    
    /**
     * Returning true tells the caller that the fragment's own dialog handles the rationale for
     * codes 1 and 3; any other code returns false without calling the fragment.
     */
    @Override
    public boolean customRationale(MapFragment targetObj, int requestCode) {
        boolean result = true;
        switch (requestCode) {
            case 1:
            case 3:
                targetObj.customRationale(requestCode);
                break;
            default:
                result = false;
                break;
        }
        
        return result;
    }
    
    /**
     * Only code 1 reaches nonRationale together with the intent; every other code, 3 included,
     * gets no call here.
     */
    @Override
    public void intent(MapFragment targetObj, int requestCode, Intent intent) {
        switch (requestCode) {
            case 1:
                targetObj.nonRationale(1, intent);
                break;
        }
    }
    
}
