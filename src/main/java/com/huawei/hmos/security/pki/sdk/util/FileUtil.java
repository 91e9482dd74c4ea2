package com.huawei.hmos.security.pki.sdk.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * 文件操作工具类
 *
 */
public class FileUtil {
    private static final int BUFFER_SIZE = 8192;

    private FileUtil() {
    }

    /**
     * 判断路径是否为已存在的目录
     * @param path 路径
     * @return 是目录时返回true
     */
    public static boolean isDirectoryPath(String path) {
        return !StringUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /**
     * 判断路径是否为已存在的文件
     * @param path 路径
     * @return 是文件时返回true
     */
    public static boolean isFilePath(String path) {
        return !StringUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 删除目录及其中的全部内容，目录不存在时不做任何操作
     * @param path 目录路径
     * @throws IOException 删除失败
     */
    public static void delDirectory(String path) throws IOException {
        File dir = new File(path);
        if (dir.exists()) {
            delete(dir);
        }
    }

    private static void delete(File file) throws IOException {
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            for (File child : listChildren(file)) {
                delete(child);
            }
        }
        Files.delete(file.toPath());
    }

    private static File[] listChildren(File dir) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("Can not list directory: " + dir.getPath());
        }
        Arrays.sort(children);
        return children;
    }

    /**
     * 拷贝文件，目标已存在时覆盖
     * @param src 源文件
     * @param dest 目标文件
     * @throws IOException 拷贝失败
     */
    public static void copyFile(File src, File dest) throws IOException {
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * 读取文件全部内容
     * @param file 文件
     * @return 文件内容
     * @throws IOException 读取失败
     */
    public static byte[] readFileToByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * 写文件，文件已存在时覆盖
     * @param data 数据
     * @param file 文件
     * @throws IOException 写入失败
     */
    public static void write(byte[] data, File file) throws IOException {
        Files.write(file.toPath(), data);
    }

    /**
     * 获取目录下任意层级的全部文件，按路径排序；每个File都由传入的根目录逐级拼接而成
     * @param root 根目录
     * @return 文件列表
     * @throws IOException 目录无法读取
     */
    public static List<File> getFileList(File root) throws IOException {
        List<File> fileList = new ArrayList<>();
        addFiles(root, fileList);
        return fileList;
    }

    private static void addFiles(File dir, List<File> fileList) throws IOException {
        for (File child : listChildren(dir)) {
            if (child.isDirectory()) {
                addFiles(child, fileList);
            } else if (child.isFile()) {
                fileList.add(child);
            }
        }
    }

    /**
     * 取文件相对根目录的路径，以“/”分隔
     * @param absolutePath 文件的绝对路径
     * @param rootPath 根目录的绝对路径
     * @return 相对路径
     */
    public static String absolutePathToNormalizedPath(String absolutePath, String rootPath) {
        return Paths.get(rootPath).relativize(Paths.get(absolutePath)).toString().replace('\\', '/');
    }

    /**
     * 将以“/”分隔的路径转换为本系统的路径
     * @param unixPath 以“/”分隔的路径
     * @return 本系统的路径
     */
    public static String unixPathToSystemPath(String unixPath) {
        return unixPath.replace('/', File.separatorChar);
    }

    /**
     * 计算文件摘要
     * @param file 文件
     * @param algorithm 摘要算法，如SHA-256
     * @return base64编码的摘要
     * @throws IOException 读取失败
     * @throws NoSuchAlgorithmException 算法不支持
     */
    public static String generateFileDigest(File file, String algorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
        }
        return Base64.getEncoder().encodeToString(messageDigest.digest());
    }
}
