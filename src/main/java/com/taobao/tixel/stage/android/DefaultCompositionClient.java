/*
 * Keeps the current document and the attached composition, and turns content-change notifications
 * into snapshots applied on the composition's own handler thread. Each update reads the view box,
 * and depending on mask bits the drawing track group and sticker track, on the calling thread. It
 * then posts a task that writes them into one shared DocumentSnapshot and calls applySnapshot.
 * Updates are dropped while no composition is attached; setComposition then pushes everything with
 * an all-bits mask. A document passed in while detached is kept, so the next attach uses it.
 */
package com.taobao.tixel.stage.android;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.api.font.FontRegistrar;
import com.taobao.tixel.api.stage.compat.CompositionClient;
import com.taobao.tixel.api.stage.compat.ConfiguredComposition;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.nle.ProjectCompat;

public class DefaultCompositionClient implements Composition0, CompositionClient {
    /**
     * Starts as a fresh tixel document, so notifications that arrive before any updateDocument
     * still have a document to read.
     */
    private Document document = Sessions.createTixelDocument();
    private AbstractConfiguredComposition composition;
    /**
     * One snapshot instance is reused for every update and is written only inside tasks posted to
     * the composition's handler.
     */
    private final DocumentSnapshot snapshot = new DocumentSnapshot();
    private final TypefaceResolver typefaceResolver;

    final void applyToComposition(
        final int x, final int y, final int width, final int height,
        final boolean hasDrawingTrack, final TrackGroup drawingTrackGroup,
        final boolean hasStickerTrack, final StickerTrack stickerTrack,
        final AbstractConfiguredComposition composition,
        final int mask) {
        snapshot.setViewBox(x, y, width, height);
        // The track fields are written only when their bit is set; otherwise the snapshot keeps
        // the group or sticker track from an earlier update.
        if (hasDrawingTrack) {
            snapshot.trackGroup = drawingTrackGroup;
        }
        if (hasStickerTrack) {
            snapshot.stickerTrack = stickerTrack;
        }
        composition.applySnapshot(snapshot, mask);
    }

    private void updateComposition(
        final @Composition0.Content int mask) {
        if (null == document || null == composition) {
            return;
        }

        // Captured so the posted task applies to the composition that was current at posting time,
        // even if setComposition swaps it before the task runs.
        final AbstractConfiguredComposition currentComposition = composition;
        // Bit 0x400 selects the drawing track group and bit 8 the sticker track; the mask -1 from
        // setComposition sets both.
        final boolean hasDrawingTrack = 0 != (mask & 0x400);
        final boolean hasStickerTrack = 0 != (mask & 8);
        final TixelDocument tixelDocument = (TixelDocument) document;
        final int[] viewBox = tixelDocument.getViewBox();
        // Without a view box the whole document is used: a 720x1280 document gives x 0, y 0, width
        // 720, height 1280.
        final int x = null != viewBox ? viewBox[0] : 0;
        final int y = null != viewBox ? viewBox[1] : 0;
        final int width = null != viewBox ? viewBox[2] : tixelDocument.getWidth();
        final int height = null != viewBox ? viewBox[3] : tixelDocument.getHeight();

        // The drawing group is cloned now, on the caller's thread, while the sticker track below
        // is passed as the document's own node; each is null when its bit is clear or nothing is
        // found.
        final TrackGroup drawingTrackGroup = hasDrawingTrack ? ProjectCompat.cloneDrawingTrackGroup(document) : null;
        StickerTrack stickerTrack = hasStickerTrack ? ProjectCompat.findDescendantTrack(document.getDocumentElement(), StickerTrack.class) : null;
        // values are captured here and applied later on the composition's handler

        currentComposition.getHandler().post(() -> {
            applyToComposition(
                x, y, width, height,
                hasDrawingTrack, drawingTrackGroup,
                hasStickerTrack, stickerTrack,
                currentComposition,
                mask);
        });
    }

    public DefaultCompositionClient(
        TypefaceResolver typefaceResolver
    ) {
        this.typefaceResolver = typefaceResolver;
    }

    public TypefaceResolver getTypefaceResolver() {
        return typefaceResolver;
    }

    public void updateDocument(Document document, @Composition0.Content int mask) {
        // The document is stored even while no composition is attached, so setComposition pushes
        // it to the composition set later.
        this.document = document;
        if (null == composition) {
            // no composition attached yet
            return;
        }
        updateComposition(mask);
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public FontRegistrar getFontRegistrar() {
        return typefaceResolver;
    }

    @Override
    public void notifyContentChanged(@Composition0.Content int mask) {
        if (null == document) {
            return;
        }

        updateComposition(mask);
    }

    @Override
    public void notifyContentChanged(Project project, @Composition0.Content int mask) {
        updateDocument(project.getDocument(), mask);
    }

    @Override
    public void setComposition(ConfiguredComposition composition) {
        this.composition = (AbstractConfiguredComposition) composition;
        // push the full state to the new composition
        updateComposition(-1);
    }
}
