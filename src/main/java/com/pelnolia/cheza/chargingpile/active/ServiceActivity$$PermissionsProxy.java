/*
 * Routes Permissions4M outcomes for a ServiceActivity request to that activity's own handlers,
 * keyed by request code. Only code 1, the activity's CALL_PHONE constant, is mapped; other codes
 * are ignored. Grant, denial, custom rationale and the never-ask-again case, which arrives with an
 * Intent, each call the matching ServiceActivity method.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.AnnotationWrapper;

public class ServiceActivity$$PermissionsProxy implements AnnotationWrapper.PermissionsProxy<ServiceActivity> {

    @Override
    public void granted(ServiceActivity source, int requestCode) {
        switch (requestCode){
            case 1:
                source.granted();
                break;
        }
    }

    @Override
    public void denied(ServiceActivity source, int requestCode) {
        switch (requestCode){
            case 1:
                source.denied(requestCode);
                break;
        }
    }

    @Override
    public boolean customRationale(ServiceActivity source, int requestCode) {
        switch (requestCode){
            case 1:
                source.customRationale(requestCode);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void intent(ServiceActivity source, int requestCode, Intent intent) {
        switch (requestCode){
            case 1:
                source.nonRationale(requestCode, intent);
                break;
        }
    }

    @Override
    public void rationale(ServiceActivity source, int requestCode) {

    }

    @Override
    public void startSyncRequestPermissionsMethod(ServiceActivity source) {
        Permissions4M.requestPermission(source, "null", 0);
    }


}
