/*
 * Starts SelectCopyLinkActivity through its own createIntent, with an internet list and a
 * local-network list of links. It then checks the rows it builds in linearLayout_CopyLinkContent,
 * what its copy buttons put on the clipboard, and the result it finishes with. Each test builds a
 * fresh activity through start. clip reads back whatever the latest copy placed on the clipboard,
 * since each copy replaces the primary clip.
 */
package com.zendavel.qsyncpro.selectcopylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** The copy screen that a new share link opens: one row a link, copy one, copy all, close. */
@RunWith(RobolectricTestRunner.class)
public class SelectCopyLinkActivityTest {
    /**
     * setup() runs create, start and resume, so the link rows already exist when the activity is
     * returned.
     */
    private SelectCopyLinkActivity start(ArrayList<String> wan, ArrayList<String> lan) {
        ActivityController<SelectCopyLinkActivity> c = Robolectric.buildActivity(SelectCopyLinkActivity.class,
                SelectCopyLinkActivity.createIntent(RuntimeEnvironment.getApplication(), wan, lan));
        return c.setup().get();
    }

    /**
     * Only the first item of the primary clip is read. If nothing had been copied, getPrimaryClip
     * would give null and this would throw.
     */
    private String clip(Activity a) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copiesOneLinkOrAllLinksAndClosesWithOk() {
        SelectCopyLinkActivity a = start(new ArrayList<>(Arrays.asList("https://wan/a")), new ArrayList<>(Arrays.asList("http://lan/b")));
        LinearLayout content = (LinearLayout) a.findViewById(R.id.linearLayout_CopyLinkContent);
        // Internet title, its link, local network title, its link, then the copy-all row.
        assertEquals(5, content.getChildCount());
        // Children 0 and 2 are titles and child 1 is the internet link, so index 3 is the
        // local-network link row.
        assertEquals("http://lan/b", ((TextView) content.getChildAt(3).findViewById(R.id.textView_link)).getText().toString());

        content.getChildAt(3).findViewById(R.id.copyButton).performClick();
        assertEquals("http://lan/b", clip(a));

        a.findViewById(R.id.copyAllButton).performClick();
        // Copy all keeps the order internet then local and ends each link with a space and a
        // newline.
        assertEquals("https://wan/a \nhttp://lan/b \n", clip(a));

        a.findViewById(R.id.closeButton).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
    }

    @Test
    public void leavesOutAnEmptySection() {
        // A null internet list drops both its title and its row. What remains is the local title,
        // its link and the copy-all row: three children.
        SelectCopyLinkActivity a = start(null, new ArrayList<>(Arrays.asList("http://lan/b")));
        LinearLayout content = (LinearLayout) a.findViewById(R.id.linearLayout_CopyLinkContent);
        assertEquals(3, content.getChildCount());
        a.findViewById(R.id.copyAllButton).performClick();
        assertEquals("http://lan/b \n", clip(a));
    }
}
