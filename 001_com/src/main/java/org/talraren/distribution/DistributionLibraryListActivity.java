package org.talraren.distribution;

import android.app.ListActivity;

/**
 * The list screen that the file manager's screens build on. Menu and dialog ids from
 * FileManagerActivity's MENU_DISTRIBUTION_START and DIALOG_DISTRIBUTION_START up are left to it.
 */
public class DistributionLibraryListActivity extends ListActivity {
}
