// Replaces, for this app, the anywheresoftware.b4a runtime that no registry serves: only the
// members lkl calls. The block format is the licence file's storage, read here and written nowhere.
package anywheresoftware.b4a.randomaccessfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A file read at positions. */
public class RandomAccessFile {
    private File file;

    /** Opens the file, creating it when it is missing and not read-only. */
    public void Initialize(String dir, String name, boolean readOnly) throws IOException {
        file = new File(dir, name);
        new java.io.RandomAccessFile(file, readOnly ? "r" : "rw").close();
    }

    /**
     * Reads the block at that position: its length (an int), a 16-byte IV, then the serialized
     * object, AES/CBC encrypted with the first 16 bytes of the password's SHA-256. A wrong password
     * or damaged data throws.
     */
    public Object ReadEncryptedObject(String password, long position) throws IOException, GeneralSecurityException, ClassNotFoundException {
        byte[] block;
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "r")) {
            raf.seek(position);
            int length = raf.readInt();
            if (length < 16 || length > raf.length() - raf.getFilePointer())
                throw new StreamCorruptedException("bad block length " + length);
            block = new byte[length];
            raf.readFully(block);
        }
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(block, 0, 16));
        byte[] plain = cipher.doFinal(block, 16, block.length - 16);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
            return in.readObject();
        }
    }
}
