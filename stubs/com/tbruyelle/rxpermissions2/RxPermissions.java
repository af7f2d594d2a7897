// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): runtime permissions as an Observable,
// checked with ContextCompat and asked for through a headless fragment of the activity.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Emits one Permission per name: at once for those already granted, and when the user has
     * answered for the others. Nothing is asked before subscription.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.requestEach requires at least one input permission");
        }
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return request(permissions);
            }
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Observable<Permission> request(String[] permissions) {
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before runtime permissions nothing can be asked: what the install gave is final.
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }
            if (fragment == null) {
                fragment = getFragment();
            }
            ReplaySubject<Permission> subject = fragment.getSubject(permission);
            if (subject == null) {
                // Not already waiting for an answer: ask for it.
                unrequested.add(permission);
                subject = ReplaySubject.create();
                fragment.putSubject(permission, subject);
            }
            // A ReplaySubject keeps the answer even if it came before the subscription.
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            fragment.requestPermissionsFromSystem(unrequested.toArray(new String[unrequested.size()]));
        }
        return Observable.merge(list);
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
