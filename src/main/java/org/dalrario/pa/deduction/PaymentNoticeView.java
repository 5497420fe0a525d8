/*
 * Shows a full-screen page listing payment help entries that a server request fetches page by
 * page, under a title bar with back and close buttons. The constructor only sends the first
 * request, and the views are built in that request's success callback, so the page stays empty
 * until the reply arrives. After that, scrolling to the end of the list sends further requests
 * that append to the same list and refresh the adapter. The fields page, hasMore and isLoading are
 * shared between the request callback and the scroll listener. They keep one request in flight and
 * stop paging once a short page arrives. A non-zero result code or a failed request shows a toast
 * and finishes the activity.
 */
package org.dalrario.pa.deduction;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdCommonProblems;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.FieldCopier;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import org.dalrario.pa.adapter.ProblemAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentNoticeView extends RelativeLayout {
    private Activity activity;
    /**
     * Shared by the back and close buttons, so it receives the clicked view to tell them apart.
     */
    private View.OnClickListener onClickListener;
    private List<CmdCommonProblems.ProblemColumn> problemColumns;
    private ProblemAdapter problemAdapter;
    private ListView listView;
    private ImageView closeButton;
    private ImageView backButton;
    /**
     * Starts at 0, so the first request sends page 1.
     */
    private int page = 0;
    /**
     * Cleared once a reply shows that no further pages remain, and the scroll listener then stops
     * requesting.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a request starts until its callback finishes, which keeps the scroll
     * listener from sending overlapping requests.
     */
    private boolean isLoading = false;

    public PaymentNoticeView(Activity activity, View.OnClickListener onClickListener) {
        super(activity);
        this.activity = activity;
        this.onClickListener = onClickListener;
        problemColumns = new ArrayList<>();
        loadProblems(true);
    }

    /**
     * initData is true only for the constructor's call, which builds the views. Later calls append
     * to the already built list.
     */
    private void loadProblems(final boolean initData) {
        isLoading = true;
        // The scroll listener only calls here while hasMore is true, so in practice each call
        // advances the page.
        if (hasMore) {
            page++;
        }
        CmdCommonProblems.Params params = new CmdCommonProblems.Params();
        // Common request parameters are copied in first, and the fields set after this overwrite
        // or add to them.
        FieldCopier.copyFields(CommonParams.create(activity), params);
        params.classType = "4";
        params.page = "" + page;
        BasePaymentRequest<CmdCommonProblems.Params, CmdCommonProblems.Results> request = new CmdCommonProblems();
        request.setShowProgressView(true);
        request.setProgressTips("加载中...");
        request.request(activity, params, new ResultCallback() {
            @Override
            public void onSuccess(Object result, String passthrough) {
                CmdCommonProblems.Results results = (CmdCommonProblems.Results) result;
                if ("0".equals(results.code)) {
                    if (initData) {
                        // This list object is later handed to the adapter in buildListView, so
                        // later addAll calls change what the adapter shows.
                        problemColumns = results.data.commonProblems;
                        // A multiple of 10 means a full page, so more may follow. For example, 10
                        // items keeps hasMore true, while 7 or 0 items clear it.
                        if (problemColumns.size() % 10 != 0 || results.data.commonProblems.size() == 0) {
                            hasMore = false;
                        }
                        // Views are built only after the first successful reply, so the list is
                        // created with data already in it.
                        init();
                    } else {
                        problemColumns.addAll(results.data.commonProblems);
                        // The total is tested, not the new page. For example, 10 plus 10 gives 20
                        // and paging continues, while 10 plus 3 gives 13 and paging stops.
                        if (problemColumns.size() % 10 != 0 || results.data.commonProblems.size() == 0) {
                            hasMore = false;
                        }
                        // The adapter holds the same list, so notifying it is enough to show the
                        // appended rows.
                        problemAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.toast(activity, results.message);
                    // A rejected reply closes the whole activity, not only this view.
                    activity.finish();
                }
                // Cleared after the list is updated, so a scroll event fired by the refresh cannot
                // start a request before the new hasMore is known.
                isLoading = false;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String passthrough) {
                ToastUtil.toast(activity, errorMsg);
                activity.finish();
                isLoading = false;
            }
        });
    }

    protected void init() {
        if (!PayManager.getInstance().payParams.isLandscapeMode) {
            // In portrait mode the stored notch height, 0 if none is saved, pushes content below
            // the notch.
            setPadding(0, LocalStorageMain.getInstance(activity).getInt("phone_notch_height", 0), 0, 0);
        }
        setBackgroundColor(0xfff2f2f2);
        // The title bar is added first and the list last. The list's 40dip top margin keeps it
        // below the bar, and subclasses can add views in between through addExtraViews.
        buildTitleBar(activity);
        addExtraViews(activity);
        buildListView(activity);
    }

    protected void buildTitleBar(Context context) {
        //标题栏
        RelativeLayout titleBar = new RelativeLayout(context);
        // The 40dip height must match the top margin set in buildListView, or the list would
        // overlap the bar or leave a gap.
        RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 40));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(SdkThemeColors.getViewBgColor());
        addView(titleBar, titleBarLayoutParams);

        //标题text
        TextView titleTextView = new TextView(context);
        RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText("支付说明");
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(0xffffffff);
        // The title fills the bar. The buttons are added after it, so they are drawn on top and
        // receive touches.
        titleBar.addView(titleTextView, titleTextLayoutParams);

        //标题栏返回按钮
        backButton = new ImageView(context);
        backButton.setImageDrawable(DrawableUtils.getBitmapDrawable("go_back2.png"));
        RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 30), DrawableUtils.getDip(context, 30));
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButtonLayoutParams.setMargins(0, 0, DrawableUtils.getDip(context, 12), 0);
        // 8dip padding on each side of the 30dip square leaves 14dip for the image, with the
        // padding widening the touch area.
        backButton.setPadding(DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8));
        backButton.setOnClickListener(onClickListener);
        titleBar.addView(backButton, backButtonLayoutParams);

        //关闭按钮
        closeButton = new ImageView(context);
        closeButton.setImageDrawable(DrawableUtils.getBitmapDrawable("close_4.png"));
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 30), DrawableUtils.getDip(context, 30));
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayoutParams.setMargins(0, 0, DrawableUtils.getDip(context, 12), 0);
        closeButton.setPadding(DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8));
        closeButton.setOnClickListener(onClickListener);
        titleBar.addView(closeButton, closeButtonLayoutParams);
    }

    protected void buildListView(Context context) {
        RelativeLayout listLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams listParentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Offsets the list by the title bar's 40dip height.
        listParentLayoutParams.setMargins(0, DrawableUtils.getDip(context, 40), 0, 0);
        addView(listLayout, listParentLayoutParams);

        listView = new ListView(context);
        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        listView.setPadding(DrawableUtils.getDip(context, 30), 0, DrawableUtils.getDip(context, 30), DrawableUtils.getDip(context, 10));
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
        listView.setDividerHeight(0);
        listLayout.addView(listView, listLayoutParams);

        // Receives the same list that later pages are appended to.
        problemAdapter = new ProblemAdapter(context, problemColumns);
        listView.setAdapter(problemAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is visible. For example, first visible 3
                // plus 7 visible reaches a total of 10. This also fires when the whole list fits
                // on screen.
                if (!isLoading && hasMore)
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        //滑动到结尾
                        loadProblems(false);
                    }
            }
        });
    }

    /**
     * Empty hook that runs between building the title bar and building the list, for subclasses to
     * add views.
     */
    protected void addExtraViews(Context context) {

    }
}
