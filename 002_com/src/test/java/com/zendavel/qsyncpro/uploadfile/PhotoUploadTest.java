/*
 * Tests the photo upload started from the NAS folder being browsed. The nested Media provider is
 * registered under the "media" authority, so the app's MediaStore queries reach its in-memory
 * tables. photo() writes a small file under DCIM and inserts the matching row. The first test
 * fills two albums, opens the gallery from the upload menu, picks both photos of one album and
 * waits until they land in /Public; the photo from the other album must stay behind. The second
 * test unmounts external storage and expects a warning dialog and no started activity.
 */
package com.zendavel.qsyncpro.uploadfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.UploadPhotoGalleryActivity;
import com.zendavel.qsyncpro.transferstatus.TransferStatusCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Photo upload from the NAS folder being browsed: an album of the device's media, its photos picked and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class PhotoUploadTest extends DrawerTestBase {

    /** The device's media store: its images and videos tables, answering queries as the device's does. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // With a null path, SQLiteDatabase.create gives an in-memory database, so each
            // provider instance starts empty.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                // Both tables get the same columns: bucket fields group rows into albums, and
                // _data holds the file's path.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " _display_name TEXT, datetaken INTEGER, date_modified INTEGER, _data TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI whose path holds "/video/" reads the video table; any other URI, including the
            // images content URI, reads images.
            String table = uri.getPath().contains("/video/") ? "video" : "images";
            // The caller's selection goes in parentheses and its args are bound by rawQuery; an
            // empty or null sort order adds no ORDER BY.
            return db.rawQuery("SELECT " + String.join(", ", projection) + " FROM " + table
                    + (selection == null ? "" : " WHERE (" + selection + ")")
                    + (order == null || order.isEmpty() ? "" : " ORDER BY " + order), args);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert(uri.getPath().contains("/video/") ? "video" : "images", null, values);
            // Returns the URI it was given, not a row URI, because no caller here needs the new
            // row id.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File photo(Media media, String album, long bucket, String name) throws Exception {
        // Files go under DCIM/<album> on external storage, and _data below points at them so the
        // app can read the bytes.
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        File f = new File(dir, name);
        // The content is "jpeg " plus the name, e.g. "jpeg p1.jpg", 11 bytes; the test later
        // checks these lengths on the NAS.
        Files.write(f.toPath(), ("jpeg " + name).getBytes(StandardCharsets.UTF_8));
        ContentValues v = new ContentValues();
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", album);
        v.put("_display_name", name);
        // datetaken is in milliseconds and date_modified in seconds, hence the division by 1000.
        v.put("datetaken", f.lastModified());
        v.put("date_modified", f.lastModified() / 1000);
        v.put("_data", f.getAbsolutePath());
        media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** Upload, then the first choice (photos): the albums, one opened, all its photos picked and uploaded to /Public. */
    @Test
    public void photosOfAnAlbumAreUploadedToTheFolder() throws Exception {
        // Both the older storage permissions and the newer media permissions are granted, so the
        // gallery can read media on any SDK level it runs on.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        // create("media") registers the provider under the MediaStore authority, so the app's
        // queries land on these tables.
        Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
        // Bucket ids 42 and 7 make two albums: Camera with two photos and Trips with one.
        photo(media, "Camera", 42, "p1.jpg");
        photo(media, "Camera", 42, "p2.jpg");
        photo(media, "Trips", 7, "t1.jpg");
        FolderSyncActivity a = openDrawer();
        browse(a, "Public");
        shadowOf(a).clickMenuItem(R.id.action_upload);
        settle(1);
        // Item 0 of the upload dialog is the photo choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UploadPhotoGalleryActivity gallery = next(a, UploadPhotoGalleryActivity.class);
        settle(2);
        List<String> albums = texts(gallery);
        assertTrue(albums.toString(), albums.contains("Camera") && albums.contains("Trips"));
        clickText(gallery.getWindow().getDecorView(), "Camera");
        settle(2);
        // Photos are listed by name without extension, so "p1" picks p1.jpg.
        clickText(gallery.getWindow().getDecorView(), "p1");
        clickText(gallery.getWindow().getDecorView(), "p2");
        settle(1);
        clickText(gallery.getWindow().getDecorView(), "Upload");
        next(gallery, TransferStatusCenterActivity.class);
        // Comparing lengths waits for complete files, not for a file that exists but is still
        // being written.
        until("p1.jpg and p2.jpg on the NAS", () -> new File(root, "Public/p1.jpg").length() == "jpeg p1.jpg".length()
                && new File(root, "Public/p2.jpg").length() == "jpeg p2.jpg".length());
        assertEquals("jpeg p1.jpg", new String(Files.readAllBytes(new File(root, "Public/p1.jpg").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "Public/p2.jpg").exists());
        // t1.jpg sits in the unopened Trips album, so it must not be sent.
        assertTrue(!new File(root, "Public/t1.jpg").exists());
    }

    /** Without mounted shared storage there are no photos to pick: a warning, and no gallery. */
    @Test
    public void noStorageNoGallery() throws Exception {
        FolderSyncActivity a = openDrawer();
        browse(a, "Public");
        // The storage state is changed after browsing, so only the upload step sees unmounted
        // storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        shadowOf(a).clickMenuItem(R.id.action_upload);
        settle(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle(1);
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(app.getString(R.string.noExternalStorageMounted)));
        // A null next activity shows the gallery was never started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
