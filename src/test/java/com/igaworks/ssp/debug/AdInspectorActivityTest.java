/*
 * Drives AdInspectorActivity under Robolectric against the StubSspServer. Loads made through
 * SSPAdLoader, and a reward video, become rows in the Ad Units list, newest first. Each row shows
 * a badge, the ad type and "app key • placement", and expands into a request log whose entries
 * open a detail dialog. The helpers flatten view trees into "|"-joined text so whole rows compare
 * as strings, with times masked. AdInspectorStore and the SDK state are static, so each test
 * starts from cleared logs and ends with GDPR consent on and no inspector set.
 */
package com.igaworks.ssp.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.igaworks.ssp.AdInspectorStore;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.R;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.common.SSPAdLoader;
import com.igaworks.ssp.common.model.SSPAdData;
import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdInspectorActivityTest {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();

    @Before
    public void setUp() throws Exception {
        // The store is a singleton shared across tests; without this, rows from an earlier test
        // would appear in the lists.
        AdInspectorStore.getInstance().clearLogs();
    }

    @After
    public void tearDown() {
        // Restores consent, which the first test turns off, so later tests can send requests.
        AdPopcornSSP.gdprConsentAvailable(true);
        // Clears any inspector left set by this test's activity.
        AdInspectorStore.getInstance().setInspector(null);
    }

    private void init() throws Exception {
        AdPopcornSSP.init(RuntimeEnvironment.getApplication());
        // Initialized with the Application rather than an Activity, and the wait passes null as
        // the context.
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(null));
    }

    /**
     * Issues one raw load with a null app key, size "320x50" and "image", and waits for its single
     * answer, fill or failure. The rows still show demo-app-key although null is passed.
     */
    private void load(String adUnitName, String url, String placementId) throws Exception {
        AtomicInteger done = new AtomicInteger();
        SSPAdLoader.load(adUnitName, url, null, placementId, "320x50", "image", new SSPAdLoader.Listener() {
            @Override
            public void onLoaded(SSPAdData ad) {
                done.incrementAndGet();
            }

            @Override
            public void onFailed(SSPErrorCode error) {
                done.incrementAndGet();
            }
        });
        // Exactly one callback is expected, so both success and failure end the wait.
        SspTestSupport.waitUntil(() -> done.get() == 1);
    }

    /** The shown texts of a view and its shown children, joined with "|". */
    static String texts(View view) {
        // A hidden view adds nothing, and its children are skipped with it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Any TextView, Button included, ends the descent and adds its own text, as with "Close|"
        // in the dialogs.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test in the loop condition lets plain views fall through with an empty
        // result.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Row i as the list shows it now; the time (HH:mm:ss) reads "T". */
    static View row(ListView list, int i) {
        // Builds a fresh view with no recycled view, so it reflects the adapter's current state,
        // such as which rows are expanded.
        return list.getAdapter().getView(i, null, list);
    }

    static String rowTexts(ListView list, int i) {
        // Masks clock times, e.g. "14:03:59|Fill|…" becomes "T|Fill|…", so results do not depend
        // on when the test runs.
        return texts(row(list, i)).replaceAll("\\d\\d:\\d\\d:\\d\\d", "T");
    }

    /**
     * Clicks the row's first child, which toggles expansion in the adapter; a later row() call
     * builds the view again and shows the log.
     */
    static void expand(ListView list, int i) {
        ((ViewGroup) row(list, i)).getChildAt(0).performClick();
    }

    static TextView find(View view, String text) {
        // contentEquals compares text that may be any CharSequence, and the search returns the
        // first depth-first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Four loads give four badges: a fill, "no_ad" as No Fill, "unknown" as Error, and an
     * interstitial made after consent is withdrawn as No Ad.
     */
    @Test
    public void loadsShowAsRowsWithBadgesExpandToLogsAndOpenTheirDetail() throws Exception {
        init();
        load("Banner", AdPopcornSSPURLConfig.BANNER, "banner_320x50");
        load("Banner", AdPopcornSSPURLConfig.BANNER, "no_ad");
        load("Banner", AdPopcornSSPURLConfig.BANNER, "unknown");
        // With consent withdrawn, the next load is expected to be logged as not requested, failing
        // with 5008.
        AdPopcornSSP.gdprConsentAvailable(false);
        load("Interstitial", AdPopcornSSPURLConfig.INTERSTITIAL, "interstitial");

        AdInspectorActivity activity = Robolectric.buildActivity(AdInspectorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_ad_units);
        assertEquals(4, list.getCount());
        // Row 0 is the last load, so the list is newest first.
        assertEquals("T|No Ad|Interstitial|demo-app-key  •  interstitial|", rowTexts(list, 0));
        assertEquals("T|Error|Banner|demo-app-key  •  unknown|", rowTexts(list, 1));
        assertEquals("T|No Fill|Banner|demo-app-key  •  no_ad|", rowTexts(list, 2));
        assertEquals("T|Fill|Banner|demo-app-key  •  banner_320x50|", rowTexts(list, 3));

        expand(list, 2);
        // The expanded log has one entry, the ad request, with its time and a "No Fill >" link.
        assertEquals("T|No Fill|Banner|demo-app-key  •  no_ad|Request Log|•|Ad request|T|No Fill >|",
                rowTexts(list, 2));
        find(row(list, 2), "No Fill >").performClick();
        // The detail dialog shows the badge, unit, step and error, 5002 No ad, plus a Close
        // button.
        assertEquals("No Fill|Banner|Ad request|5002 No ad|Close|",
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        expand(list, 0);
        // The GDPR-blocked load shows "✗ Not requested" with an Error link instead of a server
        // answer.
        assertTrue(rowTexts(list, 0).endsWith("|✗|Not requested|T|Error >|"));
        find(row(list, 0), "Error >").performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|5008 GDPR consent unavailable|"));
    }

    @Test
    public void adapterTabIsReadyAfterInitAndClearAllEmptiesTheList() throws Exception {
        // Opened before init, so the SSP adapter row starts unchecked and nothing is logged yet.
        ActivityController<AdInspectorActivity> controller = Robolectric.buildActivity(AdInspectorActivity.class).setup();
        AdInspectorActivity activity = controller.get();
        // The activity has no action bar; its title, version and close texts come from its own
        // views.
        assertNull(activity.getActionBar());
        assertEquals("Ad Inspector|v3.5.2|Close|", texts(activity.findViewById(R.id.tv_title)) + texts(activity.findViewById(R.id.tv_sdk_version)) + texts(activity.findViewById(R.id.tv_close)));
        ListView adapters = activity.findViewById(R.id.list_adapter);
        assertEquals("SSP|✗|SDK|3.5.2|Adapter|3.5.2|", texts(row(adapters, 0)));
        // With no logs, the clear-all control is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.container_clear_all).getVisibility());

        init();
        load("Banner", AdPopcornSSPURLConfig.BANNER, "banner_320x50");
        // Pausing and resuming the activity makes it pick up the init done after creation; the
        // Adapter tab then shows SSP with ✓.
        controller.pause().resume();
        activity.findViewById(R.id.tab_adapter).performClick();
        assertEquals(View.VISIBLE, adapters.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_ad_units).getVisibility());
        assertEquals("SSP|✓|SDK|3.5.2|Adapter|3.5.2|", texts(row(adapters, 0)));

        activity.findViewById(R.id.tab_ad_units).performClick();
        ListView list = activity.findViewById(R.id.list_ad_units);
        assertEquals(1, list.getCount());
        // Clear all empties both the list and the store, and hides its own control again.
        activity.findViewById(R.id.btn_clear_all).performClick();
        assertEquals(0, list.getCount());
        assertEquals(0, AdInspectorStore.getInstance().getLogCount());
        assertEquals(View.GONE, activity.findViewById(R.id.container_clear_all).getVisibility());

        activity.findViewById(R.id.tv_close).performClick();
        // The close text finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOpenInspectorShowsLoadsAndRewardEventsAsTheyHappen() throws Exception {
        init();
        // The inspector is already open when the loads happen, so these rows must appear with no
        // pause or resume.
        AdInspectorActivity activity = Robolectric.buildActivity(AdInspectorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_ad_units);
        load("Banner", AdPopcornSSPURLConfig.BANNER, "banner_320x50");
        load("Banner", AdPopcornSSPURLConfig.BANNER, "banner_320x50");
        // Built with the inspector Activity, so showAd passes its Activity check and opens the
        // dialog.
        AdPopcornSSPRewardVideoAd rewardVideo = new AdPopcornSSPRewardVideoAd(activity);
        rewardVideo.setPlacementId("reward_video");
        rewardVideo.loadAd();
        SspTestSupport.waitUntil(rewardVideo::isReady);
        rewardVideo.showAd();
        // The dialog content's first child is the player layout, and that layout's first child is
        // the VideoView, in the order SSPVideoAd adds them.
        ViewGroup player = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Fires completion directly, which reaches onPlayCompleted and records the reward event.
        shadowOf((VideoView) player.getChildAt(0)).getOnCompletionListener().onCompletion(null);

        // The two banner loads share one placement, so they merge into one row, which makes two
        // rows with the reward video.
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_clear_all).getVisibility());
        expand(list, 0);
        // The reward row lists its fill followed by a "+" entry for the completed reward.
        assertEquals("T|Fill|RewardVideo|demo-app-key  •  reward_video|Request Log|✓|Ad request|T|Fill|+|Reward video completed|",
                rowTexts(list, 0));
        expand(list, 1);
        // The banner row's log holds both requests.
        assertTrue(rowTexts(list, 1).endsWith("|Request Log|✓|Ad request|T|Fill|✓|Ad request|T|Fill|"));
    }
}
