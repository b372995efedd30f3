/*
 * Loads face-shape templates and beauty settings for the beauty filter, and keeps the user's edits
 * in SharedPreferences as Base64 text of Java-serialized objects. Construction fills the
 * strength-index-to-drawable map, then restores the BeautyData, or creates and stores it. Template
 * lists are read from JSON assets. Each entry's "sub" array becomes the template's default
 * ShapeData, and its current ShapeData is restored from preferences under the template ID, or
 * seeded from the defaults and saved. The caller picks a template with setSelectedFaceInfo, and
 * getShapeData and saveSelectedTemplate then work on that template's ShapeData object.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.beautysdk.ShapeData;
import com.taobao.taopai.business.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脸型模板资源管理
 */
public class FaceTemplateManager {
    /**
     * Preferences file holding one serialized ShapeData per template, keyed by template ID; the
     * beauty file below holds a single BeautyData under BEAUTY_KEY.
     */
    public String shapePrefsName = "shapebean";
    public String beautyPrefsName = "beautyfile";
    public static final String BEAUTY_KEY = "beautydata";
    private static final String TAG = "FaceTemplateManager";
    /**
     * Used for assets and preferences; preferences are always opened through its application
     * context.
     */
    private Context context;
    // 模板缩略图，按配置中的顺序取用
    private static int[] faceTemplateDrawables = new int[]{R.drawable.taopai_face_tpl_none,
            R.drawable.taopai_face_tpl_natural, R.drawable.taopai_face_tpl_babi_gz,
            R.drawable.taopai_face_tpl_wanghong, R.drawable.taopai_face_tpl_girl,
            R.drawable.taopai_face_tpl_modern_queen, R.drawable.taopai_face_tpl_tianxin,
            R.drawable.taopai_face_tpl_tongyan, R.drawable.taopai_face_tpl_goddess};

    /**
     * Both template loaders append to this list and nothing here clears it, so loading twice
     * yields every template twice.
     */
    private List<TPFaceInfo> faceInfoList = new ArrayList<>();
    private BeautyData beautyData;
    /**
     * Template chosen by the caller; while it is null, getShapeData returns fresh defaults and
     * saveSelectedTemplate does nothing.
     */
    private TPFaceInfo selectedFaceInfo;

    /**
     * Raw map from a shape strength index (a boxed Integer key such as 8) to the icon shown for it
     * in the edit list; filled once by initStrengthMap.
     */
    HashMap strengthIndexToDrawable = new HashMap();

    @Inject
    public FaceTemplateManager(Context context) {
        this.context = context;
        // The map is filled before any JSON is read. Context must already be set because
        // loadBeautyData reads preferences through it.
        initStrengthMap();
        loadBeautyData();
    }

    /**
     * Reverses saveObject: reads the Base64 string stored under keyName, decodes it and
     * deserializes one object. Any IOException or ClassNotFoundException is printed and leaves the
     * result null, which callers take to mean nothing usable is stored. The cast to T is
     * unchecked, so a stored object of another type fails with ClassCastException where the caller
     * assigns it.
     */
    public static <T> T loadObject(Context context, String prefsName, String keyName) {
        Object bean = null;
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String base64String = sharedPreferences.getString(keyName, "");
        byte[] base64 = Base64.decode(base64String, Base64.DEFAULT);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(base64));
            bean = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return (T) bean;
    }

    /**
     * Serializes the object with Java serialization, stores it as Base64 text under keyName, and
     * commits with apply, which writes to disk asynchronously. The object must be Serializable;
     * otherwise writeObject throws NotSerializableException, an IOException that is printed and
     * leaves the stored value unchanged.
     */
    public static <T> void saveObject(Context context, T object, String prefsName, String keyName) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(baos);
            out.writeObject(object);
            String beanString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(keyName, beanString);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys must match the numeric keys of tpfacebeauty.json, because loadFaceEditInfos looks up
     * icons by them; a key missing here gives that edit item a null icon.
     */
    public void initStrengthMap() {
        strengthIndexToDrawable.put(2, R.drawable.taopai_face_facestrength1);
        strengthIndexToDrawable.put(1, R.drawable.taopai_face_facestrength2);
        strengthIndexToDrawable.put(3, R.drawable.taopai_face_facestrength3);
        strengthIndexToDrawable.put(6, R.drawable.taopai_face_headstrength);
        strengthIndexToDrawable.put(8, R.drawable.taopai_face_eyestrength);
        strengthIndexToDrawable.put(9, R.drawable.taopai_face_eyeangle);
        strengthIndexToDrawable.put(10, R.drawable.taopai_face_eyedist);
        strengthIndexToDrawable.put(14, R.drawable.taopai_face_nosestrength);
        strengthIndexToDrawable.put(15, R.drawable.taopai_face_nosewing);
        strengthIndexToDrawable.put(4, R.drawable.taopai_face_chin);
        strengthIndexToDrawable.put(18, R.drawable.taopai_face_mouthstrength);
    }

    /**
     * Restores the saved BeautyData. When none can be read, it builds defaults with init() and
     * saves them at once, so the next manager restores the same state.
     */
    public void loadBeautyData() {
        beautyData = loadObject(context, beautyPrefsName, BEAUTY_KEY);
        if (beautyData == null) {
            beautyData = new BeautyData();
            beautyData.init();
            saveObject(context, beautyData, beautyPrefsName, BEAUTY_KEY);
        }
    }

    public void saveBeautyData() {
        if (beautyData != null) {
            saveObject(context, beautyData, beautyPrefsName, BEAUTY_KEY);
        }
    }

    /**
     * Persists only the selected template's ShapeData; BeautyData is written separately by
     * saveBeautyData.
     */
    public void saveSelectedTemplate() {
        if (selectedFaceInfo != null) {
            saveTemplateShape(selectedFaceInfo);
        }
    }

    public BeautyData getBeautyData() {
        return beautyData;
    }

    /**
     * Returns the selected template's own ShapeData object, so edits to it are kept and later
     * written by saveSelectedTemplate; otherwise returns a new initialized ShapeData that is
     * stored nowhere.
     */
    public ShapeData getShapeData() {
        if (selectedFaceInfo != null && selectedFaceInfo.shapeData != null) {
            return selectedFaceInfo.shapeData;
        } else {
            ShapeData shapeData = new ShapeData();
            shapeData.init();
            return shapeData;
        }
    }

    /**
     * Builds ShapeData from entries whose "type" gives the slot index and whose "radius" and
     * "strength" are numbers held as strings. Non-AM data sets both radius and value per slot,
     * while AM data sets only the AM value from strength; for example {"type":8,"strength":"0.3"}
     * sets AM slot 8 to 0.3f. A null or empty array yields a ShapeData on which init() was never
     * called. Non-numeric text throws NumberFormatException, which the callers do not catch.
     */
    public ShapeData parseShapeData(JSONArray jsonArray, boolean isAMVersion) throws JSONException {
        ShapeData shapeData = new ShapeData();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!isAMVersion) {
                    shapeData.setRadiusByIndex(Float.parseFloat(jsonObject.getString("radius")),
                            jsonArray.getJSONObject(i).getInt("type"));
                    shapeData.setValueByIndex(Float.parseFloat(jsonObject.getString("strength")),
                            jsonArray.getJSONObject(i).getInt("type"));
                } else {
                   shapeData.setAMValueByIndex(Float.parseFloat(jsonObject.getString("strength")),
                            jsonArray.getJSONObject(i).getInt("type"));
                }
            }
        }
        return shapeData;
    }

    public void setSelectedFaceInfo(TPFaceInfo selectedFaceInfo) {
        this.selectedFaceInfo = selectedFaceInfo;
    }

    /**
     * Stores info.shapeData under info.templateID, the same key the loaders read back; info must
     * not be null.
     */
    public void saveTemplateShape(TPFaceInfo info) {
        saveObject(context, info.shapeData, shapePrefsName, info.templateID);
    }

    /**
     * Reads tpfacebeautyconfig.json with AM-style values and appends one TPFaceInfo per array
     * entry to faceInfoList. The thumbnail is taken from faceTemplateDrawables by array position,
     * so the asset may hold at most nine entries; a tenth throws ArrayIndexOutOfBoundsException,
     * which is not caught. An IOException or JSONException stops the loop, keeps the entries
     * already added and returns the list.
     */
    public List<TPFaceInfo> loadTemplateList() {
        try {
            InputStreamReader is = new InputStreamReader(context.getAssets().open("tpfacebeautyconfig.json"), "UTF-8");
            BufferedReader reader = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, which the JSON parser does not need.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            JSONArray jsonArray = new JSONArray(sb.toString());

            for (int j = 0; j < jsonArray.length(); j++) {
                TPFaceInfo info = new TPFaceInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                info.templateID = jsonObject.getString("tid");
                info.name = jsonObject.getString("title");
                info.image = jsonObject.getString("image");
                info.drawableId = faceTemplateDrawables[j];
                info.subShapeData = parseShapeData(jsonObject.getJSONArray("sub"), true);
                info.shapeData = loadObject(context, shapePrefsName, info.templateID);
                // First run for this template: the current shape starts as a copy of the defaults,
                // so later edits leave subShapeData untouched. If clone fails, an empty ShapeData
                // is used instead, while the defaults are still what gets saved.
                if (info.shapeData == null) {
                    try {
                        info.shapeData = (ShapeData) info.subShapeData.clone();
                    } catch (Exception e) {
                        info.shapeData = new ShapeData();
                    }
                    saveObject(context, info.subShapeData, shapePrefsName, info.templateID);
                }
                faceInfoList.add(info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceInfoList;
    }

    /**
     * Same flow as loadTemplateList, but reads facebeautyconfig.json, parses non-AM radius and
     * strength values, and appends to the same faceInfoList.
     */
    public List<TPFaceInfo> loadFaceTemplates() {

        try {
            InputStreamReader is = new InputStreamReader(context.getAssets().open("facebeautyconfig.json"), "UTF-8");
            BufferedReader reader = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            JSONArray jsonArray = new JSONArray(sb.toString());
            for (int j = 0; j < jsonArray.length(); j++) {
                TPFaceInfo info = new TPFaceInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                info.templateID = jsonObject.getString("tid");
                info.name = jsonObject.getString("title");
                info.image = jsonObject.getString("image");
                info.drawableId = faceTemplateDrawables[j];
                info.subShapeData = parseShapeData(jsonObject.getJSONArray("sub"), false);
                info.shapeData = loadObject(context, shapePrefsName, info.templateID);
                if (info.shapeData == null) {
                    // No copy is made here: shapeData and subShapeData become the same object, so
                    // editing the current shape also changes the defaults held in subShapeData.
                    info.shapeData = info.subShapeData;
                    saveObject(context, info.subShapeData, shapePrefsName, info.templateID);
                }
                faceInfoList.add(info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceInfoList;
    }

    /**
     * Fills editInfos from tpfacebeauty.json, whose keys are shape indices as text and whose
     * object values each describe one slider. For example, key "8" gives an EditInfo with the
     * eye-strength icon, the fixed numbers 100 and 0, and index 8. Values that are not objects are
     * skipped. A JSONException, such as one from a missing field, ends reading but keeps the items
     * already added.
     */
    public void loadFaceEditInfos(ArrayList<FaceDetailEditAdapter.EditInfo> editInfos) {
        try {
            InputStreamReader is = new InputStreamReader(context.getAssets().open("tpfacebeauty.json"), "UTF-8");
            BufferedReader reader = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            Iterator iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    JSONObject item = (JSONObject) value;
                    String name = item.getString("name");
                    item.getString("image");
                    item.getString("max");
                    item.getString("min");
                    FaceDetailEditAdapter.EditInfo info = new FaceDetailEditAdapter.EditInfo(name,
                            (Integer) strengthIndexToDrawable.get(Integer.parseInt(key)), 100, 0, Integer.parseInt(key));
                    editInfos.add(info);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 脸型 滤镜美颜 底层模型
     */
    public static class TPFaceInfo {
        /**
         * Key under which shapeData is stored in the shapePrefsName preferences.
         */
        public String templateID;
        public String name;
        public String image;
        /**
         * Thumbnail chosen by the entry's position in the config array.
         */
        public int drawableId;
        public int type;
        public int typeIndex;
        public boolean choosed = false; // 是否选中
        /**
         * The user's current shape, restored from preferences and written back by
         * saveTemplateShape.
         */
        public ShapeData shapeData;
        /**
         * Template defaults parsed from the asset entry's "sub" array.
         */
        public ShapeData subShapeData;
        public String resourceUrl;
        public int filterIndex;
    }
}
