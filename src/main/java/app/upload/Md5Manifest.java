/*
 * Writes md5.txt into a directory as a compact JSON object that maps each file's path, relative to
 * that directory, to its lowercase hex MD5. writeManifest runs the whole recursive walk in
 * collectChecksums, which calls computeMd5 for every regular file, and only then opens the output
 * file.
 */
package app.upload;

import com.elnoren.android.log.LogFacade;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Manifest {
    public static void writeManifest(File rootDir) throws NoSuchAlgorithmException, IOException {
        JsonObject checksums = new JsonObject();
        collectChecksums(rootDir, rootDir, checksums);
        FileOutputStream fos = new FileOutputStream(new File(rootDir, "md5.txt"));
        try {
            fos.write(checksums.toString().getBytes("utf-8"));
        } finally {
            fos.close();
        }
    }

    public static void collectChecksums(File rootDir, File dir, JsonObject checksums) throws NoSuchAlgorithmException, IOException {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // Any file named md5.txt is skipped at every depth, so a rerun never records an
                // older manifest.
                if ("md5.txt".equals(file.getName())) {
                    continue;
                }
                String md5Value = computeMd5(file);
                // Stripping the root prefix and then a leading separator turns root/img/a.png into
                // img/a.png; backslashes become slashes so the keys use one form.
                String relativePath = file.getPath().substring(rootDir.getPath().length());
                if (relativePath.startsWith(File.separator)) {
                    relativePath = relativePath.substring(File.separator.length());
                }
                checksums.addProperty(relativePath.replaceAll("\\\\", "/"), md5Value);
            } else if (file.isDirectory()) {
                collectChecksums(rootDir, file, checksums);
            }
        }
    }

    public static String computeMd5(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        InputStream digestStream = new DigestInputStream(in, md5);
        try {
            byte[] buf = new byte[8986];
            // Reading through the DigestInputStream feeds every byte into md5, so the loop needs
            // no body.
            do {
            } while (digestStream.read(buf) != -1);
        } finally {
            digestStream.close();
        }
        byte[] digest = md5.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, and single digits are
            // zero-padded, so byte 0x0A gives 0a and the 16-byte digest always yields 32
            // characters.
            String temp = Integer.toHexString(0xFF & digest[i]);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            hexString.append(temp);
        }
        LogFacade.createWriter().i("EditorMd5Util", "---------md5----------" + hexString.toString());
        return hexString.toString();
    }
}
