package com.w.schulte.widgets.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.bean.ThemeBean;
import com.w.schulte.database.model.TodoItem;
import com.app.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteViewServiceImp extends RemoteViewsService {
    /**
     * The list is synchronized because MarkProvider replaces its contents while the factory may be
     * reading it in getCount or getViewAt.
     */
    static List<TodoItem> items = Collections.synchronizedList(new ArrayList<TodoItem>());

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RemoteViewFactory(this, intent);
    }

    class RemoteViewFactory implements RemoteViewsFactory {
        private Context context;
        private Intent intent;
        /**
         * Holds a color resource ID, not a color value, and getViewAt resolves it with getColor.
         * It keeps this default if loadTheme fails the first time.
         */
        private int textColor = R.color.text_noraml_color;

        public RemoteViewFactory(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
            loadTheme();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions and change whenever the list shifts, and hasStableIds reports
            // false to match.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the system use its default loading row.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_todo_list_item);
            try {
                final TodoItem item = items.get(position);
                CharSequence content = item.getDescription();

                if (item.isComplete()) {
                    SpannableString spannableString = new SpannableString(content);
                    StrikethroughSpan span = new StrikethroughSpan();
                    // The span covers the whole description, from index 0 to its length.
                    spannableString.setSpan(span, 0, content.length(), 0);
                    content = spannableString;
                }

                remoteViews.setTextViewText(R.id.tv_content, content);

                boolean unpinned = !item.isTop();
                // Completion takes priority over pinning. A completed item is gray even when
                // pinned, an open unpinned item is dark_bg, and only open pinned items take the
                // theme color.
                remoteViews.setTextColor(R.id.tv_content, item.isComplete() ? getResources().getColor(R.color.gray) :
                        unpinned ? getResources().getColor(R.color.dark_bg)
                                : getResources().getColor(textColor));


                final Intent fillInIntent = new Intent();
                // When the row is tapped, this intent is merged into the provider's template
                // intent.
                fillInIntent.putExtra("content", item.getDescription());
                remoteViews.setOnClickFillInIntent(R.id.tv_content, fillInIntent);

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return remoteViews;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            // The color is cached in the factory, so a theme change reaches the widget only when
            // the data changes.
            loadTheme();
        }

        @Override
        public void onDestroy() {
        }

        private void loadTheme() {
            try {
                // With no stored theme this reads 0, the first theme. An index past the end of the
                // list throws, and the catch below keeps the previous color.
                final int theme = Preferences.getInstance().getInt("theme");
                final ThemeBean bean = SApplication.getInstance().getThemeProvider().getThemes().get(theme);
                textColor = bean.getResColor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
