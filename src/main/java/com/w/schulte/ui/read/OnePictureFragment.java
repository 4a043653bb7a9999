/*
 * Shows a scrolling list of picture entries, each with an image and a title, and feeds the first
 * entry of each refresh to the host activity for sharing. Setup waits for the activity's toolbar
 * to be laid out, because the list's header and refresh spinner need the title height. A refresh
 * or load-more first fetches a list of ids through loadIdList. loadDetails then fetches each id's
 * detail one after another into the shared pictures buffer, and only then hands the whole batch to
 * the adapter. Tapping an image opens its detail screen, long-pressing it offers to save it, and
 * list scrolls are forwarded to ReadActivity so it can move its title bar.
 */
package com.w.schulte.ui.read;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.SolviTec;
import com.solvitec.holder.ViewHolderHelper;
import com.w.schulte.R;
import com.w.schulte.bean.OnePictureDetail;
import com.w.schulte.bean.OnePictureList;
import com.w.schulte.bean.ReadShareData;
import com.w.schulte.util.ImageLoader;
import com.w.schulte.util.NetworkClient;
import com.w.schulte.util.ToastUtil;
import com.w.utils.bean.DataResponse;
import com.app.utils.DimenUtils;
import com.app.utils.Preferences;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ShareDataProvider so the activity's share menu item can read shareData from this
 * page.
 */
public class OnePictureFragment extends Fragment implements ReadActivity.ShareDataProvider {

    /**
     * Key under which newInstance stores the single string argument and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private String category;
    private com.solvitec.SolviTec refreshLayout;
    private View rootView;
    private com.solvitec.BaseLoadMoreAdapter<OnePictureDetail.DataEntity> adapter;
    /**
     * Null until a refresh completes with at least one picture; a refresh replaces it, a load-more
     * leaves it alone.
     */
    private ReadShareData shareData;

    /**
     * Puts the argument in the fragment's arguments Bundle, so it survives recreation.
     * ReadActivity passes null here.
     */
    public static OnePictureFragment newInstance(String param1) {
        OnePictureFragment fragment = new OnePictureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Cancel does nothing. OK downloads only
     * if write permission is already granted. Otherwise it requests both storage permissions with
     * request code 999, shows a toast and returns without downloading, so the user must long-press
     * again after granting.
     */
    private void showSaveDialog(final OnePictureDetail.DataEntity entity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getActivity().getString(R.string.app_name));
        alertDialog.setMessage(getString(R.string.save_picture));
        alertDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE}, 999);
                    ToastUtil.show(R.string.please_open_the_file_storage);
                    return;
                } else {
                    // The file name is the author followed by today's date in the device's default
                    // date format, plus ".jpg", so two saves by the same author on the same day
                    // get the same name.
                    ImageLoader.downloadImage(getActivity(), entity.getHp_author() + DateFormat.getDateInstance().format(new Date()) + ".jpg", entity.getHp_img_url());
                }
            }
        });
        alertDialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * hpid is "0" for a refresh and the last shown item's content id for a load-more. A successful
     * response with a null or empty id list triggers no detail requests.
     */
    private void loadIdList(final String hpid, final boolean refresh) {
        NetworkClient.getInstance().requestData(String.format("http://v3.wufazhuce.com:8000/api/hp/idlist/%s?version=3.5.0&platform=android", hpid)
                , OnePictureList.class, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(DataResponse dataResponse) {
                        if (dataResponse.isSuccess()) {
                            OnePictureList onePictureList = (OnePictureList) dataResponse.getData();
                            List<String> list = onePictureList.getData();
                            if (list != null && !list.isEmpty()) {
                                loadDetails(list, refresh);
                            }
                        } else {
                            // Shows the rows already there again, which ends the loading state.
                            adapter.setData(adapter.getItems());
                        }
                    }
                }, this, 3600);
    }

    /**
     * Buffer filled across the chained loadDetails calls, one entry per successful detail
     * response, and emptied once the batch reaches the adapter.
     */
    List<OnePictureDetail.DataEntity> pictures = new ArrayList<>();

    /**
     * Fetches the detail for the first id, then removes that id and recurses until one is left.
     * For example, ids [a, b, c] give requests for a, b and c in that order, each starting only
     * after the previous one answers. A failed detail is skipped, and the chain still goes on.
     */
    private void loadDetails(final List<String> list, final boolean refresh) {
        NetworkClient.getInstance().requestData(String.format("http://v3.wufazhuce.com:8000/api/hp/detail/%s?version=3.5.0&platform=android", list.get(0))
                , OnePictureDetail.class, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(DataResponse dataResponse) {
                        if (dataResponse.isSuccess()) {
                            OnePictureDetail onePictureDetail = (OnePictureDetail) dataResponse.getData();
                            OnePictureDetail.DataEntity dataEntity = onePictureDetail.getData();
                            if (dataEntity != null) {
                                pictures.add(dataEntity);
                            }
                        }
                        // A size of one means this response was for the last id of the batch, so
                        // the buffer is complete.
                        if (list.size() == 1) {
                            if (refresh) {
                                if (!pictures.isEmpty()) {
                                    // The first picture of a refresh becomes the content shared
                                    // from the activity's menu.
                                    OnePictureDetail.DataEntity entity = pictures.get(0);
                                    shareData = new ReadShareData();
                                    shareData.setActTitle(entity.getHp_title());
                                    shareData.setTitle(entity.getHp_title());
                                    shareData.setMsg(entity.getHp_content());
                                    shareData.setImg(entity.getHp_img_url());
                                }
                                // Passes a copy, so the clear() below empties only the buffer and
                                // not the list the adapter got.
                                adapter.setData(new ArrayList(pictures));
                            } else {
                                adapter.appendData(new ArrayList<>(pictures));
                            }
                            pictures.clear();
                        } else {
                            list.remove(0);
                            loadDetails(list, refresh);
                        }
                    }
                }, this, 3600 * 24 * 365);
    }

    /**
     * Assumes the host activity is a ReadActivity. Any other host throws ClassCastException here.
     */
    private ReadActivity getReadActivity() {
        return (ReadActivity) getActivity();
    }

    private void initRefreshLayout() {
        // Uses the same stored color preference as the activity's tab bar, so the two match.
        refreshLayout.setBackgroundColor(Preferences.getInstance().getInt("read_text_color", getResources().getColor(R.color.gray_btn)));
        // The adapter is built inside this listener because the title height is only known after
        // layout.
        getReadActivity().getToolbar().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                final int offset = getReadActivity().getTitleHeight();
                // The spinner travels from the title's bottom edge to 50dp below it. For example,
                // with a 120px title and dp(50) = 150px it goes from 120 to 270.
                refreshLayout.setProgressViewOffset(false, offset, DimenUtils.dp(50) + offset);
                // Posted rather than called directly, so it runs after setAdapter further down in
                // this same callback.
                getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                }, 1L);
                // Removed on its first call so later layouts don't rebuild the adapter or start
                // another refresh.
                getReadActivity().getToolbar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // An empty header as tall as the title area, so the first row starts below it.
                View view = new View(getActivity());
                view.setMinimumHeight(offset);
                adapter = new com.solvitec.BaseLoadMoreAdapter<OnePictureDetail.DataEntity>(getActivity(), R.layout.layout_one, view) {
                    @Override
                    public void convert(final com.solvitec.holder.ViewHolderHelper helper, final OnePictureDetail.DataEntity item, int position) {
                        final ImageView imageView = ((ImageView) helper.findView(R.id.iv_img));
                        TextView tvTitle = ((TextView) helper.findView(R.id.tv_title));
                        ImageLoader.loadImage(getActivity(), item.getHp_img_url(), imageView);
                        tvTitle.setText(item.getHp_title());
                        imageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showSaveDialog(item);
                                // imageView这块区域显示的为保存图片的dialog
                                return true;
                            }
                        });
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen with the image and the tv_bg view as the
                                // transition views.
                                OneDetailActivity.startWithTransition(getActivity(), item, imageView, (TextView) helper.findView(R.id.tv_bg));
                            }
                        });
                    }

                    @Override
                    public void onRefresh() {
                        loadIdList("0", true);
                    }

                    @Override
                    public void onLoadMore(int page) {
                        try {
                            // With no items yet, get(-1) throws, and the catch just prints it, so
                            // no request is made.
                            loadIdList(adapter.getItems().get(adapter.getItems().size() - 1).getHpcontent_id(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                refreshLayout.setAdapter(adapter);
            }
        });
        // Empty and error states show the same drawable.
        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);
        refreshLayout.setPageSize(10);
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Lets the activity hide or show its title bar as this list scrolls.
                getReadActivity().onListScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_leader_board, container, false);
        refreshLayout = (com.solvitec.SolviTec) rootView.findViewById(R.id.rf_layout);
        // Must run after refreshLayout is assigned, since initRefreshLayout uses it right away.
        initRefreshLayout();
        return rootView;
    }

    @Override
    public ReadShareData getShareData() {
        // Returns null until the first refresh has produced a picture.
        return shareData;
    }
}
