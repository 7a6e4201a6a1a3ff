/*
 * Shows an account's details (nickname, avatar, email, masked phone) and lets the user sign out.
 * init reads the account and button flags from an Intent stored in the arguments and renders at
 * once from what QCL_CloudUtil already holds. It also starts a background thread that calls the
 * subclass's updateQidInfo and then messages updateQIDUIHandler, which renders again. Sign-out
 * opens one of two dialogs and ends the activity with a result carrying the account and a
 * keep-device flag.
 */
package com.lanmetro.base.ui.activity.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ThumbnailDecoderV2;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

public abstract class QBU_QidDetailFragment extends QBU_BaseFragment {
    /**
     * Set in init and read by updateDetailUI and the image listener; views are looked up from it
     * on each render.
     */
    private View mRootView = null;
    /**
     * Key for every QCL_CloudUtil lookup and returned in the sign-out result; it becomes null if
     * the incoming Intent lacks the extra.
     */
    public String mQidAccountInfo = "";
    /**
     * Chooses the three-button sign-out dialog (true) or the confirm-only dialog (false).
     */
    private boolean mIsShowBtnDelete = true;

    /**
     * Extra keys shared with the starting activity: the first two go into the sign-out result, and
     * the SHOW_BTN ones are read from the incoming Intent.
     */
    public final static String ACCOUNT_INFO = "ACCOUNT_INFO";
    public final static String KEEP_LOGOUT_DEVICE = "KEEP_LOGOUT_DEVICE";
    public final static String SHOW_BTN_DELETE = "SHOW_BTN_DELETE";
    public final static String SHOW_BTN_MODIFY = "SHOW_BTN_MODIFY";
    protected boolean mIsShowBtnModify = false;

    private String mNickName = "";
    private ArrayList<String> phoneList = new ArrayList<>();
    private ArrayList<String> emailList = new ArrayList<>();

    /**
     * Image loader callbacks that move to the UI thread while the activity is alive. Only
     * completion changes the view, hiding the initial-letter placeholder once a real image has
     * loaded. Errors are caught so that a callback arriving during teardown does not crash.
     */
    private ImageLoadingListener loadImageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            try {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DebugLog.log("0720 onLoadingStarted");

                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, final FailReason failReason) {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.log("0720 onLoadingFailed");

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.log("0720 onLoadingComplete");
                            TextView shortView = (TextView) mRootView.findViewById(R.id.short_nickname);

                            if (shortView != null) {

                                shortView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the fragment.
     * Any message, whatever its what value, triggers a full re-render.
     */
    public Handler updateQIDUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateDetailUI();
        }
    };

    @Override
    protected int getIdFragmentContentLayout(){
        return R.layout.qbu_layout_qiddetail_fragment;
    }

    @Override
    protected boolean init(ViewGroup mRootView) {
        this.mRootView = mRootView;

        Intent oldintent = null;
        // Arguments are optional; without them or without the Intent, the field defaults stay and
        // the account info stays empty.
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            oldintent = null;
        } else {
            oldintent = bundle.getParcelable("Intent");

        }
        if (oldintent != null) {
            // The SHOW_BTN flags are read only when present; otherwise the defaults stay, with
            // delete shown and modify hidden.
            mQidAccountInfo = oldintent.getStringExtra(ACCOUNT_INFO);

            //get button display status
            if (oldintent.hasExtra(SHOW_BTN_DELETE)) {
                mIsShowBtnDelete = oldintent.getBooleanExtra(SHOW_BTN_DELETE, true);
            }
            if (oldintent.hasExtra(SHOW_BTN_MODIFY)) {
                mIsShowBtnModify= oldintent.getBooleanExtra(SHOW_BTN_MODIFY, false);
            }
        }

        DebugLog.log("0711 mQidAccountInfo:" + mQidAccountInfo);
        // Renders once now from stored data so the screen is filled before the background refresh
        // ends; the handler renders again afterwards.
        getQidIconThread();
        updateDetailUI();
        return true;
    }

    /**
     * Initialises the shared ImageLoader singleton only on first use: two low-priority threads,
     * newest request first, MD5-named disk cache files, and the library's thumbnail decoder with
     * the application context. Later calls return the same instance and ignore the context passed
     * in.
     */
    public static ImageLoader getImageLoaderInstance(Context conetxt){
        ImageLoader m_ImageLoader = ImageLoader.getInstance();

        if(!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(conetxt)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDecoder(new QBU_ThumbnailDecoderV2(false, conetxt.getApplicationContext()))
                    .threadPoolSize(2)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        return m_ImageLoader;
    }

    /**
     * Skipped when the account info is null. Inside the thread, a finishing activity or no network
     * ends run before any message is sent, so no re-render happens. An exception from
     * updateQidInfo is logged, and the message is still sent.
     */
    private void getQidIconThread() {
        if (mQidAccountInfo != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (getActivity().isFinishing()) {
                            return;
                        }

                        if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false)
                            return;

                        updateQidInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DebugLog.log("0730 update sendEmptyMessage~~~~~~~~~");
                    updateQIDUIHandler.sendEmptyMessage(0);

                }
            });
            thread.start();
        }
    }

    /**
     * Reads nickname, email and phone from QCL_CloudUtil for the current account and fills the
     * views found in mRootView. Any exception stops the render where it happened, so views filled
     * before that point keep their new values.
     */
    private void updateDetailUI() {
        try {
            mNickName = QCL_CloudUtil.getNickInfo(getActivity(), mQidAccountInfo);

            TextView nickName = (TextView) mRootView.findViewById(R.id.qbu_IDTV_Nickname);
            if (nickName != null && mNickName != null) {
                nickName.setText(mNickName);
            }

            TextView shortNick = (TextView) mRootView.findViewById(R.id.short_nickname);

            //check destFile exist or not
            ImageView accout_img = (ImageView) mRootView.findViewById(R.id.accout_img);
            ImageView accout_img_transparent = (ImageView) mRootView.findViewById(R.id.accout_img_transparent);
            if (accout_img != null) {
                File destFile = QCL_CloudUtil.getQIDIconPath(getActivity(), mQidAccountInfo);
                DebugLog.log("0723 destFile.getAbsolutePath(): " + "file://" + (destFile != null ? destFile.getAbsolutePath() : null));

                // A cached icon file wins: it is decoded and shown, the letter placeholder is
                // hidden and the transparent overlay is shown. Without the file the overlay is
                // hidden and the letter stays.
                if (destFile != null && destFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
                    accout_img.setImageBitmap(bitmap);

                    if (shortNick != null) {
                        shortNick.setVisibility(View.GONE);
                    }
                    if (accout_img_transparent != null) {
                        accout_img_transparent.setVisibility(View.VISIBLE);
                    }
                } else {
                    DebugLog.log("0723 destFile is not exist");
                    if (accout_img_transparent != null) {
                        accout_img_transparent.setVisibility(View.GONE);
                    }

                }
            }

            //if image can't retrieve, still need to show short nick
            if (shortNick != null && mNickName != null && !mNickName.isEmpty()) {

                // The placeholder is the nickname's first character, e.g. "Alice" gives "A"; the
                // text is set even when the icon has already hidden the view.
                StringBuffer nickBuf = new StringBuffer(mNickName);
                String shortNickStr = String.valueOf(nickBuf.charAt(0));

                shortNick.setText(shortNickStr);

            }

            LinearLayout detail_email = null;
            LinearLayout detail_phone = null;


            boolean bHasEmail = false;
            String strEmail = QCL_CloudUtil.getEmailInfo(getActivity(), mQidAccountInfo);
            // A null or empty email hides the whole email row; otherwise the address is shown and
            // appended to emailList on each render.
            if (strEmail != null && !strEmail.isEmpty()) {
                bHasEmail = true;


                if (emailList == null) {
                    emailList = new ArrayList<String>();
                }
                emailList.add(strEmail);

                TextView email = (TextView) mRootView.findViewById(R.id.email);
                if (email != null && strEmail != null) {
                    email.setText(strEmail);
                }
            }
            if (bHasEmail == false) {
                detail_email = (LinearLayout) mRootView.findViewById(R.id.detail_email);
                if (detail_email != null) {
                    detail_email.setVisibility(View.GONE);
                }
            }

            boolean bHasPhone = false;
            String strPhone = QCL_CloudUtil.getPhoneInfo(getActivity(), mQidAccountInfo);
            if (strPhone != null && !strPhone.isEmpty()) {
                bHasPhone = true;

                if (phoneList == null) {
                    phoneList = new ArrayList<String>();
                }

                // mask the middle digits, keeping the first two and last two characters
                String strPhoneExchange = "";
                // Only numbers longer than four characters are masked: "0912345678" keeps indices
                // 0, 1, 8 and 9 and becomes "09******78", and "12345" becomes "12*45". Four or
                // fewer characters are shown as they are.
                if (strPhone.length() > 4) {
                    for (int i = 0; i < strPhone.length(); i++) {
                        if (i == 0 || i == 1 || i == (strPhone.length() - 2)) {
                            strPhoneExchange += strPhone.substring(i, i + 1);
                        } else if (i == (strPhone.length() - 1)) {
                            strPhoneExchange += strPhone.substring(i);

                        } else {
                            strPhoneExchange += "*";
                        }
                    }
                    if (!strPhoneExchange.isEmpty()) {
                        strPhone = strPhoneExchange;
                    }
                }

                // phoneList keeps, and the view shows, the masked form rather than the raw number.
                phoneList.add(strPhone);
                TextView phone = (TextView) mRootView.findViewById(R.id.phone);
                if (phone != null && strPhone != null) {
                    phone.setText(strPhone);
                }

            }
            // As with email, a missing phone hides its whole row.
            if (bHasPhone == false) {
                detail_phone = (LinearLayout) mRootView.findViewById(R.id.detail_phone);
                if (detail_phone != null) {
                    detail_phone.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configuration changes, menu preparation and teardown need no work in this fragment.
     */
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {


    }

    /**
     * Returning true opts into an options menu, which doCreateOptionsMenu fills with the logout
     * action.
     */
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu m, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.qbu_qiddetail_option_actions, m);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        // Only the logout action is handled here, and mIsShowBtnDelete decides which dialog opens.
        // Other items go to the fragment's onOptionsItemSelected.
        if (item.getItemId() == R.id.action_logout) {
            if (mIsShowBtnDelete) {
                createQidSignoutDialog(mQidAccountInfo);
            } else {
                createQidSignoutDialogWithoutDelete(mQidAccountInfo);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getActionBarTitleString() {
        return this.getString(R.string.qnap_id);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void deinit() {

    }

    /**
     * Subclass hook run on the background thread started in init, just before the re-render
     * message is sent. Because it runs off the main thread it must not touch views, and its
     * boolean result is not checked.
     */
    protected abstract boolean updateQidInfo();

    /**
     * Confirm-only sign-out: a message dialog from QBU_DialogMgr names the nickname, or the
     * account info if there is none. Its positive button signs out with the keep flag true.
     */
    private void createQidSignoutDialogWithoutDelete(String strNickName) {

        // show the nickname if there is one, otherwise the account info
        String nickInfo = QCL_CloudUtil.getNickInfo(getActivity(), strNickName);
        if (nickInfo != null && !nickInfo.isEmpty()) {
            strNickName = nickInfo;
        }

        View rootView = View.inflate(getActivity(), R.layout.qbu_qid_logout_dialog, null);
        final AlertDialog SignoutDialogTemp = new AlertDialog.Builder(getActivity()).setView(rootView).create();

        final String tmpNickName = strNickName;
        try {
            QBU_DialogMgr DlgMgr = QBU_DialogMgr.getInstance();
            // Errors while building or showing the dialog are logged, and no dialog appears.
            DlgMgr.createDialog(getContext(), QBU_DialogDef.MessageDialog)
                    .setMessage(getString(R.string.confirm_to_logout, tmpNickName))
                    .setCancelable(true)
                    .setPositiveBtnStringResId(R.string.qbu_logout)
                    .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeQidSignoutDialog(SignoutDialogTemp);
                            signoutQidAccount(mQidAccountInfo, true);

                        }
                    })
                    .setNegativeBtnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeQidSignoutDialog(SignoutDialogTemp);
                        }
                    }).setShowPositiveBtn(true)
                    .setShowNegativeBtn(true)
                    .show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void createQidSignoutDialog(String strNickName) {

        // show the nickname if there is one, otherwise the account info
        String nickInfo = QCL_CloudUtil.getNickInfo(getActivity(), strNickName);
        if (nickInfo != null && !nickInfo.isEmpty()) {
            strNickName = nickInfo;
        }

        // Built from a custom layout whose three buttons each dismiss the dialog before acting.
        View rootView = View.inflate(getActivity(), R.layout.qbu_qid_logout_dialog, null);
        TextView qid_title_textView = (TextView) rootView.findViewById(R.id.textView_Qid_Account);

        qid_title_textView.setText(String.format((getResources().getString(R.string.qid_signout_title)), strNickName));

        final AlertDialog SignoutDialogTemp = new AlertDialog.Builder(getActivity()).setView(rootView).create();

        SignoutDialogTemp.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back is handled on key release only, so the dialog closes once per press, and
                // returning true keeps the press from going further.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {

                    closeQidSignoutDialog(SignoutDialogTemp);
                    return true;
                }

                return false;
            }

        });


        // Delete device signs out with the keep flag false, keep device signs out with it true,
        // and cancel only dismisses.
        Button mButton_DeleteDevice = (Button) rootView.findViewById(R.id.button_DeleteDevice);
        mButton_DeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQidSignoutDialog(SignoutDialogTemp);
                signoutQidAccount(mQidAccountInfo, false);
            }
        });
        Button mButton_KeepDevice = (Button) rootView.findViewById(R.id.button_KeepDevice);
        mButton_KeepDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQidSignoutDialog(SignoutDialogTemp);
                signoutQidAccount(mQidAccountInfo, true);
            }
        });
        Button mButton_Cancel = (Button) rootView.findViewById(R.id.button_Cancel);
        mButton_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQidSignoutDialog(SignoutDialogTemp);

            }
        });
        SignoutDialogTemp.show();
    }

    /**
     * Hands the choice back to the starting activity: RESULT_OK with the account info and keep
     * flag as extras, then the activity finishes.
     */
    private void signoutQidAccount(String account_info, boolean keepLogoutDevice) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(ACCOUNT_INFO, account_info);
        resultIntent.putExtra(KEEP_LOGOUT_DEVICE, keepLogoutDevice);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * Null and already-dismissed dialogs are ignored, so each button and the back key can call it
     * without checks.
     */
    private void closeQidSignoutDialog(AlertDialog SignoutDialog) {
        if (SignoutDialog != null) {
            if (SignoutDialog.isShowing()) {
                SignoutDialog.dismiss();
            }
        }
    }

    /**
     * A back press marks the result as cancelled, so the starting activity gets no account in a
     * result; returning false does not claim the press as handled.
     */
    @Override
    public boolean processBackPressed() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        return false;
    }

}
