/*
 * Opens the music pages under Robolectric with mtop replies served from JSON answer files. The
 * category, list and url APIs are answered as needed, the activity is built from its page URL with
 * TaopaiParams, and idle lets background requests and main-thread callbacks finish. Tests cover
 * picking a track, an empty category, the channel id sent with the category request, and two taps
 * racing for their track URLs. The last test swaps in a TestScheduler for the io scheduler so it
 * can step through that race by hand.
 */
package com.taobao.taopai.business.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music.MusicPlayManager;
import com.taobao.taopai.business.music2.adapter.MusicListAdapter;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.media.MediaTranscodeTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class TPSelectMusicActivityTest {
    /**
     * Gives each test its own answer directory and clip files, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void answer(File dir, String api, String data) throws Exception {
        Files.write(new File(dir, api + "@1.0.json").toPath(), ("{\"data\":" + data + "}").getBytes("UTF-8"));
    }

    /**
     * Twenty rounds of a 50 ms sleep plus a main-looper drain, about 1 s in all, to let requests
     * and their callbacks complete.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pickedMusicIsReturnedToTheRecorder() throws Exception {
        File answers = tmp.newFolder("answers");
        File track = MediaTranscodeTest.clip(tmp, "song.m4a", 100000);
        // Two categories and one track, m1; the url API answers with the file URI of the local
        // clip.
        answer(answers, "mtop.taopai.music.category.list", "{\"result\":[{\"tag\":7,\"name\":\"流行\"},{\"tag\":8,\"name\":\"轻快\"}]}");
        answer(answers, "mtop.taopai.music.list", "{\"currentPage\":1,\"totalPage\":1,\"module\":[{\"musicId\":\"m1\",\"type\":1,\"name\":\"歌\",\"duration\":30000}]}");
        answer(answers, "mtop.taopai.music.url", "{\"url\":\"" + track.toURI() + "\"}");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Boot.agreeAndBoot();
        // the recorder opens the page by its URL, handing on its own params (read from its entry URL)
        Uri url = Uri.parse(PageUrlConstants.musicUrl + "?biz_scene=music");
        Intent intent = new Intent(Intent.ACTION_VIEW, url).putExtra("taopai_enter_param", TaopaiParams.from(url));
        ActivityController<TPSelectMusicActivity> controller = Robolectric.buildActivity(TPSelectMusicActivity.class, intent).setup();
        idle();
        TPSelectMusicActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.music_viewpager).findViewById(R.id.music_page_recycleview);
        // The single track from the list answer is the only row.
        assertEquals(1, list.getAdapter().getItemCount());

        // preview: the track is fetched into the cache and plays, then chosen
        List<Throwable> errors = new ArrayList<>();
        // Collects errors that RxJava hands to its global handler while the preview runs; the
        // handler is reset straight afterwards.
        RxJavaPlugins.setErrorHandler(errors::add);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        RxJavaPlugins.setErrorHandler(null);
        // Comparing the text of the list makes a failure print the collected errors.
        assertEquals("[]", errors.toString());
        assertTrue(MusicPlayManager.getInstance().isPlaying());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.music_choose_btn).performClick();

        // Choosing finishes the page with RESULT_OK and a result intent that carries the music
        // info.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MusicInfo picked = TPSelectMusicActivity.getMusicInfo(shadowOf(activity).getResultIntent());
        assertEquals("m1", picked.musicId);
        // The picked track's filePath names a file that exists on disk.
        assertTrue(new File(picked.filePath).isFile());
        // The expected category name, 推荐, is not one of the answered categories.
        assertEquals("推荐", TPSelectMusicActivity.getSelectedCategoryName(shadowOf(activity).getResultIntent()));
    }

    @Test
    public void aCategoryWithNoMusicShowsTheEmptyView() throws Exception {
        File answers = tmp.newFolder("answers");
        answer(answers, "mtop.taopai.music.category.list", "{\"result\":[{\"tag\":7,\"name\":\"流行\"}]}");
        // An empty module list must leave the adapter empty and show the empty view.
        answer(answers, "mtop.taopai.music.list", "{\"currentPage\":1,\"totalPage\":1,\"module\":[]}");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Boot.agreeAndBoot();
        Uri url = Uri.parse(PageUrlConstants.musicUrl + "?biz_scene=music");
        Intent intent = new Intent(Intent.ACTION_VIEW, url).putExtra("taopai_enter_param", TaopaiParams.from(url));
        ActivityController<TPSelectMusicActivity> controller = Robolectric.buildActivity(TPSelectMusicActivity.class, intent).setup();
        idle();
        View page = controller.get().findViewById(R.id.music_viewpager);
        RecyclerView list = page.findViewById(R.id.music_page_recycleview);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void categoriesAreAskedForTheChannelOfTheEnterParams() throws Exception {
        File answers = tmp.newFolder("answers");
        answer(answers, "mtop.taopai.music.category.list", "{\"result\":[{\"tag\":7,\"name\":\"流行\"}]}");
        answer(answers, "mtop.taopai.music.list", "{\"currentPage\":1,\"totalPage\":1,\"module\":[]}");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Boot.agreeAndBoot();
        // the social recorder opens the page on its own channel
        Uri url = Uri.parse(PageUrlConstants.musicUrl + "?biz_scene=music");
        TaopaiParams params = TaopaiParams.from(url);
        // Only the channel id differs from the params the URL gives.
        params.musicSelectPageChannelId = 256;
        Intent intent = new Intent(Intent.ACTION_VIEW, url).putExtra("taopai_enter_param", params);
        Robolectric.buildActivity(TPSelectMusicActivity.class, intent).setup();
        idle();
        MtopRequest request = null;
        for (MtopRequest r : LocalGateway.getAnswered()) {
            if ("mtop.taopai.music.category.list".equals(r.getApiName())) {
                request = r;
            }
        }
        // The request data is passed as the assertion message so a failure shows what was sent.
        assertTrue(request.getData(), request.getData().contains("\"channelId\":256"));
    }

    @Test
    public void aTrackPickedBeforeTheFormerTrackGotItsUrlPlaysItsOwnAudio() throws Exception {
        File answers = tmp.newFolder("answers");
        File first = MediaTranscodeTest.clip(tmp, "first.m4a", 100000);
        File second = MediaTranscodeTest.clip(tmp, "second.m4a", 200000);
        // There is no category answer: the other-music page gets its name and category id 7 from
        // the intent extras.
        answer(answers, "mtop.taopai.music.list", "{\"currentPage\":1,\"totalPage\":1,\"module\":["
                + "{\"musicId\":\"a1\",\"type\":1,\"name\":\"一\"},{\"musicId\":\"a2\",\"type\":1,\"name\":\"二\"}]}");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Boot.agreeAndBoot();
        Uri url = Uri.parse(PageUrlConstants.otherMusicUrl + "?biz_scene=music");
        Intent intent = new Intent(Intent.ACTION_VIEW, url).putExtra("taopai_enter_param", TaopaiParams.from(url))
                .putExtra(TPSelectOtherMusicActivity.NAME, "流行").putExtra(TPSelectOtherMusicActivity.CATEGORY_ID, 7);
        TPSelectOtherMusicActivity activity = Robolectric.buildActivity(TPSelectOtherMusicActivity.class, intent).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.music_page_recycleview);
        // From here, io work runs only when triggerActions is called, so the test decides when
        // each request's steps run.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // the first track's URL reply is still on its way when the second track is tapped
            answer(answers, "mtop.taopai.music.url", "{\"url\":\"" + first.toURI() + "\"}");
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            io.triggerActions();
            answer(answers, "mtop.taopai.music.url", "{\"url\":\"" + second.toURI() + "\"}");
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Alternates main-looper drains and io triggers so both taps' chained steps run to the
            // end.
            for (int i = 0; i < 4; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                io.triggerActions();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }

        // Row 1 is the second track; its cached file must hold the second clip's bytes, not the
        // first's.
        MusicInfo picked = ((MusicListAdapter) list.getAdapter()).getMusicInfo(1);
        assertTrue(Arrays.equals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(picked.filePath).toPath())));
    }
}
