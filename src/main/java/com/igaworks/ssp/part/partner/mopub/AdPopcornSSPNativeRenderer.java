/*
 * Renders AdPopcornSSPNativeAdapter.ReferenceNativeAd objects for MoPub native ads. The caller
 * supplies a view binder holding a layout id and the ids of the title, text, call-to-action, main
 * image and icon views. createAdView inflates that layout. renderAdView looks up, or builds once
 * per view, a holder of the child views found by those ids, and bindAd copies the ad's text and
 * image URLs into them. supports limits the renderer to ReferenceNativeAd, and the BaseNativeAd
 * overload of renderAdView casts to that type.
 */
package com.igaworks.ssp.part.partner.mopub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.Preconditions;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.NativeRendererHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AdPopcornSSPNativeRenderer implements MoPubAdRenderer {

    /**
     * Fixed at construction; both createAdView and the holder creation read their ids from it.
     */
    private final MopubAdPopcornSSPNativeViewBinder viewBinder;

    @NonNull
    final WeakHashMap<View, ReferenceNativeViewHolder> viewHolders;

    public AdPopcornSSPNativeRenderer(MopubAdPopcornSSPNativeViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        this.viewHolders = new WeakHashMap();
    }

    private void bindAd(ReferenceNativeViewHolder viewHolder, AdPopcornSSPNativeAdapter.ReferenceNativeAd referenceNativeAd) {
        // Views that the binder's ids did not find stay null in the holder and are passed as null
        // to the MoPub helpers.
        NativeRendererHelper.addTextView(viewHolder.getTitleView(), referenceNativeAd.getTitle());
        NativeRendererHelper.addTextView(viewHolder.getTextView(), referenceNativeAd.getText());
        NativeRendererHelper.addTextView(viewHolder.getCallToActionView(), referenceNativeAd.getCallToAction());
        NativeImageHelper.loadImageView(referenceNativeAd.getMainImageUrl(), viewHolder.mainImageView);
        NativeImageHelper.loadImageView(referenceNativeAd.getIconImageUrl(), viewHolder.iconView);
    }

    @NonNull
    public View createAdView(@NonNull Context context, ViewGroup parent) {
        Preconditions.checkNotNull(context);

        // attachToRoot is false, so the parent only supplies layout parameters and the caller
        // attaches the view.
        return LayoutInflater.from(context).inflate(this.viewBinder.layoutId, parent, false);
    }

    public void renderAdView(@NonNull View view, @NonNull AdPopcornSSPNativeAdapter.ReferenceNativeAd referenceNativeAd) {
        Preconditions.checkNotNull(referenceNativeAd);
        Preconditions.checkNotNull(view);

        ReferenceNativeViewHolder viewHolder = this.viewHolders.get(view);
        // The findViewById lookups run only the first time a view is rendered; later renders of
        // the same view reuse the cached holder.
        if (viewHolder == null) {
            viewHolder = ReferenceNativeViewHolder.create(view, this.viewBinder);
            this.viewHolders.put(view, viewHolder);
        }

        this.bindAd(viewHolder, referenceNativeAd);
    }

    public boolean supports(@NonNull BaseNativeAd referenceNativeAd) {
        Preconditions.checkNotNull(referenceNativeAd);
        return referenceNativeAd instanceof AdPopcornSSPNativeAdapter.ReferenceNativeAd;
    }

    public void renderAdView(@NonNull View view, @NonNull BaseNativeAd referenceNativeAd) {
        // The cast throws ClassCastException for any ad that supports would reject.
        this.renderAdView(view, (AdPopcornSSPNativeAdapter.ReferenceNativeAd)referenceNativeAd);
    }

    /**
     * Immutable set of resource ids copied from a Builder; any id never set on the builder stays
     * 0.
     */
    public static class MopubAdPopcornSSPNativeViewBinder {
        final int layoutId;
        final int titleId;
        final int textId;
        final int callToActionId;
        final int mainImageId;
        final int iconImageId;

        private MopubAdPopcornSSPNativeViewBinder(@NonNull AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder builder) {
            Preconditions.checkNotNull(builder);
            this.layoutId = builder.layoutId;
            this.titleId = builder.titleId;
            this.textId = builder.textId;
            this.callToActionId = builder.callToActionId;
            this.mainImageId = builder.mainImageId;
            this.iconImageId = builder.iconImageId;
        }

        public static class Builder {
            private final int layoutId;
            private int titleId;
            private int textId;
            private int callToActionId;
            @NonNull
            private Map<String, Integer> extras;
            private int mainImageId;
            private int iconImageId;

            public Builder(int layoutId) {
                this.layoutId = layoutId;
                this.extras = new HashMap();
            }

            @NonNull
            public final AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder titleId(int titleId) {
                this.titleId = titleId;
                return this;
            }

            @NonNull
            public final AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder textId(int textId) {
                this.textId = textId;
                return this;
            }

            @NonNull
            public final AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder callToActionId(int callToActionId) {
                this.callToActionId = callToActionId;
                return this;
            }

            @NonNull
            public final AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder extras(Map<String, Integer> resourceIds) {
                // Replaces the map with a copy of resourceIds, so entries added earlier through
                // addExtra are dropped and later changes to the caller's map are not seen.
                this.extras = new HashMap(resourceIds);
                return this;
            }

            @NonNull
            public final AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder addExtra(String key, int resourceId) {
                // Adds to the current map, which is the copy made by extras if that ran first.
                this.extras.put(key, resourceId);
                return this;
            }

            @NonNull
            public AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder mainImageId(int mainImageId) {
                this.mainImageId = mainImageId;
                return this;
            }

            @NonNull
            public AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder.Builder iconImageId(int iconImageId) {
                this.iconImageId = iconImageId;
                return this;
            }

            @NonNull
            public AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder build() {
                return new AdPopcornSSPNativeRenderer.MopubAdPopcornSSPNativeViewBinder(this);
            }
        }
    }

    /**
     * Caches the five child views of one ad view so that bindAd does not search the layout on
     * every render.
     */
    static class ReferenceNativeViewHolder {
        @Nullable
        private TextView titleView;
        @Nullable
        private TextView textView;
        @Nullable
        private TextView callToActionView;
        @Nullable
        private ImageView mainImageView;
        @Nullable
        private ImageView iconView;

        private ReferenceNativeViewHolder() {
        }

        /**
         * With a null view or binder this returns a holder whose views are all null.
         */
        static ReferenceNativeViewHolder create(@Nullable View view, @Nullable MopubAdPopcornSSPNativeViewBinder viewBinder) {
            if (view != null && viewBinder != null) {
                ReferenceNativeViewHolder viewHolder = new ReferenceNativeViewHolder();
                // Each cast throws ClassCastException if the id names a view of another type,
                // while an id absent from the layout yields null.
                viewHolder.titleView = (TextView)view.findViewById(viewBinder.titleId);
                viewHolder.textView = (TextView)view.findViewById(viewBinder.textId);
                viewHolder.callToActionView = (TextView)view.findViewById(viewBinder.callToActionId);
                viewHolder.mainImageView = (ImageView)view.findViewById(viewBinder.mainImageId);
                viewHolder.iconView = (ImageView)view.findViewById(viewBinder.iconImageId);
                return viewHolder;
            } else {
                return new ReferenceNativeViewHolder();
            }
        }

        @Nullable
        public TextView getTitleView() {
            return this.titleView;
        }

        @Nullable
        public TextView getTextView() {
            return this.textView;
        }

        @Nullable
        public TextView getCallToActionView() {
            return this.callToActionView;
        }

        @Nullable
        public RelativeLayout getAdChoicesContainer() {
            // Always null, as are the advertiser name and sponsored label views below; create sets
            // only the five bound views.
            return null;
        }

        @Nullable
        public TextView getAdvertiserNameView() {
            return null;
        }

        @Nullable
        public TextView getSponsoredLabelView() {
            return null;
        }
    }

}
