/*
 * Builds QR code images with ZXing and saves each one as a PNG in the system temp directory. Each
 * of the three public methods turns its input (a geo URI from coordinates, a web address, or any
 * text) into a square image. It encodes the text with QRCodeWriter into a BitMatrix of the
 * requested pixel size, paints it black on white, writes the file and returns the image. All three
 * write the same file name, so each call replaces the previous file. Any exception is printed and
 * the method returns null.
 */
package fr.brivevio.qrcode;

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

@SuppressWarnings("restriction")
public class QrHelper {
    /**
     * Generates ByteMatrix of QRCode structure from a given String
     */
    private static ByteMatrix generateMatrix(String data, ErrorCorrectionLevel level) throws WriterException {
        // Encoder.encode fills this QRCode object; its matrix then holds one cell per module, with
        // 1 marking a dark module.
        QRCode qr = new QRCode();
        new QRCodeWriter();
        Encoder.encode(data, level, qr);
        ByteMatrix matrix = qr.getMatrix();

        return matrix;
    }

    /**
     * Generates BitMatrix image of QRCode from a given String
     */
    private static BitMatrix generateMatrix(String data, int width, int height) throws WriterException {
        QRCodeWriter writer = new QRCodeWriter();
        // QRCodeWriter scales the modules, plus a quiet zone, to fill width by height pixels; a
        // true bit means a dark pixel.
        BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height);
        return bitMatrix;
    }

    /**
     * Writes a BitMatrix image of a QR code to a file
     */
    private static BufferedImage writeImage(String outputFileName, String imageFormat, BitMatrix matrix, int width, int height) {
        BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        int white = 0xFFFFFF;
        int black = 0x000000;
        // The matrix must be at least width by height, or get goes out of bounds.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                image.setRGB(i,j,matrix.get(i,j) ? black : white);
            }
        }
        // A write failure is only printed, and the painted image is still returned.
        try {
            ImageIO.write(image,imageFormat,new File(outputFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Writes a ByteMatrix image of a QR code to a file
     */
    private static BufferedImage writeImage(String outputFileName, String imageFormat, ByteMatrix matrix, int size) throws FileNotFoundException, IOException {
        BufferedImage im = null;
        Area jeton = new Area();
        // One unit cell inset by 0.05 on each side, so neighbouring modules keep a thin gap
        // between them.
        Area coin = new Area(new Rectangle2D.Float(0.05f,0.05f,0.9f,0.9f));
        AffineTransform at = new AffineTransform();

        int width = matrix.getWidth();
        for(int i=0;i<width;i++) {
            for(int j=0;j<width;j++) {
                // Columns are read by j and rows by i, and a dark module adds the square at its
                // current position.
                if(matrix.get(j,i)==1)
                    jeton.add(coin);
                // The square moves one unit right after each cell; at a row's end it moves back by
                // width and down one.
                at.setToTranslation(1,0);
                coin.transform(at);
            }
            at.setToTranslation(-width,1);
            coin.transform(at);
        }
        // For a 21-module code at size 320, ratio is 320/21 ≈ 15.24, adjustment is 21/29 ≈ 0.724,
        // giving about 11.03 pixels per module, so 29 modules (21 plus 4 on each side) span the
        // image.
        double ratio = (double)size/(double)width;
        double adjustment = (double)width/(double)(width+2*4);
        ratio *= adjustment;
        // The shape is shifted before scaling, so the 4-unit margin is counted in modules rather
        // than pixels.
        at.setToTranslation(4,4);
        jeton.transform(at);
        at.setToScale(ratio,ratio);
        jeton.transform(at);

        im = new BufferedImage(size,size,BufferedImage.TYPE_INT_RGB );
        Graphics2D g = (Graphics2D)im.getGraphics();
        // draw the module shape:
        Color couleur1 = new Color(0x000000);
        g.setPaint(couleur1);
        g.setBackground(new Color(0xFFFFFF));
        // clearRect paints the whole image with the white background before the black modules are
        // filled.
        g.clearRect(0,0,size,size);
        g.fill(jeton);

        File f = new File(outputFileName);
		  f.setWritable(true);
        try {
			  ImageIO.write(im,imageFormat,f);
			  f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return im;
    }

    public static BufferedImage orderToImageQrCode(double latitude, double longitude) {

        String data = "";
        try {
            // The coordinates are written in plain decimal notation, e.g. 48.8566 and 2.3522 give
            // geo:48.8566,2.3522.
            data = "geo:" + BigDecimal.valueOf(latitude).toPlainString() + "," + BigDecimal.valueOf(longitude).toPlainString();
            String imageFormat = "png";

            System.out.println("++++++++++ data : " + data);
            // The same temp file name is used by all three public methods.
            String outputFileName = new File(FileUtils.getTempDirectory(), "qrcode-04.png").getPath();
            int size = 320;
            ErrorCorrectionLevel level = ErrorCorrectionLevel.M;


            // The code is drawn at 320 by 320 pixels.
            return QrHelper.writeImage(outputFileName, "png", QrHelper.generateMatrix(data, 320, 320), 320, 320);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BufferedImage siteTicketToImageQrCode(String web_site) {

        String data = "";
        try {
            data = web_site;
            String imageFormat = "png";

            String outputFileName = new File(FileUtils.getTempDirectory(), "qrcode-04.png").getPath();
            int size = 320;

            // A null web_site makes encoding throw, and the method then returns null.
            return QrHelper.writeImage(outputFileName, "png", QrHelper.generateMatrix(data, 320, 320), 320, 320);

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
            int size = 260;

            // This method draws at 260 by 260 pixels, smaller than the other two.
            return QrHelper.writeImage(outputFileName, "png", QrHelper.generateMatrix(data, 260, 260), 260, 260);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
