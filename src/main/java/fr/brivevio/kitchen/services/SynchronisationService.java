/*
 * Downloads image archives for four categories from the host given by getAddressIpCaisse and
 * unpacks them under the user's home "images" folder. For each category, addImage asks an "exist"
 * endpoint for JSON. When its "ERROR" field is "OK", synchFile fetches the zip with a JAX-RS
 * client, writes it to images/<category>.zip, extracts it with unZipIt and deletes the archive.
 * unZipIt skips entries that resolve outside the output folder.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SynchronisationService {

	private static SynchronisationService m_instance;

	public static SynchronisationService getInstance() {
		if (null == m_instance) {
			m_instance = new SynchronisationService();
		}
		return m_instance;
	}

	/**
	 * A null address skips everything. Categories run in a fixed order, and an IOException from
	 * one stops the ones after it.
	 */
	public void synchronizeImages(AppConfig app) throws IOException {

		System.out.println("+++++++++++synchronizeImages");
		String ip_address = app.getAddressIpCaisse();
		System.out.println("+++++++++++++++ip_address" + ip_address);
		if (ip_address != null) {
			addImage(ip_address, "products");
			addImage(ip_address, "options");
			addImage(ip_address, "supplements");
			addImage(ip_address, "ingredients");
		}

	}

	private void addImage(String ip_adress, String file_name) throws MalformedURLException, IOException {
		URL url_exist = null;
		String url_download = null;
		// An unknown name falls back to the products endpoints.
		switch (file_name) {
		case "products":
			url_exist = new URL("http://" + ip_adress + ":9097/newItems/existProducts");
			url_download = "http://" + ip_adress + ":9097/newItems/downloadProducts";
			break;

		case "options":
			url_exist = new URL("http://" + ip_adress + ":9097/newItems/existOptions");
			url_download = "http://" + ip_adress + ":9097/newItems/downloadOptions";
			break;

		case "supplements":
			url_exist = new URL("http://" + ip_adress + ":9097/newItems/existSupplements");
			url_download = "http://" + ip_adress + ":9097/newItems/downloadSupplements";
			break;
		case "ingredients":
			url_exist = new URL("http://" + ip_adress + ":9097/newItems/existIngredients");
			url_download = "http://" + ip_adress + ":9097/newItems/downloadIngredients";
			break;
		default:
			url_exist = new URL("http://" + ip_adress + ":9097/newItems/existProducts");
			url_download = "http://" + ip_adress + ":9097/newItems/downloadProducts";
			break;
		}

		JSONObject data_exist;
		// The reader is closed by try-with-resources once the JSON is parsed.
		try (InputStreamReader reader_exist = new InputStreamReader(url_exist.openStream(), "UTF-8")) {
			JSONTokener tokener_exist_product = new JSONTokener(reader_exist);
			data_exist = new JSONObject(tokener_exist_product);
		}

		// Only the exact value "OK" triggers a download; a missing key makes getString throw.
		String message = data_exist.getString("ERROR");
		System.out.println("++++++++++++++++message" + message);
		if (message.equals("OK")) {
			synchFile(url_download, file_name);
		}

	}

	private void synchFile(String url, String name_file) throws IOException {
		Client client = ClientBuilder.newClient();
		Response response_product = null;
		try {
		response_product = client.target(url).request().get();

		File directory = getFileFullPath("images");
		// Creates the images folder, and any parents, before the archive is written into it.
		FileUtils.forceMkdir(directory);
		// This path is only checked and logged; nothing is removed.
		String old_directory_path = SystemUtils.SYS_USER_HOME + File.separator + "images" + File.separator
				+ name_file;
		File old_directoy = new File(old_directory_path);

		if (old_directoy.exists()) {
			System.out.println("++++++++++++ old_directoy exist :  " + old_directoy.getAbsolutePath());
		}

		InputStream inputStream = (InputStream) response_product.getEntity();

		String FILE_PATH = SystemUtils.SYS_USER_HOME + File.separator + "images" + File.separator + name_file + ".zip";
		System.out.println("++++++++++ FILE_PATH : " + FILE_PATH);
		File file = new File(FILE_PATH);

		System.out.println("+++++++++++++++++++ file : " + file);

		System.out.println("++++++++++++++++ copy file");
		// Writes the whole response body to images/<category>.zip, replacing any earlier file.
		FileUtils.copyInputStreamToFile(inputStream, file);

		System.out.println("+++++++++++++++ unzipt file");
		// Entry paths are relative to the images folder, so an entry "products/a.png" lands in
		// images/products/a.png.
		unZipIt(file.getAbsolutePath(), new File(SystemUtils.SYS_USER_HOME, "images").getAbsolutePath());

		// delete file
		file.delete();
		} finally {
			// Runs even when download or extraction throws, so the response and client are always
			// released.
			if (response_product != null) {
				response_product.close();
			}
			client.close();
		}
	}

	/**
	 * Returns the archive's base name ("products.zip" gives "products") once extraction has
	 * started, even if a later entry fails and is caught below. It returns null when the zip file
	 * is absent or a directory entry cannot be created. Exceptions are printed and not rethrown.
	 */
	public static String unZipIt(String zipFile, String outputFolder) {

		boolean tmpRet = true;
		byte[] buffer = new byte[1024];
		String nameDB = null;

		try {

			File folder = new File(outputFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}
			// Resolved once, so each entry is compared against the same canonical form.
			String canonicalFolder = folder.getCanonicalPath();

			File fTmp;
			fTmp = new File(zipFile);
			if (fTmp.exists()) {
				System.out.println("+++++++++ start unzip");
				// get the zip file content
				try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
				// get the zipped file list entry
				String tmpCheckFNt = FilenameUtils.removeExtension(fTmp.getName());
				nameDB = tmpCheckFNt;
				ZipEntry ze = zis.getNextEntry();
				System.out.println("+++++++++ ze : " + ze);
				while (ze != null) {
					String fileName = ze.getName();
					File newFile = new File(outputFolder + File.separator + fileName);
					// An entry such as "../x.png" resolves above the output folder and is skipped
					// instead of written.
					if (!isInsideFolder(newFile, canonicalFolder)) {
						System.err.println("Skipping entry outside of output folder: " + fileName);
						ze = zis.getNextEntry();
						continue;
					}
					String tmpCheckFN = FilenameUtils.removeExtension(fileName);
					// A name with no extension counts as a directory: "products/" is created as a
					// folder, and so is an entry named "README".
					if (tmpCheckFN.equalsIgnoreCase(fileName)) {
						if (!newFile.exists()) {
							boolean success = newFile.mkdirs();
							if (!success) {
								System.err.println("Could not create directory for " + fileName + ".");
								return null;
							}
						}

					} else {
						// Parent folders must exist before FileOutputStream can create the file.
						new File(newFile.getParent()).mkdirs();
						try (FileOutputStream fos = new FileOutputStream(newFile)) {
						int len;
						// read returns -1 at the end of the current entry, so each file gets only
						// its own bytes.
						while ((len = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
						fos.close();
						}
					}
					ze = zis.getNextEntry();
				}
				zis.closeEntry();
				zis.close();
				}
				System.out.println("+++++++++ end unzip");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			tmpRet = false;
		}
		return nameDB;
	}

	/**
	 * Adds a trailing separator before the prefix test, so a folder such as ".../images2" is not
	 * taken to lie inside ".../images".
	 */
	private static boolean isInsideFolder(File file, String canonicalFolder) throws IOException {
		String canonicalFile = file.getCanonicalPath();
		return canonicalFile.equals(canonicalFolder)
				|| canonicalFile.startsWith(canonicalFolder.endsWith(File.separator) ? canonicalFolder
						: canonicalFolder + File.separator);
	}

	/**
	 * Resolves the path against the user's home directory.
	 */
	public File getFileFullPath(String path) {
		return new File(new File(SystemUtils.SYS_USER_HOME), path);
	}

    
}
