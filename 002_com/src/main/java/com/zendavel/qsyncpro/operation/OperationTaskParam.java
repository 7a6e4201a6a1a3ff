/*
 * Read-only options for an operation task, built only through Builder: a sorting type, a sorting
 * direction and a file item list. Each build call copies the builder's current values into a new
 * instance, so one builder can produce several params. The list is stored by reference and not
 * copied, so later changes to it show in every param built with it.
 */
package com.zendavel.qsyncpro.operation;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;

import java.util.ArrayList;

public class OperationTaskParam {
    private QtsFileStationDefineValue.SortingType sortingType = QtsFileStationDefineValue.SortingType.DEFAULT;
    private QtsFileStationDefineValue.SortingDirection sortingDirection = QtsFileStationDefineValue.SortingDirection.ASC;
    private ArrayList<FileItem> fileItemList = null;

    public static class Builder {
        /**
         * Fields left unset keep these defaults, so new Builder().build() gives DEFAULT sorting,
         * ascending order and a null list.
         */
        private QtsFileStationDefineValue.SortingType sortingType = QtsFileStationDefineValue.SortingType.DEFAULT;
        private QtsFileStationDefineValue.SortingDirection sortingDirection = QtsFileStationDefineValue.SortingDirection.ASC;
        private ArrayList<FileItem> fileItemList = null;

        public Builder setFileItemList(ArrayList<FileItem> fileItems) {
            this.fileItemList = fileItems;
            return this;
        }

        public Builder setSortingType(QtsFileStationDefineValue.SortingType type) {
            this.sortingType = type;
            return this;
        }

        public Builder setSortingDirection(QtsFileStationDefineValue.SortingDirection direction) {
            this.sortingDirection = direction;
            return this;
        }

        public OperationTaskParam build() {
            return new OperationTaskParam(this);
        }
    }

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private OperationTaskParam(Builder builder) {
        this.sortingType = builder.sortingType;
        this.sortingDirection = builder.sortingDirection;
        this.fileItemList = builder.fileItemList;
    }

    public QtsFileStationDefineValue.SortingType getSortingType() {
        return sortingType;
    }

    public QtsFileStationDefineValue.SortingDirection getSortingDirection() {
        return sortingDirection;
    }

    public ArrayList<FileItem> getFileItemList() {
        return fileItemList;
    }
}
