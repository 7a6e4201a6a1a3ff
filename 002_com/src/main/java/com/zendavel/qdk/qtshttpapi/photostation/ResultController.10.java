package com.zendavel.qdk.qtshttpapi.photostation;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class ResultController {

    /**
     * Builds one XMLFileItem per index from 0 to count - 1 out of the parallel field lists in
     * gettersSettersList, and hands each item to xmlGetListData in index order. A count of zero or
     * less adds nothing. Each list is either empty, meaning the field was absent for every item,
     * or is read at index i, so a non-empty list with fewer than count entries throws
     * IndexOutOfBoundsException.
     */
    private void tranferGetsetlistToFileItemList(int count, XMLGettersSettersListV2 gettersSettersList, XMLGetListData xmlGetListData) {
        int i = 0;
        while (i < count) {
            String id;
            String fileName;
            String pictureTitle;
            String fileSize;
            String width;
            String height;
            String yearMonth;
            String yearMonthDay;
            String duration;
            String dateTime;
            String dateCreated;
            String dateModified;
            String addToDbTime;
            String colorLevel;
            String orientation;
            String protectionStatus;
            String longitude;
            String latitude;
            String lensInfo;
            String maker;
            String model;
            String focalLength;
            String aperture;
            String exposure;
            String iso;
            String whiteBalance;
            String flashFiring;
            String meteringMode;
            String prefix;
            String mediaType;
            String uid;
            String importYearMonthDay;
            String mime;
            String keywords;
            String comment;
            String rating;
            String v1080P;
            String v720P;
            String v480P;
            String v360P;
            String v240P;
            String code;
            String scanned;
            String dimension;
            String realPath;
            // Every field follows this rule: an empty list yields a default for all items, and
            // otherwise element i is cast to String. An element that is not a String throws
            // ClassCastException, and a null element passes through as null.
            String string = gettersSettersList.getId().size() > 0 ? (String) gettersSettersList.getId().get(i) : "";
            id = string;
            string = gettersSettersList.getFileName().size() > 0 ? (String) gettersSettersList.getFileName().get(i) : "";
            fileName = string;
            string = gettersSettersList.getPictureTitle().size() > 0 ? (String) gettersSettersList.getPictureTitle().get(i) : "";
            pictureTitle = string;
            string = gettersSettersList.getFileSize().size() > 0 ? (String) gettersSettersList.getFileSize().get(i) : "";
            fileSize = string;
            string = gettersSettersList.getWidth().size() > 0 ? (String) gettersSettersList.getWidth().get(i) : "";
            width = string;
            string = gettersSettersList.getHeight().size() > 0 ? (String) gettersSettersList.getHeight().get(i) : "";
            height = string;
            string = gettersSettersList.getYearMonth().size() > 0 ? (String) gettersSettersList.getYearMonth().get(i) : "";
            yearMonth = string;
            string = gettersSettersList.getYearMonthDay().size() > 0 ? (String) gettersSettersList.getYearMonthDay().get(i) : "";
            yearMonthDay = string;
            string = gettersSettersList.getDuration().size() > 0 ? (String) gettersSettersList.getDuration().get(i) : "";
            duration = string;
            string = gettersSettersList.getDateTime().size() > 0 ? (String) gettersSettersList.getDateTime().get(i) : "";
            dateTime = string;
            string = gettersSettersList.getDateCreated().size() > 0 ? (String) gettersSettersList.getDateCreated().get(i) : "";
            dateCreated = string;
            string = gettersSettersList.getDateModified().size() > 0 ? (String) gettersSettersList.getDateModified().get(i) : "";
            dateModified = string;
            string = gettersSettersList.getAddToDbTime().size() > 0 ? (String) gettersSettersList.getAddToDbTime().get(i) : "";
            addToDbTime = string;
            string = gettersSettersList.getColorLevel().size() > 0 ? (String) gettersSettersList.getColorLevel().get(i) : "";
            colorLevel = string;
            string = gettersSettersList.getOrientation().size() > 0 ? (String) gettersSettersList.getOrientation().get(i) : "";
            orientation = string;
            string = gettersSettersList.getProtectionStatus().size() > 0 ? (String) gettersSettersList.getProtectionStatus().get(i) : "";
            protectionStatus = string;
            string = gettersSettersList.getLongitude().size() > 0 ? (String) gettersSettersList.getLongitude().get(i) : "";
            longitude = string;
            string = gettersSettersList.getLatitude().size() > 0 ? (String) gettersSettersList.getLatitude().get(i) : "";
            latitude = string;
            string = gettersSettersList.getLensInfo().size() > 0 ? (String) gettersSettersList.getLensInfo().get(i) : "";
            lensInfo = string;
            string = gettersSettersList.getMaker().size() > 0 ? (String) gettersSettersList.getMaker().get(i) : "";
            maker = string;
            string = gettersSettersList.getModel().size() > 0 ? (String) gettersSettersList.getModel().get(i) : "";
            model = string;
            string = gettersSettersList.getFocalLength().size() > 0 ? (String) gettersSettersList.getFocalLength().get(i) : "";
            focalLength = string;
            string = gettersSettersList.getAperture().size() > 0 ? (String) gettersSettersList.getAperture().get(i) : "";
            aperture = string;
            string = gettersSettersList.getExposure().size() > 0 ? (String) gettersSettersList.getExposure().get(i) : "";
            exposure = string;
            string = gettersSettersList.getISO().size() > 0 ? (String) gettersSettersList.getISO().get(i) : "";
            iso = string;
            string = gettersSettersList.getWhiteBalance().size() > 0 ? (String) gettersSettersList.getWhiteBalance().get(i) : "";
            whiteBalance = string;
            string = gettersSettersList.getFlashFiring().size() > 0 ? (String) gettersSettersList.getFlashFiring().get(i) : "";
            flashFiring = string;
            string = gettersSettersList.getMeteringMode().size() > 0 ? (String) gettersSettersList.getMeteringMode().get(i) : "";
            meteringMode = string;
            string = gettersSettersList.getPrefix().size() > 0 ? (String) gettersSettersList.getPrefix().get(i) : "";
            prefix = string;
            string = gettersSettersList.getMediaType().size() > 0 ? (String) gettersSettersList.getMediaType().get(i) : "";
            mediaType = string;
            string = gettersSettersList.getUid().size() > 0 ? (String) gettersSettersList.getUid().get(i) : "";
            uid = string;
            string = gettersSettersList.getImportYearMonthDay().size() > 0 ? (String) gettersSettersList.getImportYearMonthDay().get(i) : "";
            importYearMonthDay = string;
            string = gettersSettersList.getMime().size() > 0 ? (String) gettersSettersList.getMime().get(i) : "";
            mime = string;
            string = gettersSettersList.getKeywords().size() > 0 ? (String) gettersSettersList.getKeywords().get(i) : "";
            keywords = string;
            string = gettersSettersList.getColorLevel().size() > 0 ? (String) gettersSettersList.getColorLevel().get(i) : "";
            colorLevel = string;
            string = gettersSettersList.getComment().size() > 0 ? (String) gettersSettersList.getComment().get(i) : "";
            comment = string;
            string = gettersSettersList.getRating().size() > 0 ? (String) gettersSettersList.getRating().get(i) : "";
            rating = string;
            // Resolution flags default to "0" rather than the empty string used for text fields,
            // and hasVideoResolution receives that raw string.
            string = gettersSettersList.getV1080P().size() > 0 ? (String) gettersSettersList.getV1080P().get(i) : "0";
            v1080P = string;
            string = gettersSettersList.getV720P().size() > 0 ? (String) gettersSettersList.getV720P().get(i) : "0";
            v720P = string;
            string = gettersSettersList.getV480P().size() > 0 ? (String) gettersSettersList.getV480P().get(i) : "0";
            v480P = string;
            string = gettersSettersList.getV360P().size() > 0 ? (String) gettersSettersList.getV360P().get(i) : "0";
            v360P = string;
            string = gettersSettersList.getV240P().size() > 0 ? (String) gettersSettersList.getV240P().get(i) : "0";
            v240P = string;
            string = gettersSettersList.getCode().size() > 0 ? (String) gettersSettersList.getCode().get(i) : "";
            code = string;
            // An absent scanned list defaults to "1", so items count as scanned unless the
            // response says otherwise.
            string = gettersSettersList.getScanned().size() > 0 ? (String) gettersSettersList.getScanned().get(i) : "1";
            scanned = string;
            string = gettersSettersList.getDimension().size() > 0 ? (String) gettersSettersList.getDimension().get(i) : "";
            dimension = string;
            string = gettersSettersList.getRealPath().size() > 0 ? (String) gettersSettersList.getRealPath().get(i) : "";
            realPath = string;
            XMLFileItem fileItem = new XMLFileItem();
            fileItem.setId(id);
            fileItem.setFileName(fileName);
            fileItem.setPictureTitle(pictureTitle);
            fileItem.setFileSize(fileSize);
            fileItem.setWidth(width);
            fileItem.setHeight(height);
            fileItem.setYearMonth(yearMonth);
            fileItem.setYearMonthDay(yearMonthDay);
            fileItem.setDuration(duration);
            fileItem.setDateTime(dateTime);
            fileItem.setDateCreated(dateCreated);
            fileItem.setDateModified(dateModified);
            fileItem.setAddToDbTime(addToDbTime);
            fileItem.setColorLevel(colorLevel);
            fileItem.setOrientation(orientation);
            fileItem.setProtectionStatus(protectionStatus);
            fileItem.setLongitude(longitude);
            fileItem.setLatitude(latitude);
            fileItem.setMaker(maker);
            fileItem.setModel(model);
            fileItem.setFocalLength(focalLength);
            fileItem.setLensInfo(lensInfo);
            fileItem.setAperture(aperture);
            fileItem.setExposure(exposure);
            fileItem.setISO(iso);
            fileItem.setFlashFiring(flashFiring);
            fileItem.setMeteringMode(meteringMode);
            fileItem.setWhiteBalance(whiteBalance);
            fileItem.setPrefix(prefix);
            fileItem.setMediaType(mediaType);
            fileItem.setUid(uid);
            fileItem.setImportYearMonthDay(importYearMonthDay);
            fileItem.setMime(mime);
            fileItem.setKeywords(keywords);
            fileItem.setColorLevel(colorLevel);
            fileItem.setComment(comment);
            fileItem.setRating(rating);
            fileItem.setV1080P(hasVideoResolution(v1080P));
            fileItem.setV720P(hasVideoResolution(v720P));
            fileItem.setV480P(hasVideoResolution(v480P));
            fileItem.setV360P(hasVideoResolution(v360P));
            fileItem.setV240P(hasVideoResolution(v240P));
            fileItem.setCode(code);
            // Only null or exactly "1" mean scanned. "0", the empty string and any other value all
            // give false.
            boolean z = scanned == null || scanned.equals("1");
            fileItem.setScanned(z);
            fileItem.setDimension(dimension);
            fileItem.setRealPath(realPath);
            // Folders carry their display name in the title field
            if (mediaType.equals("folder")) {
                // This overrides the file name set earlier, so it must stay after that call. It
                // runs only when mediaType is exactly "folder". An absent mediaType list gives "",
                // so no item becomes a folder then, while a null element in that list throws
                // NullPointerException here.
                fileItem.setFileName(pictureTitle);
            }
            // Called once per index, after all fields are set, so each item arrives fully
            // populated.
            xmlGetListData.setList(fileItem);
            i++;
        }
    }

    public boolean logout(QCL_Session session, QBW_CommandResultController resultController) {
        return false;
    }
}
