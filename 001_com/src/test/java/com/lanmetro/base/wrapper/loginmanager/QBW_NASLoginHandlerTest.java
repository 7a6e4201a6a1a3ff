/*
 * Runs QBW_NASLoginHandler against a NasStub server on the local host, started in setUp and
 * stopped in tearDown, and answers its dialogs through Robolectric's shadows. Results come back
 * through mListener into a blocking queue. awaitResult and awaitConfirm alternate between running
 * the paused main looper and waiting on the clock. Each login gets a fresh handler and server
 * record. Records differ by user, and a record's unique ID is the key an accepted certificate is
 * kept under.
 */
package com.lanmetro.base.wrapper.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.controller.AuthController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The login screens' handler against the NAS stand-in: success, a wrong password, a 2-step code, a certificate
 * the user is asked about.
 */
@RunWith(RobolectricTestRunner.class)
public class QBW_NASLoginHandlerTest {
    /**
     * The port NasStub.start reports, put into each server record.
     */
    private int mPort;
    private Activity mActivity;
    /**
     * A blocking queue so results added by the listener can be waited for with a timeout from the
     * test thread.
     */
    private final LinkedBlockingQueue<Integer> mResults = new LinkedBlockingQueue<Integer>();

    private final QBW_LoginStatusListener mListener = new QBW_LoginStatusListener() {
        // Only the final result is recorded; the other callbacks are left empty.
        public void loginFinished(int result, QCL_Session session, QBW_CommandResultController controller) {
            mResults.add(result);
        }
        public void notifyTwoStepVerification(boolean isShow) { }
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem item) { }
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem item) { }
        public void updateServerAsForceSSL(QCL_Server server) { }
        public void sendInformation(String information) { }
        public void notifyBatteryInfo(String level, String state) { }
        public void notifyConnectionTypeChange(String type) { }
    };

    @Before
    public void setUp() throws Exception {
        mPort = NasStub.start(0, null, null, -1);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session manager is a singleton, so it is emptied to keep sessions from an earlier
        // test or login out of this one.
        QBW_SessionManager.getSingletonObject().disconnectAll();
    }

    @After
    public void tearDown() {
        NasStub.stop();
    }

    private QBW_NASLoginHandler handler() {
        // A manual-login launch with redirect support, authenticating through AuthController.
        return new QBW_NASLoginHandler.Builder(mActivity).setQBW_AuthenticationAPI(new AuthController(mActivity))
                .setLaunchBehavior(QBW_NASLoginHandler.FROM_MANUAL_LOGIN).setSupportRedirect(true).create();
    }

    private QCL_Server server(String user, String password) {
        QCL_Server server = new QCL_Server();
        // One ID per user, so records for different users never share a saved certificate.
        server.setUniqueID("nas-" + user);
        server.setName("NAS");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(mPort));
        // "0" gives a plain connection. The certificate test sets "1" and an HTTPS port instead.
        server.setSSL("0");
        server.setRememberPassword("1");
        server.setUsername(user);
        server.setPassword(password);
        return server;
    }

    /** Runs the main looper until the login reports, or the time is up (then null). */
    private Integer awaitResult(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Running the looper first lets callbacks posted to the main thread reach the
            // listener. The 50 ms poll then keeps the loop from spinning.
            Integer result = mResults.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        // One more pass of the looper once time is up, so work posted during the last poll still
        // runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return null;
    }

    @Test
    public void logsInAndReportsAWrongPassword() throws Exception {
        handler().NASLogin(mListener, server("alice", "alice123"), null);
        // The correct password is expected to give LOGIN_SUCCESS within 20 seconds.
        assertEquals(Integer.valueOf(QBW_NASLoginHandler.LOGIN_SUCCESS), awaitResult(20));

        // With a manual-login launch, a wrong password ends in LOGIN_FAIL without any dialog being
        // answered, unlike the auto-upload launch of the cancel test.
        handler().NASLogin(mListener, server("bob", "wrong"), null);
        assertEquals(Integer.valueOf(QBW_NASLoginHandler.LOGIN_FAIL), awaitResult(20));
    }

    /** Runs the main looper until a new dialog with a visible positive button shows; fails if the time is up. */
    private AlertDialog awaitConfirm(AlertDialog previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Comparing with previous skips a dialog from an earlier round that is still the
            // latest. Requiring a visible positive button passes over dialogs that have none.
            if (latest != null && latest != previous && latest.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                return latest;
            }
            // Gives the login's background work time before the looper runs again.
            Thread.sleep(50);
        }
        throw new AssertionError("waited in vain for a dialog to confirm");
    }

    @Test
    public void anUntrustedCertificateIsUsedOnlyOnceTheUserAcceptsIt() throws Exception {
        QCL_Server server = server("alice", "alice123");
        // The HTTPS port of NasStub.startHttps replaces the plain one.
        server.setSSL("1");
        server.setPort(String.valueOf(NasStub.startHttps(0)));

        handler().NASLogin(mListener, server, null);
        AlertDialog ask = awaitConfirm(null);
        // No result while the question is open: the login waits for the answer.
        assertTrue(mResults.isEmpty());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Integer.valueOf(QBW_NASLoginHandler.LOGIN_CANCEL), awaitResult(5));
        // A declined certificate is not stored under the server's unique ID.
        assertNull(CertificateHelper.getCertification(server.getUniqueID()));

        handler().NASLogin(mListener, server, null);
        // Passing the first dialog makes the wait skip it and return the new question.
        awaitConfirm(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Integer.valueOf(QBW_NASLoginHandler.LOGIN_SUCCESS), awaitResult(20));
        assertTrue(server.isSslCertificatePass());
        // Accepting marks the record and stores the certificate under its unique ID.
        assertNotNull(CertificateHelper.getCertification(server.getUniqueID()));

        // Saved with the server, the acceptance lets the next login of it through without asking.
        QBW_ServerController servers = new QBW_ServerController(mActivity);
        // init comes before newServer, which should report the record as added.
        servers.init();
        assertTrue(servers.newServer(server));
        // A new controller reads the list back, and get(0) takes the server just saved.
        // awaitResult answers no dialogs, so a success here shows no question was asked.
        handler().NASLogin(mListener, new QBW_ServerController(mActivity).getServerList().get(0), null);
        assertEquals(Integer.valueOf(QBW_NASLoginHandler.LOGIN_SUCCESS), awaitResult(20));
    }

    @Test
    public void cancellingTheCredentialsDialogAfterAWrongPasswordReportsACancel() throws Exception {
        // The auto-upload launch makes a wrong password open a choice dialog instead of failing at
        // once.
        QBW_NASLoginHandler handler = new QBW_NASLoginHandler.Builder(mActivity).setQBW_AuthenticationAPI(new AuthController(mActivity))
                .setLaunchBehavior(QBW_NASLoginHandler.FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER).setSupportRedirect(true).create();
        handler.NASLogin(mListener, server("bob", "wrong"), null);
        // The NAS refuses the password: the user picks editing it, then thinks better of it.
        long end = System.currentTimeMillis() + 20000;
        // Waits for the first alert dialog. No result is reported until the user answers it.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Item 0 of the dialog's list is the one that opens the credentials editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The latest dialog is the credentials editor, which the username field shows.
        assertNotNull(edit.findViewById(R.id.editText_username));
        assertTrue(mResults.isEmpty());
        edit.findViewById(R.id.btn_cancel).performClick();
        // Cancelling the editor ends the login with LOGIN_CANCEL within 5 seconds.
        assertEquals(Integer.valueOf(QBW_NASLoginHandler.LOGIN_CANCEL), awaitResult(5));
    }

    @Test
    public void twoStepLoginGoesOnWithTheCodeTheUserTypes() throws Exception {
        // The third user's login needs a 2-step code.
        handler().NASLogin(mListener, server("carol", "carol123"), null);
        // The NAS asks for the code before the sync station can be checked: confirming goes on to it.
        AlertDialog confirm = awaitConfirm(null);
        assertTrue(mResults.isEmpty());
        // Confirming opens the dialog where the code is typed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so that dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = (EditText) dialog.findViewById(R.id.edittext_SecurityCodeInput);
        assertNotNull(code);
        code.setText("123456");
        dialog.findViewById(R.id.button_Login).performClick();
        // With the code typed, the login button is expected to finish with LOGIN_SUCCESS.
        assertEquals(Integer.valueOf(QBW_NASLoginHandler.LOGIN_SUCCESS), awaitResult(20));
    }
}
