/*
 * Loads product images from a folder under the user home and caches them in a caller-supplied map
 * of SoftReferences keyed by path, so memory pressure can drop them. getImage checks the cache
 * first, then tries a resized variant, then the original file. It stores only loads that
 * succeeded. The four-argument overload always asks for the resized variant.
 */
package fr.brivevio.kitchen.utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import javafx.scene.image.Image;

public class ImagesUtils {
    public static Image getImage(String path, HashMap<String, SoftReference> refItems,
                                 String folder, String hostName, boolean use_resized_image) {

        Image image_product = null;

        // An entry whose referent the collector has cleared yields null here, which forces a
        // reload below.
        if (refItems.containsKey(path) && refItems.get(path) != null) {
            image_product = (Image) refItems.get(path).get();
        }

        // A cached image that loaded with an error is also retried.
        if (image_product == null || image_product.isError()) {
            if (path != null && !path.isEmpty()) {
                try {
                    if (use_resized_image) {
                        // The regex strips the last extension: "burger.png" gives "burger" and
                        // "png". With no dot, the name stays whole and ext becomes the whole path,
                        // so "burger" looks for "burger" + SIZE_IMAGE_256 + ".burger".
                        String name = path.replaceFirst("[.][^.]+$", "");
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        String resized_path = name + Utils.SIZE_IMAGE_256 + "." + ext;

                        // Image on local machine
                        if (resized_path != null) {
                            String url = "file:///" + SystemUtils.SYS_USER_HOME + "/images/" + folder + "/" + resized_path;
                            // A file that cannot be read sets isError() on the Image instead of
                            // throwing, and the check below catches that.
                            image_product = new Image(url);
                        }
                    }

                    // Falls back to the original file when the resized one is absent, broken or
                    // not requested.
                    if (image_product == null || image_product.isError()) {

                        // Image on local machine
                        String url = "file:///" + SystemUtils.SYS_USER_HOME + "/images/" + folder + "/" + path;
                        image_product = new Image(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    image_product = null;
                }
            }

            if (image_product != null && !image_product.isError()) {
                // Only valid images are cached, so failures are retried on the next call.
                refItems.put(path, new SoftReference(image_product));
            }
        }

        return image_product;
    }

    public static Image getImage(String path, HashMap<String, SoftReference> refItems, String folder, String hostName) {
        return getImage(path, refItems, folder, hostName, true);
    }
}
