/*
 * Re-acquires a session for a server after a session error and reacts to two error codes from the
 * controller. Code 56, device blocked, shows a dialog that finishes the activity. Code 57, device
 * wiped, shows a similar dialog and deletes that NAS user's offline-file folder by running "rm
 * -r". The result tells the caller whether a session with a non-empty ID was obtained. The shell
 * helpers judge success by whether the command wrote anything to standard error.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class SessionErrorManager {
	private static SessionErrorManager sInstance = null;
	
	/**
	 * The single instance is created on the first call and returned on every later call.
	 */
	public static SessionErrorManager getInstance(){
		if(sInstance == null){
			sInstance= new SessionErrorManager();
		}
		
		return sInstance;
	}
	
	private SessionErrorManager(){		
	}
	
	public boolean handleSessionError(final Context context, QCL_Session session, QBW_CommandResultController controller){
		
		// A fresh controller is used when none is given, so the error-code switch below always has
		// one to read.
		if(controller == null){
			controller = new QBW_CommandResultController();
		}		
		
		QCL_Session acquiredSession = null;
		if(session != null){			
			try{				
				SessionManager sm = SessionManager.getSingletonObject();
				// Forces verification before acquiring, so the session manager checks the session
				// rather than reusing it.
				sm.setForceSessionVerify(true);
				acquiredSession = sm.acquireSession(session.getServer(), controller);			
			}catch(Exception ex){
				DebugLog.log(ex);
			}

			
			// With a non-Activity context no dialog is shown. For code 57 the files are still
			// deleted.
			final Activity activity = context instanceof Activity ? (Activity)context : null;

			if(controller != null){
				switch(controller.getErrorCode()){
				case 56: // device blocked
					if(activity != null){
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Checked inside the runnable because it runs later, and the
								// activity may be gone by then.
								if(activity != null && !activity.isDestroyed()){
									QBU_DialogManagerV2.showMessageDialog(context, context.getString(R.string.deviceBlocked_title), context.getString(R.string.this_device_is_blocked_by_the_nas_administrator), 0, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activity.finish();
										}
									});
								}
							}					
						});
					}
										
					break;
				case 57: // device wiped
					final String nasUid = session.getServer().getNASUid();
					final String uid = session.getServer().getNasUserId();
					// For example, with NAS UID "A" and user ID "7", the path is the offline
					// destination path followed by "A/7/".
					final String filePath = SystemConfig.getOfflineFileDestPath(context) + nasUid + "/" + uid + "/";

					if(activity != null){
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(activity != null && !activity.isDestroyed()) {
									QBU_DialogManagerV2.showMessageDialog(context, context.getString(R.string.deviceWiped_title), context.getString(R.string.this_device_is_wiped_by_the_nas_administrator), 0, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activity.finish();
										}
									});
								}
							}					
						});
					}
					// Runs on the caller's thread right away, whether or not the dialog is shown
					// or dismissed.
					deleteFile(filePath);
					break;	
				}
			}
			
		}
		// This checks the session the acquire returned, not the controller's error code.
		return acquiredSession != null && acquiredSession.getSid() != null && !acquiredSession.getSid().equals("");// true if a session could be acquired
	}
	
	private boolean deleteFile(String filePath){
		return do_exec(new String[] {"rm","-r", filePath});
	}
	
	private boolean moveFileTo(File file, String destFilePath){
		return do_exec(new String[] {"mv",file.getAbsolutePath(),destFilePath});
	}
	
    /**
     * The joined command string is only used for logging. The method reads the child's standard
     * error to the end, and returns true only if it was empty. An IOException gives false. The
     * finally block closes the reader and destroys the process on every path.
     */
    private boolean do_exec(String cmd[]) {
        boolean result = false;
        String res = "";
        String cmdTemp = "";
        Process p = null;
        BufferedReader in = null;
        
        try {
        	for(int j=0; j<cmd.length; j++){
        		cmdTemp += cmd[j]+" ";
        	}
        	
        	DebugLog.log("exe cmd:"+cmdTemp);
            p = Runtime.getRuntime().exec(cmd);
            in = new BufferedReader(new InputStreamReader(
                    p.getErrorStream()));
            String line = null;
            while ((line = in.readLine()) != null)
                res += line;
            if(res.equals("")) {
                result = true;
            } 
            else {
            	DebugLog.log("cmd error, result:"+res);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }
}
