/*
 * Holds the fixed list of twelve selectable themes; each entry pairs an index, a style, a color
 * and a display name. The list is built on first request and then reused. Activities look up the
 * stored "theme" preference in it before creating their views. setTheme passes a new index to the
 * application's lifecycle list, and the base activities answer its tick by recreating.
 */
package com.w.schulte.base;

import com.w.schulte.R;
import com.w.schulte.bean.ThemeBean;

import java.util.ArrayList;
import java.util.List;

public class ThemeProvider {

    private List<ThemeBean> themes;

    public List<ThemeBean> getThemes() {
        // Each entry sits at the position given by its first argument, 0 to 11, which lets
        // applyTheme use the stored index directly with get(index).
        if (themes == null) {
            themes = new ArrayList<>();
            themes.add(new ThemeBean(0, R.style.AppTheme_day, R.color.com_bg, "专注蓝"));
            themes.add(new ThemeBean(1, R.style.AppTheme_night, R.color.kt_theme_title_textcolor, "高端黑"));
            themes.add(new ThemeBean(2, R.style.AppTheme_theme_kuanlv, R.color.theme_kuanlv, "酷安绿"));
            themes.add(new ThemeBean(3, R.style.AppTheme_theme_yimahong, R.color.theme_yimahong, "姨妈红"));
            themes.add(new ThemeBean(4, R.style.AppTheme_theme_bilifen, R.color.theme_bilifen, "哔哩粉"));
            themes.add(new ThemeBean(5, R.style.AppTheme_theme_yidilan, R.color.theme_yidilan, "颐堤蓝"));
            themes.add(new ThemeBean(6, R.style.AppTheme_theme_shuiyaqing, R.color.theme_shuiyaqing, "水鸭青"));
            themes.add(new ThemeBean(7, R.style.AppTheme_theme_yitengchen, R.color.theme_yitengchen, "伊藤橙"));
            themes.add(new ThemeBean(8, R.style.AppTheme_theme_jilaozi, R.color.theme_jilaozi, "基佬紫"));
            themes.add(new ThemeBean(9, R.style.AppTheme_theme_gutongzong, R.color.theme_gutongzong, "古铜棕"));
            themes.add(new ThemeBean(10, R.style.AppTheme_theme_didiaohei, R.color.theme_didiaohei, "低调灰"));
            themes.add(new ThemeBean(11, R.style.AppTheme_theme_jinyebai, R.color.theme_jinyebai, "今夜白"));
        }
        return themes;
    }

    /**
     * Every open screen recreates itself in the theme at index, which the caller has stored as
     * the "theme" preference.
     */
    public void setTheme(int index) {
        SApplication.getInstance().getLifecycleManager().tick(index);
    }
}
