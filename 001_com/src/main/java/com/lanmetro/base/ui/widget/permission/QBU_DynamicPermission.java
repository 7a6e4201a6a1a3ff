/*
 * Requests Android runtime permissions through the EasyPermissions library on behalf of an
 * Activity, a platform Fragment or an androidx Fragment. It uses integer type codes from 120 to
 * 200, each mapped to one or two manifest permissions. Every checkPermission overload ends in the
 * five-argument version, which builds the rationale text, drops types already granted, then either
 * reports success at once or asks the library to request the rest. The outcome comes back through
 * the library's onPermissionsGranted and onPermissionsDenied callbacks, which read the list, count
 * and optional types saved by the last checkPermission call, so a check must come first. A denial
 * that includes a permanently denied permission also shows a dialog leading to the app's settings.
 */
package com.lanmetro.base.ui.widget.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.annotation.NonNull;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This class is using for request dynamic permission for all android version.
 */

public class QBU_DynamicPermission implements EasyPermissions.PermissionCallbacks{
    /**
     * One request code is used for every request, and neither callback looks at the code it
     * receives.
     */
    private static final int REQ_CODE_PERMISSION = 100;
    /**
     * Holds the caller as passed to a constructor, and getAvailableContext derives the Context
     * from it. Each constructor sets only one of the three typed fields below. The request and
     * dialog code picks the Activity first, then the platform Fragment, then the androidx
     * Fragment.
     */
    private Object mActivityOrFragment = null;
    private Activity mActivity = null;
    private Fragment mFragment = null;
    private androidx.fragment.app.Fragment mFragmentV4 = null;
    private QBU_DynamicPermissionCallback mCallback = null;
    /**
     * This is the caller's own list from the last checkPermission call, not a copy. Granted types
     * are removed from it both before the request and when a denial arrives.
     */
    private ArrayList<Integer> mPermissionTypes = null;
    private ArrayList<Integer> mOptionalPermissionTypes = null;
    /**
     * Number of manifest permissions asked for in the last request, with type 141 counting as two;
     * onPermissionsGranted compares it with the size of the granted list.
     */
    private int mAskPermissionCount = 0;
    /**
     * Title and message for the settings dialog. Defaults come from the constructor, and a
     * non-empty custom value passed to checkPermission replaces them for that call and every later
     * one.
     */
    private String mRedirectTitle = "";
    private String mRedirectMsg = "";
    /**
     * Rationale text handed to the library with the request; it is rebuilt on every
     * checkPermission call that has a Context.
     */
    private String mUserRejectMsg = "";

    /**
     * No caller is stored by this constructor, so getAvailableContext returns null and
     * checkPermission neither requests nor reports anything.
     */
    public QBU_DynamicPermission() {

    }

    /**
     *  This Constructor using for the caller who is a fragment
     */
    public QBU_DynamicPermission(androidx.fragment.app.Fragment fragment, QBU_DynamicPermissionCallback listener){
        mActivityOrFragment = fragment;
        mFragmentV4 = fragment;
        mCallback = listener;
        // A Fragment not yet attached to an Activity gives no Context here, which leaves the
        // default dialog title and message as empty strings.
        Context context = getAvailableContext();
        if (context != null) {
            mRedirectTitle = context.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            mRedirectMsg = String.format(context.getString(R.string.qbu_permission_denied_direct_to_setting_msg),
                    context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    /**
     *  This Constructor using for the caller who is a fragment
     */
    public QBU_DynamicPermission(Fragment fragment, QBU_DynamicPermissionCallback listener){
        mActivityOrFragment = fragment;
        mFragment = fragment;
        mCallback = listener;
        Context context = getAvailableContext();
        if (context != null) {
            mRedirectTitle = context.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            mRedirectMsg = String.format(context.getString(R.string.qbu_permission_denied_direct_to_setting_msg),
                    context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    /**
     *  This Constructor using for the caller who is an activity
     */
    public QBU_DynamicPermission(Activity activity, QBU_DynamicPermissionCallback listener) {
        mActivityOrFragment = activity;
        mActivity = activity;
        mCallback = listener;
        Context context = getAvailableContext();
        if (context != null) {
            mRedirectTitle = mActivity.getString(R.string.qbu_permission_denied_direct_to_setting_title);
            mRedirectMsg = String.format(mActivity.getString(R.string.qbu_permission_denied_direct_to_setting_msg),
                    context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        }
    }

    /**
     *  Intentionally empty
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Fires the caller's success callback only when the granted list is as long as the number of
     * permissions asked for. For example, types 130 and 141 ask for three permissions; if only
     * camera and read-contacts are granted, perms.size() is 2, nothing is reported here, and the
     * outcome is left to onPermissionsDenied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        DebugLog.log("onPermissionsGranted: requestCode: " + requestCode + ":" + perms.size());
        if(mAskPermissionCount == perms.size()){
            if(mCallback != null){
                mCallback.onPermissionsGranted();
            }
        }
    }

    /**
     * Before reporting, types granted in the meantime are removed from mPermissionTypes, so the
     * caller receives only the types still missing. mPermissionTypes must already have been set by
     * checkPermission, because it is read without a null check whenever a callback exists.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        DebugLog.log("onPermissionsDenied: requestCode: " + requestCode + ":" + perms.size());
        if(mCallback != null){
            if(mPermissionTypes.size() > 0){
                ArrayList<Integer> removeArray = new ArrayList<>();
                for(int i = 0; i < mPermissionTypes.size(); i++){
                    if(hasPermission(mPermissionTypes.get(i))){
                        removeArray.add(mPermissionTypes.get(i));
                    }
                }
                mPermissionTypes.removeAll(removeArray);
            }
            // If every still-missing type is in the optional list, the denial is reported as
            // success instead. For example, required 130 and 150 with optional 150: camera granted
            // and location denied leave only 150, count 1 equals size 1, and onPermissionsGranted
            // runs. An empty remaining list also passes whenever a non-empty optional list exists,
            // since 0 equals 0.
            if(mOptionalPermissionTypes != null && mOptionalPermissionTypes.size() > 0) {
                int count = 0;
                for (int optional : mOptionalPermissionTypes) {
                    for (int required : mPermissionTypes) {
                        if (optional == required) {
                            count++;
                            break;
                        }
                    }
                }
                if (count == mPermissionTypes.size()) {
                    mCallback.onPermissionsGranted();
                    // Returning here also skips the settings dialog below.
                    return;
                }
            }
            // The list passed on is the same object the caller handed to checkPermission, already
            // pruned of granted types.
            mCallback.onPermissionsDenied(mPermissionTypes);
        }

        // The settings dialog is offered only when at least one denied permission was denied
        // permanently, since the system no longer shows its own prompt for such a permission. This
        // part runs even when no callback is set.
        if(mActivity != null){
            if (EasyPermissions.somePermissionPermanentlyDenied(mActivity, perms)) {
                final AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(mActivity);
                builder.setTitle(mRedirectTitle);
                builder.setRationale(mRedirectMsg);
                builder.setThemeResId(R.style.Theme_AppCompat_Light_Dialog);
                builder.build().show();
            }
        }else if(mFragment != null){
            // The permission library takes a platform fragment's requests through its activity.
            if (EasyPermissions.somePermissionPermanentlyDenied(mFragment.getActivity(), perms)) {
                final AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(mFragment.getActivity());
                builder.setTitle(mRedirectTitle);
                builder.setRationale(mRedirectMsg);
                builder.setThemeResId(R.style.Theme_AppCompat_Light_Dialog);
                builder.build().show();
            }
        }else if(mFragmentV4 != null){
            if (EasyPermissions.somePermissionPermanentlyDenied(mFragmentV4, perms)) {
                final AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(mFragmentV4);
                builder.setTitle(mRedirectTitle);
                builder.setRationale(mRedirectMsg);
                builder.setThemeResId(R.style.Theme_AppCompat_Light_Dialog);
                builder.build().show();
            }
        }
    }

    /**
     * Shorthand for a single type with the default rationale and dialog text.
     */
    public void checkPermission(final int permissionType) {
        checkPermission(permissionType, null, null, null);
    }

    public void checkPermission(final int permissionType, String customRationale, String redirectTitle, String redirectMsg) {
        // The one-element list has to be a mutable ArrayList because the main overload removes
        // granted types from it, and an immutable list would throw there.
        ArrayList<Integer> permissionTypes = new ArrayList<Integer>() {{
            add(permissionType);
        }};
        checkPermission(permissionTypes, null, customRationale, redirectTitle, redirectMsg);
    }

    public void checkPermission(final ArrayList<Integer> permissionTypes) {
        checkPermission(permissionTypes, null, (String)null, null, null);
    }

    public void checkPermission(final ArrayList<Integer> permissionTypes, ArrayList<Integer> optionalPermissionTypes) {
        checkPermission(permissionTypes, optionalPermissionTypes, null, null, null);
    }

    public void checkPermission(final ArrayList<Integer> permissionTypes, String customRationale, String redirectTitle, String redirectMsg) {
        checkPermission(permissionTypes, null, customRationale, redirectTitle, redirectMsg);
    }

    /**
     * Requests the runtime permissions for the given permission type codes (120 - 200).
     * Types that are already granted are removed from the list.
     * @param permissionTypes
     * @param optionalPermissionTypes
     */
    public void checkPermission(final ArrayList<Integer> permissionTypes, ArrayList<Integer> optionalPermissionTypes,
                                String customRationale, String redirectTitle, String redirectMsg) {
        // Saved before any early exit, so the callbacks see this call's list even when nothing is
        // requested.
        mPermissionTypes = permissionTypes;
        List<String> readPermissions = new ArrayList<>();
        // The rationale is built from the full list before granted types are pruned, so it can
        // describe permissions that are already held.
        addUserRejectDescription(permissionTypes, customRationale);
        setCustomDialogTitleMsg(redirectTitle, redirectMsg);

        // Reset on every call and only increased while the request is built below, so it counts
        // permissions for types not yet granted.
        mAskPermissionCount = 0;
        Context context = getAvailableContext();
        // With no Context or an empty list, nothing is requested and no callback fires.
        if(context != null && permissionTypes.size() > 0){
            // hasMultiPermission also strips granted types from the list, so the loop below sees
            // only the missing ones. When all are granted, the success callback runs at once,
            // before this method returns.
            if (hasMultiPermission(permissionTypes)) {
                if(mCallback != null){
                    mCallback.onPermissionsGranted();
                }
            } else {
                for (int permissionType : permissionTypes) {
                    // In-range codes without a case, such as 125, add nothing to the request and
                    // leave the count unchanged.
                    if (permissionType >= 120 && permissionType <= 200) {
                        switch (permissionType) {
                            // Calendar
                            case 120:
                                readPermissions.add(Manifest.permission.READ_CALENDAR);
                                mAskPermissionCount++;
                                break;

                            // Camera
                            case 130:
                                readPermissions.add(Manifest.permission.CAMERA);
                                mAskPermissionCount++;
                                break;

                            // Contacts
                            case 140:
                                readPermissions.add(Manifest.permission.READ_CONTACTS);
                                mAskPermissionCount++;
                                break;

                            // Type 141 asks for read and write contacts together, so it counts as
                            // two.
                            case 141:
                                readPermissions.add(Manifest.permission.READ_CONTACTS);
                                readPermissions.add(Manifest.permission.WRITE_CONTACTS);
                                mAskPermissionCount+=2;
                                break;

                            // Location
                            case 150:
                                readPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                mAskPermissionCount++;
                                break;

                            // Microphone
                            case 160:
                                readPermissions.add(Manifest.permission.RECORD_AUDIO);
                                mAskPermissionCount++;
                                break;

                            // Phone
                            case 170:
                                readPermissions.add(Manifest.permission.READ_PHONE_STATE);
                                mAskPermissionCount++;
                                break;

                            // Body sensor
                            case 180:
                                readPermissions.add(Manifest.permission.BODY_SENSORS);
                                mAskPermissionCount++;
                                break;

                            // SMS
                            case 190:
                                readPermissions.add(Manifest.permission.READ_SMS);
                                mAskPermissionCount++;
                                break;

                            // Storage
                            case 200:
                                readPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                mAskPermissionCount++;
                                break;
                        }
                    }
                }

                // If only unmapped codes remain, this array is empty and is still passed to the
                // library.
                String[] readPermissionArray = readPermissions.toArray(new String[0]);
                if(mActivity != null){
                    EasyPermissions.requestPermissions(mActivity, mUserRejectMsg, REQ_CODE_PERMISSION, readPermissionArray);
                }else if(mFragment != null){
                    EasyPermissions.requestPermissions(mFragment.getActivity(), mUserRejectMsg, REQ_CODE_PERMISSION, readPermissionArray);
                }else if(mFragmentV4 != null){
                    EasyPermissions.requestPermissions(mFragmentV4, mUserRejectMsg, REQ_CODE_PERMISSION, readPermissionArray);
                }
            }
        }

        // Stored only after the request is issued; onPermissionsDenied is its only reader.
        mOptionalPermissionTypes = optionalPermissionTypes;
    }

    private boolean hasPermission(int permission){
        return hasPermission(getAvailableContext(), permission);
    }

    /**
     * Returns true only when the code maps to permissions the context holds. Type 141 needs both
     * contacts permissions, and unmapped or out-of-range codes give false.
     */
    public boolean hasPermission(Context context, int permission){

        if (permission >= 120 && permission <= 200) {
            switch (permission) {
                // Calendar
                case 120:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CALENDAR))
                        return true;
                    break;

                // Camera
                case 130:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA))
                        return true;
                    break;

                // Contacts
                case 140:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS))
                        return true;
                    break;

                case 141:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS))
                        if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_CONTACTS))
                            return true;
                    break;

                // Location
                case 150:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION))
                        return true;
                    break;

                // Microphone
                case 160:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO))
                        return true;
                    break;

                // Phone
                case 170:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))
                        return true;
                    break;

                // Body sensor
                case 180:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.BODY_SENSORS))
                        return true;
                    break;

                // SMS
                case 190:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_SMS))
                        return true;
                    break;

                // Storage
                case 200:
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        return true;
                    break;
            }
        }
        return false;
    }

    /**
     * Returns true only if every type is in range and granted, and removes each granted type from
     * the caller's list as it goes. With [130, 200] and only storage granted, 200 is removed,
     * [130] is left and the result is false. An out-of-range code makes the result false but is
     * never removed.
     */
    private boolean hasMultiPermission(ArrayList<Integer> permissionTypes){
        boolean hasPermission = true;
        ArrayList<Integer> removeArray = new ArrayList<>();
        for(int permissionType : permissionTypes){
            if((permissionType >= 120 && permissionType <= 200) && hasPermission(permissionType)){
                removeArray.add(permissionType);
            }else{
                hasPermission = false;
            }
        }
        if(removeArray.size() > 0){
            permissionTypes.removeAll(removeArray);
        }
        return hasPermission;
    }

    /**
     * Null or empty arguments keep the current values, which may be the defaults or custom text
     * from an earlier call.
     */
    private void setCustomDialogTitleMsg(String redirectTitle, String redirectMsg){
        if(redirectTitle != null && !redirectTitle.isEmpty()){
            mRedirectTitle = redirectTitle;
        }
        if(redirectMsg != null && !redirectMsg.isEmpty()){
            mRedirectMsg = redirectMsg;
        }
    }

    /**
     * Starts from the base rationale formatted with the app label. It then appends either the
     * custom rationale after a blank line or one description line per type.
     */
    private void addUserRejectDescription(ArrayList<Integer> permissionTypes, String customRationale){
        Context context = getAvailableContext();
        if (context == null) {
            return;
        }
        mUserRejectMsg = String.format(context.getString(R.string.qbu_permission_rationale),
                context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
        if(customRationale != null && !customRationale.isEmpty()){
            addUserRejectDescription(-1, customRationale, false);
        }else{
            for(int i = 0; i < permissionTypes.size(); i++) {
                // The extra newline is tied to index 0, so it is added even when the first type
                // has no description line.
                if (i == 0) {
                    addUserRejectDescription(permissionTypes.get(i), null, true);
                } else {
                    addUserRejectDescription(permissionTypes.get(i), null, false);
                }
            }
        }
    }

    /**
     * Types 120, 180 and 190 have no description and add nothing beyond the first-type newline.
     * Types 140 and 141 share the contacts text, and the phone text is formatted with the app
     * label. Context is non-null here, because the only caller returns early without one.
     */
    private void addUserRejectDescription(int type, String message, boolean isFirst) {
        if (message != null && !message.isEmpty()) {
            mUserRejectMsg = mUserRejectMsg + "\n\n" + message;
        } else {
            Context context = getAvailableContext();
            if (type >= 120 && type <= 200) {
                if (isFirst) {
                    mUserRejectMsg = mUserRejectMsg + "\n";
                }
                switch (type) {
                    case 130:
                        mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_camera);
                        break;
                    case 150:
                        mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_location);
                        break;
                    case 200:
                        mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_storage);
                        break;
                    case 140:
                    case 141:
                        mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_contacts);
                        break;
                    case 170:
                        mUserRejectMsg = mUserRejectMsg + "\n" + String.format(context.getString(R.string.qbu_permission_descr_phone),
                                context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
                        break;
                    case 160:
                        mUserRejectMsg = mUserRejectMsg + "\n" + context.getString(R.string.qbu_permission_descr_microphone);
                        break;
                }
            }
        }
    }

    /**
     * This method extracts a Context object out of the given caller to this instance
     * @return An instance of Context that can be used for other purposes
     */
    private Context getAvailableContext() {
        Context result = null;
        // A Fragment's Context is its Activity, which is null while the Fragment is detached; any
        // other stored object, including null, also gives null.
        if (mActivityOrFragment instanceof Activity) result = (Activity)mActivityOrFragment;
        else if (mActivityOrFragment instanceof androidx.fragment.app.Fragment) result = ((androidx.fragment.app.Fragment) mActivityOrFragment).getActivity();
        else if (mActivityOrFragment instanceof Fragment) result = ((Fragment)mActivityOrFragment).getActivity();
        return result;
    }
}
