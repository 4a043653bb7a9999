package com.w.schulte.ui.todo

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.TextView
import com.app.utils.DimenUtils
import com.app.utils.ThemeHelper
import com.solvitec.BaseLoadMoreAdapter
import com.solvitec.holder.ViewHolderHelper
import com.w.schulte.widgets.launcher.MarkProvider
import com.w.schulte.R
import com.w.schulte.base.BaseActivity2
import com.w.schulte.base.SApplication
import com.w.schulte.database.model.Statistics
import com.w.schulte.database.model.TodoItem
import com.w.schulte.ui.player.FullScreenTodoActivity
import com.w.schulte.ui.todo.menu.TodoPopupMenu
import com.w.schulte.util.ToastUtil
import com.squareup.sqlbrite2.BriteDatabase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ToDoNewActivity : BaseActivity2(), View.OnClickListener {
    companion object Starter {
        fun start(act: Activity) {
            act.startActivity(Intent(act, ToDoNewActivity::class.java))
        }
    }

    private lateinit var database: BriteDatabase
    private lateinit var adapter: BaseLoadMoreAdapter<TodoItem>
    private lateinit var recyclerView: RecyclerView
    private lateinit var todoCountView: TextView
    private lateinit var addButton: FloatingActionButton
    private lateinit var currentCountView: TextView
    private lateinit var titleCheckBox: CheckBox
    private lateinit var bottomSheetView: NestedScrollView
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private var listDialog: TodoPopupMenu? = null
    private var disposable: CompositeDisposable? = null
    private var countDisposable: Disposable? = null

    private var lastClickTime: Long = 0
    /**
     * -100 marks that no list is selected yet; the add menu and the popup menu both test for it.
     */
    private var listId = -100L

    private fun setupRecyclerView() {
        database = SApplication.getInstance().database

        adapter = object : BaseLoadMoreAdapter<TodoItem>(this, R.layout.layout_todo_list_new_item) {
            // Each row is forced to a fixed 60dp height with a 15dp end padding, overriding
            // whatever the item layout declares.
            private val itemHeight = DimenUtils.dp(60)
            private val paddingEnd = DimenUtils.dp(15)
            override fun convert(holder: ViewHolderHelper, item: TodoItem, position: Int) {
                val textCheck = holder.itemView as CheckedTextView
                textCheck.layoutParams.height = itemHeight
                textCheck.setPadding(textCheck.paddingLeft, textCheck.paddingTop, paddingEnd, textCheck.paddingBottom)
                // Rows alternate colours by position parity: position 0 or 2 gets white, position
                // 1 or 3 gets gray_btn.
                textCheck.setBackgroundColor(ContextCompat.getColor(
                        this@ToDoNewActivity,
                        if (position and 1 == 0) R.color.white else R.color.gray_btn))
                textCheck.isChecked = item.isComplete
                textCheck.setCheckMarkDrawable(if (item.isComplete) R.drawable.n else R.drawable.y)
                val noDate = TextUtils.isEmpty(item.remindTime)
                // With remindTime "09:00" and description "Run" the row text becomes "[09:00]Run";
                // an empty or null remindTime leaves just the description.
                val text = if (noDate) item.description else "[${item.remindTime}]${item.description}"
                textCheck.setOnClickListener { view: View ->
                    Observable.create<Int> {
                        // The new state is the inverse of the item captured at bind time; the list
                        // query then re-emits and rebinds the row, so nothing is done in the empty
                        // subscriber.
                        val complete = !item.isComplete
                        // The spread turns the one-element array into the vararg where-arguments
                        // for the _id placeholder.
                        database.update("todo_item", TodoItem.Builder().setComplete(complete).toValues(), "_id = ?", *arrayOf(item.id.toString()))
                        it.onNext(1)
                        it.onComplete()
                    }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { }
                }
                // pin is true when the item is not pinned yet; it picks the text colour, the
                // long-press button label and the new top value.
                val pin = !item.isTop

                textCheck.setText(SpannableString(text).apply {
                    if (item.isComplete) {
                        // Completed rows get a strikethrough over the whole text, date prefix
                        // included, and gray text.
                        setSpan(StrikethroughSpan(), 0, text.length, 0)
                        textCheck.setTextColor(ContextCompat.getColor(this@ToDoNewActivity, R.color.gray))
                    } else {
                        setSpan(null, 0, text.length, 0)
                        if (!noDate) {
                            // The gray span ends just after the first "]", so for "[09:00]Run"
                            // indexOf returns 6 and the span covers 0 to 7, the whole bracketed
                            // date.
                            setSpan(ForegroundColorSpan(ContextCompat.getColor(this@ToDoNewActivity, R.color.gray)), 0, TextUtils.indexOf(text, "]") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        // Unpinned rows use dark_bg, while pinned rows take their colour from the
                        // theme attribute through ThemeHelper.
                        if (pin) {
                            textCheck.setTextColor(ContextCompat.getColor(this@ToDoNewActivity, R.color.dark_bg))
                        } else {
                            ThemeHelper.getInstance(this@ToDoNewActivity).setTextColor(textCheck, R.attr.custom_attr_app_bg)
                        }
                    }
                })

                // Long press opens a non-cancelable dialog with three choices: delete the row,
                // cancel, or flip its pinned state; returning true consumes the event so no click
                // follows.
                textCheck.setOnLongClickListener { _ ->
                    val builder = AlertDialog.Builder(this@ToDoNewActivity)
                    builder.setCancelable(false)
                    builder.setTitle(getString(R.string.app_name))
                    builder.setMessage(R.string.please_choise)
                    builder.setPositiveButton(getString(R.string.delete), { _, _ ->
                        Observable.create<Int> {
                            database.delete("todo_item", "_id = ?", item.id.toString())
                            it.onNext(position)
                            it.onComplete()
                        }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { }
                    })
                    builder.setNeutralButton(getString(R.string.cancel)) { _, _ ->
                    }
                    // The label reads top for an unpinned row and cancel_top for a pinned one, and
                    // setTop(pin) writes the opposite of the current top value.
                    builder.setNegativeButton(getString(if (pin) R.string.top else R.string.cancel_top)) { _, _ ->
                        Observable.create<Int> {
                            database.update("todo_item", TodoItem.Builder().setTop(pin).toValues(), "_id = ?", *arrayOf(item.id.toString()))
                            it.onNext(position)
                            it.onComplete()
                        }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { }
                    }
                    builder.show()
                    true
                }
                // Rows are drop targets for the drag started by long-pressing the add button;
                // hovering bolds the row and a drop opens the full-screen screen with the row
                // text, date prefix included.
                textCheck.setOnDragListener { v, event ->
                    when (event.action) {
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            if (v is CheckedTextView) {
                                v.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            }
                        }
                        DragEvent.ACTION_DRAG_EXITED -> {

                            if (v is CheckedTextView) {
                                v.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                            }
                        }
                        DragEvent.ACTION_DROP -> {
                            if (v is CheckedTextView) {
                                FullScreenTodoActivity.startWithScore(this@ToDoNewActivity, v.text.toString())
                                v.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                            }

                        }
                        // Returning true for ACTION_DRAG_STARTED is what lets the view keep
                        // receiving the later drag events of that drag; any unlisted action
                        // returns false.
                        DragEvent.ACTION_DRAG_STARTED -> {
                        }
                        DragEvent.ACTION_DRAG_LOCATION -> {
                        }
                        DragEvent.ACTION_DRAG_ENDED -> {
                        }
                        else -> return@setOnDragListener false
                    }
                    true
                }
            }

            override fun onItemRemoved(position: Int) {
            }

            // A refresh just hands the adapter its current items again, without querying the
            // database.
            override fun onRefresh() {
                setData(items)
            }
        }
        val layoutManager = LinearLayoutManager(this@ToDoNewActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        // The list does not take part in nested scrolling, so the enclosing NestedScrollView of
        // the bottom sheet handles the scroll.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        setupListDialog()
        countDisposable = database.createQuery(TodoList.TABLES, "SELECT COUNT(*) as count FROM todo_item WHERE complete = 0")
                .mapToOne(Statistics.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { stat ->
                    todoCountView.text = "${getString(R.string.todo_all)}\n${stat.count}"
                }
    }

    private fun setupListDialog() {
        // The popup menu is built once and cached in listDialog; later calls reuse it and only
        // replace the listener.
        val menu = listDialog
                ?: TodoPopupMenu(this@ToDoNewActivity, titleCheckBox, database).also { listDialog = it }
        menu.setOnItemSelectedListener(object : TodoPopupMenu.TodoSelectListener {
            override fun onItemSelected(data: TodoList?) {
                // A null selection or the -100 entry opens the new-list dialog, but only null also
                // clears listId and resets the title to new_list.
                if (data == null || data.id == -100L) {
                    showNewListDialog()
                    if (data == null) {
                        listId = -100L
                        titleCheckBox.setText(R.string.new_list)
                    }
                } else {
                    // The previous list query is disposed first, because loadItems replaces the
                    // disposable and the old query would otherwise keep pushing its list into the
                    // adapter.
                    disposable?.dispose()
                    titleCheckBox.text = data.name
                    loadItems(data.id)
                    // Posting defers the scroll and collapse until the view has processed pending
                    // layout.
                    bottomSheetView.post {
                        bottomSheetView.scrollTo(0, 0)
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            }
        })
    }

    /**
     * Only logs state changes and slide offsets; it drives no behaviour.
     */
    private class BottomSheetLogger : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            Log.i("bottomsheet", "newState--->$newState")
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            Log.i("bottomsheet", "slideOffset=====》$slideOffset")
        }
    }

    private fun initViews() {
        setupToolbar(" ")
        DimenUtils.setStatusBarPadding(this)
        todoCountView = findViewById(R.id.tv_todo_count)
        currentCountView = findViewById(R.id.tv_curr_todo_count)
        addButton = findViewById(R.id.fab01Add)
        recyclerView = findViewById(R.id.rec_view)
        // Integer arithmetic: a 1920px screen gives 1920 / 3 * 2 = 1280, used as the peek height
        // and, minus 50dp, as the list's minimum height.
        val rootHeight = DimenUtils.getScreenHeight() / 3 * 2
        recyclerView.minimumHeight = rootHeight - DimenUtils.dp(50)
        val coordinator = findViewById<CoordinatorLayout>(R.id.cl)
        bottomSheetView = coordinator.findViewById(R.id.bottom_sheet)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView)
        bottomSheetBehavior.peekHeight = rootHeight
        bottomSheetBehavior.setBottomSheetCallback(BottomSheetLogger())
        // Tapping the wave view expands a collapsed sheet; from any other state, including
        // expanded or dragging, it collapses it.
        findViewById<View>(R.id.waveview).setOnClickListener { v ->
            val action = if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
            bottomSheetBehavior.state = action
        }
        titleCheckBox = findViewById(R.id.cb_title)
        titleCheckBox.setOnClickListener(this)
        addButton.setOnClickListener(this)
        addButton.setOnLongClickListener { v ->
            v.startDrag(ClipData.newPlainText("value", ""), View.DragShadowBuilder(v), null, 0)
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            true
        }
    }

    private fun showNewItemDialog() {
        try {
            // The current listId goes to the dialog; any exception while creating or showing it is
            // printed and swallowed.
            NewItemDialogFragment.newInstance(listId).show(supportFragmentManager, "new-item")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun showNewListDialog() {
        try {
            NewListDialogFragment.newInstance().show(supportFragmentManager, "new-list")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun loadItems(id: Long) {
        // listId is stored before the query starts, so the add and delete menu actions act on this
        // list.
        listId = id
        disposable = CompositeDisposable()
        disposable?.add(database.createQuery("todo_item", "SELECT * FROM todo_item WHERE todo_list_id = ? ORDER BY complete ASC , top DESC", id.toString())
                .mapToList(TodoItem.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    currentCountView.apply {
                        // The header counts only unfinished items of this list: five items with
                        // two complete shows 3.
                        it.filter { !it.isComplete }.size.let { getString(R.string.todo_curr) + "\n${it}" }.also { it -> text = it }
                    }
                    adapter.setData(it)
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fab01Add -> {
                // Two taps less than 800ms apart open the full-screen screen and cancel the toast;
                // otherwise the tap time is saved and a hint toast is shown. lastClickTime is not
                // reset after opening, so a third tap within 800ms of the saved time also opens
                // it.
                if (System.currentTimeMillis() - lastClickTime < 800) {
                    FullScreenTodoActivity.start(this@ToDoNewActivity)
                    ToastUtil.cancelToast()
                } else {
                    lastClickTime = System.currentTimeMillis()
                    ToastUtil.show("长按拖放到todo上面松手~")
                }
            }
            // The title checkbox acts as the button that shows the list popup menu.
            R.id.cb_title -> listDialog?.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todo_new)
        // Views must be looked up here before setupRecyclerView wires the adapter, count query and
        // popup menu to them.
        initViews()
        setupRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the current list query and the count from pushing into the views after destroy.
        disposable?.dispose()
        countDisposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add -> {
                // Without a selected list, adding an item first asks for a new list.
                if (listId != -100L) {
                    showNewItemDialog()
                } else {
                    showNewListDialog()
                }
            }
            R.id.menu_add_lists -> {
                showNewListDialog()
            }
            // Confirming deletes every item of the current list and then the list row itself, both
            // on the io thread.
            R.id.menu_delete -> {
                val builder = AlertDialog.Builder(this@ToDoNewActivity)
                builder.setCancelable(false)
                builder.setTitle(getString(R.string.app_name))
                builder.setMessage(R.string.sure_delete)
                builder.setPositiveButton(getString(R.string.delete)) { _, _ ->
                    Observable.create<Int> {
                        Observable.create<Int> { emitter ->
                            database.delete("todo_item", "todo_list_id = ?", listId.toString())
                            database.delete("todo_list", "_id = ?", listId.toString())
                            emitter.onNext(1)
                            emitter.onComplete()
                        }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { }
                    }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { }
                }
                builder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
                }
                builder.show()
            }
        }
        // The result of the superclass is returned for every item, handled or not.
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Each time the screen stops, an explicit broadcast with action "refresh" goes to
        // MarkProvider so it can update after edits made here.
        Intent(this, MarkProvider::class.java).apply {
            action = "refresh"
        }.also {
            sendBroadcast(it)
        }
    }
}
