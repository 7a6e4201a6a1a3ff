/*
 * Hosts the about screen by giving AboutFragment to the toolbar base activity. It also offers a
 * static helper that builds a feedback email with the app version, device model and OS release,
 * then opens an app chooser for it.
 */
package com.zendavel.qsyncpro.commonModule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.activity.about.QBU_AboutWithToolbar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class About extends QBU_AboutWithToolbar {
    public static final String ACTION_ABOUT_PAGE = "aboutpage";

    @Override
    protected Fragment getAboutFragment() {
        return new AboutFragment();
    }
    public static void sendFeedbackMail(final Context context)
    {
        PackageInfo packageInfo;
        try {
            // Package info is read only to get versionName. If the lookup fails, the stack trace
            // is printed and no chooser opens.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            String addresses = "feedback@vendor.example";
            Log.i("Status", "Send Email");
            Intent email = new Intent(Intent.ACTION_SEND);
            // The subject ends with the current local time in brackets, so each report gets a
            // distinct subject.
            SimpleDateFormat format = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
            String currentDate = format.format(new Date());
            String subject = "Qsync issue report " + currentDate;
            String body = "\n" + context.getString(R.string.str_please_provide_detail_information) + "\n\n";
            body += "[Qsync Version: " + packageInfo.versionName + "]\n";
            body += "[Device Information: " + Build.MANUFACTURER + " " + Build.MODEL + "]\n";
            body += "[Android version: " + Build.VERSION.RELEASE + "]\n";
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, body);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});
            // The message/rfc822 type limits the chooser to apps that handle email messages; the
            // null title leaves the chooser's default heading.
            email.setType("message/rfc822");
            context.startActivity(Intent.createChooser(email, null));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
