/*
 * Keeps FTP account keys with lightly scrambled passwords in a plain text file, one "key|encoded"
 * line per account, most recent first. storeAccount writes the new entry first, copies the other
 * lines through a temp file and writes the result back with copyFile. listAccounts reads the lines
 * back and decodes the passwords. normalize removes a legacy "/1 " prefix on both paths. encode
 * and decode are a reversible per-character shift.
 */
package com.norrezo.ftp.core;

import com.norrezo.ftp.ui.FtpConnectConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过portable 本地文件存储 ftp帐号、密码
 * 
 */
public class FtpAccountFile {

    /**
     * 列出所有存储的ftp帐号，密码
     * 
     * @return List of FtpConnectConfig object
     */
    public static List<FtpConnectConfig> listAccounts() {
        List<FtpConnectConfig> list = new ArrayList<FtpConnectConfig>();
        // 获取文件位置，并根据所存储的顺序生成列表
        File file = new File(getAccountFile());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                line = normalize(line); // 为了向后兼容
                // Only the first "|" separates the key; the remaining pieces are joined back with
                // "|" because the encoded password may contain that character.
                String[] elements = line.split("\\|");
                if (elements.length > 0) {
                    FtpConnectConfig cfg = new FtpConnectConfig();
                    cfg.setKeyString(elements[0]);
                    if (elements.length > 1) {
                        String pwd = elements[1]; // 可能包含|和HEX
                        for (int i = 2; i < elements.length; i++) {
                            pwd += "|" + elements[i];
                        }
                        cfg.setPassword(decode(pwd));
                    }
                    list.add(cfg);
                }
            }
        } catch (IOException e) {
            // 忽略任何异常
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                // 忽略该异常
                }
        }

        return list;
    }

    /**
     * 根据系统属性和文件名返回存储密码的文件路径。
     * 
     * @return file name
     */
    private static String getAccountFile() {
        // The "ftp.accountfile" system property overrides the default file in the user's home
        // directory.
        return System.getProperty("ftp.accountfile", System.getProperty("user.home") + "/.ftpaccount");
    }

    /**
     * @param cfg
     *            havien IP/user/pwd
     * @throws IOException
     */
    public static void storeAccount(FtpConnectConfig cfg, int keepMostRecently) throws java.io.IOException {
        File file = new File(getAccountFile());
        BufferedWriter writer = null;
        BufferedReader reader = null;
        File tmp = null;

        try {
            String pwd = encode(cfg.getPassword());
            String key = cfg.getKeyString();
            String ls = System.getProperty("line.separator");

            // createNewFile returns false when the file already exists, so existing lines must be
            // merged rather than overwritten.
            if (!file.createNewFile()) {
                // already exists, thus rewrite through a temp file
                tmp = File.createTempFile("ftp", "tmp");
                reader = new BufferedReader(new FileReader(file));
                writer = new BufferedWriter(new FileWriter(tmp));

                // copy other lines, except matched lines, up to keepMostRecently lines in all,
                // thus, an IP/user is kept in most recent usage order
                // 最新的放在最前面先复制
                writer.write(key + "|" + pwd + ls);
                String line;
                int count = 1;
                // Writes at most keepMostRecently lines, counting the new one, and skips earlier
                // lines for the same key. With 3, the new entry plus the first two other accounts
                // are kept; a value of 1 or less keeps only the new entry.
                while ((line = reader.readLine()) != null && count < keepMostRecently) {
                    if (!normalize(line).startsWith(key + "|")) {// 不同用户
                        writer.write(line + ls);
                        count++;
                    }
                }
                reader.close();
                writer.flush();
                writer.close();
                // 拷贝内容
                copyFile(tmp, file);
            } else {
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(key + "|" + pwd + ls);
                writer.close();
            }
        } finally {
            // Runs even when copying fails, so the temp file never outlives the call.
            if (tmp != null)
                tmp.delete();
            if (writer != null)
                try {
                    writer.close();
                } catch (Exception e) {
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception e) {
                }
        }
    }

    /** 根据字符串散列码获取偏移量，使得长度不受影响 */
    private static String encode(String text) {
        // The checksum is the sum of the characters masked to 0..255, stored as two hex digits
        // after "FTP"; null gives just "FTP", and an empty string gives "FTP00".
        StringBuffer buf = new StringBuffer("FTP");
        if (text != null) {
            int i, sum = 0;
            for (i = 0; i < text.length(); i++) {
                sum = sum + text.charAt(i);
            }
            sum = sum & 255;
            buf.append(String.format("%02x", sum));
            for (i = 0; i < text.length(); i++) {
                char b = text.charAt(i);
                // Characters outside printable ASCII 32..126 pass through unchanged, so the
                // encoded text keeps the input's length.
                if (b < 32 || b >= 127) {
                    buf.append(b);
                    continue;
                }
                // Example "ab": sum 195 ("c3"); 'a' at index 0 gives 32 + (65 + 195) % 95 = 102,
                // which is 'f'.
                byte newb = (byte) (32 + (b - 32 + sum + i) % 95);
                buf.append((char) newb);
            }
        }
        return buf.toString();
    }

    private static String decode(String text) {
        if (text.startsWith("FTP")) {
            text = text.substring(3);
        }
        // Anything shorter than two hex digits plus one character, such as "00" from an empty
        // password, decodes to "".
        if (text.length() < 3)
            return "";
        int sum = Integer.valueOf(text.substring(0, 2), 16);
        text = text.substring(2);

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char b = text.charAt(i);
            if (b < 32 || b >= 127) {
                buf.append(b);
                continue;
            }
            // 918 equals 950 minus 32, and 950 is a multiple of 95, so modulo 95 this undoes
            // encode's shift. Reversing the example: 'f' (102), sum 195, index 0 gives 32 + 825 %
            // 95 = 97, which is 'a'.
            byte newb = (byte) (32 + (918 + b - sum - i) % 95);
            buf.append((char) newb);
        }
        return buf.toString();
    }

    /**
     * Quick round-trip check: prints true when decode restores the original password.
     */
    public static void main(String args[]) {
        String pwd = "1234567890_abcdefg";
        String enc = encode(pwd);
        String dec = decode(enc);
        listAccounts();
        System.out.println(pwd.equals(dec));
    }

    /**
     * 去除旧版本的标识符
     * 
     * @param line
     * @return
     */
    private static String normalize(String line) {
        // Applied when reading both for listing and for matching keys in storeAccount, so old and
        // new line formats compare alike.
        if (line.startsWith("/1 ")) {
            line = line.substring("/1 ".length());
        }
        return line;
    }

    /**
     * 文件拷贝动作，使用32K缓冲区复制，目标目录不存在时自动创建
     * 
     * @param sourceFile
     * @param targetFile
     * @throws IOException
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {

        if (sourceFile == null || targetFile == null) {
            throw new NullPointerException("sourceFile and targetFile must not be null");
        }
        File directory = targetFile.getParentFile();

        // Missing parent directories are created first; failure to create them aborts before any
        // file is opened.
        if (directory != null && !directory.exists()) {
            if (!directory.mkdirs()) {
                throw new IOException("Could not create directory '" + directory
                        + "'");
            }
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            try {
                byte buffer[] = new byte[32 * 1024];
                int readBytes = inputStream.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                while (readBytes > 0) {
                    outputStream.write(buffer, 0, readBytes);
                    readBytes = inputStream.read(buffer);
                }
                outputStream.flush();
            } catch (IOException ioe) {
                // A partly written target is deleted before the error is rethrown, so a failed
                // copy leaves no truncated file behind.
                targetFile.delete();
                throw ioe;
            }
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                }
        }
    }
}
