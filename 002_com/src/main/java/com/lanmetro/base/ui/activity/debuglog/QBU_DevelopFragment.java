/*
 * Developer-mode screen fragment. init wires up a label showing the app name, which turns on NAS
 * icon debug mode after ten taps. It also wires a clean button that, once confirmed, deletes the
 * log file and restarts recording if the reporter is enabled. A diagnostic-logging switch is
 * guarded by a warning dialog, and a send-diagnostic-data button appears only when
 * enableCustomerPortal ran before init. The options menu holds a developer switch. Turning it off
 * and confirming removes an internal preference, closes the log report UI, turns off NAS icon
 * debug mode, resets DebugLog to the build's debuggable flag and leaves the screen.
 */
package com.lanmetro.base.ui.activity.debuglog;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

public class QBU_DevelopFragment extends QBU_BaseFragment {
    /**
     * Read only once in init, so enableCustomerPortal must be called before the view is built for
     * the button to appear.
     */
    private boolean mEnableCustomerPortal = false;
    private OnCustomerPortal mOnCustomerPortal;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_develop_fragment;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_developer_mode);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
    @Override
    protected boolean init(ViewGroup viewgroup) {
        String appName = getString(getActivity().getApplicationContext().getApplicationInfo().labelRes);
        // The format inserts the app label into the placeholder of the qbu_detail_logger string.
        String detailLoggerText = String.format(getString(R.string.qbu_detail_logger),appName);
        TextView detailLogger = viewgroup.findViewById(R.id.IDTV_DETAIL_LOGGER);
        detailLogger.setText(detailLoggerText);
        detailLogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.log("0623 nClickCounter:" + nClickCounter);
                // The counter is never reset, so the tenth tap and every later one call
                // changeNASIconDebugMode and show the toast again.
                nClickCounter++;
                // Trace: on the tenth tap the log prints 9, the counter becomes 10, and the check
                // passes.
                if (nClickCounter >= 10) {
                    DebugLog.log("0623 enable debug mode ");
                    Setting.changeNASIconDebugMode(getActivity(), true);

                    Toast.makeText(getActivity().getApplicationContext(), "start NAS icon debug mode", Toast.LENGTH_LONG).show();
                }
            }
        });
        Button clean = viewgroup.findViewById(R.id.IDBTN_Clean);
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(getString(R.string.qbu_message_clean_logger));
                dialog.setPositiveButton(getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogReporter.cleanLoggerFile(getActivity());

                        // Uses the same filter resource as the logging switch, so restarted
                        // recording keeps the same filter.
                        String filterString = getActivity().getString(R.string.DEBUG_LOG_FILTER);
                        // restart recording with the log filter after cleaning
                        if(LogReporter.getLogReorterEnabled(getActivity())) {
                            LogReporter.sharedInstance().StopRecord();
                            LogReporter.sharedInstance().StartRecord(getActivity().getApplicationContext(), filterString);
                        }
                    }
                });
                // The empty listener means declining only closes the dialog and leaves the log
                // file untouched.
                dialog.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dialog.show();
            }
        });

        final SwitchCompat switchLogger = viewgroup.findViewById(R.id.switchLogger);
        final String filterString = getActivity().getString(R.string.DEBUG_LOG_FILTER);
        // The initial state comes from LogReporter rather than from the layout, so it reflects
        // whatever was last stored.
        switchLogger.setChecked(LogReporter.isLogReorterEnabled(getActivity().getApplicationContext(), filterString));
        switchLogger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch off disables logging and NAS icon debug mode at once, with no
                // dialog.
                if (switchLogger.isChecked() == false) {
                    LogReporter.setLogReorter(getActivity().getApplicationContext(), false);
                    Setting.changeNASIconDebugMode(getActivity(), false);
                    return;
                }

                // Turning it on leaves the switch checked while the dialog decides. Each button
                // then sets the reporter and resyncs the switch from LogReporter.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.qbu_AlertDialogStyle);
                dialog.setTitle(getString(R.string.qbu_diagnostic_logging));
                dialog.setMessage(getString(R.string.qbu_warrning_logger));
                dialog.setPositiveButton(getString(R.string.qbu_enable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogReporter.setLogReorter(getActivity().getApplicationContext(), true, filterString);
                        // If enabling did not take effect, setChecked(false) fires this listener
                        // again and runs the off path above.
                        switchLogger.setChecked(LogReporter.isLogReorterEnabled(getActivity(), filterString));
                    }
                });
                dialog.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogReporter.setLogReorter(getActivity().getApplicationContext(), false);
                        Setting.changeNASIconDebugMode(getActivity(), false);
                        // Unchecking here fires the listener again, so the off path repeats the
                        // same disable calls.
                        switchLogger.setChecked(LogReporter.isLogReorterEnabled(getActivity(), filterString));
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogReporter.setLogReorter(getActivity().getApplicationContext(), false);
                        Setting.changeNASIconDebugMode(getActivity(), false);
                        switchLogger.setChecked(LogReporter.isLogReorterEnabled(getActivity(), filterString));
                    }
                });
                dialog.show();
            }
        });

        Button btnSendDiagnosticData = viewgroup.findViewById(R.id.btn_send_diagnostic_data);
        // Checked once while the view is built; a later enableCustomerPortal call does not show
        // the button on an existing view.
        if (mEnableCustomerPortal == true) {
            btnSendDiagnosticData.setVisibility(View.VISIBLE);
            btnSendDiagnosticData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback may be null if null was passed to enableCustomerPortal, so the
                    // click is ignored in that case.
                    if (mOnCustomerPortal != null) {
                        mOnCustomerPortal.onStart();
                    }
                }
            });
        }

        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.qbu_developfragment_menu, menu);
            MenuItem developerSwitchItem = menu.findItem(R.id.switchDeveloper);

            SwitchCompat switchDeveloperItem = (SwitchCompat) developerSwitchItem.getActionView();
            // The switch starts on, and only unchecking it reacts; checking it again does nothing
            // by itself.
            switchDeveloperItem.setChecked(true);
            switchDeveloperItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == false) {
                        QBU_DialogManagerV2.showAlertDialog3(getActivity(), getString(R.string.qbu_developer_mode), String.format(getString(R.string.qbu_warrning_close_develop_mode), getString(R.string.qbu_help_and_feedback)), 0, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // leave developer mode, turn off logger and NAS icon debug mode, restore DebugLog default
                                getActivity().getSharedPreferences("qbu_preferences", 0).edit().remove("diagnostic_log_enable_internal_debug_mode").commit();
                                LogReporter.closeLogReportUI(getActivity());
                                Setting.changeNASIconDebugMode(getActivity(), false);
                                // DebugLog stays enabled only when the app was built debuggable.
                                DebugLog.setEnable((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                                // Inside QBU_MainFrameWithSlideMenu the activity's back handling
                                // leaves the screen; elsewhere the fragment back stack is popped,
                                // skipped when no fragment manager is available.
                                if (getActivity() instanceof QBU_MainFrameWithSlideMenu) {
                                    getActivity().onBackPressed();
                                } else {
                                    if (getFragmentManager() != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }
                            // click background or negative button shoud set switch's status to ture
                        }, (dialog, id) -> switchDeveloperItem.setChecked(true), (dialog) -> switchDeveloperItem.setChecked(true), true, true);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building the menu, such as an action view that is not a
            // SwitchCompat, is only printed, and the menu stays partly set up.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasFragmentOptionsMenu() { return true; }
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) { return false; }
    @Override
    protected void doPrepareOptionsMenu(Menu menu) { ; }
    @Override
    protected void doConfigurationChanged(Configuration newConfig) { ; }
    @Override
    protected void deinit() { ; }
    @Override
    public boolean processBackPressed() { return false; }

    /**
     * Must be called before init runs; it both enables the button and stores the callback used by
     * its click.
     */
    public void enableCustomerPortal(OnCustomerPortal onCustomerPortal) {
        mEnableCustomerPortal = true;
        mOnCustomerPortal = onCustomerPortal;
    }

    public interface OnCustomerPortal {
        void onStart();
    }

    /**
     * Kept per fragment instance, so a new instance starts counting taps from 0 again.
     */
    protected int nClickCounter = 0;
}
