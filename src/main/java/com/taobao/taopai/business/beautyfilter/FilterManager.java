/*
 * Builds and keeps the filter list shown to the user, with a local "none" entry first, followed by
 * remote entries whose archives are downloaded into a cache. initBeautyFilterRes seeds the list
 * and calls loadFilterPage. That fetch takes one of two paths. With a template, it loads material
 * types and then the first category's paster data. Without one, it loads a paster list and then
 * per-tid material content. Both paths end in cacheFilterArchive, then onArchiveCached, then
 * handleStickerFile, which marks matching entries ready. The list in resArrayList is shared and
 * mutated by these async callbacks, and a registered MaterialCallback is told of each batch and
 * each finished archive.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.paster.MaterialContent;
import com.taobao.taopai.business.request.paster.MaterialType;
import com.taobao.taopai.business.request.paster.PasterData;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.request.paster.PasterType;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.tixel.api.content.FilterDocument2;
import com.taobao.tixel.api.content.StickerDocuments;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterManager {
    /**
     * Name of the SharedPreferences file used by all three pref helpers.
     */
    public static final String FILTER="tpfilter";
    private static final String TAG = "FilterManager";
    /**
     * Joined to a tid to form the key restoreFilterStatus checks; for example, tid "abc" gives key
     * "tp_abc".
     */
    public static final String FILTER_PRE="tp_";
    public static final String FILTER_PREVIEW_SELECT_KEY="preselectedfilter";
    public static final String FILTER_EDIT_SELECT_KEY="editselectedfilter";

    /**
     * Holds the subscription made on the paster-list path of loadFilterPage.
     */
    private CompositeDisposable disposables  = new CompositeDisposable();
    public FilterRes1 noneFilter;
    /** the filter last chosen in the list, or null */
    public FilterRes1 currentFilter;
    private final Context context;

    /**
     * The list the UI shows, shared with callers and appended to or updated from async callbacks.
     * When seeded by initBeautyFilterRes, index 0 is noneFilter, which is why applyFilterDocument
     * and onMaterialLoaded loop from 1.
     */
    private ArrayList<FilterRes1> resArrayList;
    private final DownloadableContentCache downloadableCache;
    private DataService dataService;
    /**
     * Read once at construction; when false, applyPasterData marks each new entry ready (status 1)
     * without waiting for its archive.
     */
    private boolean orangeEnabled;
    private final int affId;
    /**
     * The value -1 picks the generic paster-list path in loadFilterPage; any other value picks the
     * category path.
     */
    private final Long templateId;
    private MaterialCallback materialCallback;
    private final String bizLine;
    public FilterManager(Context context,DataService dataService,DownloadableContentCache downloadableCache, int affId,Long templateId,String bizLine) {
        this.context = context;
        this.downloadableCache = downloadableCache;
        this.dataService = dataService;
         orangeEnabled = OrangeUtil.isOrangeEnabled();
        this.affId = affId;
        this.templateId = templateId;
        this.bizLine=bizLine;
        // Built here so initBeautyFilterRes can put it at the head of an empty list.
        initNoneFilter();
    }
    /**
     * 添加一个滤镜到资源文件
     */
    public static void saveFilterPref(Context context,String key,String content)
    {
        // apply writes to disk asynchronously but updates the in-memory map at once, so a
        // following getFilterPref sees the new value.
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences(FILTER,Context.MODE_PRIVATE).edit();
        editor.putString(key,content);
        editor.apply();
    }

    static boolean hasFilterPref(Context context,String tid)
    {
        // A missing key yields "", so an absent key and a stored empty string both give false.
        String result=context.getSharedPreferences(FILTER,Context.MODE_PRIVATE).getString(tid,"");
        if(result.isEmpty() || result.equals(""))
            return false;
        else
            return true;
    }

    /**
     * 从资源文件获取一个滤镜的描述文本
     */
    public static String getFilterPref(Context context,String tid)
    {
        return context.getSharedPreferences(FILTER,Context.MODE_PRIVATE).getString(tid,"");
    }

    /**
     * Generic path: entry ids are index+1, so the first remote entry gets 1, after the none
     * entry's 0. No zipUrl is known yet; loadFilterContent fetches it per tid. Expects
     * resArrayList to be non-null. The callback fires even for a null result, so an error still
     * refreshes the UI with the existing entries.
     */
    private ArrayList<FilterRes1> loadFiltersFromPaster(PasterData result)
    {
        if(result!=null && result.items!=null)
        {
            if(result.items.size()>0)
            {
                for(int index=0;index<result.items.size();index++) {
                    FilterRes1 r = new FilterRes1();
                    r.logo = result.items.get(index).coverUrl;
                    r.id = index+1;
                    r.tid = result.items.get(index).tid;
                    r.name=result.items.get(index).name;
                    resArrayList.add(r);
                    //预下载滤镜文件
                    loadFilterContent(result.items.get(index).tid);
                }
            }
        }
        if(materialCallback!=null)
            materialCallback.onFilterUpdate(resArrayList);
        return resArrayList;
    }

    /**
     * Template path: zipUrl comes with each item, so caching starts at once. filterIndex is the
     * list size before the add; with only the none entry present, the first item gets filterIndex
     * 1 and id 1. The error argument is not consulted, and the callback fires only when items are
     * present.
     */
    private void applyPasterData( PasterData result,Throwable t) {
        if (result != null && result.items != null) {
            final int count = result.items.size();
            for (int index = 0; index < count; index++) {
                    FilterRes1 r = new FilterRes1();
                    PasterItemBean bean = result.items.get(index);
                    r.logo = bean.coverUrl;
                    r.id = index + 1;
                    r.tid = bean.tid;
                    r.name = bean.name;
                    r.zipUrl=bean.zipUrl;
                    // Marks the entry ready if a preference exists under FILTER_PRE plus its tid.
                    restoreFilterStatus(r.tid, r, resArrayList.size());
                    if (!orangeEnabled) {
                        r.status = 1;
                    }
                    r.filterIndex = resArrayList.size();
                    cacheFilterArchive(r.tid, r.zipUrl, index);
                    resArrayList.add(r);
            }
            if (materialCallback != null)
                materialCallback.onFilterUpdate(resArrayList);
        }
    }

    /**
     * Only the first category is used, fetching page 1 with up to 80 items. A null or empty type
     * list loads nothing and notifies nobody.
     */
    private void loadCategoryFilters(List<MaterialType> result,Throwable t) {
        if (result != null && result.size() > 0) {
            dataService.getPasterData(bizLine, 1,80, 1, templateId, result.get(0).categoryId)
                    .subscribe(this::onPasterDataLoaded);
        }
    }

    /**
     * Parses the filter config in the unpacked directory. Any exception is printed and swallowed,
     * so the entry keeps its earlier status and updateFilterItemStatus is not called.
     */
    private void handleStickerFile(File dir, String downloadUrl) {
        try {
            FilterDocument2 template = StickerDocuments.parseFilterConfig(dir);
            applyFilterDocument(template,downloadUrl,dir);
            if(materialCallback!=null)
                materialCallback.updateFilterItemStatus(downloadUrl);

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void setMaterialCallback(MaterialCallback materialCallback) {
        this.materialCallback = materialCallback;
    }



    /**
     * 把下载好的滤镜目录更新到列表中对应的项
     */
    public void applyFilterDocument(FilterDocument2 document,String url,File dir)
    {
        // Entries are matched by zipUrl, so every entry sharing that URL is updated. A null
        // document changes nothing, though handleStickerFile still notifies the callback
        // afterwards.
        if(resArrayList!=null && resArrayList.size()>0) {
            if (document != null) {
                for (int index = 1; index < resArrayList.size(); index++) {
                        FilterRes1 res = resArrayList.get(index);
                        if (Objects.equals(res.zipUrl, url)) {
                            res.status = 1;
                            res.dir = dir;
                            if (dir != null) {
                                res.dirPath = dir.getAbsolutePath();
                            }
                        }
                    }
            }
        }
    }


    /**
     * The preference lookup uses content.tid, while the tid argument is what gets passed to the
     * cache. An entry with no dir yet starts a download.
     */
    public void restoreFilterStatus(String tid, FilterRes1 content,int index) {
        if(hasFilterPref(context,FILTER_PRE+content.tid))
        {
            content.status = 1;
            if(content.dir==null) {
                //预下载滤镜文件
                cacheFilterArchive(tid, content.zipUrl,index);
            }
        }
    }



    /**
     * Generic path, second step. The matched entry gets the content's download URL and is forced
     * to status 1 whatever the preference says. Its filterIndex becomes its list position.
     * Matching calls equals on each entry's tid, so entries after index 0 need a non-null tid. A
     * null result, as on a failed request, leaves the list untouched.
     */
    public void onMaterialLoaded(String tid,MaterialContent result) {
        if(resArrayList!=null && resArrayList.size()>0) {
            if (result != null) {
                for (int index = 1; index < resArrayList.size(); index++) {
                        if (resArrayList.get(index).tid.equals(tid)) {
                            resArrayList.get(index).zipUrl = result.downloadUrl;
                            restoreFilterStatus(tid,resArrayList.get(index), index);
                            resArrayList.get(index).status = 1;
                            resArrayList.get(index).filterIndex = index;
                            cacheFilterArchive(tid, result.downloadUrl,index);
                        }

                }
            }
        }


    }

    /**
     * A null dir means the download failed; the failure is reported with the same content code 14
     * used when caching.
     */
    final void onArchiveCached(String downloadUrl, String tid, File dir, Throwable error)
            throws Exception {
        if (dir != null) {
            handleStickerFile(dir, downloadUrl);
        } else {
            MediaModuleTracker.TRACKER.onMergeEvent(14,
                    tid, downloadUrl, error);
        }
    }

    /**
     * Subscribed as a two-argument consumer, so it receives either data or an error, with the
     * other null.
     */
    final void onPasterDataLoaded(PasterData result,Throwable t)
    {
        applyPasterData(result,t);
    }

    final void onMaterialTypesLoaded(List<MaterialType> result,Throwable t)
    {
        loadCategoryFilters(result,t);
    }

    /**
     * 判断name在resArrayList是不是存在，存在直接返回索引，不存在就直接返回-1
     */
    public int getIndexByName(String name)
    {
        // Returns the first entry whose name matches, or -1 for a null name or no match;
        // resArrayList must already exist.
        int index=-1;
        if(name!=null)
        {
            for(int i=0;i<resArrayList.size();i++)
            {
                if(name.equals(resArrayList.get(i).name))
                {
                    index=i;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * Creates the list lazily so callers never get null; the lazily created list does not contain
     * noneFilter.
     */
    public ArrayList<FilterRes1> getResArrayList() {
        if(resArrayList==null)
            resArrayList = new ArrayList<>();
        return resArrayList;
    }

    /**
     * pageNumber matters only on the paster-list path; initBeautyFilterRes passes affId here.
     */
    public void loadFilterPage(int pageNumber)
    {

            if (-1L != templateId) {
                dataService.getMaterialTypes(1, bizLine, templateId, 2).subscribe(this::onMaterialTypesLoaded);
            } else {
                // An empty PasterType is passed, with page size 80.
                PasterType type = new PasterType();
                disposables.add(
                        dataService.getPasterList(pageNumber, 1,80, type)
                                .doOnDispose(new Action() {
                            @Override
                            public void run() throws Exception {

                            }
                        }).subscribe(new Consumer<PasterData>() {
                            @Override
                            public void accept(PasterData filterPasterData) throws Exception {
                                loadFiltersFromPaster(filterPasterData);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors are funneled into the null case, so the callback still
                                // fires.
                                loadFiltersFromPaster(null);
                            }
                        }));
            }
    }



    /**
     * Code 14 tags the content kind in the cache. Without both a URL and a tid, nothing is
     * downloaded and a DLC_NOT_READY line is logged instead.
     */
    public void cacheFilterArchive(String tid,String downloadUrl,int index) {
        if (downloadUrl != null && tid!=null)
        {
            downloadableCache
                    .addArchiveToCache(14, tid, downloadUrl)
                    .subscribe((dir, exception) -> onArchiveCached(downloadUrl, tid, dir, exception))
            ;
        }
        else {
            Trackers.logFormatted("DLC_NOT_READY", null,
                    "tid=%s url=%s", tid, downloadUrl);
        }
    }

    /**
     * 设置滤镜资源
     */
    public ArrayList<FilterRes1> initBeautyFilterRes(ArrayList<FilterRes1> list) {
        // The given list becomes the shared list. A non-empty list is returned unchanged and
        // starts no fetch. A null or empty list gets noneFilter and starts loading with affId as
        // the page number.
        resArrayList=list;
        if(list==null || list.isEmpty())
        {
            if(list==null) {
                list=new ArrayList<>();
                resArrayList=list;
            }
            list.add(noneFilter);
            loadFilterPage(affId);
        }
        return list;
    }

    public void initNoneFilter() {
        noneFilter=new FilterRes1();
        noneFilter.id=0;
        // The none entry is ready and selected from the start, showing a bundled drawable instead
        // of a downloaded cover.
        noneFilter.status = 1;
        noneFilter.name = context.getString(R.string.taopai_null_filter_name);
        noneFilter.choosed=true;
        noneFilter.drawableId=R.drawable.taopai_filter_none_131;
        noneFilter.tid="";
    }

    public void loadFilterContent(String tid)
    {
        // A failed request delivers a null content, which onMaterialLoaded ignores.
        dataService.getMaterialContent(tid).subscribe(new BiConsumer<MaterialContent, Throwable>() {
            @Override
            public void accept(MaterialContent materialContent, Throwable throwable) throws Exception {
                onMaterialLoaded(tid,materialContent);
            }
        });
    }

    public void onItemOnClick(FilterRes1 item, int position)
    {
        // The selection is recorded before the callback runs, so the callback can read
        // currentFilter.
        currentFilter = item;
        if(materialCallback!=null)
            materialCallback.onItemOnClick(item,position);
    }


    /**
     * Receives list batches (onFilterUpdate), finished archives keyed by download URL
     * (updateFilterItemStatus) and relayed item clicks (onItemOnClick).
     */
    public interface MaterialCallback {
        public void onFilterUpdate(ArrayList<FilterRes1> arrayList);

        public void updateFilterItemStatus(String downloadUrl);

        public void onFaceUpdate();

        public void onItemOnClick(FilterRes1 item, int position);


    }
}
