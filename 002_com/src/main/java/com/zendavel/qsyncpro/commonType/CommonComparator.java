/*
 * Comparators for sorting remote FileItem lists and local IconifiedText lists by name, size, type
 * or time, each built as a Guava ComparisonChain. Remote comparators first put folders ahead of
 * files, then compare the chosen key with a NaturalOrderComparator built from the constructor's
 * direction. Size, type and time comparators then break ties by name with direction 0, so the
 * tie-break ignores the direction. A new NaturalOrderComparator is created on every compare call.
 */
package com.zendavel.qsyncpro.commonType;

import com.google.common.collect.ComparisonChain;
import com.zendavel.qsyncpro.common.naturalSort.NaturalOrderComparator;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;

import java.util.Comparator;

import org.apache.commons.io.FilenameUtils;
import org.talraren.filemanager.IconifiedText;

public final class CommonComparator
{
    public static class IRemoteNameComparator implements Comparator<FileItem>
    {
        /**
         * Passed only to the primary key's comparator.
         */
        private int mCompareDirection = 0;
        public IRemoteNameComparator(int _direction)
        {
            mCompareDirection = _direction;
        }

        public int compare(FileItem item1, FileItem item2)
        {
            String name1 = item1.getName();
            String name2 = item2.getName();

            // compareTrueFirst puts true before false, so folders come first whatever the
            // direction; only names decide among folders or among files.
            return ComparisonChain.start().compareTrueFirst(item1.isFolderType(), item2.isFolderType()).compare(name1, name2, new NaturalOrderComparator(mCompareDirection)).result();
        }
    }

    public static class IRemoteSizeComparator implements Comparator<FileItem>
    {
        private int mCompareDirection = 0;
        public IRemoteSizeComparator(int _direction)
        {
            mCompareDirection = _direction;
        }
        public int compare(FileItem item1, FileItem item2)
        {
            // After folder order, items with an empty size string come before those with a size,
            // then by name. A non-numeric size makes Long.parseLong throw
            // NumberFormatException.
            boolean empty1 = !SyncUtils.isStringNotEmpty(item1.getSize());
            boolean empty2 = !SyncUtils.isStringNotEmpty(item2.getSize());

            long size1 = empty1 ? 0 : Long.parseLong(item1.getSize());
            long size2 = empty2 ? 0 : Long.parseLong(item2.getSize());

            String name1 = item1.getName();
            String name2 = item2.getName();

            // Chain order is folder flag, then empty size, then the parsed size, then name. For
            // three files with sizes "", "10" and "2", the empty one comes first, and the other
            // two are ordered by the size comparator.
            return ComparisonChain.start().compareTrueFirst(item1.isFolderType(), item2.isFolderType()).compareTrueFirst(empty1, empty2).compare(size1, size2, new NaturalOrderComparator(mCompareDirection)).compare(name1, name2, new NaturalOrderComparator(0)).result();
        }
    }

    public static class IRemoteTypeComparator implements Comparator<FileItem>
    {
        private int mCompareDirection = 0;
        public IRemoteTypeComparator(int _direction)
        {
            mCompareDirection = _direction;
        }

        public int compare(FileItem item1, FileItem item2)
        {
            // Extensions are compared first; base names without extensions only matter on a tie.
            // For example, "b.jpg" against "a.txt" is decided by "jpg" against "txt", and "a.txt"
            // against "b.txt" by "a" against "b".
            String type1 = item1.getExtension();
            String type2 = item2.getExtension();

            String name1 = FilenameUtils.getBaseName(item1.getName());
            String name2 = FilenameUtils.getBaseName(item2.getName());

            return ComparisonChain.start().compareTrueFirst(item1.isFolderType(), item2.isFolderType()).compare(type1, type2, new NaturalOrderComparator(mCompareDirection)).compare(name1, name2, new NaturalOrderComparator(0)).result();
        }
    }

    public static class IRemoteTimeComparator implements Comparator<FileItem>
    {
        private int mCompareDirection = 0;
        public IRemoteTimeComparator(int _direction)
        {
            mCompareDirection = _direction;
        }

        public int compare(FileItem item1, FileItem item2)
        {
            // Times are compared as strings by natural order and are not parsed into dates.
            String time1 = item1.getTime();
            String time2 = item2.getTime();

            String name1 = item1.getName();
            String name2 = item2.getName();

            return ComparisonChain.start().compareTrueFirst(item1.isFolderType(), item2.isFolderType()).compare(time1, time2, new NaturalOrderComparator(mCompareDirection)).compare(name1, name2, new NaturalOrderComparator(0)).result();
        }
    }

    /**
     * Local entries keep their size in the info string; unlike the remote comparators, there is no
     * folder-first step.
     */
    public static class ILocalSizeComparator implements Comparator<IconifiedText>
    {
        private int mCompareDirection = 0;
        public ILocalSizeComparator(int _direction)
        {
            mCompareDirection = _direction;
        }

        public int compare(IconifiedText item1, IconifiedText item2)
        {
            // Entries with an empty or null info string come before those with a size, then by
            // name; non-numeric info throws NumberFormatException.
            boolean empty1 = item1.getInfo() == null || item1.getInfo().isEmpty();
            boolean empty2 = item2.getInfo() == null || item2.getInfo().isEmpty();

            long size1 = empty1 ? 0 : Long.parseLong(item1.getInfo());
            long size2 = empty2 ? 0 : Long.parseLong(item2.getInfo());

            String name1 = item1.getText();
            String name2 = item2.getText();

            // Chain order is empty info, then parsed size in the given direction, then name with
            // direction 0.
            return ComparisonChain.start().compareTrueFirst(empty1, empty2).compare(size1, size2, new NaturalOrderComparator(mCompareDirection)).compare(name1, name2, new NaturalOrderComparator(0)).result();
        }
    }

    public static class ILocalTypeComparator implements Comparator<IconifiedText>
    {
        private int mCompareDirection = 0;
        public ILocalTypeComparator(int _direction)
        {
            mCompareDirection = _direction;
        }

        public int compare(IconifiedText item1, IconifiedText item2)
        {
            // FilenameUtils.getExtension returns an empty string for a name with no dot, so such
            // entries compare with an empty type.
            String type1 = FilenameUtils.getExtension(item1.getText());
            String type2 = FilenameUtils.getExtension(item2.getText());

            String name1 = FilenameUtils.getBaseName(item1.getText());
            String name2 = FilenameUtils.getBaseName(item2.getText());

            return ComparisonChain.start().compare(type1, type2, new NaturalOrderComparator(mCompareDirection)).compare(name1, name2, new NaturalOrderComparator(0)).result();
        }
    }

    public static class ILocalTimeComparator implements Comparator<IconifiedText>
    {
        private int mCompareDirection = 0;
        public ILocalTimeComparator(int _direction)
        {
            mCompareDirection = _direction;
        }

        public int compare(IconifiedText item1, IconifiedText item2)
        {
            String time1 = item1.getTime();
            String time2 = item2.getTime();

            String name1 = item1.getText();
            String name2 = item2.getText();

            // Times compare as raw strings, and names break ties with direction 0.
            return ComparisonChain.start().compare(time1, time2, new NaturalOrderComparator(mCompareDirection)).compare(name1, name2, new NaturalOrderComparator(0)).result();
        }
    }

}
