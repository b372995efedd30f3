/*
 * Loads record templates through RecordTemplateParser and records every TopicCallback result in
 * one list, as a TemplateModel on success or a message string on failure. Templates are MLT
 * documents zipped into a temp directory and loaded by their file URI. The LocalGateway answers
 * directory is left empty, so each network request made while parsing fails. The tests check how
 * many results arrive and of what kind when those downloads fail.
 */
package com.taobao.taopai.business.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordTemplateParserTest {

    /**
     * Clears the gateway directory and the io scheduler override so later tests start from the
     * default setup.
     */
    @After
    public void tearDown() {
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    @Test
    public void aTemplateWhosePasterFailsStillReachesTheRecorder() throws Exception {
        // A main producer whose face_filter paster has a resource id but no answer, so its
        // download fails.
        List<Object> results = load("<mlt><producer id=\"main\"><filter mlt_service=\"face_filter\">"
                + "<property name=\"resource_id\">p1</property></filter></producer></mlt>");

        assertEquals(1, results.size());
        // The paster failure does not fail the template; the model still arrives, with a null
        // pasterItem.
        assertNull(((RecordTemplateParser.TemplateModel) results.get(0)).pasterItem);
    }

    @Test
    public void aFailedMusicDownloadKeepsTheModelBackWhenThePasterFinishesAfterIt() throws Exception {
        // requests answered at once, in order: the music fails first, while the paster is pending
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // An audio producer "m" is referenced by a track in "main", so the template needs a music
        // download as well as the paster.
        List<Object> results = load("<mlt><producer id=\"m\"><property name=\"mlt_service\">audio</property>"
                + "<property name=\"resource_id\">m1</property></producer><producer id=\"main\">"
                + "<track producer=\"m\"/><filter mlt_service=\"face_filter\">"
                + "<property name=\"resource_id\">p1</property></filter></producer></mlt>");

        assertEquals(1, results.size());
        // A String result means templateParseFail was called, and size 1 means no model was
        // delivered as well.
        assertTrue(results.get(0) instanceof String);
    }

    @Test
    public void aTemplateThatFailsToDownloadReportsTheFailure() throws Exception {
        // missing.zip is never written, so the URL points at a file that does not exist.
        File dir = Files.createTempDirectory("template").toFile();
        List<Object> results = loadUrl(dir, new File(dir, "missing.zip").toURI().toString());

        assertEquals(1, results.size());
        // The failure message is compared exactly.
        assertEquals("模板加载失败", results.get(0));
    }

    /** Loads a template of the given MLT; no request has an answer, so every download fails. */
    private static List<Object> load(String mlt) throws Exception {
        // The zip holds a single entry, template.xml, containing the MLT in UTF-8.
        File dir = Files.createTempDirectory("template").toFile();
        File zip = new File(dir, "template.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("template.xml"));
            out.write(mlt.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return loadUrl(dir, zip.toURI().toString());
    }

    private static List<Object> loadUrl(File dir, String url) throws Exception {
        // The directory is created but left empty, so no API call finds an answer file.
        File answers = new File(dir, "answers");
        answers.mkdirs();
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Context context = RuntimeEnvironment.getApplication();
        // A fresh cache and catalog are built for each load, on top of the shared DataService
        // instance.
        RecordTemplateParser parser = new RecordTemplateParser(context, new DownloadableContentCatalog(context,
                DataService.getInstance(context), new DownloadableContentCache(context), 0, 1L, ""));
        List<Object> results = new ArrayList<>();
        parser.loadTemplate(url, new TopicMediaAction.TopicCallback() {
            @Override
            public void templateParseReady(RecordTemplateParser.TemplateModel templateModel) {
                results.add(templateModel);
            }

            @Override
            public void templateParseFail(String message) {
                results.add(message);
            }

            @Override
            public void onMusicSucess(MusicInfo musicInfo) {
            }

            @Override
            public void onFacePasterSucess(PasterItemBean zipPasterItem) {
            }
        });
        // Polls for at most about 3 s, draining the main looper after each 10 ms sleep. It stops
        // at the first result, so the size checks only see results delivered up to that drain.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }
}
