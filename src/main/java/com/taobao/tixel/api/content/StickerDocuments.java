/*
 * Reads sticker and filter packages, which are directories of JSON files, with fastjson, and
 * treats the returned StickerDocument1 and FilterDocument2 values as their concrete StickerRes1
 * and FilterObject types. loadStickerDocument parses sticker.json, records the directory and sorts
 * the sub-resources by tier. It then resolves each sub-resource's image names and sprite-sheet
 * JSON names against that directory, parsing every sprite sheet at load time. The accessors later
 * read these resolved fields back, and getImagePaths flattens the image files of all sub-resources
 * into one list.
 */
package com.taobao.tixel.api.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.beautyfilter.FilterObject;
import com.taobao.taopai.business.beautysticker.json.SpriteSheet1;
import com.taobao.taopai.business.beautysticker.json.StickerRes1;
import com.taobao.taopai.business.beautysticker.json.StickerSubRes1;
import com.taobao.taopai.stage.content.StickerUtils;
import com.taobao.tixel.io.IOUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerDocuments {

    @Nullable
    public static FilterDocument2 parseFilterConfig(File packageDirectory) throws Exception {
        // Binds config.json to FilterObject, which is returned as a FilterDocument2; read or parse
        // failures propagate to the caller.
        return
            JSON.parseObject(IOUtil.toByteArray(new File(packageDirectory, "config.json")), FilterObject.class);
    }

    @NonNull
    public static StickerDocument1 loadStickerDocument(File packageDirectory) throws Exception {
        StickerRes1 res = JSON.parseObject(IOUtil.toByteArray(new File(packageDirectory, "sticker.json")), StickerRes1.class);
        // Stored so getDirectory can hand the package directory back later.
        res.dir = packageDirectory;

        // Sorts res.res in place before paths are resolved, so later iteration, including
        // getImagePaths, sees sub-resources in ascending tier order.
        sortByTier(res.res);

        for (StickerSubRes1 stickerSubRes : res.res) {
            List<File> imagePathList = new ArrayList<>();
            // Entries not recognized as images are skipped; kept names become Files relative to
            // the package directory.
            for (String imagePath : stickerSubRes.dataList) {
                if (StickerUtils.isImageFile(imagePath)) {
                    File image = new File(packageDirectory, imagePath);
                    imagePathList.add(image);
                }
            }
            stickerSubRes.imagePathList = imagePathList.toArray(new File[]{});

            List<File> spriteSheetPathList = new ArrayList<>();
            List<SpriteSheet1> spriteSheetList = new ArrayList<>();
            // Each JSON entry adds its File and its parsed sheet at the same index, keeping
            // spriteSheetPathList and spriteSheetList parallel.
            for (String jsonName : stickerSubRes.indexList) {
                if (StickerUtils.isJsonFile(jsonName)) {
                    File spriteSheetFile = new File(packageDirectory, jsonName);
                    spriteSheetPathList.add(spriteSheetFile);
                    SpriteSheet1 spriteSheet = JSON.parseObject(IOUtil.toByteArray(spriteSheetFile), SpriteSheet1.class);
                    spriteSheetList.add(spriteSheet);
                }
            }
            stickerSubRes.spriteSheetList = spriteSheetList.toArray(new SpriteSheet1[]{});
            stickerSubRes.spriteSheetPathList = spriteSheetPathList.toArray(new File[]{});
        }

        return res;
    }

    @Nullable
    public static File getDirectory(@NonNull StickerDocument1 document) {
        // An unchecked cast, unlike getAction and getImagePaths: a document of another type throws
        // ClassCastException instead of yielding null.
        StickerRes1 stickerRes = (StickerRes1)document;
        return stickerRes.dir;
    }

    @Nullable
    public static String getFilterTitle(@NonNull FilterDocument2 document) {
        FilterObject filterObject = (FilterObject)document;
        return filterObject.title;
    }

    private static ArrayList<String> toAbsolutePaths(File[] files) {
        ArrayList<String> paths = new ArrayList<String>(files.length);
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public static int getAction(@Nullable StickerDocument1 document) {
        // instanceof is false for null, so a null document also returns -1.
        if (!(document instanceof StickerRes1)) {
            return -1;
        }

        StickerRes1 stickerRes = (StickerRes1)document;
        return stickerRes.action;
    }

    @Nullable
    public static List<File> getImagePaths(@Nullable StickerDocument1 document) {
        if (!(document instanceof StickerRes1)) {
            return null;
        }

        StickerRes1 stickerRes = (StickerRes1)document;
        // A missing sub-resource array gives null, while sub-resources without images give an
        // empty list.
        if (stickerRes.res == null) {
            return null;
        }

        List<File> imagePaths = new ArrayList<>();
        for (StickerSubRes1 stickerSubRes : stickerRes.res) {
            // Sub-resources with no resolved images add nothing; the files keep the order of the
            // sub-resource array.
            if (stickerSubRes.imagePathList != null && stickerSubRes.imagePathList.length > 0) {
                for (File imagePath : stickerSubRes.imagePathList) {
                    imagePaths.add(imagePath);
                }
            }
        }

        return imagePaths;
    }

    static final int compareByTier(StickerSubRes1 p1, StickerSubRes1 p2 ) {
        // Negative when p1 has the lower tier: tiers 2 and 5 give -3, so tier 2 sorts first.
        return p1.tier - p2.tier;
    }

    private static void sortByTier(StickerSubRes1[] res) {
        // Arrays.sort on objects is stable, so sub-resources with equal tiers keep their order
        // from sticker.json.
        Arrays.sort(res, (p1, p2) -> compareByTier(p1, p2));
    }
}
