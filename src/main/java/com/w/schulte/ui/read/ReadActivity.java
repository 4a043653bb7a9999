/*
 * Hosts two tab pages, a picture list at index 0 and a ReadFragment at index 1, in a ViewPager
 * below a title area that slides away as a list scrolls down and returns as it scrolls up. Pages
 * report scrolls through onListScrolled, which shares the scrollOffset and titleVisible state with
 * the page-change listener. That listener shows the title and resets the offset on every page
 * switch. The options menu shares the current page's ReadShareData, opens a reading-settings
 * dialog whose size and color choices go to ReadFragment through onClick, creates a home-screen
 * shortcut, or starts another screen.
 */
package com.w.schulte.ui.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.GameConfig;
import com.w.schulte.bean.ReadShareData;
import com.w.schulte.ui.common.GotoKtplayUIActivity;
import com.w.schulte.util.ImageLoader;
import com.app.utils.AppUtils;
import com.app.utils.DimenUtils;
import com.app.utils.Preferences;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click listener for every button in the reading-settings dialog.
 */
public class ReadActivity extends BaseActivity2 implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int readType;
    /**
     * Order matters: onClick casts index 1 to ReadFragment, and sharing looks pages up by the
     * pager's current index.
     */
    private ArrayList<Fragment> fragments;
    private LinearLayout titleLayout;

    public static void start(Activity activity, int readType) {
        Intent intent = new Intent(activity, ReadActivity.class);
        intent.putExtra("type", readType);
        activity.startActivity(intent);
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(!titleVisible) {
                    showTitleBar();
                    titleVisible = true;
                }
                scrollOffset = 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        setupToolbar(R.string.read);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_view);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        fragments = new ArrayList<>();
        // The tab order here must match GameConfig.readTabTitles, which getPageTitle indexes by
        // position.
        fragments.add(OnePictureFragment.newInstance(null));
        fragments.add(ReadFragment.newInstance(null));
        ReadPagerAdapter readPagerAdapter = new ReadPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(readPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setBackgroundColor(Preferences.getInstance().getInt("read_text_color", getResources().getColor(R.color.gray_btn)));
    }

    private void hideTitleBar() {
        // Moves the bar up by its own height, fully off its slot, speeding up as it goes.
        // showTitleBar moves it back to 0 and slows down as it arrives.
        titleLayout.animate().translationY(-titleLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showTitleBar() {
        titleLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Sums dy only while it moves toward a change of visibility. It resets after each hide or show
     * and on every page switch.
     */
    private int scrollOffset = 0;
    private boolean titleVisible = true;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    public int getStatusBarHeight() {
        return DimenUtils.getStatusBarHeight(this);
    }

    /**
     * Can be called by a page before the views exist, hence the null check. For example, with a
     * 100px title shown and dy of 40 per callback, scrollOffset goes 40, 80, 120. The next
     * callback sees 120 > 100, hides the bar and resets to 0. The threshold test runs before dy is
     * added, so the change comes one callback after the threshold is crossed.
     */
    public void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(titleLayout==null){
            return;
        }
        // Requires the page's list to use a LinearLayoutManager, or the cast fails.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // When the first row is in view the title is always shown, however far the user scrolled;
        // scrollOffset is not reset here.
        if(layoutManager.findFirstVisibleItemPosition() == 0) {
            if(!titleVisible) {
                showTitleBar();
                titleVisible = true;
            }
        } else {
            if(scrollOffset>titleLayout.getHeight() && titleVisible) {
                //hide
                hideTitleBar();
                titleVisible = false;
                scrollOffset = 0;
            } else if(scrollOffset<-titleLayout.getHeight() && !titleVisible) {
                //show
                showTitleBar();
                titleVisible = true;
                scrollOffset = 0;
            }
        }
        // Movement against the current state, such as scrolling up while shown, is not subtracted.
        // It is ignored.
        if(titleVisible&&dy>0||!titleVisible&&dy<0) {
            scrollOffset += dy;
        }
    }

    @Override
    protected boolean isMusicEnabled() {
        return true;
    }

    public class ReadPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> pages;

        public ReadPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        /**
         * After a recreation the pager shows the restored fragments, not the ones built in
         * initViews, so the list is pointed at the ones it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The list passed in is updated in place, so the activity's own fragments list sees
            // the replacement too.
            pages.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title array needs at least as many entries as there are pages.
            return getString(GameConfig.readTabTitles[position]);
        }
    }

    public int getTitleHeight() {
        // Returns 0 until the title layout has been measured, which is why the picture page waits
        // for a global layout.
        return titleLayout.getHeight();
    }

    private View settingView;
    private RadioButton smallSizeButton;
    private RadioButton mediumSizeButton;
    private RadioButton largeSizeButton;
    private TextView grayThemeView;
    private TextView yellowThemeView;
    private TextView greenThemeView;
    private TextView blueThemeView;
    private android.app.AlertDialog.Builder settingDialogBuilder;

    @Override
    public void onClick(View v) {
        // A color view hands its own text color to both the tab bar and ReadFragment. The size
        // buttons map to 13, 16 and 19. Any other id returns without change.
        ReadFragment readFragment = (ReadFragment) fragments.get(1);
        int size = 0;
        switch (v.getId()) {
            case R.id.tv_gray:
            case R.id.tv_y:
            case R.id.tv_g:
            case R.id.tv_b:
                //color
                int textColor = ((TextView) v).getCurrentTextColor();
                tabLayout.setBackgroundColor(textColor);
                readFragment.onColorSelected(textColor);
                return;
            case R.id.cb_s:
                size = 13;
                break;
            case R.id.cb_m:
                size = 16;
                break;
            case R.id.cb_b:
                size = 19;
                break;
            default:
                return;
        }
        readFragment.setTextSize(size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        // Falls back to 419 when the launching intent has no "type" extra.
        readType = getIntent().getIntExtra("type", 419);
        initViews();
        setupPageListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.read_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_share:
                // Only a page that provides share data, and has some ready, gets shared; otherwise
                // the item does nothing.
                Fragment fragment = fragments.get(viewPager.getCurrentItem());
                if (fragment instanceof ShareDataProvider) {
                    ShareDataProvider shareDataProvider = (ShareDataProvider) fragment;
                    final ReadShareData shareData = shareDataProvider.getShareData();
                    if (shareData != null) {
                        // With no image, the text is shared at once with the download string
                        // appended. With an image, the image is saved first and the share uses the
                        // saved local path in the callback.
                        if (TextUtils.isEmpty(shareData.getImg())) {
                            AppUtils.shareContent(this, shareData.getActTitle(), shareData.getTitle(),
                                    shareData.getMsg() + "\n\n" + getString(R.string.down_url), shareData.getImg());
                        } else {
                            ImageLoader.downloadImage(this, shareData.getActTitle() + DateFormat.getDateInstance().format(new Date()) + ".jpg", shareData.getImg(), new ImageLoader.SaveCallback() {
                                @Override
                                public void onSaved(String path) {
                                    AppUtils.shareContent(ReadActivity.this, shareData.getActTitle(), shareData.getTitle(),
                                            shareData.getMsg() + "\n\n" + getString(R.string.down_url), path);
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.menu_night:
                // Builds the view and the builder only on the first open, using smallSizeButton as
                // the marker. Later opens reuse them, along with their checked state.
                if (smallSizeButton == null) {
                    settingView = LayoutInflater.from(this).inflate(R.layout.layout_read_setting, null);
                    smallSizeButton = (RadioButton) settingView.findViewById(R.id.cb_s);
                    smallSizeButton.setOnClickListener(this);
                    mediumSizeButton = (RadioButton) settingView.findViewById(R.id.cb_m);
                    mediumSizeButton.setOnClickListener(this);
                    largeSizeButton = (RadioButton) settingView.findViewById(R.id.cb_b);
                    largeSizeButton.setOnClickListener(this);
                    grayThemeView = (TextView) settingView.findViewById(R.id.tv_gray);
                    grayThemeView.setOnClickListener(this);
                    yellowThemeView = (TextView) settingView.findViewById(R.id.tv_y);
                    yellowThemeView.setOnClickListener(this);
                    greenThemeView = (TextView) settingView.findViewById(R.id.tv_g);
                    greenThemeView.setOnClickListener(this);
                    blueThemeView = (TextView) settingView.findViewById(R.id.tv_b);
                    blueThemeView.setOnClickListener(this);
                    settingDialogBuilder = new android.app.AlertDialog.Builder(this);
                    // Only a stored value of exactly 13, 16 or 19 pre-checks a button. Any other
                    // value, including the dp(8) default, leaves none checked.
                    int textSize = Preferences.getInstance().getInt("read_text_size", DimenUtils.dp(8));
                    if (textSize == 13) {
                        smallSizeButton.setChecked(true);
                    } else if (textSize == 16) {
                        mediumSizeButton.setChecked(true);
                    } else if (textSize == 19) {
                        largeSizeButton.setChecked(true);
                    }
                    settingDialogBuilder.setTitle(R.string.read_setting).setIcon(R.drawable.ic_launcher).setView(settingView).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                // A view may have only one parent, and the reused view still sits in the last
                // dialog, so it is detached first. Otherwise showing it again would throw
                // IllegalStateException.
                if (settingView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) settingView.getParent();
                    viewGroup.removeView(settingView);
                }
                // Each call creates and shows a new dialog from the same builder.
                settingDialogBuilder.show();
                break;
            case R.id.menu_shortcut:
                AppUtils.createShortcut(this, ReadActivity.class, getString(R.string.read), R.drawable.read);
                break;
            case R.id.menu_exchange:
                GotoKtplayUIActivity.start(this, 957);
                break;
        }
        // Every item, handled or not, still goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by pages that can supply content for the share menu item. A null return means
     * there is nothing to share yet.
     */
    public interface ShareDataProvider {
        ReadShareData getShareData();
    }
}
