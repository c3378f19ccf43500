/*
 * Drives the SDK's Ad Inspector under Robolectric as a host app would. It initializes the SDK and
 * makes two banner loads, one for a placement that fills and one for no_ad, so the inspector has a
 * Fill unit and a No Fill unit to show. It then opens AdInspectorActivity and walks its screens:
 * the row taps, the No Fill link, the Adapter tab, Clear All and Close. After each step it prints
 * the list rows as text, read through the list adapters, so each print shows the data at that
 * moment.
 */
package com.igaworks.ssp.examples;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.R;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SspTestSupport;
import com.igaworks.ssp.debug.AdInspectorActivity;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's Ad Inspector, under Robolectric as the host app: two banner loads (an ad and no ad)
 * against the stand-in server, then the inspector screen, printing what its lists show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInspectorExample {
    @Rule
    public final SspTestSupport.Host host = new SspTestSupport.Host();

    private void print(String line) {
        System.out.println("[host app] " + line);
    }

    /**
     * Loads one banner and returns once either receive callback has fired. Success and failure
     * both set the flag, so a placement with no ad also ends the wait. stopAd runs after the wait,
     * so each banner is stopped before the next load starts.
     */
    private void load(String placementId) throws Exception {
        print("new AdPopcornSSPBannerAd(context), setPlacementId(\"" + placementId + "\"), loadAd()");
        AtomicBoolean done = new AtomicBoolean();
        AdPopcornSSPBannerAd banner = new AdPopcornSSPBannerAd(RuntimeEnvironment.getApplication());
        banner.setPlacementId(placementId);
        banner.setBannerEventCallbackListener(new IBannerEventCallbackListener() {
            @Override
            public void OnBannerAdReceiveSuccess() {
                print("  OnBannerAdReceiveSuccess");
                done.set(true);
            }

            @Override
            public void OnBannerAdReceiveFailed(SSPErrorCode error) {
                print("  OnBannerAdReceiveFailed: " + error.getErrorCode() + " " + error.getErrorMessage());
                done.set(true);
            }

            @Override
            public void OnBannerAdClicked() {
            }
        });
        banner.loadAd();
        SspTestSupport.waitUntil(done::get);
        banner.stopAd();
    }

    /** The shown texts of a view and its shown children, joined with " | ". */
    private static String texts(View view) {
        // A view that is GONE or INVISIBLE adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView, buttons included, contributes its own text and ends the descent.
        if (view instanceof TextView) {
            return " | " + ((TextView) view).getText();
        }
        StringBuilder all = new StringBuilder();
        // For a view that is neither a TextView nor a ViewGroup the loop never runs, giving an
        // empty string. A group holding TextViews "Banner" and "No Fill >" gives " | Banner | No
        // Fill >".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private void printList(String name, ListView list) {
        System.out.println("[inspector] " + name + ": " + list.getCount() + " row(s)");
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView inflates a new row each time, so the printed rows
            // come from the adapter's current data, not from the views on screen.
            System.out.println("[inspector]   row " + i + texts(list.getAdapter().getView(i, null, list)));
        }
    }

    @Test
    public void inspectTheSdksRequests() throws Exception {
        print("AdPopcornSSP.init(context)");
        AdPopcornSSP.init(RuntimeEnvironment.getApplication());
        // Loading waits for initialization, because isInitialized turns true only after the server
        // accepted INIT.
        SspTestSupport.waitUntil(() -> AdPopcornSSP.isInitialized(null));
        load("banner_320x50");
        load("no_ad");

        print("start AdInspectorActivity");
        // setup() takes the activity through create, start and resume, so its lists are filled
        // before they are read.
        AdInspectorActivity activity = Robolectric.buildActivity(AdInspectorActivity.class).setup().get();
        ListView adUnits = activity.findViewById(R.id.list_ad_units);
        printList("Ad Units", adUnits);

        print("tap each row");
        // Each tap goes to the first child of a newly built row, so any effect has to come through
        // the listener the adapter set on it; the second print shows the result.
        for (int i = 0; i < adUnits.getCount(); i++) {
            ((ViewGroup) adUnits.getAdapter().getView(i, null, adUnits)).getChildAt(0).performClick();
        }
        printList("Ad Units", adUnits);

        print("tap \"No Fill >\"");
        // AdInspectorStore inserts each new ad unit at index 0, so if the rows keep its order, row
        // 0 is no_ad, the unit loaded last.
        View noFillRow = adUnits.getAdapter().getView(0, null, adUnits);
        // getTouchables returns the row's clickable views; only the one whose text is exactly "No
        // Fill >" is clicked.
        for (View v : noFillRow.getTouchables()) {
            if (v instanceof TextView && "No Fill >".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        // The dialog the tap opened is the latest one, and its whole window is flattened to text.
        System.out.println("[inspector] dialog" + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();

        print("tap the \"Adapter\" tab");
        // AdInspectorStore.getAdapterInfos has a single entry, the SDK's own network. It is marked
        // READY when isInitialized is true, as it is after the wait at the start.
        activity.findViewById(R.id.tab_adapter).performClick();
        printList("Adapter", activity.findViewById(R.id.list_adapter));

        print("tap the \"Ad Units\" tab, then \"Clear All\"");
        activity.findViewById(R.id.tab_ad_units).performClick();
        // AdInspectorStore.clearLogs empties the units and refreshes the registered inspector, so
        // the next Ad Units print is taken after the clear.
        activity.findViewById(R.id.btn_clear_all).performClick();
        printList("Ad Units", adUnits);
        System.out.println("[inspector] Clear All shown: "
                + (activity.findViewById(R.id.container_clear_all).getVisibility() == View.VISIBLE));

        print("tap \"Close\"");
        activity.findViewById(R.id.tv_close).performClick();
        // Prints whether the Close tap put the activity into finishing.
        System.out.println("[inspector] finishing: " + activity.isFinishing());
    }
}
