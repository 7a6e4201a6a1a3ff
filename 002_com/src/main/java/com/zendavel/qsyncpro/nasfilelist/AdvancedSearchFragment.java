/*
 * Builds an advanced file search form whose choices are kept as list indexes and later converted
 * into the values written to CommonResource, before a result list fragment is opened. Most rows
 * pair a label TextView with a single-choice dialog. Picking an item updates the matching mLast*
 * index and, through updateSelectUI, shows or hides and empties that row's extra input. The
 * location row starts from the current folder and can be replaced by a folder picked in another
 * activity and returned through onActivityResult. Date fields are filled by a date picker posted
 * through a Handler, and the search button checks a date range before publishing all settings.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * The host activity must implement IServer, for the cast in init, and must be a QBU_Toolbar, for
 * the cast made when a search starts.
 */
public class AdvancedSearchFragment extends QBU_BaseFragment {
    /**
     * Starts as the shared no-op sDummyCallbacks, so it always holds a usable Callbacks object
     * even when none has been assigned.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    protected View mRootView;

    private Activity mActivity = null;
    /**
     * Each mLast* field is the selected index into its string array resource, starting at 0. For
     * size type, modify date and owner, index 0 keeps the extra input row hidden; the file type
     * row is shown only at index 4.
     */
    private int mLastkeywordSelect = 0;
    private int mLastLocationType = 0;
    private int mLastSelectSizeType = 0;
    private int mLastSelectSizeUnit = 0;
    private int mLastSelectFileType = 0;
    private int mLastSelectModifyDate = 0;
    private int mLastSelectOwner = 0;

    /**
     * Sent as the "function" extra when locationSelectEvent launches UploadFolderSelectorActivity.
     */
    public static final int MODE_SELECT_ADVANCED_SEARCH_PATH = 10;
    private TextView mQsirchCheckText = null;
    private TextView mSelectKeywordText = null;
    private TextView mSelectLocationText = null;
    private TextView mSelectSizeTypeText = null;
    private TextView mSelectSizeUnitText = null;
    private TextView mSelectFileTypeText = null;
    private TextView mSelectModifyDateText = null;
    private TextView mSelectOwnerText = null;
    private TextView mModifyDateText = null;
    private TextView mModifyDate2Text = null;

    /**
     * Created once with the instance, so the default dates and the date picker's starting day are
     * the day this fragment was created, not the day a dialog opens.
     */
    private Calendar mCalendar = new GregorianCalendar();

    private TextView mOwnerTypeDividers = null;
    private TextView mModifyDateDividers = null;
    private TextView mFileTypeInpuDividers = null;
    private TextView mFileSizeDividers = null;

    private EditText mKeywordInput = null;
    private EditText mFileSizeInput = null;
    private EditText mFileTypeInput = null;
    private EditText mOwnerTypeInput = null;

    private LinearLayout mLinearLayoutSizeInput = null;
    private LinearLayout mLinearLayoutTypeInput = null;
    private LinearLayout mLinearLayoutModifyTimeInput = null;
    private LinearLayout mLinearLayoutOwnerInput = null;

    /**
     * Static, so it is shared by all instances; init sets it from the host activity, and both the
     * static getQsirchStatus and the folder selector launch read it.
     */
    static QCL_Server mCurrentServer;

    /**
     * Holds the day after the date shown in mModifyDate2Text, in yyyy/MM/dd form; resetDateInfo
     * and the second-date picker keep it in step, and the search button sends it as the range end.
     */
    private String calDate2 = "";

    /**
     * Holds the value read from "qsirch_enable". getQsirchStatus also returns "-1" when the
     * request fails, and updateQsirchUIHandler changes no views while this field holds that value.
     */
    private String mQsirchStatus = "-1";
    /**
     * mPath is the path sent as the search location and mDisplayPath is the text shown in the
     * location row. Both start from CommonResource's current folder and are replaced together
     * after the folder selector returns.
     */
    private String mPath = "";
    private String mDisplayPath = "";

    /**
     * Request code for the folder selector; onActivityResult acts only on this code.
     */
    private final int REQ_CHOOSE_DESTINATION_FOLDER = 100;

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onStartSearch() {

        }
    };

    public interface Callbacks {

        /**
         * Callback for when a search is started.
         */
        public void onStartSearch();
    }

    /**
     * The field initializer for mDialog has already run at this point, so this only sets null
     * again.
     */
    public AdvancedSearchFragment() {
        mDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for init, the dialogs and showProgressDialog; init reads it, so init has to run
        // after onCreate or the cast there fails on null.
        mActivity = getActivity();
    }


    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        // The host activity must implement IServer, or this cast throws ClassCastException.
        mCurrentServer = ((IServer) mActivity).getServer();
        return true;
    }

    /**
     * Shows the entry at value from the keyword array; an index out of range or a null view
     * changes nothing. Used while the view is built; setKeywordSelectString does the same work for
     * the clear button and the dialog.
     */
    private void setKeywordSelectByString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_keyword_select_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }
        }
    }

    /**
     * Writes the size-type label, then shows the size input row for any index but 0, or hides and
     * empties it at 0, through updateSelectUI type 0. The range check also guards the row update,
     * so an out-of-range index leaves both the label and the row unchanged.
     */
    private void setFileSizeSelectByString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_file_size_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }
            if (value == 0) {
                updateSelectUI(0, false);
            } else {
                updateSelectUI(0, true);
            }
        }
    }

    /**
     * Only the label changes; the unit index itself lives in mLastSelectSizeUnit and is applied by
     * convertFileSize when the search runs.
     */
    private void setFileSizeUnitByString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_file_size_unit_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }
        }
    }

    /**
     * Only index 4 of the file type list shows the typed-type input row (updateSelectUI type 1);
     * every other valid index hides and empties it. Index 4 is also the only index for which the
     * search button reads mFileTypeInput.
     */
    private void setFileTypeSelectByString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_file_type_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }
            if (value == 4) {
                updateSelectUI(1, true);
            } else {
                updateSelectUI(1, false);
            }
        }
    }

    /**
     * Three cases: index 0 hides the date row, which also resets both dates to the default day,
     * and disables both date fields; index 4 shows the row with both fields enabled for a range;
     * any other valid index enables only the first date. Both date fields are used without null
     * checks, so they must be looked up before this runs.
     */
    private void setFileModifyDateByString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_modify_date_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }

            if (value == 0) {
                updateSelectUI(2, false);
                mModifyDateText.setEnabled(false);
                mModifyDate2Text.setEnabled(false);
            } else if (value == 4) {
                updateSelectUI(2, true);
                mModifyDateText.setEnabled(true);
                mModifyDate2Text.setEnabled(true);
            } else {
                updateSelectUI(2, true);
                mModifyDateText.setEnabled(true);
                mModifyDate2Text.setEnabled(false);
            }
        }
    }

    /**
     * Index 0 hides and empties the owner input (updateSelectUI type 3); any other valid index
     * shows the input and gives it focus.
     */
    private void setOwerGroupByString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_ower_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }
            if (value == 0) {
                updateSelectUI(3, false);
            } else {
                updateSelectUI(3, true);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_advance_search;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.advance_search);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Shows (1) or hides (2) the progress dialog; handled only on the main thread
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages handled on any other looper are dropped, and message codes other than 1 and
            // 2 are ignored. Showing passes touchOutsideCancel as false and keyBackCancel as true.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 1:
                        showProgressDialog(true, false, true);
                        break;
                    case 2:
                        showProgressDialog(false, false, true);
                }
            }
        }
    };

    /**
     * Applies mQsirchStatus to view visibility and then asks progressDialogHandler to hide the
     * progress dialog.
     */
    private Handler updateQsirchUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.log("Qsirch Status: " + mQsirchStatus);
                // "0" and "2" reveal mQsirchCheckText, "1" reveals the keyword-type selector, and
                // any other value changes nothing. This handler only makes views visible; it never
                // hides them.
                if (!mQsirchStatus.equals("-1")) {

                    if (mQsirchStatus.equals("0")) {
                        mQsirchCheckText.setVisibility(View.VISIBLE);
                    } else if (mQsirchStatus.equals("1")) {
                        mSelectKeywordText.setVisibility(View.VISIBLE);
                    } else if (mQsirchStatus.equals("2")) {
                        mQsirchCheckText.setVisibility(View.VISIBLE);
                    }
                }

                // Inside the main-looper check but outside the status test, so the progress dialog
                // is hidden for "-1" too.
                progressDialogHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Null or empty input leaves the previous text in place. Otherwise the path goes through
     * SyncUtils.ReplaceQsync, and every ".Qtf_TeamFolder" occurrence is replaced with the
     * localized team folder label before it is shown.
     */
    private void setLocationText(String Path) {
        if (Path != null && !Path.isEmpty()) {
            String TransfterText = SyncUtils.ReplaceQsync(Path);
            String CommonResourceTransfterText = "";
            if (TransfterText.length() > 0 && TransfterText.contains(".Qtf_TeamFolder")) {
                CommonResourceTransfterText = TransfterText.replace(".Qtf_TeamFolder", this.getString(R.string.accepted_team_folder));
            } else {
                CommonResourceTransfterText = TransfterText;
            }

            mSelectLocationText.setText(CommonResourceTransfterText);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The row containers and dividers are looked up first because the set*ByString calls below
        // go through updateSelectUI, which hides them for the starting index 0.
        mLinearLayoutSizeInput = (LinearLayout) view.findViewById(R.id.size_type_input);
        mLinearLayoutTypeInput = (LinearLayout) view.findViewById(R.id.typeedit_type_input);
        mLinearLayoutModifyTimeInput = (LinearLayout) view.findViewById(R.id.modifytime_type_input);
        mLinearLayoutOwnerInput = (LinearLayout) view.findViewById(R.id.ower_type_input);

        mQsirchCheckText = (TextView) view.findViewById(R.id.qsirch_select);
        // The underline span covers the whole label, from 0 to its length. The view then starts
        // GONE and is shown only by updateQsirchUIHandler.
        SpannableString content = new SpannableString(getString(R.string.qsirch));
        UnderlineSpan UnderLine = new UnderlineSpan();

        int nUnderLineNum = content.length();

        content.setSpan(UnderLine, 0, nUnderLineNum, 0);
        mQsirchCheckText.setText(content);
        mQsirchCheckText.setVisibility(View.GONE);

        mSelectKeywordText = (TextView) view.findViewById(R.id.keyword_type_select);
        // The keyword-type selector also starts GONE; updateQsirchUIHandler shows it when the
        // status is "1".
        setKeywordSelectByString(mSelectKeywordText, 0);
        mSelectKeywordText.setVisibility(View.GONE);

        mKeywordInput = (EditText) view.findViewById(R.id.keyword_type);
        mSelectSizeTypeText = (TextView) view.findViewById(R.id.size_order);
        mFileSizeInput = (EditText) view.findViewById(R.id.size_type);
        mFileSizeDividers = (TextView) view.findViewById(R.id.size_type_input_dividers);
        setFileSizeSelectByString(mSelectSizeTypeText, 0);

        // Location
        mSelectLocationText = (TextView) view.findViewById(R.id.location_order);
        // Location starts at CommonResource's current folder; mPath keeps the raw path for the
        // search and mDisplayPath the text that setLocationText decorates.
        mPath = new String(CommonResource.getCurrentFolderPath());
        mDisplayPath = new String(CommonResource.getCurrentFolderDisplayPath());
        setLocationText(mDisplayPath);

        mSelectSizeUnitText = (TextView) view.findViewById(R.id.size_type_order);
        setFileSizeUnitByString(mSelectSizeUnitText, 0);
        mFileTypeInput = (EditText) view.findViewById(R.id.typeedit_type);
        mSelectFileTypeText = (TextView) view.findViewById(R.id.typeedit_order);
        mFileTypeInpuDividers = (TextView) view.findViewById(R.id.typeedit_type_input_dividers);
        setFileTypeSelectByString(mSelectFileTypeText, 0);
        // Both date fields must be assigned before setFileModifyDateByString, which calls
        // setEnabled on them without null checks.
        mModifyDateText = (TextView) view.findViewById(R.id.modifytime_type);
        mModifyDate2Text = (TextView) view.findViewById(R.id.modifytime2_type);
        mSelectModifyDateText = (TextView) view.findViewById(R.id.modifytime_order);
        mModifyDateDividers = (TextView) view.findViewById(R.id.modifytime_type_input_dividers);
        setFileModifyDateByString(mSelectModifyDateText, 0);
        mOwnerTypeInput = (EditText) view.findViewById(R.id.ower_type);
        mSelectOwnerText = (TextView) view.findViewById(R.id.ower_order);
        mOwnerTypeDividers = (TextView) view.findViewById(R.id.ower_type_input_dividers);
        setOwerGroupByString(mSelectOwnerText, 0);
        mModifyDateText = (TextView) view.findViewById(R.id.modifytime_type);
        mModifyDate2Text = (TextView) view.findViewById(R.id.modifytime2_type);

        // Every listed id shares listItemClickEvent, which dispatches on getId; ids not found in
        // this layout are skipped by the null check.
        int viewIds[] = {
                R.id.qsirch_select,
                R.id.keyword_type_select,
                R.id.location_order,
                R.id.size_order,
                R.id.size_type_order,
                R.id.typeedit_order,
                R.id.modifytime_order,
                R.id.ower_order,
                R.id.button_clear,
                R.id.button_search,
                R.id.modifytime_type,
                R.id.modifytime2_type,
                R.id.button_clear,
                R.id.button_search,
        };

        for (int viewId : viewIds) {
            View targetView = view.findViewById(viewId);
            if (targetView != null) {
                targetView.setOnClickListener(this.listItemClickEvent);
            }
        }
        // Fills both date fields and calDate2 with the default day even when the modify-time row
        // is absent, since updateSelectUI resets dates only when that row exists.
        resetDateInfo();
        // Every extra input row starts hidden at index 0, and updateSelectUI requests focus only
        // when it shows a row, so the keyword box is the last field to ask for focus.
        mKeywordInput.requestFocus();
    }

    /**
     * Acquires a session for the static mCurrentServer and builds a get_sys_setting request from
     * the session's SSL prefix, host, port and sid, passing 30000 as the timeout argument. It then
     * reads "qsirch_enable" from the JSON reply. An empty response gives "-1", and so does any
     * exception, such as bad JSON or a missing key, after it is logged. Because it reads
     * mCurrentServer, some instance's init must have run first.
     */
    @Deprecated
    public static String getQsirchStatus(Context context) {

        String qsirchStatus = "-1";
        String response = "";
        QBW_CommandResultController resultController = new QBW_CommandResultController();
        try {
            QCL_Session session = SessionManager.getSingletonObject().acquireSession(mCurrentServer, resultController);
            String requestUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_sys_setting&sid=" + session.getSid();
            response = HttpRequestUtil.get(context, requestUrl, 30000, mCurrentServer, new QBW_CommandResultController());
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                qsirchStatus = jsonObject.getString("qsirch_enable");
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return qsirchStatus;
    }

    /**
     * Writes the day held in mCalendar into both date fields in yyyy/MM/dd form and sets calDate2
     * to the following day; calDate2 is updated only when the second field exists.
     */
    private void resetDateInfo() {
        // Date
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month,
        // matching Calendar.MONTH, and yields local midnight of that day.
        Date date = new Date(mCalendar.get(Calendar.YEAR) - 1900, mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        if (mModifyDateText != null)
            mModifyDateText.setText(mSimpleDateFormat.format(date));

        if (mModifyDate2Text != null) {
            mModifyDate2Text.setText(mSimpleDateFormat.format(date));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.add rolls over month and year ends, so the 31st of a 31-day month yields
            // the 1st of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calDate2 = mSimpleDateFormat.format(calendar.getTime());
        }
    }

    /**
     * The single dispatcher for every click registered in onViewCreated; ids it does not list fall
     * through and do nothing.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_clear:
                    // Clear resets each choice to index 0 through the *String setters, which also
                    // hide and empty the size, file type and owner inputs and reset the dates. The
                    // keyword box is emptied and the location returns to the current folder. The
                    // size unit choice and its label are kept.
                    mLastkeywordSelect = 0;
                    setKeywordSelectString(mSelectKeywordText, mLastkeywordSelect);
                    mKeywordInput.setText("");

                    mPath = CommonResource.getCurrentFolderPath();
                    mDisplayPath = CommonResource.getCurrentFolderDisplayPath();
                    setLocationText(mDisplayPath);

                    mLastSelectSizeType = 0;
                    setSizeOrderString(mSelectSizeTypeText, mLastSelectSizeType);

                    mLastSelectFileType = 0;
                    setFileTypeString(mSelectFileTypeText, mLastSelectFileType);

                    mLastSelectModifyDate = 0;
                    setModifyDateString(mSelectModifyDateText, mLastSelectModifyDate);

                    mLastSelectOwner = 0;
                    setOwnerGroupString(mSelectOwnerText, mLastSelectOwner);
                    break;
                case R.id.button_search:
                    // Runs before every setter below, so the conditional writes that follow apply
                    // on top of whatever this leaves.
                    CommonResource.cleanAdvancedSearchInfo();
                    boolean IsQsirch = false;

                    // Only keyword index 1 sets this flag; every other index sends false.
                    if (mLastkeywordSelect == 1) {
                        IsQsirch = true;
                    }

                    CommonResource.setQsirchAdvancedSearch(IsQsirch);
                    CommonResource.setAdvancedSearchKeyword(String.valueOf(mKeywordInput.getText()));
                    CommonResource.setAdvancedSearchLocation(mPath);
                    // Sizes go out as a code and a byte count: for example, size type 1, unit 1
                    // and "5" send type "2" and size "5242880". Text that is not a number sends
                    // size "0".
                    CommonResource.setAdvancedSearchFileSizeType(convertFileSizeType(mLastSelectSizeType));
                    CommonResource.setAdvancedSearchFileSize(convertFileSize(mLastSelectSizeUnit, String.valueOf(mFileSizeInput.getText())));
                    CommonResource.setAdvancedSearchFileType(convertFileType(mLastSelectFileType));

                    // The typed file type is sent only for index 4, the same index that shows its
                    // input row.
                    if (mLastSelectFileType == 4) {
                        CommonResource.setAdvancedSearchFileTypeInput(String.valueOf(mFileTypeInput.getText()));
                    }

                    // The modify-date index is sent as its plain number, with no code conversion.
                    CommonResource.setAdvancedSearchModifydatetype(String.valueOf(mLastSelectModifyDate));
                    //Date
                    if (mLastSelectModifyDate != 0) {
                        // Index 4 is a range: date1 is the shown start and date2 is calDate2, one
                        // day after the shown end. Both are zero-padded yyyy/MM/dd, so string
                        // order matches date order. A start equal to the shown end compares below
                        // calDate2 and passes, while a start one day after the shown end compares
                        // equal and triggers the warning.
                        if (mLastSelectModifyDate == 4) {
                            String date1 = String.valueOf(mModifyDateText.getText());
                            String date2 = calDate2;
                            // Both dates are stored before the check, so on the warning path they
                            // stay in CommonResource and the method returns without opening
                            // results.
                            CommonResource.setAdvancedSearchModifydate1(date1);
                            CommonResource.setAdvancedSearchModifydate2(date2);

                            int compareResult = date1.compareToIgnoreCase(date2);

                            if (compareResult >= 0) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.start_time_can_not_be_greater_than_end_time);
                                return;
                            }
                        } else {
                            String date1 = String.valueOf(mModifyDateText.getText());
                            CommonResource.setAdvancedSearchModifydate1(date1);
                        }
                    }

                    // The owner index is sent as its plain number; the typed owner text is sent
                    // only for an index above 0.
                    CommonResource.setAdvancedSearchQwnerType(String.valueOf(mLastSelectOwner));

                    if (mLastSelectOwner > 0) {
                        CommonResource.setAdvancedSearchOwner(String.valueOf(mOwnerTypeInput.getText()));
                    }

                    // setFilterList is static and is set before the fragment is added. The cast
                    // below needs the host activity to be a QBU_Toolbar.
                    AdvancedSearchFileListFragment mAdvancedSearchFileListFragment = new AdvancedSearchFileListFragment();
                    AdvancedSearchFileListFragment.setFilterList(true);
                    ((QBU_Toolbar) mActivity).addFragmentToMainContainer(mAdvancedSearchFileListFragment, true);
                    break;
                case R.id.qsirch_select:
                    // The message appears only for status "0" or "2"; any other status does
                    // nothing.
                    if (mQsirchStatus.equals("0") || mQsirchStatus.equals("2")) {
                        QBU_MessageDialog.show(mActivity, R.string.appName, R.string.please_enable_qsirch);
                    }
                    break;
                case R.id.keyword_type_select:
                    // Row labels reuse the dialog listeners directly and pass null, since none of
                    // those listeners reads its view argument.
                    keywordSelectEvent.onClick(null);
                    break;
                case R.id.location_order:
                    locationSelectEvent.onClick(null);
                    break;
                case R.id.size_order:
                    sizeOrderEvent.onClick(null);
                    break;
                case R.id.size_type_order:
                    sizeUnitEvent.onClick(null);
                    break;
                case R.id.typeedit_order:
                    fileTypeEvent.onClick(null);
                    break;
                case R.id.modifytime_order:
                    modifyDateEvent.onClick(null);
                    break;
                case R.id.modifytime_type:
                    // The message object "1" or "2" tells onClickExpirationSettingsHandler which
                    // date field to fill.
                    Message m = onClickExpirationSettingsHandler.obtainMessage(1, "1");
                    onClickExpirationSettingsHandler.sendMessage(m);
                    break;
                case R.id.modifytime2_type:
                    Message m2 = onClickExpirationSettingsHandler.obtainMessage(1, "2");
                    onClickExpirationSettingsHandler.sendMessage(m2);
                    break;
                case R.id.ower_order:
                    ownerEvent.onClick(null);
                    break;
            }
        }
    };

    /**
     * Opens a date picker dialog for the date field named by msg.obj. The picker starts at the day
     * held in mCalendar, not at the date currently shown in the field.
     */
    private Handler onClickExpirationSettingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String MsgString = (String) msg.obj;
            int year = mCalendar.get(mCalendar.YEAR);
            int month = mCalendar.get(mCalendar.MONTH);
            int day = mCalendar.get(mCalendar.DAY_OF_MONTH);

            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View layout = inflater.inflate(R.layout.hd_advanced_search_date_select_settings, null);
            final DatePicker expireDatePicker = (DatePicker) layout.findViewById(R.id.ExpireDatePicker);
            if (expireDatePicker != null) {
                // The change listener stores nothing; the picker's values are read only when OK is
                // pressed.
                expireDatePicker.init(year, month, day,
                        new DatePicker.OnDateChangedListener() {
                            public void onDateChanged(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                Calendar ca = Calendar.getInstance();
                            }
                        });
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.share_time);
            // A null listener is set here so the button exists; its real handler is attached after
            // show().
            builder.setPositiveButton(R.string.str_ok, null);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setView(layout);
            dialog.show();
            // getButton returns the button only after show(). Replacing its click listener also
            // stops AlertDialog's automatic dismiss, so the handler dismisses the dialog itself.
            Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
                    Date tmpDate = new Date(expireDatePicker.getYear() - 1900, expireDatePicker.getMonth(), expireDatePicker.getDayOfMonth());
                    // "1" fills only the start field. Any other value fills the second field and
                    // sets calDate2 to the next day, so picking the last day of a year stores the
                    // first day of the next year.
                    if (MsgString.equals("1")) {
                        mModifyDateText.setText(formater.format(tmpDate));
                    } else {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(tmpDate);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        calDate2 = formater.format(calendar.getTime());

                        mModifyDate2Text.setText(formater.format(tmpDate));
                    }
                    dialog.dismiss();
                }
            });
        }
    };

    /**
     * Launches the folder selector with the current server and MODE_SELECT_ADVANCED_SEARCH_PATH;
     * the chosen folder comes back in onActivityResult under REQ_CHOOSE_DESTINATION_FOLDER.
     */
    private View.OnClickListener locationSelectEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, UploadFolderSelectorActivity.class);
            intent.putExtra("server", mCurrentServer);
            intent.putExtra("function", MODE_SELECT_ADVANCED_SEARCH_PATH);
            startActivityForResult(intent, REQ_CHOOSE_DESTINATION_FOLDER);

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CHOOSE_DESTINATION_FOLDER:
                // A cancelled or failed selection returns early and keeps the previous mPath and
                // mDisplayPath.
                if (requestCode != REQ_CHOOSE_DESTINATION_FOLDER || resultCode != mActivity.RESULT_OK) {
                    return;
                }

                // These extra keys must match, spelling included, the ones the selector puts in
                // its result.
                String destFolderPath = data.getStringExtra("path_selector_result_dest_path");
                String displayPath = data.getStringExtra("path_select_result_dispalay_dest_path");
                mPath = destFolderPath;
                mDisplayPath = displayPath;

                // The display path is shown as returned, without the team-folder substitution that
                // setLocationText applies.
                if (mSelectLocationText != null) {
                    mSelectLocationText.setText(displayPath);
                }

                break;
        }

    }

    /**
     * Labels textView with the name of the entry at value in CommonResource's advanced search path
     * list, prefixed by "/"; an index outside the list changes nothing.
     */
    private void setlocationSelectString(TextView textView, int value) {
        if (value >= 0 && value < CommonResource.getAdvancedSearchPathList().size()) {
            if (textView != null) {
                textView.setText(getNASfolderListName(value));
            }
        }
    }

    private String getNASfolderListName(int position) {
        String folderName = "";

        // Only emptiness is checked here, so callers must pass an index in range, as
        // setlocationSelectString does. An empty list yields "", and an entry named docs at
        // position 0 yields "/docs".
        if (CommonResource.getAdvancedSearchPathList().size() > 0)
            folderName = "/" + CommonResource.getAdvancedSearchPathList().get(position).getName();
        return folderName;
    }

    /**
     * Called by the clear button and the size dialog; it sets the label and shows the size input
     * for any index except 0, the same way setFileSizeSelectByString does.
     */
    private void setSizeOrderString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_file_size_lists);

        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }

            if (value == 0) {
                updateSelectUI(0, false);
            } else {
                updateSelectUI(0, true);
            }
        }
    }

    /**
     * Keyword labels have no extra input row, so only the text changes.
     */
    private void setKeywordSelectString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_keyword_select_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }
        }
    }

    /**
     * Only the unit label changes; the typed number is kept and scaled when the search runs.
     */
    private void setSizeUnitString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_file_size_unit_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }
        }
    }

    /**
     * Called by the clear button and the file type dialog; index 4 shows the typed-type row and
     * every other valid index hides and empties it.
     */
    private void setFileTypeString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_file_type_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }

            if (value == 4) {
                updateSelectUI(1, true);
            } else {
                updateSelectUI(1, false);
            }
        }
    }

    /**
     * Called by the clear button and the modify date dialog, with the same three cases as
     * setFileModifyDateByString; both date fields must already be assigned.
     */
    private void setModifyDateString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_modify_date_lists);

        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }

            if (value == 0) {
                updateSelectUI(2, false);
                mModifyDateText.setEnabled(false);
                mModifyDate2Text.setEnabled(false);
            } else if (value == 4) {
                updateSelectUI(2, true);
                mModifyDateText.setEnabled(true);
                mModifyDate2Text.setEnabled(true);
            } else {
                updateSelectUI(2, true);
                mModifyDateText.setEnabled(true);
                mModifyDate2Text.setEnabled(false);
            }
        }
    }

    /**
     * Called by the clear button and the owner dialog; index 0 hides and empties the owner input
     * and any other valid index shows it.
     */
    private void setOwnerGroupString(TextView textView, int value) {
        String[] array_spinner = this.getResources().getStringArray(R.array.advance_search_ower_lists);
        if (value >= 0 && value < array_spinner.length) {
            if (textView != null) {
                textView.setText(array_spinner[value]);
            }

            if (value == 0) {
                updateSelectUI(3, false);
            } else {
                updateSelectUI(3, true);
            }
        }
    }

    /**
     * selectType picks the row: 0 size, 1 file type, 2 modify time, 3 owner; other values do
     * nothing. Showing makes the row and its divider visible. Hiding makes them GONE and empties
     * the row's input, so a hidden row holds no stale text.
     */
    private void updateSelectUI(int selectType, boolean isShowInput) {
        switch (selectType) {
            case 0:
                if (isShowInput) {
                    if (mLinearLayoutSizeInput != null) {
                        mLinearLayoutSizeInput.setVisibility(View.VISIBLE);
                    }
                    if (mFileSizeInput != null) {
                        mFileSizeInput.requestFocus();
                    }
                    if (mFileSizeDividers != null) {
                        mFileSizeDividers.setVisibility(View.VISIBLE);
                    }
                } else { // Gone
                    if (mLinearLayoutSizeInput != null) {
                        mLinearLayoutSizeInput.setVisibility(View.GONE);
                    }

                    if (mFileSizeInput != null)
                        mFileSizeInput.setText("");

                    if (mFileSizeDividers != null) {
                        mFileSizeDividers.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                if (isShowInput) {
                    if (mLinearLayoutTypeInput != null) {
                        mLinearLayoutTypeInput.setVisibility(View.VISIBLE);
                    }
                    if (mFileTypeInput != null) {
                        mFileTypeInput.requestFocus();
                    }

                    if (mFileTypeInpuDividers != null) {
                        mFileTypeInpuDividers.setVisibility(View.VISIBLE);
                    }
                } else {// Gone
                    if (mLinearLayoutTypeInput != null) {
                        mLinearLayoutTypeInput.setVisibility(View.GONE);
                    }
                    if (mFileTypeInput != null)
                        mFileTypeInput.setText("");

                    if (mFileTypeInpuDividers != null) {
                        mFileTypeInpuDividers.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                // The date row has no EditText, so nothing takes focus when it is shown.
                if (isShowInput) {
                    if (mLinearLayoutModifyTimeInput != null) {
                        mLinearLayoutModifyTimeInput.setVisibility(View.VISIBLE);
                    }
                    if (mModifyDateDividers != null) {
                        mModifyDateDividers.setVisibility(View.VISIBLE);
                    }
                } else { // Gone
                    if (mLinearLayoutModifyTimeInput != null) {
                        mLinearLayoutModifyTimeInput.setVisibility(View.GONE);
                        // Hiding the date row puts both dates back to the mCalendar day, but only
                        // when the row view exists.
                        resetDateInfo();
                    }
                    if (mModifyDateDividers != null) {
                        mModifyDateDividers.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                if (isShowInput) {
                    if (mLinearLayoutOwnerInput != null) {
                        mLinearLayoutOwnerInput.setVisibility(View.VISIBLE);
                    }
                    if (mOwnerTypeInput != null) {
                        mOwnerTypeInput.requestFocus();
                    }

                    if (mOwnerTypeDividers != null) {
                        mOwnerTypeDividers.setVisibility(View.VISIBLE);
                    }
                } else { // Gone
                    if (mLinearLayoutOwnerInput != null) {
                        mLinearLayoutOwnerInput.setVisibility(View.GONE);
                    }
                    if (mOwnerTypeInput != null)
                        mOwnerTypeInput.setText("");

                    if (mOwnerTypeDividers != null) {
                        mOwnerTypeDividers.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Opens a single-choice dialog preselected at the current index. Choosing a different item
     * updates the label and mLastkeywordSelect and closes the dialog; tapping the item already
     * selected does nothing and leaves it open. Cancel returns focus to the keyword box, while an
     * outside tap closes the dialog without doing so.
     */
    private View.OnClickListener keywordSelectEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int prevSelected = mLastkeywordSelect;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.size);
            builder.setSingleChoiceItems(R.array.advance_search_keyword_select_lists, prevSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // prevSelected is captured when the dialog opens, so the comparison is against
                    // the index at that moment.
                    if (prevSelected != which) {
                        setKeywordSelectString(mSelectKeywordText, which);
                        mLastkeywordSelect = which;
                        mKeywordInput.requestFocus();
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mKeywordInput.requestFocus();
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    /**
     * Same single-choice pattern; the new index is stored after setSizeOrderString has already
     * shown or hidden the size input.
     */
    private View.OnClickListener sizeOrderEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int prevSelected = mLastSelectSizeType;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.size);
            builder.setSingleChoiceItems(R.array.advance_search_file_size_lists, prevSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (prevSelected != which) {
                        setSizeOrderString(mSelectSizeTypeText, which);
                        mLastSelectSizeType = which;
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    /**
     * Changes only the unit label and mLastSelectSizeUnit; the typed number stays and is scaled on
     * search.
     */
    private View.OnClickListener sizeUnitEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int prevSelected = mLastSelectSizeUnit;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.size);
            builder.setSingleChoiceItems(R.array.advance_search_file_size_unit_lists, prevSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (prevSelected != which) {
                        setSizeUnitString(mSelectSizeUnitText, which);
                        mLastSelectSizeUnit = which;
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    /**
     * Moving to or from index 4 shows or hides the typed-type row before mLastSelectFileType is
     * updated.
     */
    private View.OnClickListener fileTypeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int prevSelected = mLastSelectFileType;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.type);
            builder.setSingleChoiceItems(R.array.advance_search_file_type_lists, prevSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (prevSelected != which) {
                        setFileTypeString(mSelectFileTypeText, which);
                        mLastSelectFileType = which;
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    /**
     * Switching away from index 0 enables the date fields; switching back to 0 hides the row and
     * resets both dates to the default day.
     */
    private View.OnClickListener modifyDateEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int prevSelected = mLastSelectModifyDate;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.modifieddate);
            builder.setSingleChoiceItems(R.array.advance_search_modify_date_lists, prevSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (prevSelected != which) {
                        setModifyDateString(mSelectModifyDateText, which);
                        mLastSelectModifyDate = which;
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener qsirchCheckEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Moving away from index 0 shows and focuses the owner input; moving back to 0 hides and
     * empties it.
     */
    private View.OnClickListener ownerEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int prevSelected = mLastSelectOwner;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.ower_group);
            builder.setSingleChoiceItems(R.array.advance_search_ower_lists, prevSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (prevSelected != which) {
                        setOwnerGroupString(mSelectOwnerText, which);
                        mLastSelectOwner = which;
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    /**
     * Converts the typed size into bytes as a decimal string. Null or empty input yields "0", and
     * so does text that is not a number. Decimal input is accepted and the byte count is truncated.
     * Unit index 0 multiplies by 1024, 1 by 1024 squared and 2 by 1024 cubed; any other
     * index leaves the number as typed.
     */
    private String convertFileSize(int sizeUnit, String fileSize) {
        String ret = "0";
        if (fileSize != null && !fileSize.isEmpty()) {
            // The product is held in a double and stored as a long so that large units do not
            // wrap. For example, 3 with unit 2 gives 3 * 1073741824 = 3221225472, which is past
            // int range but fits a long, and 5 with unit 1 gives 5242880.
            try {
            double fileLongSize = Double.parseDouble(fileSize);
            switch (sizeUnit) {
                case 0: //kb
                    fileLongSize = fileLongSize * 1024;
                    break;
                case 1: //MB
                    fileLongSize = (fileLongSize * 1024) * 1024;
                    break;
                case 2: //gb
                    fileLongSize = fileLongSize * 1024 * 1024 * 1024;
                    break;
            }
            // The cast drops the fraction toward zero, so "0.3" with unit 0 is 307.2 and becomes
            // "307", and a negative number stays negative. A product beyond the long range becomes
            // Long.MAX_VALUE or Long.MIN_VALUE under Java's narrowing rules.
            ret = String.valueOf((long) fileLongSize);
            } catch (NumberFormatException e) {
                DebugLog.log(e);
            }
        }

        return ret;
    }

    /**
     * Maps the file type list index to the code sent on search: 0 to "0", 1 to "4", 2 to "5", 3 to
     * "6", 4 to "1", 5 to "2", 6 to "3"; any other index gives "0". For example, index 4, the
     * entry that shows the typed input, is sent as "1".
     */
    private String convertFileType(int fileType) {
        String ret = "0";
        switch (fileType) {
            case 0:
                ret = "0";
                break;
            case 1:
                ret = "4";
                break;
            case 2:
                ret = "5";
                break;
            case 3:
                ret = "6";
                break;
            case 4:
                ret = "1";
                break;
            case 5:
                ret = "2";
                break;
            case 6:
                ret = "3";
                break;
        }
        return ret;
    }

    /**
     * Maps the size type index to its code: 0 to "0", 1 to "2", 2 to "3"; any other index gives
     * "0", so this list never produces code "1".
     */
    private String convertFileSizeType(int sizeType) {
        String ret = "0";
        switch (sizeType) {
            case 0:
                ret = "0";
                break;
            case 1:
                ret = "2";
                break;
            case 2:
                ret = "3";
                break;
        }
        return ret;
    }

    /**
     * The progress dialog this fragment holds; apart from the constructor's reset, only
     * showProgressDialog creates, dismisses and clears it, always on the UI thread.
     */
    private Dialog mDialog = null;

    /**
     * Posts the work to the UI thread, so it can be called from any thread. With no activity it
     * returns at once, and once the activity is destroyed the posted work does nothing.
     */
    public void showProgressDialog(final boolean isShow, final boolean touchOutsideCancel, final boolean keyBackCancel) {
        if (mActivity == null) return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isDestroyed()) {
                    if (isShow) {
                        // Showing dismisses a dialog that is on screen and creates a new one; a
                        // dialog object that exists but is not showing is kept, and no new one is
                        // created.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        if (mDialog == null) {
                            mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, touchOutsideCancel, keyBackCancel, "");
                        }
                    } else {
                        // Hiding dismisses the dialog and drops the reference; with no dialog it
                        // does nothing.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
            }
        });
    }

}
