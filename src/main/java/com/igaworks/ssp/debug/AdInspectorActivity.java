/*
 * Shows a debugging screen with two tabs: one lists ad unit request logs as expandable cards, the
 * other lists adapter entries with their SDK version, adapter version and a ready state. Both
 * lists show snapshots taken from the AdInspectorStore singleton. onCreate builds them, onResume
 * registers this activity with the store and refreshes them, and onPause unregisters it.
 * refreshData and refreshAdUnitsData re-read the store on the UI thread through small refresh
 * tasks. Listeners and tasks are static nested classes that reach the activity or adapter only
 * through weak references, and each stops quietly once its target is gone or finishing.
 */
package com.igaworks.ssp.debug;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.ssp.AdInspectorStore;
import com.igaworks.ssp.AdUnitLog;
import com.igaworks.ssp.AdapterInfo;
import com.igaworks.ssp.FillStatus;
import com.igaworks.ssp.R;
import com.igaworks.ssp.RequestLog;
import com.igaworks.ssp.common.AdPopcornSSPUpdateLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 간단한 Ad Inspector 액티비티
 * 탭구조 (Ad Units, Adapter), 상태별 아이콘, 닫기 버튼과 전체 삭제 버튼이 있는 간단한 형태
 */
public class AdInspectorActivity extends Activity {
    
    // 클래스 전용 Adapter들
    private static class AdUnitsAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the ad unit logs. setItems and clear change only this copy,
         * never the list that was passed to the constructor.
         */
        private List<AdUnitLog> items;
        /**
         * Weak, so the adapter does not keep the activity alive. getView checks it for null and
         * for finishing before building rows, and createAdUnitRow and createLogRow depend on that
         * check because they use it without testing for null.
         */
        private final WeakReference<Activity> activityRef;
        
        /**
         * Copies the given list into a new ArrayList. A null list throws here, and later changes
         * to the caller's list do not appear until setItems is called.
         */
        public AdUnitsAdapter(List<AdUnitLog> items, Activity activity) {
            this.items = new ArrayList<>(items);
            this.activityRef = new WeakReference<>(activity);
        }
        
        // ViewHolder 패턴으로 최적화된 버전
        private class AdUnitViewHolder {
            /**
             * Filled once by createAdUnitRow and kept as the row's tag, so bindAdUnitRow can
             * rebind a recycled row without searching its view tree. The field named header holds
             * the left group with the clock icon and time, not the Request Log header.
             */
            LinearLayout card;
            LinearLayout header;
            ImageView clockIcon;
            TextView timeText;
            TextView titleText;
            TextView subtitleText;
            ImageView expandIcon;
            LinearLayout detailsContainer;
            LinearLayout logListContainer;
            TextView logHeaderText;
            ImageView logIcon;
            View divider;
            LinearLayout logHeader;
            TextView statusBadge;
            
            // 이벤트 리스너를 ViewHolder에 캐시
            private ToggleClickListener toggleListener;
        }
        
        // 토글 클릭 리스너 (ViewHolder별로 캐시)
        private static class ToggleClickListener implements View.OnClickListener {
            /**
             * The log that this listener flips. bindAdUnitRow replaces it on every bind, so a
             * recycled card always toggles the entry it currently shows, not the one it was first
             * built for.
             */
            private AdUnitLog entry;
            private final BaseAdapter adapter;
            
            /**
             * One instance is made per view holder and reused across binds, so a new listener
             * object is not allocated on every scroll.
             */
            ToggleClickListener(BaseAdapter adapter) {
                this.adapter = adapter;
            }
            
            void setEntry(AdUnitLog entry) {
                this.entry = entry;
            }
            
            @Override
            public void onClick(View v) {
                // The expanded flag lives on the AdUnitLog itself, not on the view. Flipping it
                // and redrawing the whole list makes bindAdUnitRow show or hide the details from
                // the model. A click that arrives before any setEntry does nothing.
                if (entry != null) {
                    entry.setExpanded(!entry.isExpanded());
                    adapter.notifyDataSetChanged();
                }
            }
        }
        
        /**
         * Builds the view tree for one ad unit card and records its parts in holder. It sets only
         * the layout and the fixed styling. Text, badge, expand icon and log rows are filled in
         * later by bindAdUnitRow. getView calls it only after confirming the activity is still
         * present.
         */
        private View createAdUnitRow(AdUnitViewHolder holder) {
            Activity context = activityRef.get();
            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, rowPadding
            // is (int) 15.5 = 15 and sidePadding is (int) 24.5 = 24. At density 2.0 they are 20
            // and 32.
            int rowPadding = (int) (10 * density + 0.5f);
            int sidePadding = (int) (16 * density + 0.5f);
            
            // 루트 컨테이너: 자식 카드들을 세로로 위치
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(sidePadding, rowPadding, sidePadding, rowPadding);
            
            // 카드 형태의 상단 영역 (배경 포함)
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            // These values are raw pixels, not scaled by density like the root padding above, so
            // the card's inner padding looks smaller on denser screens.
            card.setPadding(32, 24, 32, 24);
            card.setBackgroundColor(0xFFFFFFFF);
            // Elevation and a rounded GradientDrawable background need API 21. Below that level,
            // or if the block throws, the card keeps the plain white background set just above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    card.setElevation(6f);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(0xFFFFFFFF);
                    shape.setCornerRadius(16f);
                    card.setBackground(shape);
                } catch (Exception e) {
                    card.setBackgroundColor(0xFFFFFFFF);
                }
            }
            
            // 첫 번째 줄: 시계아이콘 + 시간 + 여백 + Fill상태 (화면 양 끝에 배치)
            LinearLayout topRow = new LinearLayout(context);
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);
            
            // 왼쪽 그룹: 시계아이콘 + 시간
            LinearLayout leftGroup = new LinearLayout(context);
            // The left group's height is truncated rather than rounded. At density 2.75, 20 * 2.75
            // = 55 pixels.
            LinearLayout.LayoutParams timeContainerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) (20 * density));
            leftGroup.setLayoutParams(timeContainerParams);
            leftGroup.setOrientation(LinearLayout.HORIZONTAL);
            leftGroup.setGravity(Gravity.CENTER_VERTICAL);
            
            ImageView clockIcon = new ImageView(context);
            clockIcon.setImageResource(R.mipmap.clock);
            clockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (15 * density), (int) (15 * density));
            iconParams.rightMargin = (int) (8 * density);
            clockIcon.setLayoutParams(iconParams);
            
            TextView timeText = new TextView(context);
            timeText.setTextColor(0xFF374151);
            timeText.setGravity(Gravity.CENTER_VERTICAL);
            timeText.setIncludeFontPadding(false);
            timeText.setTextSize(12);
            
            leftGroup.addView(clockIcon);
            leftGroup.addView(timeText);
            
            // Fill 배지
            TextView statusBadge = new TextView(context);
            // This padding is set again by styleStateBadge on every bind, together with the
            // badge's text, text colour and background.
            statusBadge.setPadding(20, 10, 20, 10);
            statusBadge.setGravity(Gravity.CENTER);
            
            // 중앙 여백(스페이서)
            View spacer = new View(context);
            // Zero width with weight 1 takes all the leftover width of the row. This pushes the
            // status badge to the right edge, whatever the length of the time text.
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f);
            spacer.setLayoutParams(spacerParams);
            
            topRow.addView(leftGroup);
            topRow.addView(spacer);
            topRow.addView(statusBadge);
            
            // 두 번째 줄: 광고유닛명 (굵게)
            TextView titleText = new TextView(context);
            titleText.setTextColor(0xFF000000);
            titleText.setTextSize(14);
            titleText.setTypeface(null, Typeface.BOLD);
            
            // 세 번째 줄: 부제 텍스트 + 펼침 아이콘 (동일한 행에 배치)
            LinearLayout subtitleRow = new LinearLayout(context);
            subtitleRow.setOrientation(LinearLayout.HORIZONTAL);
            subtitleRow.setGravity(Gravity.CENTER_VERTICAL);
            
            TextView subtitleText = new TextView(context);
            subtitleText.setTextColor(0xFF999999);
            subtitleText.setTextSize(12);
            
            // Expand/Collapse 토글 아이콘
            ImageView expandIcon = new ImageView(context);
            // No image is set here. bindAdUnitRow chooses expand_less or expand_more from the
            // entry's expanded flag.
            expandIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams expandParams = new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density));
            expandParams.leftMargin = (int) (8 * density);
            expandIcon.setLayoutParams(expandParams);
            
            // 여백을 위한 스페이서 추가
            View subtitleSpacer = new View(context);
            LinearLayout.LayoutParams subtitleSpacerParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // Like the top-row spacer, this pushes the expand icon to the right end, leaving the
            // subtitle on the left.
            subtitleSpacer.setLayoutParams(subtitleSpacerParams);
            
            subtitleRow.addView(subtitleText);
            subtitleRow.addView(subtitleSpacer);
            subtitleRow.addView(expandIcon);
            
            // 접힌 상태에서도 순서 보장: 상단 -> 제목 -> 부제
            // 하단 상세 컨테이너 (기본 접힘)
            LinearLayout detailsContainer = new LinearLayout(context);
            detailsContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            detailsParams.topMargin = (int) (16 * density);
            detailsContainer.setLayoutParams(detailsParams);
            // The details start hidden. bindAdUnitRow sets visibility from isExpanded on every
            // bind, so this default matters only before the first bind.
            detailsContainer.setVisibility(View.GONE);

            // 상세 상단의 구분선
            View divider = new View(context);
            divider.setBackgroundColor(0xFFE0E0E0);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (1 * density));
            dividerParams.bottomMargin = (int) (12 * density);
            divider.setLayoutParams(dividerParams);

            // Log List 헤더 (Setting 아이콘 + 텍스트)
            LinearLayout logHeader = new LinearLayout(context);
            logHeader.setOrientation(LinearLayout.HORIZONTAL);
            logHeader.setGravity(Gravity.CENTER_VERTICAL);

            ImageView logIcon = new ImageView(context);
            logIcon.setImageResource(R.mipmap.setting);
            logIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams logIconParams = new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density));
            logIconParams.rightMargin = (int) (8 * density);
            logIcon.setLayoutParams(logIconParams);

            TextView logHeaderText = new TextView(context);
            logHeaderText.setText("Request Log");
            logHeaderText.setTextColor(0xFF000000);
            logHeaderText.setTextSize(14);
            logHeaderText.setTypeface(null, Typeface.BOLD);

            logHeader.addView(logIcon);
            logHeader.addView(logHeaderText);
            logHeader.setPadding(0, (int) (8 * density), 0, (int) (8 * density));

            // 로그 리스트 컨테이너
            LinearLayout logListContainer = new LinearLayout(context);
            // The first two children of this container are the divider and the log header.
            // bindAdUnitRow keeps indexes 0 and 1 and removes everything after them, so any fixed
            // view added here must stay within that count, or the removal must change to match.
            logListContainer.setOrientation(LinearLayout.VERTICAL);

            // 조립: 로그 리스트 상단에 헤더 추가
            logListContainer.addView(divider); // 구분선
            logListContainer.addView(logHeader); // Log List 헤더

            // 상세 컨테이너에는 로그 리스트만 추가
            detailsContainer.addView(logListContainer);

            // Card order is top row, title, subtitle row, then the collapsible details. The
            // details stay last so that expanding them only adds height below the subtitle.
            card.addView(topRow);
            card.addView(titleText);
            card.addView(subtitleRow);
            card.addView(detailsContainer);
            card.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 루트에 카드 추가
            root.addView(card);

            
            // ViewHolder에 View 참조 저장
            holder.card = card;
            // From here on, holder fields point at the views that bindAdUnitRow rewrites. The
            // views kept only for layout, such as the spacers and topRow, are not stored.
            holder.header = leftGroup;
            holder.clockIcon = clockIcon;
            holder.timeText = timeText;
            holder.titleText = titleText;
            holder.subtitleText = subtitleText;
            holder.expandIcon = expandIcon;
            holder.detailsContainer = detailsContainer;
            holder.logListContainer = logListContainer;
            holder.divider = divider;
            holder.logHeader = logHeader;
            holder.logIcon = logIcon;
            holder.logHeaderText = logHeaderText;
            holder.statusBadge = statusBadge;
            
            // Returns the padded root, not the card. getView tags this root with the holder, and
            // ListView recycles this root as convertView.
            return root;
        }
        
        /**
         * Writes one log's data into a reused card. It sets the text fields and the fill badge,
         * shows or hides the details from the expanded flag, rebuilds the request-log rows from
         * scratch, and points the card's shared click listener at this entry.
         */
        private void bindAdUnitRow(AdUnitViewHolder holder, AdUnitLog entry) {
            holder.timeText.setText(entry.getTime());
            holder.titleText.setText(entry.getAdUnitName());
            // The subtitle joins app key and placement id with spaces and a bullet. For example,
            // app key k1 and placement p9 give "k1  •  p9".
            holder.subtitleText.setText(entry.getAppKey() + "  •  " + entry.getPlacementId());
            
            styleStateBadge(holder.statusBadge, entry.getFillStatus());
            
            // Icon and details visibility are both derived from the same flag, so they cannot
            // disagree after a bind.
            if (entry.isExpanded()) {
                holder.expandIcon.setImageResource(R.mipmap.expand_less);
                holder.detailsContainer.setVisibility(View.VISIBLE);
            } else {
                holder.expandIcon.setImageResource(R.mipmap.expand_more);
                holder.detailsContainer.setVisibility(View.GONE);
            }
            
            // Clears log rows left from the previous entry bound to this view. With 5 children
            // (divider, header and 3 logs), removeViews(2, 3) leaves only the divider and header.
            // With exactly 2 children, nothing is removed.
            int childCount = holder.logListContainer.getChildCount();
            if (childCount > 2) {
                // 처음 2개 아이템(구분선, 헤더)은 유지하고 나머지만 제거
                holder.logListContainer.removeViews(2, childCount - 2);
            }
            
            // 헤더들 보이기
            holder.divider.setVisibility(View.VISIBLE);
            // The divider and header are set visible on every bind, so a recycled view always
            // shows them before its log rows.
            holder.logHeader.setVisibility(View.VISIBLE);
            
            // A null list of request logs leaves the details showing only the divider and header.
            // Each log gets a newly built row, so row views are never reused between entries.
            if (entry.getRequestLogs() != null) {
                for (RequestLog log : entry.getRequestLogs()) {
                    View logView = createLogRow(log, entry);
                    holder.logListContainer.addView(logView);
                }
            }
            
            // Created once per holder on its first bind. Later binds only swap the entry.
            if (holder.toggleListener == null) {
                holder.toggleListener = new ToggleClickListener(this);
            }
            holder.toggleListener.setEntry(entry);
            // The card, not the whole row, handles taps. Setting a click listener makes the card
            // clickable, and each tap flips the bound entry through ToggleClickListener.
            holder.card.setOnClickListener(holder.toggleListener);
        }

        /**
         * Builds one request-log row. A status of reward event gets a lighter row with icon and
         * title only. Any other status gets icon, bold title with subtitle, and a styled result
         * label. Error and no fill results can be tapped to open a detail dialog. The status must
         * be non-null, because it is lower-cased right away.
         */
        private View createLogRow(RequestLog log, AdUnitLog entry) {
            Activity context = activityRef.get();
            float density = context.getResources().getDisplayMetrics().density;
            
            // 상태 값이 "reward event"인지 확인 (대소문자 구분 없이)
            boolean isRewardEvent = log.getStatus().toLowerCase().equals("reward event");
            
            // Unlike the checks in the style methods, this comparison does not trim. A status with
            // spaces around "reward event" therefore takes the regular branch below, although
            // styleStatusIcon still gives it the plus icon.
            if (isRewardEvent) {
                // Reward Event용 특별한 레이아웃 (시간 없음, 가벼운 색상)
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding((int) (8 * density), (int) (6 * density), (int) (8 * density), (int) (6 * density));
                row.setGravity(Gravity.CENTER_VERTICAL);

                TextView statusText = new TextView(context);
                styleStatusIcon(statusText, log.getStatus());
                statusText.setGravity(Gravity.CENTER);
                // A minimum width of 16dp keeps the icon column the same width for the check,
                // bullet, cross and plus glyphs, so titles line up across rows.
                statusText.setMinWidth((int) (16 * density));
                LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                statusParams.rightMargin = (int) (8 * density);
                statusText.setLayoutParams(statusParams);

                // 텍스트 영역: 제목 값만 표시
                TextView contentText = new TextView(context);
                // Reward rows show only the title. Subtitle and detail are not displayed for them.
                contentText.setText(log.getTitle());
                contentText.setTextColor(0xFF999999); // 가벼운 회색
                contentText.setTextSize(12);
                
                row.addView(statusText);
                row.addView(contentText);
                
                return row;
            } else {
                // 일반 로그용 레이아웃
                // 로그 행: 좌측 상태 아이콘/텍스트 + 중앙 정보 텍스트 + 우측 결과 뱃지
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Same padding and icon column as the reward row, so both kinds of row line up
                // inside one log list.
                row.setPadding((int) (8 * density), (int) (6 * density), (int) (8 * density), (int) (6 * density));
                row.setGravity(Gravity.CENTER_VERTICAL);

                TextView statusText = new TextView(context);
                styleStatusIcon(statusText, log.getStatus()); // 상태 값으로 아이콘 결정
                statusText.setGravity(Gravity.CENTER);
                statusText.setMinWidth((int) (16 * density));
                LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                statusParams.rightMargin = (int) (8 * density);
                statusText.setLayoutParams(statusParams);

                // 텍스트 영역: 제목과 부제를 세로로 나열
                LinearLayout textContainer = new LinearLayout(context);
                textContainer.setOrientation(LinearLayout.VERTICAL);
                // Zero width with weight 1 lets the title block fill the middle and pushes the
                // result label to the right edge.
                textContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                TextView mainText = new TextView(context);
                mainText.setText(log.getTitle());
                mainText.setTextColor(0xFF333333); // 진한 회색
                mainText.setTextSize(13);
                mainText.setTypeface(null, Typeface.BOLD); // 굵게

                TextView subText = new TextView(context);
                subText.setText(log.getSubtitle()); // 서브 텍스트
                subText.setTextColor(0xFF999999); // 연한 회색
                subText.setTextSize(11); // 작은 폰트 크기
                LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                subTextParams.topMargin = (int) (1 * density);
                subText.setLayoutParams(subTextParams);

                textContainer.addView(mainText);
                textContainer.addView(subText);

                TextView resultText = new TextView(context);
                // The status is lower-cased and trimmed only for the test, and the label keeps the
                // original text. A status of "No Fill" shows as "No Fill >", which marks it as
                // tappable. Other statuses show unchanged.
                if(log.getStatus().toLowerCase().trim().equals("error") || log.getStatus().toLowerCase().trim().equals("no fill")) {
                    resultText.setText(log.getStatus() + " >"); // 상세 보기가 가능한 상태
                }else{
                    resultText.setText(log.getStatus());
                }
                // Colour and background depend on the status. This call runs before the text size
                // and bold typeface, which it does not touch.
                styleStatusText(resultText, log.getStatus()); // 상태 값으로 스타일
                resultText.setTextSize(12);
                resultText.setTypeface(null, Typeface.BOLD); // 정보는 굵게 표시
                // Only error and no fill rows get a listener. It captures the title, detail, ad
                // unit name and status as they are now, so the dialog shows this row's values even
                // if the log changes later.
                if(log.getStatus().toLowerCase().trim().equals("error") || log.getStatus().toLowerCase().trim().equals("no fill")) {
                resultText.setOnClickListener(new ErrorLogClickListener(
                    context,
                    log.getTitle(),
                    log.getDetail(),
                    entry.getAdUnitName(),
                    log.getStatus()
                ));
                }
                row.addView(statusText);
                row.addView(textContainer); // 텍스트 컨테이너 추가
                row.addView(resultText);
                
                return row;
            }
        }
        
        /**
         * Maps a status, compared case-insensitively after trimming, to a glyph and a colour:
         * check for fill, bullet for no fill, cross for error, plus for reward event, and a grey
         * bullet for anything else. Every case sets both text and colour, and the size is always
         * 12.
         */
        private void styleStatusIcon(TextView icon, String status) {
            String statusLower = status.toLowerCase().trim();
            switch (statusLower) {
                case "fill":
                    icon.setText("✓");
                    icon.setTextColor(0xFF4CAF50);
                    break;
                case "no fill":
                    icon.setText("•");
                    icon.setTextColor(0xFFFF5722);
                    break;
                case "error":
                    icon.setText("✗");
                    icon.setTextColor(0xFFF44336);
                    break;
                case "reward event":
                    icon.setText("+");
                    icon.setTextColor(0xFF999999); // 가벼운 회색
                    break;
                default:
                    icon.setText("•");
                    icon.setTextColor(0xFF666666);
                    break;
            }
            icon.setTextSize(12);
        }

        /**
         * Styles the right-hand result label. Fill, no fill and error get a rounded background and
         * pixel padding. Reward event and unknown statuses get only a text colour. Every label
         * comes from a newly made TextView, so none of them carries a background left from another
         * status.
         */
        private void styleStatusText(TextView text, String status) {
            String statusLower = status.toLowerCase().trim();
            switch (statusLower) {
                case "fill":
                    text.setTextColor(0xFF2196F3);
                    text.setBackgroundResource(R.drawable.status_fill_light_rounded);
                    text.setPadding(16, 8, 16, 8);
                    break;
                case "no fill":
                    text.setTextColor(0xFFF44336);
                    text.setBackgroundResource(R.drawable.status_error_light_rounded);
                    text.setPadding(16, 8, 16, 8);
                    break;
                case "error":
                    text.setTextColor(0xFFF44336);
                    text.setBackgroundResource(R.drawable.status_error_light_rounded);
                    text.setPadding(16, 8, 16, 8);
                    break;
                case "reward event":
                    text.setTextColor(0xFF999999); // 가벼운 회색
                    break;
                default:
                    text.setTextColor(0xFF666666);
                    break;
            }
        }

        /**
         * Maps the fill state to a badge label and background drawable. Any FillStatus constant
         * not listed falls to "Unknown" with the grey background. Every branch sets text, colour
         * and background, so a recycled badge keeps nothing from its last entry. A null state
         * throws when switched on.
         */
        private void styleStateBadge(TextView badge, FillStatus state) {
            int bg;
            String label;
            switch (state) {
                case FILL:
                    label = "Fill";
                    badge.setTextColor(0xFFFFFFFF);
                    bg = R.drawable.status_fill_rect_rounded;
                    break;
                case NO_FILL:
                    label = "No Fill";
                    badge.setTextColor(0xFFFFFFFF);
                    bg = R.drawable.status_warning_rounded;
                    break;
                case ERROR:
                    label = "Error";
                    badge.setTextColor(0xFFFFFFFF);
                    bg = R.drawable.status_error_rect_rounded;
                    break;
                case NO_AD:
                    label = "No Ad";
                    badge.setTextColor(0xFFFFFFFF);
                    bg = R.drawable.status_gray_rounded;
                    break;
                default:
                    label = "Unknown";
                    badge.setTextColor(0xFFFFFFFF);
                    bg = R.drawable.status_gray_rounded;
                    break;
            }
            badge.setText(label);
            badge.setBackgroundResource(bg);
            badge.setTextSize(11);
            badge.setPadding(20, 10, 20, 10);
        }
        
        /**
         * Returns the adapter's live list, not a copy. ItemClickListener reads and changes entries
         * in it directly.
         */
        public List<AdUnitLog> getItems() { return items; }
        
        /**
         * Replaces the contents of the existing list in place and redraws. A null newItems throws
         * in addAll after the old items are already cleared.
         */
        public void setItems(List<AdUnitLog> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
        
        /**
         * Empties the list without notifying the ListView. onDestroy calls it just before it drops
         * the adapter.
         */
        public void clear() {
            if (items != null) {
                items.clear();
            }
        }
        
        @Override
        public int getCount() { return items.size(); }
        @Override
        public Object getItem(int position) { return items.get(position); }
        @Override
        public long getItemId(int position) { return position; }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If the activity has been collected or is finishing, a plain placeholder TextView is
            // returned instead of a card. No holder is attached to it, and none of the row
            // builders run, because they need the activity.
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                // Activity가 유효하지 않으면 빈 뷰 반환
                TextView emptyView = new TextView(parent.getContext());
                emptyView.setText("Loading...");
                emptyView.setPadding(16, 16, 16, 16);
                return emptyView;
            }
            
            // Throws for a position outside the list. The ListView asks only for positions below
            // getCount.
            AdUnitLog item = items.get(position);
            View row;
            AdUnitViewHolder holder;
            
            // A new row is built only when no view is offered for reuse. Otherwise the holder
            // saved as the tag is read back and rebound.
            if (convertView == null) {
                holder = new AdUnitViewHolder();
                row = createAdUnitRow(holder);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (AdUnitViewHolder) row.getTag();
            }
            
            bindAdUnitRow(holder, item);
            
            return row;
        }
        
    }

    /**
     * Same pattern as AdUnitsAdapter for adapter entries: a private copy of the list, a weak
     * activity reference, code-built cards cached in a holder, and rebinding on reuse. Its rows
     * have no expand state and no click handling.
     */
    private static class AdapterListAdapter extends BaseAdapter {
        private List<AdapterInfo> items;
        private final WeakReference<Activity> activityRef;
        
        /**
         * Copies the list, so clear and setItems never touch the caller's list.
         */
        public AdapterListAdapter(List<AdapterInfo> items, Activity activity) {
            this.items = new ArrayList<>(items);
            this.activityRef = new WeakReference<>(activity);
        }
        
        private class AdapterViewHolder {
            LinearLayout card;
            TextView statusIcon;
            TextView titleText;
            TextView sdkText;
            TextView adapterText;
        }
        
        /**
         * Builds a card with a bold name and a status glyph on the first line, a divider, then SDK
         * and Adapter label/value rows. Only the views that change per entry are stored in the
         * holder.
         */
        private View createAdapterRow(AdapterViewHolder holder) {
            Activity context = activityRef.get();
            float density = context.getResources().getDisplayMetrics().density;
            // Same rounding as in the ad unit rows. At density 3.0 this gives 30 and 48 pixels.
            int rowPadding = (int) (10 * density + 0.5f);
            int sidePadding = (int) (16 * density + 0.5f);
            
            // 루트 컨테이너
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(sidePadding, rowPadding, sidePadding, rowPadding);

            // 카드 레이아웃
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            // Raw pixels, not density-scaled, the same as the ad unit card's inner padding.
            card.setPadding(24, 24, 24, 24);
            card.setBackgroundColor(0xFFFFFFFF);
            
            // 카드 배경 스타일 적용
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Needs API 21. On older versions, or if this block throws, the card keeps its
                // flat white background.
                try {
                    card.setElevation(3f);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(0xFFFFFFFF);
                    shape.setCornerRadius(12f);
                    card.setBackground(shape);
                } catch (Exception e) {
                    card.setBackgroundColor(0xFFFFFFFF);
                }
            }
            
            // 첫 번째 줄: 이름 + 상태 아이콘
            LinearLayout firstRow = new LinearLayout(context);
            firstRow.setOrientation(LinearLayout.HORIZONTAL);
            firstRow.setGravity(Gravity.CENTER_VERTICAL);
            
            TextView appNameText = new TextView(context);
            appNameText.setTextColor(0xFF000000);
            appNameText.setTextSize(16);
            appNameText.setTypeface(null, Typeface.BOLD);
            
            // 스페이서
            View spacer = new View(context);
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            spacer.setLayoutParams(spacerParams);
            
            // 상태 아이콘
            TextView statusIcon = new TextView(context);
            // Text and colour are set per entry in bindAdapterRow. Only the size is fixed here.
            statusIcon.setTextSize(18);
            
            firstRow.addView(appNameText);
            firstRow.addView(spacer);
            firstRow.addView(statusIcon);
            
            // 구분선
            View divider = new View(context);
            divider.setBackgroundColor(0xFFE0E0E0);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (1 * density));
            // Equal top and bottom margins of 12dp centre the divider between the name line and
            // the version rows.
            dividerParams.topMargin = (int) (12 * density);
            dividerParams.bottomMargin = (int) (12 * density);
            divider.setLayoutParams(dividerParams);
            
            // SDK 정보 행
            LinearLayout sdkRow = new LinearLayout(context);
            sdkRow.setOrientation(LinearLayout.HORIZONTAL);
            sdkRow.setGravity(Gravity.CENTER_VERTICAL);
            
            TextView sdkLabel = new TextView(context);
            sdkLabel.setText("SDK");
            sdkLabel.setTextColor(0xFF666666);
            sdkLabel.setTextSize(14);
            
            View sdkSpacer = new View(context);
            LinearLayout.LayoutParams sdkSpacerParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            sdkSpacer.setLayoutParams(sdkSpacerParams);
            
            TextView sdkText = new TextView(context);
            sdkText.setTextColor(0xFF000000);
            sdkText.setTextSize(14);
            
            sdkRow.addView(sdkLabel);
            // The spacer pushes each value to the right edge, so versions of different lengths
            // stay right-aligned under each other.
            sdkRow.addView(sdkSpacer);
            sdkRow.addView(sdkText);
            
            // Adapter 정보 행
            LinearLayout adapterRow = new LinearLayout(context);
            adapterRow.setOrientation(LinearLayout.HORIZONTAL);
            adapterRow.setGravity(Gravity.CENTER_VERTICAL);
            
            TextView adapterLabel = new TextView(context);
            adapterLabel.setText("Adapter");
            adapterLabel.setTextColor(0xFF666666);
            adapterLabel.setTextSize(14);
            
            View adapterSpacer = new View(context);
            LinearLayout.LayoutParams adapterSpacerParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            adapterSpacer.setLayoutParams(adapterSpacerParams);
            
            TextView adapterText = new TextView(context);
            adapterText.setTextColor(0xFF000000);
            adapterText.setTextSize(14);
            
            adapterRow.addView(adapterLabel);
            adapterRow.addView(adapterSpacer);
            adapterRow.addView(adapterText);
            
            // 조립
            card.addView(firstRow);
            card.addView(divider);
            card.addView(sdkRow);
            card.addView(adapterRow);
            // The card fills the row's width. With the root's side padding this leaves a 16dp gap
            // on each side.
            card.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // 루트에 카드 추가
            root.addView(card);
            
            // ViewHolder에 View 참조 저장
            holder.card = card;
            holder.statusIcon = statusIcon;
            holder.titleText = appNameText;
            holder.sdkText = sdkText;
            holder.adapterText = adapterText;
            
            // Returns the padded root that getView tags with the holder.
            return root;
        }
        
        /**
         * Writes name, SDK version and adapter version as given, then picks the status glyph.
         */
        private void bindAdapterRow(AdapterViewHolder holder, AdapterInfo entry) {
            holder.titleText.setText(entry.getName());
            holder.sdkText.setText(entry.getSdkVersion());
            holder.adapterText.setText(entry.getAdapterVersion());
            
            // 상태에 따른 아이콘 설정
            if (entry.getStatus() == AdapterInfo.State.READY) {
                // Only READY gets the green check. Every other state, and a null status, gets the
                // red cross, because the test is a reference comparison with READY.
                holder.statusIcon.setText("✓");
                holder.statusIcon.setTextColor(0xFF4CAF50); // 초록색
            } else {
                holder.statusIcon.setText("✗");
                holder.statusIcon.setTextColor(0xFFF44336); // 빨간색
            }
        }
        
        /**
         * Replaces the copy's contents and redraws. A null argument throws after the old items are
         * cleared.
         */
        public void setItems(List<AdapterInfo> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
        
        /**
         * Empties the copy without notifying the list. It is called only from onDestroy.
         */
        public void clear() {
            if (items != null) {
                items.clear();
            }
        }
        
        @Override
        public int getCount() { return items.size(); }
        @Override
        public Object getItem(int position) { return items.get(position); }
        @Override
        public long getItemId(int position) { return position; }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns a "Loading..." placeholder when the activity is collected or finishing.
            // Otherwise it builds or reuses a card exactly as the ad unit adapter does.
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                // Activity가 유효하지 않으면 빈 뷰 반환
                TextView emptyView = new TextView(parent.getContext());
                emptyView.setText("Loading...");
                emptyView.setPadding(16, 16, 16, 16);
                return emptyView;
            }
            
            AdapterInfo item = items.get(position);
            View row;
            AdapterViewHolder holder;
            
            if (convertView == null) {
                holder = new AdapterViewHolder();
                row = createAdapterRow(holder);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (AdapterViewHolder) row.getTag();
            }
            
            bindAdapterRow(holder, item);
            
            return row;
        }
        
    }

    /**
     * Re-reads both lists from the store. It runs on the UI thread and holds the activity only
     * weakly, so a task still queued after the screen closes finds it gone, finishing or destroyed
     * and returns.
     */
    private static class RefreshTask implements Runnable {
        private final WeakReference<AdInspectorActivity> activityRef;
    
        public RefreshTask(AdInspectorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    
        @Override
        public void run() {
            AdInspectorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            
            // isDestroyed exists only from API 17. Below that, only the null and finishing checks
            // guard this task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            
            // Any exception from rebuilding the lists is swallowed, so a refresh that races with
            // teardown does not crash the app.
            try {
                if (!activity.isFinishing()) {
                    activity.setupAdUnitsList();
                    activity.setupAdapterList();
                }
            } catch (Exception e) {
                // Activity가 이미 종료된 경우 무시
            }
        }
    }
    
    /**
     * Like RefreshTask, but re-reads only the ad unit logs, leaving the adapter list as it is.
     */
    private static class RefreshAdUnitsTask implements Runnable {
        private final WeakReference<AdInspectorActivity> activityRef;
    
        public RefreshAdUnitsTask(AdInspectorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void run() {
            AdInspectorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            
            try {
                if (!activity.isFinishing()) {
                    activity.setupAdUnitsList();
                }
            } catch (Exception e) {
                // Activity가 이미 종료된 경우 무시
            }
        }
    }
    
    /**
     * One listener is shared by both tabs. It tells them apart by the string tags that setupTabs
     * sets, so those tags and the strings here must stay identical.
     */
    private static class TabClickListener implements View.OnClickListener {
        private final WeakReference<AdInspectorActivity> activityRef;
        
        public TabClickListener(AdInspectorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void onClick(View v) {
            AdInspectorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Object tag = v.getTag();
            // Views without a String tag, or with any other tag, are ignored.
            if (tag instanceof String) {
                String tabTag = (String) tag;
                if ("adunits_tab".equals(tabTag)) {
                    activity.selectTab(true);
                } else if ("adapter_tab".equals(tabTag)) {
                    activity.selectTab(false);
                }
            }
        }
    }
    
    /**
     * Row-level tap handler for the ad units list. It holds the adapter weakly and flips the
     * tapped entry's expanded flag in the adapter's live list.
     */
    private static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final WeakReference<AdUnitsAdapter> adapterRef;
        
        public ItemClickListener(AdUnitsAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AdUnitsAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            List<AdUnitLog> items = adapter.getItems();
            // Guards against a position that no longer exists, for example after Clear All emptied
            // the list before the click was delivered.
            if (position < 0 || position >= items.size()) {
                return;
            }
            AdUnitLog item = items.get(position);
            item.setExpanded(!item.isExpanded());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the inspector unless the activity is already gone or finishing.
     */
    private static class CloseClickListener implements View.OnClickListener {
        private final WeakReference<AdInspectorActivity> activityRef;
        
        public CloseClickListener(AdInspectorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void onClick(View v) {
            AdInspectorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            
            activity.finish();
        }
    }

    /**
     * Empties the store's logs, then the on-screen list, then rechecks whether the button should
     * stay visible. updateClearAllVisibility reads the store's count, so it has to run after
     * clearLogs to see the cleared state.
     */
    private static class ClearAllClickListener implements View.OnClickListener {
        private final WeakReference<AdInspectorActivity> activityRef;
        
        public ClearAllClickListener(AdInspectorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void onClick(View v) {
            AdInspectorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            
            // Clear All 버튼 클릭 시 모든 데이터 즉시 삭제
            AdInspectorStore.getInstance().clearLogs();

            // 어댑터에서도 모든 데이터 즉시 삭제
            if (activity.adUnitsAdapter != null) {
                // 빈 리스트로 설정하여 즉시 삭제
                ArrayList<AdUnitLog> emptyList = new ArrayList<>();
                // Clearing the adapter directly makes the list empty at once, without waiting for
                // a store refresh.
                activity.adUnitsAdapter.setItems(emptyList);
                activity.adUnitsAdapter.notifyDataSetChanged();
            }

            // Clear All 버튼 가시성 즉시 업데이트
            activity.updateClearAllVisibility();
        }
    }
    
    private static class ErrorLogClickListener implements View.OnClickListener {
        /**
         * The dialog is created with this activity, so the reference is weak and checked for null
         * and finishing before use.
         */
        private final WeakReference<Activity> activityRef;
        private final String title;
        private final String detail;
        private final String adUnitName;
        private final String status;

        public ErrorLogClickListener(Activity activity, String title, String detail, String adUnitName, String status) {
            this.activityRef = new WeakReference<>(activity);
            this.title = title;
            this.detail = detail;
            this.adUnitName = adUnitName;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            
            // 다이얼로그 생성 및 표시
            ErrorLogDetailDialog dialog = new ErrorLogDetailDialog(activity, title, detail, adUnitName, status);
            // Opens ErrorLogDetailDialog with the strings captured when the row was built.
            dialog.show();
        }
    }

    // UI 컴포넌트들
    private TextView titleView;
    /**
     * Views found in activity_ad_inspector_simple by bindViews. Any of them can be null if its id
     * is missing, and most setup methods check for that.
     */
    private TextView sdkVersionView;
    private TextView closeView;
    private TextView adUnitsTab;
    private TextView adapterTab;
    private View tabIndicator;
    private ListView adUnitsList;
    private ListView adapterList;
    private LinearLayout clearAllContainer;
    private View clearAllDivider;
    private TextView clearAllButton;
    /**
     * Created on the first setup call and reused after that. onDestroy clears and drops both
     * adapters.
     */
    private AdUnitsAdapter adUnitsAdapter;
    private AdapterListAdapter adapterAdapter;
    private TabClickListener tabClickListener;
    private CloseClickListener closeListener;
    private ClearAllClickListener clearAllListener;
    /**
     * Starts true, matching the Ad Units tab that is shown first. selectTab compares against it to
     * skip calls that would not change the tab.
     */
    private boolean adUnitsSelected = true;
    
    /**
     * Must run right after setContentView and before any other setup, because every other method
     * reads these fields.
     */
    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        sdkVersionView = findViewById(R.id.tv_sdk_version);
        closeView = findViewById(R.id.tv_close);
        adUnitsTab = findViewById(R.id.tab_ad_units);
        adapterTab = findViewById(R.id.tab_adapter);
        tabIndicator = findViewById(R.id.tab_indicator);
        adUnitsList = findViewById(R.id.list_ad_units);
        adapterList = findViewById(R.id.list_adapter);
        clearAllContainer = findViewById(R.id.container_clear_all);
        clearAllDivider = findViewById(R.id.divider_clear_all);
        clearAllButton = findViewById(R.id.btn_clear_all);
        
        // SDK 버전 설정
        if (sdkVersionView != null) {
            // Shows the SDK version constant with a leading "v".
            sdkVersionView.setText("v" + AdPopcornSSPUpdateLog.SDK_VERSION_NUM);
        }
    }
    
    /**
     * Wires both tabs to one shared listener and tags each tab so the listener can tell them
     * apart.
     */
    private void setupTabs() {
        if (tabClickListener == null) {
            tabClickListener = new TabClickListener(this);
        }
        
        if (adUnitsTab != null) {
            adUnitsTab.setOnClickListener(tabClickListener);
            adUnitsTab.setTag("adunits_tab");
        }
        if (adapterTab != null) {
            adapterTab.setOnClickListener(tabClickListener);
            adapterTab.setTag("adapter_tab");
        }
        // Because adUnitsSelected already starts true, this call returns at once. The tabs, lists
        // and indicator keep the state given to them by the layout until the user switches tabs.
        selectTab(true);
    }
    
    /**
     * Switches tabs when the choice differs from the current one. It recolours and re-weights both
     * tab labels, shows one list and hides the other, and moves the indicator. Clear All follows
     * the store's log count on the Ad Units tab and is always hidden on the Adapter tab.
     */
    private void selectTab(boolean selectedAdUnits) {
        // 현재 탭과 같으면 변경하지 않음
        if (adUnitsSelected == selectedAdUnits) {
            return;
        }
        
        adUnitsSelected = selectedAdUnits;
        if (selectedAdUnits) {
            adUnitsTab.setTextColor(0xFF2196F3);
            adUnitsTab.setTypeface(null, Typeface.BOLD);
            adapterTab.setTextColor(0xFF666666);
            adapterTab.setTypeface(null, Typeface.NORMAL);
            
            adUnitsList.setVisibility(View.VISIBLE);
            adapterList.setVisibility(View.GONE);
            updateClearAllVisibility();
            
            // The indicator gets weight 1 on the Ad Units tab and 0 on the Adapter tab. Where it
            // then appears depends on the weights of its siblings in the layout.
            if (tabIndicator != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
                params.weight = 1;
                tabIndicator.setLayoutParams(params);
            }
        } else {
            adapterTab.setTextColor(0xFF2196F3);
            adapterTab.setTypeface(null, Typeface.BOLD);
            adUnitsTab.setTextColor(0xFF666666);
            adUnitsTab.setTypeface(null, Typeface.NORMAL);
            
            adapterList.setVisibility(View.VISIBLE);
            adUnitsList.setVisibility(View.GONE);
            // Clear All applies only to ad unit logs, so leaving that tab hides it whatever the
            // log count is.
            if (clearAllContainer != null) clearAllContainer.setVisibility(View.GONE);
            if (clearAllDivider != null) clearAllDivider.setVisibility(View.GONE);
            
            if (tabIndicator != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
                params.weight = 0;
                tabIndicator.setLayoutParams(params);
            }
        }
    }
    
    /**
     * Loads the store's current ad unit logs. On the first call it creates the adapter and
     * attaches it to the list. Later calls replace the adapter's contents in place. It returns
     * early once onDestroy has cleared the list view.
     */
    private void setupAdUnitsList() {
        if (adUnitsList == null) return;
        
        // The adapter copies this list, so later changes in the store show up only on the next
        // setupAdUnitsList call.
        List<AdUnitLog> snapshot = AdInspectorStore.getInstance().getAdUnitLogs();
        if (adUnitsAdapter == null) {
            adUnitsAdapter = new AdUnitsAdapter(snapshot, this);
            adUnitsList.setAdapter(adUnitsAdapter);
        } else {
            adUnitsAdapter.setItems(snapshot);
        }
        
        // 선택 표시 제거
        adUnitsList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A new listener is set on every call and replaces the previous one. It always points at
        // the current adapter.
        adUnitsList.setOnItemClickListener(new ItemClickListener(adUnitsAdapter));
        
        updateClearAllVisibility();
    }
    
    /**
     * Clear All and its divider are shown together only when the Ad Units tab is active and the
     * store has at least one log. For example, 3 logs on the Ad Units tab show them, while 0 logs,
     * or any count on the Adapter tab, hides them.
     */
    private void updateClearAllVisibility() {
        if (clearAllContainer == null || clearAllDivider == null) return;
        
        boolean show = adUnitsSelected && AdInspectorStore.getInstance().getLogCount() > 0;
        clearAllContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        clearAllDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Same create-or-update pattern as setupAdUnitsList, reading the store's adapter entries. It
     * has no item click handler and no Clear All check.
     */
    private void setupAdapterList() {
        if (adapterList == null) return;
        
        List<AdapterInfo> snapshot = AdInspectorStore.getInstance().getAdapterInfos();
        if (adapterAdapter == null) {
            adapterAdapter = new AdapterListAdapter(snapshot, this);
            adapterList.setAdapter(adapterAdapter);
        } else {
            adapterAdapter.setItems(snapshot);
        }
        // 선택 표시 제거
        adapterList.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    
    /**
     * The listener is created once and reused if setup runs again.
     */
    private void setupCloseButton() {
        if (closeView != null) {
            if (closeListener == null) {
                closeListener = new CloseClickListener(this);
            }
            closeView.setOnClickListener(closeListener);
        }
    }
    
    /**
     * Same lazy creation as the close button. It does nothing when the layout has no Clear All
     * button.
     */
    private void setupClearAllButton() {
        if (clearAllButton != null) {
            if (clearAllListener == null) {
                clearAllListener = new ClearAllClickListener(this);
            }
            clearAllButton.setOnClickListener(clearAllListener);
        }
    }
    
    /**
     * Sets up the window's system bar handling for the API level, inflates the layout, then binds
     * views and wires tabs, lists and buttons in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android 15 (API 35)에서 edge-to-edge 효과 구현
        Window window = getWindow();
        // From API 35 the content is drawn behind transparent status and navigation bars. The
        // insets listener then pads the decor view so content is not covered by them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // API 35+
            if (window != null) {
                // Android 15+ (API 35)에서 edge-to-edge 구현
                window.setDecorFitsSystemWindows(false); // 시스템 윈도우에 맞춤 비활성화
                window.setStatusBarColor(Color.TRANSPARENT); // 상태바를 투명하게
                window.setNavigationBarColor(Color.TRANSPARENT); // 네비게이션 바도 투명하게
                
                // 최신 inset 처리 API 사용
                window.getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                    // 시스템 바 영역만큼 padding 적용
                    int paddingTop = insets.getInsets(WindowInsets.Type.statusBars()).top;
                    int paddingBottom = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                    // Top padding equals the status bar height. Left, right and bottom padding
                    // equal the navigation bar insets, so a side navigation bar in landscape is
                    // also kept clear.
                    v.setPadding(
                        insets.getInsets(WindowInsets.Type.navigationBars()).left,
                        paddingTop,
                        insets.getInsets(WindowInsets.Type.navigationBars()).right,
                        paddingBottom
                    );
                    // Returns the insets unchanged, so child views still receive them.
                    return insets;
                });
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23-34
            // From API 23 to 34 the status bar is painted white with dark icons, and the window
            // background is made transparent.
            if (window != null) {
                // 시스템 바 배경을 직접 그리도록 설정
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0xFFFFFFFF); // Always white
                
                // 상태바 텍스트를 어둡게 설정 (API 23+)
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                
                // 윈도우 배경을 투명하게 설정
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        
        // Must come before bindViews, because findViewById can only find views after the layout is
        // set.
        setContentView(R.layout.activity_ad_inspector_simple);
        
        // Tabs are wired before the lists are filled, so the first updateClearAllVisibility inside
        // setupAdUnitsList already sees the selected tab.
        bindViews();
        setupTabs();
        setupAdUnitsList();
        setupAdapterList();
        setupCloseButton();
        setupClearAllButton();
    }
    
    /**
     * 데이터를 새로고침합니다.
     */
    public void refreshData() {
        // Safe to call from any thread. Both lifecycle checks here are repeated inside
        // RefreshTask, because the activity may finish between scheduling and running.
        if (isFinishing()) {
            return;
        }
        
        // Android 4.2+ (API 17+)에서 destroyed 상태 체크
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        
        // runOnUiThread runs the task at once when called on the UI thread, and otherwise posts it
        // to that thread.
        runOnUiThread(new RefreshTask(this));
    }
    
    /**
     * Ad Units 데이터만 새로고침합니다.
     */
    public void refreshAdUnitsData() {
        // Same checks and scheduling as refreshData, but only the ad unit list is refreshed.
        if (isFinishing()) {
            return;
        }
        
        // Android 4.2+ (API 17+)에서 destroyed 상태 체크
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        
        // Touches only the ad units list, so the adapter tab is left unchanged.
        runOnUiThread(new RefreshAdUnitsTask(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While on screen the store refreshes it on every change; what changed meanwhile shows now.
        AdInspectorStore.getInstance().setInspector(this);
        // Registration comes first, so an update arriving between the two calls is not missed, and
        // refreshData then reloads both lists.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters, so the store stops refreshing this screen while it is not shown. onResume
        // registers it again and reloads.
        AdInspectorStore.getInstance().setInspector(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish directly after the default back handling, so back always closes the
        // inspector.
        finish();
    }
    
    /**
     * Clears and drops both adapters, listeners and view fields. After this the setup methods
     * return early on their null checks, and refresh tasks stop at the isDestroyed check on API 17
     * and above.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 어댑터 데이터 정리
        if (adUnitsAdapter != null) {
            // Empties only the adapter's copy. The logs in AdInspectorStore are not touched.
            adUnitsAdapter.clear();
            adUnitsAdapter = null;
        }
        
        if (adapterAdapter != null) {
            adapterAdapter.clear();
            adapterAdapter = null;
        }
        
        // 리스너 정리
        tabClickListener = null;
        closeListener = null;
        clearAllListener = null;
        
        // UI 컴포넌트 참조 정리
        titleView = null;
        // Setting these to null makes any later setup call return early, because each setup method
        // checks its view for null.
        sdkVersionView = null;
        closeView = null;
        adUnitsTab = null;
        adapterTab = null;
        tabIndicator = null;
        adUnitsList = null;
        adapterList = null;
        clearAllContainer = null;
        clearAllDivider = null;
        clearAllButton = null;
    }

}
