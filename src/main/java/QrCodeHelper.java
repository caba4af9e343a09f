/*
 * Turns text into QR code images with ZXing and also saves each image to a file. Each public entry
 * point builds a payload and asks QRCodeWriter for a 320×320 BitMatrix. The BitMatrix writeImage
 * then paints one pixel per cell, writes a PNG to the temp directory and returns the image. All
 * entry points share one file name, so each call overwrites the last file. The ByteMatrix pair of
 * helpers draws raw modules as scaled vector squares instead.
 */
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

public class QrCodeHelper {

    /**
     * Encodes data at the given error-correction level into a QRCode and returns its module grid,
     * one cell per module with no quiet zone.
     */
    private static ByteMatrix generateMatrix(String data, ErrorCorrectionLevel level) throws WriterException {
        QRCode qr = new QRCode();
        QRCodeWriter writer = new QRCodeWriter();
        Encoder.encode(data, level, qr);
        ByteMatrix matrix = qr.getMatrix();
        return matrix;
    }

    private static BitMatrix generateMatrix(String data, int width, int height) throws WriterException {
        QRCodeWriter writer = new QRCodeWriter();
        // ZXing scales the code to the requested size with a quiet-zone margin, so each cell of
        // the result is a pixel, not a module.
        BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height);
        return bitMatrix;
    }

    private static BufferedImage writeImage(String outputFileName, String imageFormat, BitMatrix matrix, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        int white = 16777215;
        int black = 0;

        // Cell (i, j) is column i, row j, matching setRGB(x, y), and only width×height cells are
        // read.
        for(int i = 0; i < width; i++) {
            for(int j = 0; j < height; j++) {
                image.setRGB(i, j, matrix.get(i, j) ? black : white);
            }
        }

        // A failed write is only printed, and the painted image is still returned.
        try {
            ImageIO.write(image, imageFormat, new File(outputFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }


        return image;

    }

    private static BufferedImage writeImage(String outputFileName, String imageFormat, ByteMatrix matrix, int size)
            throws FileNotFoundException, IOException {

        BufferedImage im = null;
        Area area = new Area();
        // Each module is a unit square inset by 0.05 per side, leaving a thin gap between dark
        // modules; one shape is moved across the grid rather than recreated.
        Area module = new Area(new Rectangle2D.Float(0.05f, 0.05f, 0.9f, 0.9f));
        AffineTransform at = new AffineTransform();

        int width = matrix.getWidth();

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < width; j++) {
                if (matrix.get(j, i) == 1) {
                    area.add(module);
                }
                // Each cell moves the square one unit right, so after a row it sits at x = width;
                // hence the shift back by width and down one.
                at.setToTranslation(1, 0);
                module.transform(at);
            }
            at.setToTranslation(-width, 1);
            module.transform(at);
        }


        // Fits the grid plus a 4-module margin per side into size pixels: width 25, size 320 gives
        // 320/25 × 25/33 ≈ 9.70, and 33 × 9.70 ≈ 320.
        double ratio = size / (double) width;
        double adjustment = (double) width / (width + 8);
        ratio *= adjustment;

        // Translating before scaling makes the 4-module offset scale with the shape.
        at.setToTranslation(4, 4);
        area.transform(at);
        at.setToScale(ratio, ratio);
        area.transform(at);

        im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = (Graphics2D) im.getGraphics();

        Color couleur1 = new Color(0);

        g.setPaint(couleur1);
        g.setBackground(new Color(16777215)); // blanc
        g.clearRect(0, 0, size, size);
        g.fill(area);

        File f = new File(outputFileName);
        f.setWritable(true);

        try {
            ImageIO.write(im, imageFormat, f);
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return im;

    }


    public static BufferedImage orderToImageQrCode(double latitude, double longitude) {
        try {
            // toPlainString avoids exponent notation: 0.00001 becomes "0.000010", not "1.0E-5".
            String data = "geo:" + BigDecimal.valueOf(latitude).toPlainString() + "," + BigDecimal.valueOf(longitude).toPlainString();
            String imageFormat = "png";
            System.out.println("++++++++++ data : " + data);
            String outputFileName = new File(FileUtils.getTempDirectory(), "qrcode-04.png").getPath();
            int size = 320;
            ErrorCorrectionLevel level = ErrorCorrectionLevel.M;

            // Any encoding or file error reaches the catch below, so callers get null, not an
            // exception.
            return writeImage(outputFileName, "png", generateMatrix(data, 320, 320), 320, 320);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static BufferedImage siteTicketToImageQrCode(String web_site) {
        try {

            String data = web_site;
            String imageFormat = "png";
            String outputFileName = new File(FileUtils.getTempDirectory(), "qrcode-04.png").getPath();
            int size = 320;

            return writeImage(outputFileName, "png", generateMatrix(data, 320, 320), 320, 320);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static BufferedImage stringToImageQrCode(String data) {
        try {

            String imageFormat = "png";
            System.out.println("++++++++++ data : " + data);
            String outputFileName = new File(FileUtils.getTempDirectory(), "qrcode-04.png").getPath();
            int size = 320;

            return writeImage(outputFileName, "png", generateMatrix(data, 320, 320), 320, 320);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
