package com.zendavel.qsyncpro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendavel.qsyncpro.common.component.FolderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;

/** CommonResource's rules for the browsed folder path and for file paths and names. */
@RunWith(RobolectricTestRunner.class)
public class CommonResourcePathRulesTest {

    /** The browsed path joins real names (a team folder link wins), the display path display names. */
    @Test
    public void currentFolderPathJoinsEntries() {
        CommonResource.setCurrentFolderPath(null);
        assertNull(CommonResource.getCurrentFolderDisplayPath());

        CommonResource.setCurrentFolderPath(new LinkedList<>(Arrays.asList(
                new FolderInfo("/Public"), new FolderInfo("/docs", "/Documents", CommonResource.FOLDER_TYPE))));
        assertEquals("/Public/docs/", CommonResource.getCurrentFolderPath());
        assertEquals("/Public/Documents/", CommonResource.getCurrentFolderDisplayPath());

        CommonResource.setCurrentFolderPath(new LinkedList<>(Arrays.asList(
                new FolderInfo("/home/.Qsync"), new FolderInfo("/qtf://team1"), new FolderInfo("/sub"))));
        assertEquals("qtf://team1/sub/", CommonResource.getCurrentFolderPath());
    }

    /** Splitting a path into folder, name and extension; a NAS path loses its volume prefix. */
    @Test
    public void pathAndNameParts() {
        assertEquals("/Public/a/", CommonResource.getFolderPath("/Public/a/b.mp4"));
        assertEquals("b.mp4", CommonResource.getFileName("/Public/a/b.mp4"));
        assertEquals("mp4", CommonResource.getExtention("movie.part1.mp4"));
        assertEquals("README", CommonResource.getExtention("README"));
        assertEquals("Public/a/b.mp4", CommonResource.getNASPath("/share/CACHEDEV1_DATA/Public/a/b.mp4"));
        assertEquals("/b.mp4", CommonResource.getNASPath("/b.mp4"));
        assertEquals("", CommonResource.getFolderPath(null));
    }

    /** A "file:/" URL gives back the local path; any other text stays as it is. */
    @Test
    public void localFileUrls() {
        assertEquals("/sdcard/a.jpg", CommonResource.removeFileUrl("file://sdcard/a.jpg"));
        assertEquals("http://h/a.jpg", CommonResource.removeFileUrl("http://h/a.jpg"));
        assertTrue(CommonResource.isLocalFile("/sdcard/a.jpg"));
        assertFalse(CommonResource.isLocalFile("https://h:443/a.jpg"));
    }

    /** Every "Folder*" type is a folder; only the plain and team-shared types count on the list. */
    @Test
    public void folderTypes() {
        assertTrue(CommonResource.isFolderType(CommonResource.FOLDER_TYPE_QSYNC));
        assertFalse(CommonResource.isFolderTypeOnList(CommonResource.FOLDER_TYPE_QSYNC));
        assertTrue(CommonResource.isFolderTypeOnList(CommonResource.FOLDER_TYPE_TEAM_SHARED));
        assertFalse(CommonResource.isFolderType(""));
        assertTrue(CommonResource.isAudioType(CommonResource.MUSIC_TYPE));
    }
}
