/*
 * Manages the picture resource package. It unpacks the zip archives shipped in assets into the
 * app's res folder, then parses the version file and one JSON config per image category into lists
 * of ImageRes held by a single shared instance. init must run once with the Application before
 * getInstance, and initRes must run before loadRes or reLoadRes so that the files exist. loadRes
 * also refreshes the cached version number; reLoadRes refreshes only the lists. Folder and file
 * names come from GlobalCfg, and each config is read from res/<folder>/<folder>_config.json.
 */
package com.valrora.app.preventionsis.config;

import static com.valrora.app.preventionsis.config.GlobalCfg.FOLER_IMG_CHEAT;
import static com.valrora.app.preventionsis.config.GlobalCfg.FOLER_IMG_FIRE;
import static com.valrora.app.preventionsis.config.GlobalCfg.FOLER_IMG_INTRO;
import static com.valrora.app.preventionsis.config.GlobalCfg.FOLER_IMG_ROB;
import static com.valrora.app.preventionsis.config.GlobalCfg.FOLER_IMG_SELFSAVE;
import static com.valrora.app.preventionsis.config.GlobalCfg.FOLER_IMG_STEAL;
import static com.valrora.app.preventionsis.config.GlobalCfg.FOLER_IMG_TERROR;
import static com.valrora.app.preventionsis.config.GlobalCfg.IMG_CONFIG_CHEAT;
import static com.valrora.app.preventionsis.config.GlobalCfg.IMG_CONFIG_FIRE;
import static com.valrora.app.preventionsis.config.GlobalCfg.IMG_CONFIG_INTRO;
import static com.valrora.app.preventionsis.config.GlobalCfg.IMG_CONFIG_ROB;
import static com.valrora.app.preventionsis.config.GlobalCfg.IMG_CONFIG_SELFSAVE;
import static com.valrora.app.preventionsis.config.GlobalCfg.IMG_CONFIG_STEAL;
import static com.valrora.app.preventionsis.config.GlobalCfg.IMG_CONFIG_TERROR;
import static com.valrora.app.preventionsis.config.GlobalCfg.RES_FOLDER;
import static com.valrora.app.preventionsis.config.GlobalCfg.VERSION_DAT;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.app.tianwan.tianwanframe.utils.FileUtils;
import com.app.tianwan.tianwanframe.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valrora.app.preventionsis.bean.ImageRes;
import com.valrora.app.preventionsis.bean.ResVersion;
import com.valrora.app.preventionsis.net.HttpClient;
import com.valrora.app.preventionsis.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ImageResManager {

    /**
     * Created by init and returned by getInstance.
     */
    private static ImageResManager instance;

    /**
     * Folder in assets whose .zip files copyAndUnzipAssets copies and extracts.
     */
    private static final String RES_FOLDER_IN_ASSETS = "res_dir";
    /**
     * Chunk size for both the asset copy loop and the zip extraction loop.
     */
    private static final int BUFF_SIZE = 1024 * 8; // 8K Buffer
    /**
     * Cached package version; 0 means not loaded yet or not parseable, and either case makes
     * getResVersion read the file again.
     */
    private int resVersionCode;

    /**
     * Application context taken in init, used for asset access and for FileUtils reads.
     */
    private Context context;
    /**
     * One list per category, null until loadRes, reLoadRes or a setter assigns it; the getters
     * return the list itself.
     */
    private List<ImageRes> imgIntro;
    private List<ImageRes> imgCheat;
    private List<ImageRes> imgFire;
    private List<ImageRes> imgRob;
    private List<ImageRes> imgSteal;
    private List<ImageRes> imgSelfSave;
    private List<ImageRes> imgterror;
    private HttpClient mClient;

    /**
     * These setters replace a category list directly, and the next loadRes or reLoadRes overwrites
     * them.
     */
    public void setImgterror(List<ImageRes> imgterror) {
        this.imgterror = imgterror;
    }

    public void setImgSelfSave(List<ImageRes> imgSelfSave) {
        this.imgSelfSave = imgSelfSave;
    }

    public void setImgSteal(List<ImageRes> imgSteal) {
        this.imgSteal = imgSteal;
    }

    public void setImgRob(List<ImageRes> imgRob) {
        this.imgRob = imgRob;
    }

    public void setImgFire(List<ImageRes> imgFire) {
        this.imgFire = imgFire;
    }

    public void setImgCheat(List<ImageRes> imgCheat) {
        this.imgCheat = imgCheat;
    }

    public void setImgIntro(List<ImageRes> imgIntro) {
        this.imgIntro = imgIntro;
    }

    private ImageResManager() {
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their argument.
     */
    public static ImageResManager init(Application application) {
        if (instance == null) {
            instance = new ImageResManager();
            instance.context = application.getApplicationContext();
        }
        return instance;
    }

    /**
     * Throws NullPointerException until init has run.
     */
    public static ImageResManager getInstance() {
        if (instance == null)
            throw new NullPointerException("ImageResManager not initiated");
        return instance;
    }

    /**
     * Loads lazily through loadVersion; a stored version of 0 looks the same as unloaded, so such
     * a file is read again on every call.
     */
    public int getResVersion() throws IOException {
        if (resVersionCode == 0)
            resVersionCode = loadVersion();
        return resVersionCode;
    }

    public List<ImageRes> getImgIntro() {
        return imgIntro;
    }

    public List<ImageRes> getImgCheat() {
        return imgCheat;
    }

    public List<ImageRes> getImgFire() {
        return imgFire;
    }

    public List<ImageRes> getImgRob() {
        return imgRob;
    }

    public List<ImageRes> getImgSteal() {
        return imgSteal;
    }
    public List<ImageRes> getImgSelfSave() {
        return imgSelfSave;
    }

    public List<ImageRes> getImgterror() {
        return imgterror;
    }

    /**
     * 调用此方法前，须先调用copyAndUnzipAssets方法将zip文件解压到内存卡或内部存储中
     */
    public int loadRes() throws IOException {
        // Called for its effect on resVersionCode, and its return value is dropped; if parsing
        // fails, resVersionCode keeps its previous value, and that is what this method returns.
        loadVersion();
        // Categories load in a fixed order, and an exception on one stops the rest, so the earlier
        // lists have already been replaced.
        imgIntro = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_INTRO
                + File.separator + IMG_CONFIG_INTRO);
        imgCheat = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_CHEAT
                + File.separator + IMG_CONFIG_CHEAT);
        imgFire = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_FIRE
                + File.separator + IMG_CONFIG_FIRE);
        imgRob = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_ROB
                + File.separator + IMG_CONFIG_ROB);
        imgSteal = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_STEAL
                + File.separator + IMG_CONFIG_STEAL);
        imgSelfSave = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_SELFSAVE
                + File.separator + IMG_CONFIG_SELFSAVE);
        imgterror = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_TERROR
                + File.separator + IMG_CONFIG_TERROR);
        return resVersionCode;
    }

    /**
     * 调用此方法前，须先调用copyAndUnzipAssets方法将zip文件解压到内存卡或内部存储中
     */
    public void reLoadRes() throws IOException {
        // Unlike loadRes, this leaves resVersionCode unchanged, so getResVersion keeps its cached
        // value.
        imgIntro = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_INTRO
                + File.separator + IMG_CONFIG_INTRO);
        imgCheat = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_CHEAT
                + File.separator + IMG_CONFIG_CHEAT);
        imgFire = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_FIRE
                + File.separator + IMG_CONFIG_FIRE);
        imgRob = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_ROB
                + File.separator + IMG_CONFIG_ROB);
        imgSteal = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_STEAL
                + File.separator + IMG_CONFIG_STEAL);
        imgSelfSave = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_SELFSAVE
                + File.separator + IMG_CONFIG_SELFSAVE);
        imgterror = loadImageRes(RES_FOLDER + File.separator + FOLER_IMG_TERROR
                + File.separator + IMG_CONFIG_TERROR);
    }

    /**
     * Reads res/version.dat as JSON into ResVersion, parses its version string as an int and
     * stores it in resVersionCode. A string such as "12" gives 12, while "1.2" or a null string
     * throws NumberFormatException, which returns 0 and leaves resVersionCode unchanged. Malformed
     * JSON is rethrown as IOException.
     */
    public int loadVersion() throws IOException {
        int version = 0;
        try {
            Gson gson = new Gson();
            String versionJson = FileUtils.readMemFile(context, RES_FOLDER
                    + File.separator + VERSION_DAT);
            ResVersion resVersion = gson.fromJson(versionJson,
                    ResVersion.class);

            String versionstr = resVersion.getVersion();
            resVersionCode = Integer.parseInt(versionstr);
            version = resVersionCode;
        } catch (NumberFormatException e) {
            version = 0;
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
        return version;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type List<ImageRes> at runtime, so Gson
     * builds ImageRes objects rather than maps; a JSON syntax error here propagates unchecked.
     */
    private List<ImageRes> loadImageRes(String configFilePath)
            throws IOException {
        String imgConfigJson = FileUtils.readMemFile(context, configFilePath);
        Log.e("lll", "加载json成功");
        Gson gson = new Gson();
        return gson.fromJson(imgConfigJson,
                new TypeToken<List<ImageRes>>() {
                }.getType());
    }

    // 将本地assets文件夹里面的zip文件解压到内存卡或内部存储中
    public void initRes() throws IOException {
        // Deletes the whole extracted folder first so that files from an older package cannot
        // remain next to the new ones.
        File imgFolder = new File(StorageUtil.getAppFilePath().getAbsolutePath() + File.separator + RES_FOLDER);
        deleteFolder(imgFolder);
        copyAndUnzipAssets(RES_FOLDER_IN_ASSETS, RES_FOLDER);
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete removes only empty
     * directories. listFiles returns null for a plain file, which ends the recursion, and failed
     * deletes are ignored.
     */
    private static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }

    /**
     * 解压assets中的zip文件
     *
     * @param assetFolder 存放zip的文件夹名
     * @param targetFolder 解压后储存在存储中的文件夹名
     * @throws IOException
     */
    private void copyAndUnzipAssets(String assetFolder, String targetFolder)
            throws IOException {
        AssetManager am = context.getAssets();
        String[] files;

        // If the asset folder cannot be listed, the method returns quietly and nothing is
        // extracted.
        try {
            files = am.list(assetFolder);
        } catch (IOException e) {
            return;
        }

        File cachePath = StorageUtil.getAppCachePath();
        String fileName;
        InputStream in = null;
        OutputStream out = null;
        // Each .zip in the folder is copied to the cache and extracted into the same target
        // folder, so several archives would be laid over each other in listing order.
        for (int i = 0; i < files.length; i++) {
            fileName = files[i];
            if (fileName.endsWith(".zip")) {
                in = am.open(assetFolder + File.separator + fileName,
                        AssetManager.ACCESS_UNKNOWN);
                File outFile = new File(cachePath, fileName);
                if (outFile.exists())
                    outFile.delete(); // delete older file
                // The finally block closes both streams even when copying fails; the IOException
                // then leaves the method before any extraction.
                try {
                    out = new FileOutputStream(outFile);

                    // copy files from asset to cache
                    byte[] buf = new byte[BUFF_SIZE];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                    if (out != null)
                        out.close();
                }

                // delete older folder
                String zipFilePath = StorageUtil.getAppCachePath()
                        .getAbsolutePath() + File.separator + fileName;
                String targetPath = StorageUtil.getAppFilePath() + File.separator
                        + targetFolder;
                // File.delete removes only an empty directory, so any existing contents stay here;
                // initRes has already cleared them.
                File unzipFolder = new File(targetPath);
                if (unzipFolder.exists())
                    unzipFolder.delete();
                // Wall-clock timestamps taken around unzipFile and logged with the elapsed
                // milliseconds.
                long time1 = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
                Date d1 = new Date(time1);
                LogUtil.d("Unzipped start" + format.format(d1));

                // Reads the cached copy from getAppCachePath, the same file written above.
                unzipFile(targetPath, zipFilePath);

                long time2 = System.currentTimeMillis();
                Date d2 = new Date(time2);
                LogUtil.d("Unzipped start" + format.format(d2));

                LogUtil.d("Unzipped time " + (time2 - time1) + " ms");
            }
        }
    }

    /**
     * 解压Assets中的zip文件
     * <p>
     * ZipFile加载zip文件需要File以及编码
     * <p>
     * 获取ZipFile中的所用文件（文件和文件夹），需要使用entries,装进一个枚举类里面
     * <p>
     * 遍历枚举类，当遇到文件夹是在目标路径下创建文件夹，遇到文件时，用 BufferedOutputStream 对 FileOutputStream
     * 进行包装，将 InputStream中的字节数据写 入到需解码到的地址
     *
     * @param targetPath json和文件的解压存放地址
     * @param zipFilePath 本地压缩文件的地址包括文件名
     * @throws IOException
     */
    public void unzipFile(String targetPath, String zipFilePath) throws IOException {
        // Canonical paths resolve ".." and links, so each entry can be checked against the real
        // target folder.
        String targetCanonicalPath = new File(targetPath).getCanonicalPath();
        // Entry names are decoded as GBK, so archives written with that charset keep their
        // non-ASCII names.
        ZipFile zipFile = new ZipFile (zipFilePath,"GBK");
        Enumeration<ZipEntry> enumeration = zipFile.getEntries();
        while (enumeration.hasMoreElements()) {
            ZipEntry ze = enumeration.nextElement();
            String entryName = ze.getName();
            String path = targetPath + File.separator + entryName;
            try {
                String entryCanonicalPath = new File(path).getCanonicalPath();
                // Rejects an entry that resolves outside the target; for example "../x" under
                // /files/res becomes /files/x. The added separator keeps a sibling such as
                // /files/res2 from passing the prefix test. The throw lands in the catch below, so
                // that entry is skipped and the rest go on.
                if (!entryCanonicalPath.equals(targetCanonicalPath)
                        && !entryCanonicalPath.startsWith(targetCanonicalPath + File.separator)) {
                    throw new IOException("Entry is outside of the target folder: " + entryName);
                }
                if (ze.isDirectory()) {
                    File decompressDirFile = new File(path);
                    if(!decompressDirFile.exists()){
                        // mkdir creates only the last level; file entries create any missing
                        // parent folders themselves below.
                        decompressDirFile.mkdir();
                    }
                } else {
                    File decompressFile = new File(path);
                    // An existing file is left as it is, not overwritten; because initRes clears
                    // the folder first, extraction normally writes fresh files.
                    if(!decompressFile.exists()){
                        // The path always has a separator after targetPath, so lastIndexOf finds a
                        // slash; for example res/fire/a.png gives res/fire.
                        String fileDir = path.substring(0, path.lastIndexOf("/"));
                        File fileDirFile = new File(fileDir);
                        if(!fileDirFile.exists()){
                            fileDirFile.mkdirs();
                        }
                        // Both streams are closed at the end of each entry, even when the copy
                        // fails.
                        try (BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(targetPath + File.separator + entryName));
                             BufferedInputStream bis = new BufferedInputStream(
                                zipFile.getInputStream(ze))) {
                            byte[] buffer = new byte[BUFF_SIZE];
                            int realLength;
                            while ((realLength = bis.read(buffer)) != -1) {
                                bos.write(buffer, 0, realLength);
                            }
                            bos.flush();
                        }
                    }
                }
                Log.d("unzipFile", "成功解压:" + entryName);
            } catch (Exception e) {
                Log.d("unzipFile", "解压" + entryName + "失败");
                e.printStackTrace();
            }
        }
        zipFile.close();
        Log.d("unzipFile", "解压结束");
    }
}
