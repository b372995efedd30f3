/*
 * Manages text, image and sticker decorations held as tracks in a Project's document.
 * getDecorations wraps each matching track in a Decoration whose show flag is read from the
 * track's shard mask. Callers change that flag and hand the object back to applyDecoration,
 * setDecorationVisible or removeDecoration, which write the mask and the track into the Project.
 * Changes are reported to the CompositorContext for text and stickers, and as BR property changes
 * for bound views. A type string matching none of the three constants falls through every switch
 * and does nothing.
 */
package com.taobao.taopai.container.edit.mediaeditor;

import android.databinding.BaseObservable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.image.edit.ImageEditCompat;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.json.TrackMetadata1;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.edit.comprovider.ProviderCondition;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.canvas.CanvasMake;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DecorationEditor extends BaseObservable implements IMediaEditor {
    private Project project;
    private CompositorContext compositorContext;
    /**
     * Set only when the context condition is IMAGE at construction; otherwise it stays null.
     */
    private ImageEditCompat imageEditCompat;

    public DecorationEditor(Project project, CompositorContext compositorContext) {
        this.project = project;
        this.compositorContext = compositorContext;
        if (this.compositorContext.getCondition() == ProviderCondition.Condition.IMAGE) {
            // Under IMAGE, the context's compositor is cast to ImageEditCompat so the image
            // project can be reached.
            imageEditCompat = (ImageEditCompat) this.compositorContext.getComposotor();
        }
    }

    private TrackGroup getRootTrackGroup() {
        // In IMAGE mode the root comes from the image project, or is null if that project is not
        // available. Every other mode uses the constructor's project.
        if (compositorContext.getCondition() == ProviderCondition.Condition.IMAGE) {
            if (imageEditCompat != null && imageEditCompat.getProject() != null) {
                return imageEditCompat.getProject().getDocument().getDocumentElement();
            }
            return null;
        }
        return project.getDocument().getDocumentElement();
    }

    /**
     * 更新某种特效类型的特效显示状态
     */
    public void setDecorationsVisible(String type, boolean show) {
        // Only the font branch sends one more textTrackChange after the loop, on top of the
        // per-decoration one that setDecorationVisible sends. The image and sticker branches send
        // no compositor notification.
        switch (type) {
            case Decoration.TYPE_FONT:
                List<Decoration> list = getDecorations(type);
                for (Decoration decoration : list) {
                    setDecorationVisible(decoration, show);
                }
                compositorContext.textTrackChange();
                break;
            case Decoration.TYPE_IMAGE:
                list = getDecorations(type);
                for (Decoration decoration : list) {
                    setDecorationVisible(decoration, show);
                }
                break;
            case Decoration.TYPE_PASTER:
                list = getDecorations(type);
                for (Decoration decoration : list) {
                    setDecorationVisible(decoration, show);
                }
                break;
        }
    }

    /**
     * 获取某种类型的特效 包含显示信息
     */
    public List<Decoration> getDecorations(String type) {

        List<Decoration> list = new ArrayList<Decoration>();
        switch (type) {
            case Decoration.TYPE_FONT: {
                TrackGroup trackGroup = ProjectCompat.getTrackGroup(project);
                // A missing or empty text group yields an empty list.
                if (trackGroup == null || trackGroup.getChildNodes().getLength() <= 0) {
                    break;
                }
                for (Node element : trackGroup.getChildNodes()) {
                    // Every child of the text group is cast to TextTrack, so the group must hold
                    // only text tracks.
                    TextTrack track = (TextTrack) element;
                    Decoration decoration = new Decoration();
                    decoration.type = Decoration.TYPE_FONT;
                    decoration.track = track;
                    // show is true only when maskCompare returns 1 for the track's shard mask; any
                    // other result means hidden.
                    decoration.show = (compositorContext.maskCompare(track.getShardMask())==1);
                    list.add(decoration);
                }
                break;
            }
            case Decoration.TYPE_IMAGE: {
                // Needs getImageTrackGroup to return a group, and each child must be an
                // ImageTrack.
                for (Node element : ProjectCompat.getImageTrackGroup(project).getChildNodes()) {
                    ImageTrack track = (ImageTrack) element;
                    Decoration decoration = new Decoration();
                    decoration.type = Decoration.TYPE_IMAGE;
                    decoration.track = track;
                    decoration.show = (compositorContext.maskCompare(track.getShardMask())==1);
                    list.add(decoration);

                }
                break;
            }
            case Decoration.TYPE_PASTER: {
                // The list holds at most one sticker decoration: the single track that
                // getStickerTrack returns.
                StickerTrack track = ProjectCompat.getStickerTrack(project);
                if (track == null) {
                    break;
                }
                Decoration decoration = new Decoration();
                decoration.type = Decoration.TYPE_PASTER;
                decoration.track = track;
                decoration.show = (compositorContext.maskCompare(track.getShardMask())==1);
                list.add(decoration);
                break;
            }
        }
        return list;
    }

    /**
     * 按照贴纸资源和资源参数 创建贴纸生效Track
     */
    @NonNull
    public StickerTrack createStickerTrack(@NonNull File assetFile, @Nullable String category, @Nullable String name) {
        // The track is created from the project's document, and this method does not attach it.
        // Passing it to applyDecoration as TYPE_PASTER puts it in the project.
        StickerTrack track = project.getDocument().createNode(StickerTrack.class);
        track.setPath(assetFile);
        TrackMetadata1 trackMetadata = ProjectCompat.getSticker(track);
        track.setMetadata(trackMetadata);
        // category and name are copied into the metadata unchecked, so either may be null.
        trackMetadata.tid = category;
        trackMetadata.name = name;
        return track;
    }

    public TextTrack getTextTrack() {
        return ProjectCompat.getTextTrack(project);
    }

    public CanvasMake getCanvasMakeFactory() {
        return project.getDocument().getFactory(CanvasMake.class);
    }

    /**
     * 将一个特效应用到当前Project中
     */
    public void applyDecoration(Decoration decoration) {
        switch (decoration.type) {
            case Decoration.TYPE_FONT:
                if (decoration.track != null && decoration.track instanceof TextTrack) {
                    // show is encoded as shard mask 1 or 0 before the track is stored, the same
                    // encoding getDecorations reads back through maskCompare.
                    decoration.track.setShardMask(decoration.show ? 1 : 0);
                    ProjectCompat.setTextTrack(project, (TextTrack) decoration.track);
                }
                // The bound property is notified even when the track was null or of another class
                // and nothing was written.
                notifyPropertyChanged(BR.fontTrackChange);
                break;
            case Decoration.TYPE_IMAGE:
                if (decoration.track != null && decoration.track instanceof ImageTrack) {
                    decoration.track.setShardMask(decoration.show ? 1 : 0);
                    ProjectCompat.addImageTrack(project, (ImageTrack) decoration.track);
                }
                notifyPropertyChanged(BR.imageTrackChange);
                break;
            case Decoration.TYPE_PASTER:
                if (decoration.track != null && decoration.track instanceof StickerTrack) {
                    // In RECORD mode the sticker gets a fixed mask whatever show says. Every other
                    // mode uses 1 or 0.
                    if(compositorContext.getCondition()== ProviderCondition.Condition.RECORD){
                        decoration.track.setShardMask(131072);
                    }else {
                        decoration.track.setShardMask(decoration.show ? 1 : 0);
                    }

                    // replaceTrack, keyed on StickerTrack.class under the document root, puts this
                    // track in the sticker slot. Passing null, as removeDecoration and
                    // clearDecorations do, empties that slot.
                    ProjectCompat.replaceTrack(project.getDocument().getDocumentElement(), StickerTrack.class,(StickerTrack)decoration.track);

                    compositorContext.stickerTrackChange();
                }
                notifyPropertyChanged(BR.stickerTrackChange);
                break;
        }
    }

    /**
     * 设置一个特效是否显示
     */
    public void setDecorationVisible(Decoration decoration, boolean show) {
        // Needs a non-null track. Only text decorations notify the compositor from this method;
        // image and sticker mask changes send no compositor call here.
        decoration.track.setShardMask(show ? 1 : 0);
        if (Decoration.TYPE_FONT.equals(decoration.type)) {
            compositorContext.textTrackChange();
        }
    }

    /**
     * 移除制定的特效
     */
    public void removeDecoration(Decoration decoration) {
        switch (decoration.type) {
            case Decoration.TYPE_FONT:
                if (decoration.track != null && decoration.track instanceof TextTrack) {
                    ProjectCompat.setCaptionTrack(project, (TextTrack) decoration.track);
                }
                notifyPropertyChanged(BR.fontTrackChange);
                break;
            case Decoration.TYPE_IMAGE:
                if (decoration.track != null && decoration.track instanceof ImageTrack) {
                    ProjectCompat.removeImageTrack(project, (ImageTrack) decoration.track);
                }
                notifyPropertyChanged(BR.imageTrackChange);
                break;
            case Decoration.TYPE_PASTER:
                // A sticker is removed only if its path equals the path of the project's current
                // sticker. A decoration holding an older sticker therefore leaves the current one
                // in place. The current sticker's path must be non-null for the comparison.
                if (decoration.track != null && decoration.track instanceof StickerTrack
                        && ProjectCompat.getStickerTrack(project) != null
                        && ProjectCompat.getStickerTrack(project).getPath().equals(((StickerTrack) decoration.track).getPath())) {
                    ProjectCompat.replaceTrack(project.getDocument().getDocumentElement(), StickerTrack.class, null);
                    compositorContext.stickerTrackChange();
                }

                notifyPropertyChanged(BR.stickerTrackChange);
                break;
        }
    }


    /**
     * Only a switch to the sticker type asks the compositor to refresh; font and image switches do
     * nothing.
     */
    public void onDecorationTypeChanged(String type) {
        switch (type) {
            case Decoration.TYPE_FONT:
                break;
            case Decoration.TYPE_IMAGE:
                break;
            case Decoration.TYPE_PASTER:
                compositorContext.stickerTrackChange();
                break;
        }
    }

    /**
     * 清除一个种类的特效
     */
    public void clearDecorations(String type) {
        switch (type) {
            case Decoration.TYPE_FONT:
                ProjectCompat.clearTextTracks(project);
                notifyPropertyChanged(BR.fontTrackChange);
                break;
            case Decoration.TYPE_IMAGE:
                ProjectCompat.clearImageTracks(project);
                notifyPropertyChanged(BR.imageTrackChange);
                break;
            case Decoration.TYPE_PASTER:
                // Clears stickers by putting null in the sticker slot, the same step
                // removeDecoration uses.
                ProjectCompat.replaceTrack(project.getDocument().getDocumentElement(), StickerTrack.class, null);
                compositorContext.stickerTrackChange();
                notifyPropertyChanged(BR.stickerTrackChange);
                break;
        }
    }


    @Override
    public void commit() {
        // Makes every decoration of the three types visible, in the order font, image, sticker.
        // Only the font pass notifies the compositor.
        setDecorationsVisible(Decoration.TYPE_FONT, true);
        setDecorationsVisible(Decoration.TYPE_IMAGE, true);
        setDecorationsVisible(Decoration.TYPE_PASTER, true);
    }

    @Override
    public String getType() {
        return DecorationEditor.class.getName();
    }


    /**
     * A mutable carrier passed between getDecorations and the apply, remove and visibility
     * methods. type must be one of the TYPE_ constants or those methods ignore it.
     */
    public  static class Decoration {
        public final static String TYPE_FONT = "type_font";
        public final static String TYPE_IMAGE = "type_image";
        public final static String TYPE_PASTER = "type_paster";
        public Track track;
        /**
         * Defaults to hidden; getDecorations overwrites it from the track's mask.
         */
        public boolean show = false;
        public String type;
    }
}
