/*
 * A debug screen for the device-icon library. Typing a model name looks up its cached icon path
 * and displays the image, tinted with the library's current style colour. The screen also edits
 * the debug update URL, resets it to a fixed official URL, or turns icon debug mode off. Every
 * change that needs a restart deletes the icon folder and shows a dialog that pops this fragment
 * off the back stack. onResume shows that dialog at once when debug mode is off, so the screen
 * stays usable only while debug mode is on.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;

public class QBU_DeviceIconTestFragment extends QBU_BaseFragment{

    private EditText mInput;
    private EditText mInputUrl;
    private TextView textView;
    private ImageView imageView;
    /**
     * The colour string last parsed, null until the first lookup. It lets Color.parseColor run
     * again only when the library's colour string changes.
     */
    private String iconColor;
    private int useColor;
    /**
     * The URL last saved or loaded at init. New input is compared with it to decide whether a
     * restart is needed.
     */
    private String debugUrl = "";

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.qbu_device_icon_test;
	}

	@Override
	protected boolean init(ViewGroup rootView) {
        mInput = (EditText) rootView.findViewById(R.id.et_model_name);
        mInputUrl = (EditText) rootView.findViewById(R.id.et_debug_url);
        // Without the URL field in the layout, debugUrl stays empty and changePathAndShowResart
        // always saves an empty path.
        if(mInputUrl != null ) {
            mInputUrl.setText(Setting.getDebugModeUrl(getActivity()));
            debugUrl = mInputUrl.getText().toString();
        }
        textView = (TextView) rootView.findViewById(R.id.tv_info);
        imageView = (ImageView) rootView.findViewById(R.id.iv_icon);
        TextView tv_debug_config_info = (TextView) rootView.findViewById(R.id.tv_debug_config_info);
        tv_debug_config_info.setText(QnapDeviceIcon.getDebugConfig().toString());

        TextView tv_db_info = (TextView) rootView.findViewById(R.id.tv_db_info);
        tv_db_info.setText(QnapDeviceIcon.getUsingDbInfo().toString());
        final Button button = (Button) rootView.findViewById(R.id.dv_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateIconFromEditTestContent();
            }
        });


        final Button button_official = (Button) rootView.findViewById(R.id.button_official);
        button_official.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(mInputUrl != null){
                    mInputUrl.setText("https://update.vendor.example/SoftwareReleaseS.xml");
                }
                // The field is overwritten before the comparison, so the restart dialog appears
                // unless the saved URL already equals this one, ignoring case.
                debugUrl = changePathAndShowResart(debugUrl);
            }
        });


        final Button button_confirm = (Button) rootView.findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugUrl = changePathAndShowResart(debugUrl);
            }
        });

        final Button button_disable = (Button) rootView.findViewById(R.id.button_disable);
        button_disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting.changeNASIconDebugMode(getActivity(), false);
                // Always prompts, and the icon folder is deleted as part of showing the dialog.
                showRestartDlg();
            }
        });
		return true;
	}

    /**
     * The restart dialog appears only when the new text differs from compareString, ignoring case,
     * with null treated as empty. The text is saved and returned either way. Example: debugUrl ""
     * and field "a" gives the dialog, saves "a" and returns "a". Pressing again with "A" saves "A"
     * without a dialog.
     */
    private String changePathAndShowResart(String compareString) {
        if(compareString ==null){
            compareString = "";
        }
        String newPath = "";
        if(mInputUrl != null ){
            newPath = mInputUrl.getText().toString();
        }
        DebugLog.log("0623 newUrl :"+newPath);
        DebugLog.log("0623 compareString :"+compareString);
        if(newPath != null &&!newPath.equalsIgnoreCase(compareString) ){
            showRestartDlg();
        }
        Setting.setDebugModeUrl(getActivity(), newPath);
        return newPath;
    }

    private void showRestartDlg(){
        // The folder is deleted before the dialog appears, whatever the user then does.
        QnapDeviceIcon.deleteNASIconFolder();
        QBU_DialogManagerV2.showAlertDialog2(getActivity(), "Please restart app !!!!",
                0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // The fragment manager is null once the fragment is detached, so the
                            // pop is skipped.
                            if(getFragmentManager()!= null){
                            getFragmentManager().popBackStack();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }


                    }

                }
        );
    }
    private void UpdateIconFromEditTestContent(){
        String testModelName = mInput.getText().toString();
        try {
            IconPath paths = QnapDeviceIcon.getPath(testModelName);
            // A null result or empty path shows "DB error!" with the default icon, but the colour
            // filter below is still applied to it.
            if (paths == null||TextUtils.isEmpty(paths.path)) {
                textView.setText("DB error!");
                imageView.setImageResource(R.drawable.ic_nas_0b_t1);
            } else{
                textView.setText(paths.cacheName);
                ImageLoader.getInstance().displayImage("file://" + paths.path, imageView);
            }
            // Example: the first lookup parses the string into useColor. Later lookups with the
            // same string reuse useColor, and a changed string is parsed and cached again.
            if (iconColor == null) {
                String newColor = QnapDeviceIcon.getCurrentStyleColorString();
                useColor = Color.parseColor(newColor);
                iconColor = newColor;
            } else {
                String tmpColor = QnapDeviceIcon.getCurrentStyleColorString();

                if (!tmpColor.equals(iconColor)) {
                    useColor = Color.parseColor(tmpColor);
                    iconColor = tmpColor;
                }
            }
            imageView.setColorFilter(useColor);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public String getActionBarTitleString() {
		return "Device Icon Test";
	}

	@Override
	public String getActionBarSubtitleString() {

		return null;
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {	
	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return false;
	}

	
	@Override
	protected void deinit() { 
	}
	
	@Override
	public boolean processBackPressed() {
		return false;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reached on every resume, including a return from another screen after debug mode was
        // turned off elsewhere.
        if(!Setting.isNASIconDebugModeEnable(getActivity())) {
            showRestartDlg();
        }
    }
}
