// Stands in for the NAS's media helpers: file types, image sizes and thumbnails made from the real files.
package com.zendavel.nasstub;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static boolean isImage(String name) {
        switch (ext(name)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp":
                return true;
            default:
                return false;
        }
    }

    /** 1 image, 2 music, 3 video, 4 document, 0 other. */
    static int fileType(String name) {
        switch (ext(name)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "heic": case "webp":
                return 1;
            case "mp3": case "m4a": case "flac": case "wav": case "ogg": case "aac":
                return 2;
            case "mp4": case "mkv": case "avi": case "mov": case "m4v": case "3gp": case "wmv": case "ts":
                return 3;
            case "txt": case "pdf": case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx":
                return 4;
            default:
                return 0;
        }
    }

    static String mimeType(String name) {
        switch (ext(name)) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "mp4": case "m4v": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "txt": return "text/plain";
            case "pdf": return "application/pdf";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    /** {width, height} of an image file, or null. */
    static int[] imageSize(File f) {
        if (!isImage(f.getName())) {
            return null;
        }
        try {
            BufferedImage img = ImageIO.read(f);
            return img == null ? null : new int[]{img.getWidth(), img.getHeight()};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A JPEG no larger than size x size, or null when the file is no image. */
    static byte[] thumbnail(File f, int size) {
        if (!isImage(f.getName())) {
            return null;
        }
        try {
            BufferedImage img = ImageIO.read(f);
            if (img == null) {
                return null;
            }
            int s = size > 0 ? size : 320;
            double scale = Math.min(1.0, (double) s / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * scale));
            int h = Math.max(1, (int) (img.getHeight() * scale));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
