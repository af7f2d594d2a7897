// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the headless fragment that asks the
// system for permissions and hands the answers to the waiting subjects.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.ReplaySubject;

public class RxPermissionsFragment extends Fragment {

    static final int PERMISSIONS_REQUEST_CODE = 42;

    /**
     * Subjects of the permissions asked for and not answered yet, by permission name.
     */
    private final Map<String, ReplaySubject<Permission>> mSubjects = new HashMap<>();
    /**
     * The permissions being handed to the system right now (only during that call).
     */
    private String[] mRequesting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    ReplaySubject<Permission> getSubject(String permission) {
        return mSubjects.get(permission);
    }

    void putSubject(String permission, ReplaySubject<Permission> subject) {
        mSubjects.put(permission, subject);
    }

    void requestPermissionsFromSystem(String[] permissions) {
        mRequesting = permissions;
        try {
            requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        } finally {
            mRequesting = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        if (permissions.length == 0) {
            // Empty arrays mean the request was cancelled (the system refuses a second request
            // while one is open, answering at once): those permissions count as denied.
            permissions = mRequesting != null ? mRequesting : mSubjects.keySet().toArray(new String[0]);
            grantResults = new int[0];
        }
        for (int i = 0; i < permissions.length; i++) {
            ReplaySubject<Permission> subject = mSubjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && shouldShowRequestPermissionRationale(permissions[i]);
            subject.onNext(new Permission(permissions[i], granted, rationale));
            subject.onComplete();
        }
    }
}
